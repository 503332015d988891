/*
 * The paging counterpart of XAdapter. The paging library owns the list and diffs it with the given
 * ItemCallback. This class inflates one layout per row, gives each new RVHolder the current touch
 * listener, and lets the Selector bind a holder before the fillData hook runs. getItemAt turns
 * negative positions and exceptions from getItem into null.
 */
package com.ralranix.agri.base.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import com.ralranix.agri.base.selector.Selector

open class XPageAdapter<T, VH : RVHolder>(private val layoutId: Int, config: DiffUtil.ItemCallback<T>) :
    PagedListAdapter<T, VH>(config) {

    private var touchEventListener: OnItemTouchEventListener? = null

    val onItemTouchEventListener: OnItemTouchEventListener?
        get() = touchEventListener

    /** Taken by holders created from now on. */
    fun setOnItemTouchEventListener(listener: OnItemTouchEventListener?) {
        touchEventListener = listener
    }

    val selector: Selector = Selector()

    init {
        selector.setSelectMode(Selector.MODE_SINGLE)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        val holder = RVHolder(itemView)
        // Holders take the listener present at creation; setting a new one later does not reach
        // existing holders.
        holder.onItemTouchEventListener = onItemTouchEventListener
        @Suppress("UNCHECKED_CAST")
        return holder as VH
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        Log.d("LA", "onBindViewHolder2")
        selector.bindHolder(holder, position)
        // getItem may return null for a placeholder that is not loaded yet, so fillData receives a
        // nullable model.
        fillData(holder, position, getItem(position))
    }

    fun getItemAt(position: Int): T? {
        if (position < 0) {
            return null
        }
        try {
            // An index past the list end makes getItem throw; the stack trace is printed and null
            // is returned.
            return getItem(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    open fun fillData(rvHolder: VH, position: Int, model: T?) {}

    /**
     * Called after a new PagedList is submitted; it prints the new size, or null when the list was
     * cleared.
     */
    override fun onCurrentListChanged(currentList: PagedList<T>?) {
        super.onCurrentListChanged(currentList)
        println("TAG currentList ${currentList?.size}")
    }
}
