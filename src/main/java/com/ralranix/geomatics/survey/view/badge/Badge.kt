/*
 * Draws a filled circular badge in the top-right corner of a canvas of the given width, either a
 * circle with a number in it or a plain dot. The caller sets the public fields, then calls
 * drawBadge from its own drawing code. showBadge is never read here, so the caller decides whether
 * to draw. One Paint is shared by both modes, and each draw resets its color.
 */
package com.ralranix.geomatics.survey.view.badge

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

class Badge {
    private val paint = Paint()
    var showBadge = false
    //角标颜色
    var badgeColor: Int = Color.RED
    //角标大小
    var badgeSize:Int = 28
    //角标小圆点大小
    var badgeLittleSize = 20
    //角标数字大小
    var badgeNumberTextSize = 18
    //角标距离上边或右边距离
    var badgeMargin = 6
    //角标数值
    var badgeNumber = 0
    /**
     * Only NUMBER_BADGE and LITTLE_BADGE draw anything; any other value draws nothing.
     */
    var mode = NUMBER_BADGE

    init {
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    fun drawBadge(canvas: Canvas, width: Float) {
        //圆心坐标
        when (mode) {
            NUMBER_BADGE -> {
                // The halves are integer divisions. With badgeSize 28 and margin 6, cx is width
                // minus 20, cy is 20 and the radius is 14, so the circle sits 6 pixels in from the
                // top and right edges.
                val cx = width - badgeSize / 2 - badgeMargin
                val cy = badgeSize / 2 + badgeMargin
                //圆半径
                val radius = badgeSize / 2
                paint.color = badgeColor
                canvas.drawCircle(cx.toFloat(), cy.toFloat(), radius.toFloat(), paint)
                paint.textSize = badgeNumberTextSize.toFloat()
                paint.color = Color.WHITE
                val fontMetricsInt = paint.fontMetricsInt
                val text = "$badgeNumber"

                // The text is centered horizontally by moving left half its measured width. top is
                // negative, so cy minus half of (descent + top) moves the baseline down to center
                // the glyphs. The number is drawn unformatted.
                canvas.drawText(text, cx - paint.measureText(text) / 2,
                    (cy - (fontMetricsInt.descent + fontMetricsInt.top) / 2).toFloat(), paint)
            }
            LITTLE_BADGE -> {
                //圆心坐标
                val cx = width - badgeLittleSize / 2 - badgeMargin
                val cy = badgeLittleSize / 2 + badgeMargin
                //圆半径
                val radius = badgeLittleSize / 2
                //绘制小圆点
                paint.color = badgeColor
                canvas.drawCircle(cx.toFloat(), cy.toFloat(), radius.toFloat(), paint)
            }
        }
    }

    companion object {
        const val NUMBER_BADGE = 1
        const val LITTLE_BADGE = 2
    }
}
