package com.ralranix.guideandhelper.guide.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Holds one button view at the end edge, which the user can drag anywhere inside this layout; a
 * touch that does not move beyond the touch slop still reaches the button as a click. Touches
 * outside the button pass through to the views beneath.
 */
class FloatingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var buttonView: View? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var onButton = false
    private var dragging = false

    /**
     * Replaces the floating content with [view].
     */
    fun setButtonView(view: View) {
        buttonView?.let { removeView(it) }
        (view.parent as? ViewGroup)?.removeView(view)
        buttonView = view
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                lastY = ev.y
                dragging = false
                onButton = isOnButton(ev.x, ev.y)
            }
            MotionEvent.ACTION_MOVE -> {
                if (onButton && !dragging &&
                    (abs(ev.x - downX) > touchSlop || abs(ev.y - downY) > touchSlop)
                ) {
                    dragging = true
                    lastX = ev.x
                    lastY = ev.y
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches that began outside the button are not ours.
        if (!onButton) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && (abs(event.x - downX) > touchSlop || abs(event.y - downY) > touchSlop)) {
                    dragging = true
                }
                if (dragging) {
                    moveBy(event.x - lastX, event.y - lastY)
                }
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                onButton = false
            }
        }
        return true
    }

    private fun isOnButton(x: Float, y: Float): Boolean {
        val view = buttonView ?: return false
        if (view.visibility != View.VISIBLE) return false
        val left = view.left + view.translationX
        val top = view.top + view.translationY
        return x >= left && x < left + view.width && y >= top && y < top + view.height
    }

    /**
     * Moves the button, keeping it whole inside this layout.
     */
    private fun moveBy(dx: Float, dy: Float) {
        val view = buttonView ?: return
        val minX = (paddingLeft - view.left).toFloat()
        val maxX = (width - paddingRight - view.right).toFloat()
        val minY = (paddingTop - view.top).toFloat()
        val maxY = (height - paddingBottom - view.bottom).toFloat()
        view.translationX = (view.translationX + dx).coerceIn(minOf(minX, maxX), maxOf(minX, maxX))
        view.translationY = (view.translationY + dy).coerceIn(minOf(minY, maxY), maxOf(minY, maxY))
    }
}
