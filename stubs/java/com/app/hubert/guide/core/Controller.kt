// Stand-in for the unserved NewbieGuide library (com.app.hubert.guide): only what this app calls.
package com.app.hubert.guide.core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.app.hubert.guide.model.GuidePage

/**
 * Shows a guide's pages over the fragment's activity: the screen is dimmed except for the
 * highlighted views, each page's hints sit beside them. A tap on a highlight runs its click
 * listener; a tap elsewhere moves to the next page, and past the last page removes the guide.
 * The guide is shown once per label (recorded in SharedPreferences) until [resetLabel].
 */
class Controller internal constructor(
    private val fragment: Fragment,
    private val label: String,
    private val pages: List<GuidePage>
) {
    private var layout: GuideLayout? = null
    private var current = -1

    init {
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) remove()
        })
    }

    private fun prefs() = fragment.requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Shows the first page, unless this label has been shown before. */
    fun show() {
        if (pages.isEmpty() || layout != null) return
        if (prefs().getBoolean(label, false)) return
        prefs().edit().putBoolean(label, true).apply()
        showPage(0)
    }

    /** Shows page [position] (removes the guide when there is no such page). */
    fun showPage(position: Int) {
        if (position !in pages.indices) {
            remove()
            return
        }
        val content = fragment.activity?.findViewById<ViewGroup>(android.R.id.content) ?: return
        val guide = layout ?: GuideLayout(content.context).also {
            layout = it
            content.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        current = position
        guide.post { if (layout === guide && current == position) guide.bind(pages[position]) }
    }

    /** Takes the guide off the screen. */
    fun remove() {
        val guide = layout ?: return
        layout = null
        current = -1
        (guide.parent as? ViewGroup)?.removeView(guide)
    }

    /** Forgets that this label has been shown, so [show] shows it again. */
    fun resetLabel() {
        prefs().edit().remove(label).apply()
    }

    @SuppressLint("ViewConstructor")
    private inner class GuideLayout(context: Context) : FrameLayout(context) {
        private val dim = Paint().apply { color = DIM_COLOR }
        private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
        private val rects = ArrayList<Pair<RectF, View.OnClickListener?>>()

        init {
            setWillNotDraw(false)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            isClickable = true
        }

        fun bind(page: GuidePage) {
            removeAllViews()
            rects.clear()
            val origin = IntArray(2).also { getLocationInWindow(it) }
            for ((view, options) in page.highlights) {
                val at = IntArray(2).also { view.getLocationInWindow(it) }
                val left = (at[0] - origin[0]).toFloat()
                val top = (at[1] - origin[1]).toFloat()
                val rect = RectF(left, top, left + view.width, top + view.height)
                rects.add(rect to options.onClickListener)
                options.relativeGuide?.attach(this, rect)
            }
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dim)
            for ((rect, _) in rects) canvas.drawRect(rect, clear)
            super.onDraw(canvas)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                val hit = rects.firstOrNull { it.first.contains(event.x, event.y) && it.second != null }
                if (hit != null) hit.second!!.onClick(this) else showPage(current + 1)
            }
            return true
        }
    }

    private companion object {
        const val PREFS = "NewbieGuide"
        const val DIM_COLOR = 0xB3000000.toInt()
    }
}
