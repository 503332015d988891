/*
 * Spaces list and grid items through item offsets only, with no drawing. getItemOffsets takes the
 * grid path when the layout manager is a GridLayoutManager and the linear path otherwise; each
 * path then sets edges by orientation so that outer edges and gaps between items come out at the
 * given sizes. leftRight sizes horizontal edges and topBottom sizes vertical ones.
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 大部分使用边距作为分割线的场景，只需要少量的代码即可完成
 */
public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    private int leftRight;
    private int topBottom;

    public MarginItemDecoration(int p) {
        this.leftRight = p;
        this.topBottom = p;
    }

    public MarginItemDecoration(int leftRight, int topBottom) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
    }

    @Override

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            setGridLayoutItemOffsets(outRect, view, parent, state);
        } else {
            setLinearLayoutItemOffsets(outRect, view, parent, state);
        }
    }

    private void setLinearLayoutItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Non-grid layout managers are assumed to be linear; any other type fails this cast.
        LinearLayoutManager layoutManager = ((LinearLayoutManager) parent.getLayoutManager());
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            int position = parent.getChildAdapterPosition(view);
            outRect.top = this.topBottom;
            // Every item gets a top gap and only the last adapter item adds a bottom one, so
            // neighbours sit topBottom apart, not twice that.
            outRect.bottom = (position == layoutManager.getItemCount() - 1) ? this.topBottom : 0;
            outRect.left = this.leftRight;
            outRect.right = this.leftRight;

        } else {
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.right = this.leftRight;
            }
            outRect.top = this.topBottom;
            outRect.left = this.leftRight;
            outRect.bottom = this.topBottom;
        }
    }

    private void setGridLayoutItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager layoutManager = ((GridLayoutManager) parent.getLayoutManager());
        final int itemCount = layoutManager.getItemCount();
        // Items in the last, partly filled row; 0 means the last row is full.
        final int lineSize = itemCount % layoutManager.getSpanCount();
        int position = parent.getChildAdapterPosition(view);

        if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            // With 7 items in 3 columns, lineSize is 1 and only position 6 passes; with 6 items,
            // positions 3 to 5 pass, so the whole last row gets a bottom gap.
            if (lineSize == 0 && position > itemCount - layoutManager.getSpanCount() - 1) {
                outRect.bottom = this.topBottom;
            } else if (lineSize != 0 && position > itemCount - lineSize - 1) {
                outRect.bottom = this.topBottom;
            }

            // Inner edges get half the gap each, so with leftRight 10 neighbours sit 5 + 5 apart
            // while outer edges get 10; an odd value loses a pixel to integer division.
            if ((position + 1) % layoutManager.getSpanCount() == 0) {
                // 最右侧item右侧最大化显示空间
                outRect.right = this.leftRight;
            } else {
                // 除最右侧item以外右侧保留一半空间显示分割线
                outRect.right = this.leftRight / 2;
            }

            if ((position) % layoutManager.getSpanCount() == 0) {
                // 第一列左侧最大化显示空间
                outRect.left = this.leftRight;
            } else {
                // 除第一列外左侧保留一半空间显示分割线
                outRect.left = this.leftRight / 2;
            }

            // Both branches set the same top gap, so every row has topBottom above it.
            if ((position / layoutManager.getSpanCount()) == 0) {
                // 顶部一行显示上边距
                outRect.top = this.topBottom;
            } else {
                outRect.top = this.topBottom;
            }
        } else {
            // Mirrors the vertical case: last group gets a right gap, each group's last item a
            // bottom gap, every item top and left.
            if (lineSize == 0 && position > itemCount - layoutManager.getSpanCount() - 1) {
                outRect.right = this.leftRight;
            } else if (lineSize != 0 && position > itemCount - lineSize - 1) {
                outRect.right = this.leftRight;
            }
            if ((position + 1) % layoutManager.getSpanCount() == 0) {
                outRect.bottom = this.topBottom;
            }
            outRect.top = this.topBottom;
            outRect.left = this.leftRight;
        }
    }

}
