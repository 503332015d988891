package com.ralranix.deviceactivation.widget.dialog.builder

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * The root of an ActivationDialog: holds the dialog's content view with the given layout params and
 * keeps its height within a fraction of the screen height (see setMaxPercent).
 */
@SuppressLint("ViewConstructor")
class ActivationDialogRootLayout(
    context: Context,
    contentView: View,
    layoutParams: LayoutParams
) : FrameLayout(context) {

    private var maxPercent = 0f

    init {
        addView(contentView, layoutParams)
    }

    /**
     * percent of the screen height the dialog may take, e.g. 0.75; 0 or less means no cap.
     */
    fun setMaxPercent(percent: Float) {
        maxPercent = percent
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (maxPercent > 0f) {
            val maxHeight = (resources.displayMetrics.heightPixels * maxPercent).toInt()
            val mode = MeasureSpec.getMode(heightMeasureSpec)
            val size = MeasureSpec.getSize(heightMeasureSpec)
            heightSpec = if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            } else {
                heightMeasureSpec
            }
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
