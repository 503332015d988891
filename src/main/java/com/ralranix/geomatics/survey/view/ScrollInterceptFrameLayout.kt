/*
 * A FrameLayout that takes over vertical drags from its children and reports them to an
 * OnMoveListener. onInterceptTouchEvent records the down position and claims the gesture once the
 * finger has moved vertically by more than the touch slop, calling onMoveStart. After that,
 * onTouchEvent reports the vertical distance from the down point on each move and on release.
 * Horizontal movement alone is never claimed.
 */
package com.ralranix.geomatics.survey.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import timber.log.Timber
import kotlin.math.abs

class ScrollInterceptFrameLayout : FrameLayout {

    private var touchSlop = 0

    var downY: Int = 0

    var downX: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {

        val configuration = ViewConfiguration.get(context)
        // The scaled touch slop is the distance in pixels a finger may travel before the platform
        // counts the movement as a drag.
        touchSlop = configuration.scaledTouchSlop
        Timber.d("touchSlop: $touchSlop")
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val rawY = event.rawY
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                // The offset is signed: rawY minus downY is negative when the finger has moved up.
                val y = rawY - downY
                listener?.onMoving(y)
            }
            MotionEvent.ACTION_UP -> {
                val y = rawY - downY
                // A release less than one pixel from the down point returns false and skips
                // onMoveEnd.
                if (abs(y) < 1) return false
                listener?.onMoveEnd(y)
            }
            else -> return false
        }
        return true
    }


    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val action = ev?.action
        when {
            action == MotionEvent.ACTION_DOWN -> {
                Timber.d("ACTION_DOWN")
                downX = ev!!.rawX.toInt()
                downY = ev.rawY.toInt()
            }
            action == MotionEvent.ACTION_MOVE -> {
                if (abs(ev!!.rawY.toInt() - downY) > touchSlop) {
                    Timber.d("拦截事件")
                    listener?.onMoveStart()
                    return true
                }
            }
            action == MotionEvent.ACTION_UP -> {
                Timber.d("ACTION_UP")
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    private var listener: OnMoveListener? = null

    fun setOnMoveListener(listener: OnMoveListener?) {
        this.listener = listener
    }

    interface OnMoveListener {
        fun onMoveEnd(absY: Float)
        fun onMoveStart()
        fun onMoving(absY: Float)
    }
}
