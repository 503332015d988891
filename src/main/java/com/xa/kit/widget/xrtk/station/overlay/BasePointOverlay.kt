/*
 * Draws every base point in list as a centered icon, with an optional outlined name beneath it.
 * The osmdroid draw pass reaches onDelegateDraw through DelegateOsmOverlay. Each point is
 * projected to pixels and dropped if its center falls off-screen. The rest are drawn with Rect and
 * paint fields that are reused across points and frames. The list is read on every draw, so a
 * newly assigned list shows on the next redraw.
 */
package com.xa.kit.widget.xrtk.station.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint

import androidx.core.content.ContextCompat

import com.xa.kit.widget.xrtk.station.interfaces.IBasePointOverlay
import com.xa.xdk.R
import com.ralranix.agri.map.core.IMap
import com.dorravia.support.geo.IPoint

class BasePointOverlay(map: IMap) : DelegateOsmOverlay(map), IBasePointOverlay {

    private val mScreenRect: Rect = Rect()
    private val mRingRect: Rect = Rect()
    private val rect: Rect = Rect()
    override var list: List<IBasePointOverlay.BasePoint> = ArrayList()
    var ringColor = Color.BLUE
    private val basePointIcon = ContextCompat.getDrawable(map.view.context, R.drawable.xdk_ic_map_high_basepoint)!!
    private val paint = Paint()
    private val textPaint = TextPaint()

    init {
        textPaint.isAntiAlias = true
        // Text size is in pixels, and the same value is the gap between the icon's bottom and the
        // label baseline.
        textPaint.textSize = 16f
        textPaint.color = Color.WHITE
    }

    override fun onDelegateDraw(canvas: Canvas, iMap: IMap) {


        for (it:IBasePointOverlay.BasePoint in list) {

            // Points without a position are skipped
            if (it.position.latitude == 0.0 && it.position.longitude == 0.0) {
                continue
            }

            val point: IPoint = iMap.projection.toPixels(it.position.latitude, it.position.longitude)
            // Refilled on each iteration into the one reused rect, so no Rect is allocated per
            // point.
            iMap.getScreenRect(mScreenRect)
            // Only the projected center is tested, so an icon whose center lies just off-screen is
            // not drawn even if part of it would be visible.
            if (!mScreenRect.contains(point.x.toInt(), point.y.toInt())) {
                continue
            }

            val mw = basePointIcon.intrinsicWidth
            val mh = basePointIcon.intrinsicHeight
            // mw / 2 is integer division done before the subtraction, so a 33 px icon at x = 100
            // spans 84 to 116.
            rect.set(
                (point.x - mw / 2).toInt(), (point.y - mh / 2).toInt(),
                (point.x + mw / 2).toInt(), (point.y + mh / 2).toInt()
            )
            basePointIcon.bounds = rect
            basePointIcon.draw(canvas)

            it.name?.apply {
                val with = textPaint.measureText(this)
                // Semi-transparent black outline first, then the white label on top
                textPaint.style = Paint.Style.FILL_AND_STROKE
                textPaint.strokeWidth = 2F
                textPaint.color = 0x80000000.toInt()
                // The baseline sits textSize below the icon's bottom. With mh = 40 at y = 100 it
                // lands at 100 + 20 + 16 = 136, and x moves left by half the measured width to
                // center the label.
                canvas.drawText(this, (point.x - with / 2).toFloat(), (point.y + mh / 2 + textPaint.textSize).toFloat(), textPaint)
                textPaint.color = Color.WHITE
                // Style and color are reset after each label. strokeWidth stays 2, which FILL
                // ignores.
                textPaint.style = Paint.Style.FILL
                canvas.drawText(this, (point.x - with / 2).toFloat(), (point.y + mh / 2 + textPaint.textSize).toFloat(), textPaint)
            }
        }
    }
}
