/*
 * A RecyclerView adapter over a private mutable list; it implements IAdapter and keeps a Selector
 * in step with the data. Each mutator changes the list, sends the matching notify call, and then
 * shifts or clears selections. removeItem calls selector.removed. Inserting before the end,
 * moving, clearing and a non-empty prepend clear every selection, and setData replaces the list
 * without touching selections. onBindViewHolder lets the selector bind the holder before the
 * fillData hook fills it.
 */
package com.ralranix.agri.base.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.base.selector.Selector

/**
 *
 * @param T 数据类型
 *
 */
open class XAdapter<T, VH : RVHolder>(protected val layoutId: Int) : RecyclerView.Adapter<VH>(), IAdapter<T> {

    private var data: MutableList<T> = mutableListOf()

    private var touchEventListener: OnItemTouchEventListener? = null

    val onItemTouchEventListener: OnItemTouchEventListener?
        get() = touchEventListener

    /** Taken by holders created from now on. */
    fun setOnItemTouchEventListener(listener: OnItemTouchEventListener?) {
        touchEventListener = listener
    }

    val selector: Selector = Selector()

    init {
        // New adapters start in single-select mode.
        selector.setSelectMode(Selector.MODE_SINGLE)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        val holder = RVHolder(itemView)
        // A holder gets the listener set at creation time; holders built before a later
        // setOnItemTouchEventListener call keep the old one.
        holder.onItemTouchEventListener = onItemTouchEventListener
        @Suppress("UNCHECKED_CAST")
        return holder as VH
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(viewHolder: VH, position: Int) {
        selector.bindHolder(viewHolder, position)
        fillData(viewHolder, position, getItem(position))
    }

    open fun fillData(rvHolder: VH, position: Int, model: T?) {}

    /**
     * Any position outside the list gives null; with three items, position 3 and position -1 both
     * return null.
     */
    override fun getItem(position: Int): T? {
        if (data.isEmpty()) {
            return null
        }
        if (position in 0..(data.size - 1)) {
            return data[position]
        }
        return null
    }

    override fun getData(): List<T> {
        return data
    }

    override fun addNewData(data: List<T>) {
        // Prepends: with data [a,b] and new [x,y] the list becomes [x,y,a,b], and rows 0 and 1 are
        // reported as inserted.
        this.data.addAll(0, data)
        if (data.isNotEmpty()) {
            // Every old row moves down, so stored selection positions would point at the wrong
            // items and are dropped instead.
            selector.clearSelections()
        }
        notifyItemRangeInserted(0, data.size)
    }

    override fun addMoreData(data: List<T>) {
        // Appends after the last row, so no existing position moves and selections are kept.
        val start = this.data.size
        this.data.addAll(start, data)
        notifyItemRangeInserted(start, data.size)
    }

    override fun setData(data: List<T>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun clear() {
        data.clear()
        notifyDataSetChanged()
        selector.clearSelections()
    }

    override fun removeItem(position: Int) {
        // A position outside the list makes removeAt throw; removeItem(model) passes -1 for a
        // model not in the list, which also throws.
        data.removeAt(position)
        selector.removed(position)
        // Every row is redrawn, so positions that the selector has shifted show their new state.
        notifyDataSetChanged()
    }

    override fun removeItem(model: T) {
        removeItem(data.indexOf(model))
    }

    override fun addItem(position: Int, model: T) {
        // Inserting at data.size moves no row, so selections stay; for example with five items
        // addItem(5, m) keeps them, but addItem(2, m) clears them.
        if (position < data.size) {
            selector.clearSelections()
        }
        data.add(position, model)
        notifyItemInserted(position)
    }

    override fun addFirstItem(model: T) {
        addItem(0, model)
    }

    override fun addLastItem(model: T) {
        addItem(data.size, model)
    }

    override fun setItem(position: Int, newModel: T) {
        // A position outside the list throws, and setItem(oldModel, newModel) passes -1 when
        // oldModel is absent.
        data[position] = newModel
        notifyItemChanged(position)
    }

    override fun setItem(oldModel: T, newModel: T) {
        setItem(data.indexOf(oldModel), newModel)
    }

    override fun moveItem(fromPosition: Int, toPosition: Int) {
        // Removes, then inserts at toPosition in the shortened list: [a,b,c] moved from 0 to 2
        // gives [b,c,a].
        data.add(toPosition, data.removeAt(fromPosition))
        notifyItemMoved(fromPosition, toPosition)
        selector.clearSelections()
    }

    fun indexOf(item:T):Int{
        // Matches by equals and returns -1 when the item is absent.
        return data.indexOf(item)
    }
}
