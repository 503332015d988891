/*
 * Adds per-position selection to BaseQuickAdapter, in single or multi mode, stored in a
 * SparseBooleanArray. setSelected and toggle update that map, redraw each changed row with
 * notifyItemChanged, and post the current selected positions to selectedList. convert then copies
 * each row's flag into itemView.isSelected and passes it to the subclass's bind. setNewData drops
 * all selections, because stored positions no longer match the new items.
 */
package com.ralranix.agri.base.adapter

import android.util.SparseBooleanArray
import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * With no arguments the adapter has no layout, no data and mode 1, which equals MODE_SINGLE.
 */
abstract class AbstractSelectAdapter<T> @JvmOverloads
constructor(@LayoutRes layoutResId: Int = 0, data: MutableList<T>? = null, selectMode: Int = 1) : BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data) {

    // For subclasses that give only a layout and a mode, starting with no data.
    constructor(@LayoutRes layoutResId: Int, selectMode: Int) : this(layoutResId, null, selectMode)

    companion object {
        const val MODE_SINGLE = 1
        const val MODE_MULTI = 2
    }

    // Any value other than MODE_SINGLE or MODE_MULTI makes setSelected leave the map unchanged,
    // and toggle then acts as in multi mode.
    var selectMode = selectMode
    // Keyed by adapter position; a position never stored reads as false.
    private val selections = SparseBooleanArray()
    val selectedList: MutableLiveData<ArrayList<Int>> = MutableLiveData()

    // Buffer that getSelectedPositions clears and refills on every call, so a caller that keeps
    // the result must copy it.
    private val positions = ArrayList<Int>()

    override fun convert(helper: BaseViewHolder, item: T) {
        // adapterPosition is the key into selections, so the flag follows the row's current
        // position.
        helper.itemView.isSelected = selections[helper.adapterPosition]
        bind(helper, item, selections[helper.adapterPosition, false])
    }

    /**
     * 设置是否选择状态
     *
     * @param position 位置
     * @param selected 是否选中
     */
    fun setSelected(position: Int, selected: Boolean) {
        when (selectMode) {
            MODE_SINGLE -> {
                if (selected) {
                    //单选,移除当前选中项
                    getSelectedPositions()
                        .filter { it != position }
                        .filter { selections[it] }
                        .forEach {
                            selections.put(it, false)
                            notifyItemChanged(it)
                        }
                }
                // Deselecting in single mode only clears this position and leaves other rows
                // alone.
                selections.put(position, selected)
                notifyItemChanged(position)
            }
            MODE_MULTI -> {
                selections.put(position, selected)
                notifyItemChanged(position)
            }
        }
        // postValue delivers on the main thread, and several posts before delivery reach observers
        // as the latest value only.
        selectedList.postValue(getSelectedPositions())
    }

    fun isSelected(position: Int): Boolean = selections[position]

    fun toggle(position: Int) {
        // Single mode first clears every other selected row, so at most one key stays true.
        if (selectMode == MODE_SINGLE) {
            for (i in 0 until selections.size()) {
                if (selections.valueAt(i)) {
                    if (selections.keyAt(i) != position) {
                        selections.put(selections.keyAt(i), !selections.valueAt(i))
                        notifyItemChanged(selections.keyAt(i))
                    }
                }
            }
        }
        // Example in single mode with {1:true}: toggle(3) sets 1 to false and 3 to true, and a
        // second toggle(3) leaves nothing selected.
        if (selections.indexOfKey(position) > -1) {
            selections.put(position, !selections[position])
        } else {
            selections.put(position, true)
        }
        notifyItemChanged(position)
        selectedList.postValue(getSelectedPositions())
    }

    abstract fun bind(helper: BaseViewHolder, item: T, isSelected: Boolean)

    /**
     * 获取当前所有被选中item的position
     */
    fun getSelectedPositions(): ArrayList<Int> {
        // SparseBooleanArray keeps its keys in ascending order, so the positions come out sorted.
        positions.clear()
        for (i in 0 until selections.size()) {
            if (selections.valueAt(i)) {
                positions.add(selections.keyAt(i))
            }
        }
        return positions
    }

    override fun setNewData(data: MutableList<T>?) {
        super.setNewData(data)
        // Runs after super has replaced the items; selectedList then receives an empty list.
        selections.clear()
        selectedList.postValue(getSelectedPositions())
    }

    fun indexOf(item: T): Int {
        // Matches by equals and returns -1 for an item not in the list.
        return data.indexOf(item)
    }
}
