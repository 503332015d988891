/*
 * Turns raw touches on a RecyclerView into item click, double-click and long-press callbacks on an
 * OnItemGestureListener. onInterceptTouchEvent records the RecyclerView and feeds every event to a
 * GestureDetector, whose callbacks find the child under the touch point and report it with its
 * layout position. The intercept call returns false, so scrolling and child touch handling carry
 * on unchanged. Because onSingleTapUp fires on each tap's release, a double tap reports
 * onItemClick for the first tap and then onItemDoubleClick.
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CommonItemTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector mGestureDetector;
    /**
     * Set on every intercepted event, before the detector sees that event, and read by each
     * gesture callback.
     */
    private RecyclerView mRecyclerView;

    private OnItemGestureListener mListener;

    public CommonItemTouchListener(Context context, OnItemGestureListener onItemGestureListener){
        mListener = onItemGestureListener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mRecyclerView == null) {
                    return false;
                }
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                // A tap on empty space below the last item finds no child and is not consumed.
                if (child == null) {
                    return false;
                }
                // Layout position reflects where the view sits now, which can differ from the
                // adapter position while adapter updates are pending.
                int position = mRecyclerView.getChildLayoutPosition(child);
                if (mListener != null) {
                    mListener.onItemClick(child, position);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mRecyclerView == null) {
                    return false;
                }
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child == null) {
                    // Unlike a single tap, a double tap on empty space still counts as handled.
                    return true;
                }
                int position = mRecyclerView.getChildLayoutPosition(child);
                if (mListener != null) {
                    mListener.onItemDoubleClick(child, position);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child == null) {
                    return;
                }
                int position = mRecyclerView.getChildLayoutPosition(child);
                if (mListener != null) {
                    mListener.onItemLongPress(child, position);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mRecyclerView = rv;
        mGestureDetector.onTouchEvent(e);
        // Returning false leaves the event stream with the RecyclerView and its children; the
        // detector only observes it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
