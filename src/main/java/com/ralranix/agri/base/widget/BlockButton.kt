/*
 * A FrameLayout base for the concrete buttons. It draws its children as usual, and in the layout
 * editor preview it also paints the subclass's simple name and a "Preview Only" label in light
 * grey at the bottom-right corner.
 */
package com.ralranix.agri.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class BlockButton : FrameLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // isInEditMode is true only inside design tools, so the label never appears on a device.
        if (isInEditMode && canvas != null) {
            val text = "${this.javaClass.simpleName}, Preview Only"
            val x = width.toFloat() - 16
            val y = height.toFloat() - 8
            val paint = Paint()
            paint.color = Color.LTGRAY
            paint.textAlign = Paint.Align.RIGHT
            paint.textSize = 16f
            canvas.drawText(text, x, y, paint)
        }
    }
}
