// Stand-in for the unserved NewbieGuide library (com.app.hubert.guide): only what this app calls.
package com.app.hubert.guide.model

import android.graphics.RectF
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/**
 * A hint layout placed beside a highlight: on the [gravity] side of it (LEFT, RIGHT, TOP or
 * BOTTOM), [padding] pixels away (negative overlaps it). [onLayoutInflated] lets the caller wire
 * the hint's views.
 */
open class RelativeGuide(@LayoutRes val layout: Int, val gravity: Int, val padding: Int) {

    open fun onLayoutInflated(view: View?) {}

    /** Inflates the hint into [parent] next to [highlight] (in [parent]'s coordinates). */
    internal fun attach(parent: FrameLayout, highlight: RectF) {
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        onLayoutInflated(view)
        view.measure(
            View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.AT_MOST)
        )
        val w = view.measuredWidth
        val h = view.measuredHeight
        var x = highlight.left
        var y = highlight.top
        when (gravity) {
            Gravity.LEFT, Gravity.START -> x = highlight.left - w - padding
            Gravity.RIGHT, Gravity.END -> x = highlight.right + padding
            Gravity.TOP -> y = highlight.top - h - padding
            Gravity.BOTTOM -> y = highlight.bottom + padding
        }
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.TOP or Gravity.START
        params.leftMargin = x.toInt().coerceIn(0, maxOf(0, parent.width - w))
        params.topMargin = y.toInt().coerceIn(0, maxOf(0, parent.height - h))
        parent.addView(view, params)
    }
}
