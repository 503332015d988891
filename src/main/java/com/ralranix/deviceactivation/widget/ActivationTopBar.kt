/*
 * Builds its children in code instead of from a layout: an ImageView with a drawn chevron pinned
 * to the start edge, and a single-line TextView centred across the whole bar. The text colour read
 * from the layout is given to both the title and the arrow, and the arrow keeps that colour
 * because it is fixed when the bar is built. After construction, only setTitle and
 * setLeftImageListener change the bar.
 */
package com.ralranix.deviceactivation.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/**
 * The title bar of the activation pages: a back button on the left and a centred title. The title
 * and its colour may be given in the layout with android:text and android:textColor.
 */
class ActivationTopBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Read once; dp and the arrow use it to turn dp values into pixels.
     */
    private val density = resources.displayMetrics.density
    private val leftImage: ImageView
    private val titleView: TextView

    init {
        var title: CharSequence? = null
        var textColor = Color.BLACK
        if (attrs != null) {
            // The array order sets the indices read below: 0 is textColor and 1 is text.
            val a = context.obtainStyledAttributes(
                attrs, intArrayOf(android.R.attr.textColor, android.R.attr.text)
            )
            // Without the attribute the colour stays black; without text, title stays null and the
            // view shows an empty string.
            textColor = a.getColor(0, textColor)
            title = a.getText(1)
            // recycle hands the array back for reuse and must come after the last read.
            a.recycle()
        }
        // A 48 dp minimum keeps the bar from collapsing when its height wraps content.
        minimumHeight = dp(48)

        leftImage = ImageView(context).apply {
            setImageDrawable(BackArrowDrawable(textColor, density))
            // CENTER draws the 24 dp arrow unscaled in the middle of the 48 dp wide button.
            scaleType = ImageView.ScaleType.CENTER
            contentDescription = "back"
        }
        // The button fills the bar's height, giving a 48 dp wide touch target at the start edge.
        addView(leftImage, LayoutParams(dp(48), LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))

        titleView = TextView(context).apply {
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            gravity = Gravity.CENTER
            maxLines = 1
            // A long title stays on one line and ends in an ellipsis.
            ellipsize = TextUtils.TruncateAt.END
            text = title ?: ""
        }
        val titleParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        // 56 dp on both sides keeps the title 8 dp clear of the 48 dp button, and the equal
        // margins keep it centred in the bar.
        titleParams.leftMargin = dp(56)
        titleParams.rightMargin = dp(56)
        addView(titleView, titleParams)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * The listener receives the back button as its view.
     */
    fun setLeftImageListener(listener: View.OnClickListener) {
        leftImage.setOnClickListener(listener)
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 48 dp at density 1.33 is 63.84,
     * plus 0.5 is 64.34, which becomes 64.
     */
    private fun dp(value: Int) = (value * density + 0.5f).toInt()

    /** A left-pointing chevron drawn in the title colour. */
    private class BackArrowDrawable(color: Int, private val density: Float) : Drawable() {
        // The stroke is 2 dp wide, with round ends and joins.
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.STROKE
            strokeWidth = 2f * density
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        private val path = Path()

        // 24 dp square, truncated without the 0.5 rounding that dp adds.
        override fun getIntrinsicWidth() = (24 * density).toInt()
        override fun getIntrinsicHeight() = (24 * density).toInt()

        override fun draw(canvas: Canvas) {
            // The chevron scales with the bounds: in a 24 × 24 box at 0,0 it runs from (14.88,
            // 4.8) to (7.68, 12) to (14.88, 19.2).
            val b = bounds
            val h = b.height().toFloat()
            val w = b.width().toFloat()
            // path is kept and reused, so reset clears the previous frame's lines first.
            path.reset()
            path.moveTo(b.left + w * 0.62f, b.top + h * 0.2f)
            path.lineTo(b.left + w * 0.32f, b.top + h * 0.5f)
            path.lineTo(b.left + w * 0.62f, b.top + h * 0.8f)
            canvas.drawPath(path, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
