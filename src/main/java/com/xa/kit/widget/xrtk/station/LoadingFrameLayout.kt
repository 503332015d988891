/*
 * A FrameLayout that adds one centred ProgressBar when it is built and then only toggles its own
 * visibility.
 */
package com.xa.kit.widget.xrtk.station

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * Overlay shown while a request runs: a centred progress indicator that [show] makes visible and
 * [hide] removes from the layout. It starts hidden.
 */
class LoadingFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        addView(
            ProgressBar(context),
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
        // Swallows touches while visible so the list below cannot be used during loading.
        isClickable = true
        // Hidden uses GONE rather than INVISIBLE, so the hidden overlay takes no layout space and
        // gets no touches.
        visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
