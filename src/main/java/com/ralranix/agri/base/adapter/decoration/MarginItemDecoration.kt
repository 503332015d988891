/*
 * Spaces RecyclerView items with a horizontal and a vertical margin, either one value for both or
 * two separate values. For each item, getItemOffsets sends grid layout managers to the grid branch
 * and every other manager to the linear branch. Each branch sets the item's offsets from its
 * adapter position and the item count, plus the span count for grids. The result is that gaps
 * between neighbours come out at one margin rather than two.
 */
package com.ralranix.agri.base.adapter.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表间隔
 */
class MarginItemDecoration : RecyclerView.ItemDecoration {
    private var leftRight = 0
    private var topBottom = 0

    constructor(marginAll: Int) : this(marginAll, marginAll) {
    }

    constructor(leftRightMargin: Int, topBottomMargin: Int) {
        this.leftRight = leftRightMargin
        this.topBottom = topBottomMargin
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // GridLayoutManager extends LinearLayoutManager, so it has to be tested first or grids
        // would take the linear branch.
        if (parent.layoutManager is GridLayoutManager) {
            setGridLayoutItemOffsets(outRect, view, parent, state)
        } else {
            setLinearLayoutItemOffsets(outRect, view, parent, state)
        }
    }

    private fun setLinearLayoutItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as LinearLayoutManager
        if (layoutManager.orientation == RecyclerView.VERTICAL) {
            val position = parent.getChildAdapterPosition(view)

            // Every item gets the top margin and only the last one also gets the bottom, so 3
            // items with topBottom 10 sit 10 apart with 10 at each end.
            outRect.top = topBottom
            outRect.bottom = if (position == layoutManager.itemCount - 1) {
                topBottom
            } else {
                0
            }
            outRect.left = leftRight
            outRect.right = leftRight
        } else {
            val position = parent.getChildAdapterPosition(view)
            if (position == layoutManager.itemCount - 1) {
                outRect.right = leftRight
            }
            outRect.top = topBottom
            outRect.left = leftRight
            outRect.bottom = topBottom
        }
    }

    private fun setGridLayoutItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as GridLayoutManager
        var count = layoutManager.itemCount
        // Items in the partly filled last row, or 0 when that row is full. With 10 items over 3
        // spans this gives 1, so only position 9 passes the test below; with 9 items it gives 0,
        // and positions 6 to 8 pass position > 5.
        val columns = count % layoutManager.spanCount
        val position = parent.getChildAdapterPosition(view)

        if (layoutManager.orientation == RecyclerView.VERTICAL) {
            if (columns == 0 && position > count - layoutManager.spanCount - 1) {
                outRect.bottom = topBottom
            } else if (columns != 0 && position > count - columns - 1) {
                outRect.bottom = topBottom
            }
            // Outer columns take the full margin on their outside edge and half on their inner
            // edge. With 3 spans and leftRight 20, the columns get left/right 20/10, 10/10 and
            // 10/20. The column comes straight from position, which holds only while each item
            // takes one span.
            if ((position + 1) % layoutManager.spanCount == 0) {
                outRect.right = leftRight
            } else {
                outRect.right = leftRight / 2
            }

            if (position % layoutManager.spanCount == 0) {
                outRect.left = leftRight
            } else {
                outRect.left = leftRight / 2
            }
            if (position / layoutManager.spanCount == 0) {
                outRect.top = topBottom
            } else {
                outRect.top = topBottom
            }
        } else {
            if (columns == 0 && position > count - layoutManager.spanCount - 1) {
                outRect.right = leftRight
            } else if (columns != 0 && position > count - columns - 1) {
                outRect.right = leftRight
            }
            if ((position + 1) % layoutManager.spanCount == 0) {
                outRect.bottom = topBottom
            }

            outRect.top = topBottom
            outRect.left = leftRight
        }
    }
}
