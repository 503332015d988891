/*
 * Draws each base point in list on the osmdroid map as an icon centered on its position, with an
 * optional outlined name label beneath it. DelegateOsmOverlay.draw calls onDelegateDraw, which
 * projects each point to pixels, checks it against the screen rectangle, then draws. The same Rect
 * and TextPaint are reused on every call, so each draw overwrites their state.
 */
package com.ralranix.agri.rtkbasesetting.map.osmdroid

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint

import androidx.core.content.ContextCompat

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.map.interfaces.IBasePointOverlay

class BasePointOverlay(map: IMap) : DelegateOsmOverlay(map), IBasePointOverlay {
    private val mScreenRect = Rect()
    private val mRingRect = Rect()
    private val rect = Rect()

    override var list: List<IBasePointOverlay.BasePoint> = mutableListOf()

    var ringColor: Int = Color.BLUE

    private val basePointIcon = ContextCompat.getDrawable(map.view.context, R.drawable.ic_map_high_basepoint)!!

    private val paint = Paint()

    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = 16f
        color = Color.WHITE
    }

    override fun onDelegateDraw(canvas: Canvas, iMap: IMap) {
        // A point whose coordinates are both exactly 0.0 counts as unset and is skipped. Only the
        // icon center is tested against the screen, so an icon whose center is just off-screen is
        // not drawn.
        list.forEach { basePoint ->
            if (basePoint.position.latitude == 0.0 && basePoint.position.longitude == 0.0) return@forEach

            val iPoint = iMap.projection.toPixels(basePoint.position.latitude, basePoint.position.longitude)
            iMap.getScreenRect(mScreenRect)

            if (mScreenRect.contains(iPoint.x.toInt(), iPoint.y.toInt())) {
                val width = basePointIcon.intrinsicWidth
                val height = basePointIcon.intrinsicHeight

                // Uses integer half sizes: a 48x48 icon at pixel (100, 200) gets bounds (76, 176,
                // 124, 224), and an odd width such as 25 halves to 12.
                rect.set(
                    (iPoint.x - (width / 2)).toInt(), (iPoint.y - (height / 2)).toInt(),
                    (iPoint.x + (width / 2)).toInt(), (iPoint.y + (height / 2)).toInt(),
                )

                basePointIcon.bounds = rect
                basePointIcon.draw(canvas)


                basePoint.name?.let { dataName ->
                    val textWidth = textPaint.measureText(dataName)
                    // The label is drawn twice at the same spot, first as a half-transparent black
                    // stroke and fill and then as a white fill, which gives it a dark outline. The
                    // style must be set again on each call because the last pass leaves the paint
                    // filled and white.
                    textPaint.apply {
                        style = Paint.Style.FILL_AND_STROKE
                        strokeWidth = 2f
                        color = Color.argb(128, 0, 0, 0)
                    }
                    canvas.drawText(
                        dataName,
                        (iPoint.x - (textWidth / 2)).toFloat(),
                        ((iPoint.y + (height / 2)) + textPaint.textSize).toFloat(),
                        textPaint
                    )

                    textPaint.apply {
                        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
                        color = -1;
                        style = Paint.Style.FILL
                    }
                    canvas.drawText(
                        dataName,
                        (iPoint.x - (textWidth / 2)).toFloat(),
                        ((iPoint.y + (height / 2)) + textPaint.textSize).toFloat(),
                        textPaint
                    )
                }
            }
        }

    }

}
