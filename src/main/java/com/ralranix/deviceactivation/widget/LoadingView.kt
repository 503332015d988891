/*
 * The animation runs only while the view is attached and visible: attaching or becoming visible
 * calls start, and detaching or hiding calls stop. A ValueAnimator counts from 0 to 11 each second
 * and stores the count in step. onDraw rotates the whole wheel by step spokes, so the brightest
 * spoke moves one position per count. The alpha of the colour given to setColor is the brightest
 * level of the fade.
 */
package com.ralranix.deviceactivation.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * A spinning loading indicator: twelve spokes around a circle whose brightness steps round once a
 * second.
 */
class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeCap = Paint.Cap.ROUND
    }
    /**
     * 32 dp, the size used when the parent doesn't fix one.
     */
    private val defaultSize = (32 * resources.displayMetrics.density).toInt()
    private var step = 0
    private var animator: ValueAnimator? = null

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    /**
     * resolveSize takes an exact spec as given, caps the default at an at-most limit, and uses the
     * default when the spec is unspecified.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(defaultSize, widthMeasureSpec),
            resolveSize(defaultSize, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The wheel fits the smaller side and is centred; a zero size draws nothing.
        val size = minOf(width, height).toFloat()
        if (size <= 0f) return
        // Spokes are a twelfth of the size thick, so a 96 px view gets 8 px spokes.
        val spokeWidth = size / 12f
        paint.strokeWidth = spokeWidth
        val cx = width / 2f
        val cy = height / 2f
        // The colour is saved because the loop overwrites the paint's alpha; setting it back
        // afterwards keeps setColor's alpha for the next frame.
        val color = paint.color
        val baseAlpha = Color.alpha(color)
        canvas.save()
        // Rotating the canvas by step × 30° moves the whole fade pattern, so step is the only
        // thing that changes between frames.
        canvas.rotate(step * SPOKE_DEGREES, cx, cy)
        // With base alpha 255, spoke i gets 255 × (i + 1) / 12 in integer arithmetic, which is 21
        // for i = 0 and 255 for i = 11.
        for (i in 0 until SPOKES) {
            // The leading spoke is opaque and the ones behind it fade out.
            paint.alpha = baseAlpha * (i + 1) / SPOKES
            // Each spoke runs from one spoke width inside the outer edge to a quarter of the size
            // from the centre; for size 96 with the centre at 48 that is y 8 to y 24.
            canvas.drawLine(cx, cy - size / 2f + spokeWidth, cx, cy - size / 4f, paint)
            canvas.rotate(SPOKE_DEGREES, cx, cy)
        }
        canvas.restore()
        paint.color = color
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // visibility is that of changedView, which may be this view or an ancestor, so hiding a
        // parent also stops the spinner.
        if (visibility == VISIBLE) start() else stop()
    }

    private fun start() {
        // A live animator means start already ran, so repeated attach and visibility calls never
        // stack animators.
        if (animator != null) return
        // ofInt(0, 11) over 1000 ms with a linear interpolator gives roughly 83 ms per step, and
        // repeats with no end until cancelled.
        animator = ValueAnimator.ofInt(0, SPOKES - 1).apply {
            duration = 1000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                step = it.animatedValue as Int
                invalidate()
            }
            start()
        }
    }

    private fun stop() {
        // Removing the listener before cancel means the cancelled animator can't invalidate the
        // view again; clearing the field lets the next start make a new animator.
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
    }

    companion object {
        private const val SPOKES = 12
        private const val SPOKE_DEGREES = 360f / SPOKES
    }
}
