/*
 * Draws thin solid lines between the items of a vertical or horizontal linear list. getItemOffsets
 * reserves a strip one divider thick below each item (vertical) or to its right (horizontal), and
 * onDraw paints a rectangle of that size into the strip, chosen by the orientation fixed in the
 * constructor. The divider after the last visible child is skipped unless setCanDrawLast(true) was
 * called, though its space is still reserved.
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralranix.agri.rtkbasesetting.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint;

    /**
     * Divider thickness in pixels, read from a dimension resource in the constructor, which
     * replaces the initial 1.
     */
    private int   mItemSize        = 1;
    private int mOrientation     = LinearLayoutManager.VERTICAL;
    /**
     * Passed straight to Paint.setColor, so it is treated as a color value.
     */
    private int   mColor;
    /**
     * Left inset for vertical dividers, so they start this many pixels past the parent's left
     * padding.
     */
    private int padding16Size = 0;
    private boolean canDrawLast = false;

    public DividerItemDecoration(Context context, int orientation, int colorID) {
        mOrientation = orientation;
        mColor = colorID;
        // Only the two linear orientations are accepted; any other value fails before resources
        // are read.
        if (orientation != LinearLayoutManager.VERTICAL
                && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("LinearLayoutManager.VERTICAL or LinearLayoutManager.HORIZONTAL please.");
        }

        mItemSize = context.getResources().getDimensionPixelSize(R.dimen.base_dimen_item_divider_0_5);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(colorID);
        mPaint.setStyle(Paint.Style.FILL);
        padding16Size = context.getResources().getDimensionPixelSize(R.dimen.rtkbasesetting_margin_3);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent, state);
        } else {
            drawHorizontal(canvas, parent, state);
        }
    }

    public void setCanDrawLast(boolean canDraw){
        canDrawLast = canDraw;
    }

    private void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {

        int left = parent.getPaddingLeft() + padding16Size ;
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childSize = parent.getChildCount();
        // Dropping one from the visible child count leaves out the divider under the last child on
        // screen; with 5 children, dividers go under children 0 to 3. With no children the count
        // becomes -1 and the loop does not run.
        if(!canDrawLast){
            childSize-=1;
        }

        for (int i = 0; i < childSize; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // The divider starts just below the child's bottom margin, inside the strip
            // getItemOffsets reserved.
            int top = child.getBottom() + layoutParams.bottomMargin;
            int bottom = top + mItemSize;
            mPaint.setColor(mColor);
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        int childSize = parent.getChildCount()  ;
        if(!canDrawLast){
            childSize -= 1;
        }
        for (int i = 0; i < childSize; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();

            int left = child.getRight() + layoutParams.rightMargin;
            int right = left + mItemSize;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mItemSize);
        } else {
            outRect.set(0, 0, mItemSize, 0);
        }
    }
}
