/*
 * Turns raw touches on a RecyclerView into click, long-press and double-tap callbacks for the item
 * under the finger. RecyclerView passes each event to onInterceptTouchEvent, which remembers the
 * view and feeds a GestureDetector. The detector's callbacks look up the child at the touch point
 * and report it, with its layout position, to OnItemGestureListener.
 */
package com.ralranix.geomatics.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CommonItemTouchListener implements RecyclerView.OnItemTouchListener {

    private OnItemGestureListener mListener;
    private GestureDetector mGestureDetector;
    private RecyclerView mRecyclerView;

    public CommonItemTouchListener(Context context, OnItemGestureListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {

                // mRecyclerView is set only by onInterceptTouchEvent, so it stays null until the
                // first intercepted event.
                if (mRecyclerView == null) {
                    return false;
                }

                View childView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView == null) {
                    // Still returns true, so a double tap over empty space is consumed without any
                    // callback.
                    return true;
                }

                int position = mRecyclerView.getChildLayoutPosition(childView);
                if (mListener != null) {
                    mListener.onItemDoubleClick(childView, position);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);

                View childView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView == null) {
                    return;
                }

                int position = mRecyclerView.getChildLayoutPosition(childView);
                if (mListener != null) {
                    mListener.onItemLongPress(childView, position);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // GestureDetector also calls this for the first tap of a double tap, so a double
                // tap reports onItemClick before onItemDoubleClick.
                if (mRecyclerView == null) {
                    return false;
                }

                View childView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView == null) {
                    return false;
                }

                int position = mRecyclerView.getChildLayoutPosition(childView);
                if (mListener != null) {
                    mListener.onItemClick(childView, position);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mRecyclerView = rv;
        //handle click and long press events
        mGestureDetector.onTouchEvent(e);
        // Returning false means the gesture is never taken over, so item views and scrolling still
        // get every event while the detector only observes.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        //do nothing here
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        //do nothing here
    }
}
