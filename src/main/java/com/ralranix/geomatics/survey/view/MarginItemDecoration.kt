/*
 * Adds spacing around RecyclerView items from a horizontal margin and a vertical margin, both
 * fixed at construction. getItemOffsets picks grid rules for a GridLayoutManager and linear rules
 * for any other manager. Both rule sets write the item's offsets into the given Rect, using its
 * adapter position and the adapter's item count to find first and last items, rows or columns.
 */
package com.ralranix.geomatics.survey.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MarginItemDecoration: RecyclerView.ItemDecoration {
    //左右的间距
    private var leftRight: Int
    //上下的间距
    private var topBottom: Int

    /**
     * 四周的间距
     */
    constructor(marginAll: Int) {
        this.leftRight = marginAll
        this.topBottom = marginAll
    }

    /**
     * 左右，上下的间距
     * @param leftRightMargin 左右的间距
     * @param topBottomMargin 上下的间距
     */
    constructor(leftRightMargin: Int, topBottomMargin: Int) {
        this.leftRight = leftRightMargin
        this.topBottom = topBottomMargin
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        // GridLayoutManager is a subclass of LinearLayoutManager, so the grid test must come
        // first; the linear path then casts the manager to LinearLayoutManager.
        var layoutManager: RecyclerView.LayoutManager? = parent.layoutManager

        //区别 GridLayoutManager
        if (layoutManager is GridLayoutManager) {
            setGridLayoutItemOffsets(outRect, view, parent, state)
        } else {
            setLinearLayoutItemOffsets(outRect, view, parent, state)
        }
    }

    private fun setLinearLayoutItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as LinearLayoutManager

        // In a vertical list every item gets the top margin and only the last item also gets a
        // bottom margin, so with topBottom = 8 neighbours sit 8 apart and both ends of the list
        // get 8.
        if (layoutManager.orientation == RecyclerView.VERTICAL) {
            //竖直方向
            val position = parent.getChildAdapterPosition(view)

            //因为当前为LinearLayoutManager，所以只分为上下左右四个方向控制
            //每个item都有上间距
            outRect.top = topBottom

            //非最下面一个item
            if (position != layoutManager.itemCount - 1) {
                outRect.bottom = 0
            } else {
                //LinearLayoutManager 比较特殊
                //最下面一个item
                outRect.bottom = topBottom
            }

            //左右间距
            outRect.left = leftRight
            outRect.right = leftRight

        } else {
            //水平方向
            if (parent.getChildAdapterPosition(view) == layoutManager.itemCount - 1) {
                // Only the last item gets a right margin; since every item has a left margin, each
                // gap and both ends equal leftRight.
                outRect.right = leftRight
            }

            outRect.top = topBottom
            outRect.left = leftRight
            outRect.bottom = topBottom
        }
    }

    private fun setGridLayoutItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as GridLayoutManager
        val totalCount = layoutManager.itemCount
        // remainder counts the items in a partial last row or column. With spanCount 3 and 7 items
        // it is 1, so only position 6 (> 7 - 1 - 1) gets the end margin; with 6 items it is 0, so
        // positions 3 to 5 (> 6 - 3 - 1) do.
        val remainder = totalCount % layoutManager.spanCount
        val position = parent.getChildAdapterPosition(view)

        if (layoutManager.orientation == LinearLayoutManager.VERTICAL) {

            //竖直方向上的间距是上下间距
            if (remainder == 0 && position > totalCount - layoutManager.spanCount - 1) {
                //最后一行添加下间距
                outRect.bottom = topBottom
            } else if (remainder != 0 && position > totalCount - remainder - 1) {
                //最后一行添加下间距
                outRect.bottom = topBottom
            }


            //水平方向上的间距是左右间距
            if ((position + 1) % layoutManager.spanCount == 0) {
                //每一行最后一个的右边距都是正常间距
                outRect.right = leftRight
            } else {
                //其他的位置右边距都是单个间距的一半
                outRect.right = leftRight / 2
            }

            // Row edges get a full side margin and inner sides get half, so two neighbouring
            // halves make one gap; integer division turns an odd leftRight such as 5 into 2 + 2 =
            // 4 between items but 5 at the edges.
            if (position % layoutManager.spanCount == 0) {
                //每一行第一个的左边距都是正常间距
                outRect.left = leftRight
            } else {
                //其他的位置左边距都是单个间距的一半
                outRect.left = leftRight / 2
            }

            if (position / layoutManager.spanCount == 0) {
                //每一列第一个的顶边距都是正常间距
                outRect.top = topBottom
            } else {
                //其他的位置顶边距也是正常间距
                outRect.top = topBottom
            }

        } else {
            //水平方向
            if (remainder == 0 && position > totalCount - layoutManager.spanCount - 1) {
                //最后一列添加右间距
                outRect.right = leftRight
            } else if (remainder != 0 && position > totalCount - remainder - 1) {
                //最后一列添加右间距
                outRect.right = leftRight
            }

            // With single-cell items a horizontal grid fills each column top to bottom, so every
            // spanCount-th item sits at the bottom of its column.
            if ((position + 1) % layoutManager.spanCount == 0) {
                //每一列最后一个添加底间距
                outRect.bottom = topBottom
            }

            outRect.top = topBottom
            outRect.left = leftRight
        }
    }
}
