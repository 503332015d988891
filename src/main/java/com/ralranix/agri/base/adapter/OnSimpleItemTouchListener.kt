/*
 * Turns raw touches on a RecyclerView into item click and long-press callbacks. On ACTION_DOWN,
 * onInterceptTouchEvent records the child view under the finger and its adapter position. It then
 * feeds every event to a GestureDetectorCompat, whose tap and long-press handlers report that
 * stored pair to the listener and reset it. A gesture that starts outside any child returns false
 * at once and never reaches the detector.
 */
package com.ralranix.agri.base.adapter

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView的触摸监听
 */
open class OnSimpleItemTouchListener(private val context: Context?, private val listener: OnItemTouchListener) : RecyclerView.OnItemTouchListener {

    /**
     * Child under the latest ACTION_DOWN that hit a row; cleared after a tap or long press has
     * been reported.
     */
    private var touchChildView: View? = null
    private var gestureDetector: GestureDetectorCompat
    /**
     * -1 means nothing is pending; getChildAdapterPosition also gives -1
     * (RecyclerView.NO_POSITION) for a view without an adapter position, and the tap handler then
     * reports nothing.
     */
    private var position: Int = -1

    init {
        gestureDetector = GestureDetectorCompat(context,
            object : GestureDetector.SimpleOnGestureListener() {

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    // Requires both a view and a valid position; both are set together on
                    // ACTION_DOWN.
                    if (touchChildView != null && position >= 0) {
                        listener.onItemClick(touchChildView!!, position)
                        touchChildView = null
                        position = -1
                    }
                    // Returning false means this tap does not make onInterceptTouchEvent claim the
                    // gesture, so the touched child still gets its events.
                    return false
                }

                // Fires while the finger is still down; the stored pair is passed on and then
                // cleared.
                override fun onLongPress(e: MotionEvent) {
                    if (touchChildView != null || position >= 0) {
                        listener.onItemLongClick(touchChildView!!, position)
                        touchChildView = null
                        position = -1
                    }
                }

            }
        )
    }

    /**
     * @param rv the ViewGroup
     * @param e  the MotionEvent
     * @return 若是event.action为MotionEvent.ACTION_DOWN，则初始化参数并且交由手势处理GestureDetector处理
     * 直接交由手势处理GestureDetector处理
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Only ACTION_DOWN chooses the target; move and up events reuse the view and position
        // stored here.
        if (e.action == MotionEvent.ACTION_DOWN) {
            val childView = rv.findChildViewUnder(e.x, e.y)
            if (childView == null) {//未触摸在子view上 取消事件传递
                return false
            }
            touchChildView = childView
            position = rv.getChildAdapterPosition(childView)
        }
        //具体的监听判断根据GestureDetectorCompat执行
        return gestureDetector.onTouchEvent(e)
    }

    /**
     * RecyclerView sends events here only after onInterceptTouchEvent has returned true; nothing
     * is done with them.
     */
    override fun onTouchEvent(recyclerView: RecyclerView, event: MotionEvent) {

    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    /**
     * RecyclerView的触摸监听事件接口
     * 与AdapterView.OnItemClickListener的使用一样的方式
     */
    interface OnItemTouchListener {

        fun onItemClick(view: View, position: Int)

        /**
         * Unlike OnItemTouchEventListener, this long-click callback returns nothing, so it cannot
         * report whether it consumed the press.
         */
        fun onItemLongClick(view: View, position: Int)
    }
}
