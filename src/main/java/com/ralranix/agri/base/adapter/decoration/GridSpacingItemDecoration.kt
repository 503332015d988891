/*
 * Computes per-cell insets for a RecyclerView grid from the adapter position alone. The column is
 * the position modulo spanCount, and the first row is any position below spanCount, so each item
 * is taken to fill exactly one span. The horizontal spacing is split so that the insets of
 * neighbouring cells add up to one spacing.
 */
package com.ralranix.agri.base.adapter.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even spacing between the cells of a grid of [spanCount] columns. With [includeEdge] the outer
 * edges get the full [spacing] too; without it only the gaps between cells do. Every column ends
 * up the same width either way.
 */
class GridSpacingItemDecoration(
    private var spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * For grids whose column count changes with the data (the caller also updates the
     * GridLayoutManager).
     */
    fun setSpanCount(spanCount: Int) {
        this.spanCount = spanCount
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view without an adapter position, or a span count of 0 (which would divide by zero in
        // the modulo), leaves every offset at zero.
        if (position == RecyclerView.NO_POSITION || spanCount <= 0) {
            return
        }
        val column = position % spanCount
        if (includeEdge) {
            // e.g. 3 columns, spacing 12: left/right are 12/8, 4/4, 8/12
            outRect.left = spacing - column * spacing / spanCount
            // This uses integer division. With 3 columns and spacing 12, column 0 gets 12 left and
            // 4 right, column 1 gets 8 and 8, and column 2 gets 4 and 12. Each column loses 16 in
            // total, and adjacent insets add to 12.
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) {
                outRect.top = spacing
            }
            outRect.bottom = spacing
        } else {
            // e.g. 3 columns, spacing 12: left/right are 0/8, 4/4, 8/0
            outRect.left = column * spacing / spanCount
            // Here each column loses 8 in total, so the widths stay equal while both outer edges
            // get 0.
            outRect.right = spacing - (column + 1) * spacing / spanCount
            // Top spacing goes only on rows after the first, and there is no bottom inset, so the
            // grid has no outer vertical margin.
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
