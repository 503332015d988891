/*
 * A RecyclerView view holder that keeps selection flags for a selector, caches child views found
 * by id, and forwards clicks to an OnItemTouchEventListener. The init block sends the whole row's
 * click and long click to that listener, and addClickItemChild does the same for chosen child
 * views. Each callback reads the listener and adapterPosition only when the click happens, so the
 * listener can be set after the holder is built.
 */
package com.ralranix.agri.base.adapter

import android.util.SparseArray
import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.base.selector.ISelectableHolder

open class RVHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ISelectableHolder {

    /**
     * Whether a selector may select this row; this class only stores and reports it.
     */
    private var canSelect: Boolean = true

    private var activated = false

    var onItemTouchEventListener: OnItemTouchEventListener? = null

    val reusedViews = SparseArray<View>()

    private val clickItemChild = mutableListOf<Int>()

    override fun setSelectable(selectable: Boolean) {
        this.canSelect = selectable
    }

    override fun isSelectable(): Boolean = canSelect

    override fun setActivated(activated: Boolean) {
        this.activated = activated
        // The flag is mirrored into the row's selected state, so state-list backgrounds show it.
        this.itemView.isSelected = activated
    }

    override fun isActivated(): Boolean = this.activated

    inline fun <reified T : View> getView(@IdRes viewId: Int): T {
        val view: View? = reusedViews.get(viewId)
        // A cached view of another type leads to a fresh findViewById, whose result then replaces
        // the cache entry.
        if (view != null && view is T) {
            return view
        }
        val viewById = itemView.findViewById<View>(viewId)
        reusedViews.put(viewId, viewById)
        return viewById as T
    }

    fun addClickItemChild(@IdRes childId: Int) {
        var view = reusedViews.get(childId)
        if (view == null) {
            view = itemView.findViewById(childId)
            reusedViews.put(childId, view)
        }
        view.setOnClickListener(View.OnClickListener {
            // adapterPosition is read at click time, so it follows moves, and it can be -1 while
            // the holder has no adapter position.
            onItemTouchEventListener?.onItemChildClick(it, adapterPosition)
        })
        clickItemChild.add(childId)
    }

    fun removeClickItemChild(@IdRes childId: Int) {
        var view = reusedViews.get(childId)
        if (view == null) {
            view = itemView.findViewById(childId)
            reusedViews.put(childId, view)
        }
        // The view is still looked up and cached first, so removing a child that was never added
        // also works.
        view.setOnClickListener(null)
        clickItemChild.remove(childId)
    }


    init {
        itemView.setOnClickListener(View.OnClickListener {
            onItemTouchEventListener?.onItemClick(itemView, adapterPosition)
        })

        itemView.setOnLongClickListener {
            // The long click counts as handled only when a listener is set and returns true.
            onItemTouchEventListener != null &&
                onItemTouchEventListener!!.onItemLongClick(itemView, adapterPosition)
        }
    }

}
