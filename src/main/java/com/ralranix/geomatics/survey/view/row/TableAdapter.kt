/*
 * Shows a RecyclerView as a table in which each row is a horizontal LinearLayout with one equally
 * weighted cell per registered column definition. Column definitions must be added before rows are
 * created, because each view holder builds its cells once and later binds them to row values by
 * index. Rows that are HeaderRowItem get centered text cells from one shared TextColumnDefine, and
 * all other rows use each column's own definition. add and reset change the lists without
 * notifying the RecyclerView.
 */
package com.ralranix.geomatics.survey.view.row

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

class TableAdapter : RecyclerView.Adapter<TableAdapter.RowViewHolder>() {


    private val mColumnDefineDefines = arrayListOf<ColumnDefine>()

    private val mItems = ArrayList<RowItem>()

    private var mHeaderDefine: TextColumnDefine? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableAdapter.RowViewHolder {
        val context = parent.context

        val view = LinearLayout(context)
        view.orientation = LinearLayout.HORIZONTAL
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val holder = RowViewHolder(view)

        // The cell count is fixed here from the current column list, so definitions added later
        // never reach holders already built.
        when (viewType) {

            ITEM_NORMAL -> {
                mColumnDefineDefines.forEach {
                    val cell = it.createView(parent.context)
                    val params =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            mItemHeight
                        )
                    // MATCH_PARENT width with weight 1 splits the row equally among the columns,
                    // and the height is 48 pixels.
                    params.weight = 1f
                    view.addView(cell, params)
                    holder.addColumnCell(ColumnCell(it, cell))
                }
            }

            ITEM_HEAD -> {
                // Created lazily once and reused for every header cell, so header text always uses
                // centered gravity.
                if (mHeaderDefine == null) {
                    mHeaderDefine = TextColumnDefine(Gravity.CENTER)
                }
                mColumnDefineDefines.forEach {
                    val cell = mHeaderDefine?.createView(parent.context)
                    val params =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            mItemHeight
                        )
                    params.weight = 1f
                    view.addView(cell, params)

                    holder.addColumnCell(ColumnCell(mHeaderDefine ?: throw NullPointerException(), cell ?: throw NullPointerException()))
                }
            }
        }

        return holder
    }


    override fun getItemCount(): Int {
        return this.mItems.size
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemViewType(position: Int): Int {
        val item = this.getItem(position)
        // A null item from an out-of-range position also counts as a normal row.
        return if (item !is HeaderRowItem) ITEM_NORMAL else ITEM_HEAD
    }

    fun getItem(position: Int): RowItem? {
        // Returns null for positions outside the list, including every position when the list is
        // empty.
        return if (position in 0..(this.mItems.size - 1)) {
            mItems[position]
        } else null
    }

    fun add(item: RowItem) {
        this.mItems.add(item)
    }

    fun addColumnDefine(define: ColumnDefine) {
        mColumnDefineDefines.add(define)
    }

    fun reset() {
        this.mColumnDefineDefines.clear()
        this.mItems.clear()
    }


    class RowViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {


        private val mCells = arrayListOf<ColumnCell>()

        /**
         * Pairs cells and values by index: extra values are ignored, and cells without a value
         * keep what they last showed.
         */
        fun bind(item: RowItem?) {
            if (item == null) return
            mCells.forEachIndexed { index, cell ->
                if (index < item.values.size) {
                    val value = item.values[index]
                    cell.columnDefine.updateView(cell.view, value)
                }
            }
        }


        fun addColumnCell(columnCell: ColumnCell) {
            mCells.add(columnCell)
        }
    }


    companion object {
        const val ITEM_HEAD = 0
        const val ITEM_NORMAL = 1
        /**
         * Row height in pixels, passed straight to LayoutParams without density scaling.
         */
        const val mItemHeight = 48
    }


}
