/*
 * Reports single and double taps on RecyclerView items to two optional listeners set through
 * setters. onInterceptTouchEvent stores the RecyclerView and passes every event to a
 * GestureDetector without consuming it. Single taps are reported from onSingleTapConfirmed, which
 * the detector calls only once no second tap has followed, so a double tap reaches only the
 * double-tap listener. Each gesture is also logged under the tag "gesture".
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public interface OnItemDoubleClickListener {
        void onItemDoubleClick(View view, int position);
    }

    private GestureDetector  mGestureDetector;
    private RecyclerView     mRecyclerView;

    private OnItemClickListener mOnItemClickListener;
    private OnItemDoubleClickListener mOnItemDoubleClickListener;

    public RecyclerItemClickListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.i("gesture", "onSingleTapUp");
                // Returning false here leaves single-tap handling to onSingleTapConfirmed.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Long presses are only logged; no listener is told.
                Log.i("gesture", "onLongPress");
                super.onLongPress(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.i("gesture", "onSingleTapConfirmed");
                View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                // Single taps report the adapter position, while double taps below report the
                // layout position.
                int pos = mRecyclerView.getChildAdapterPosition(view);

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, pos);
                }
                // Consumed even when no click listener is set.
                return true;

            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.i("gesture", "onDoubleTap");

                View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = mRecyclerView.getChildLayoutPosition(view);

                if (mOnItemDoubleClickListener != null) {
                    mOnItemDoubleClickListener.onItemDoubleClick(view, position);
                }
                return true;
            }


        });
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    
    public void setmOnItemDoubleClickListener(OnItemDoubleClickListener doubleClickListener) {
        mOnItemDoubleClickListener = doubleClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Must be stored before the detector runs, since its callbacks read it while handling this
        // same stream.
        mRecyclerView = rv;
        mGestureDetector.onTouchEvent(e);
        // False keeps scrolling and child touch handling working; the detector only watches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

}
