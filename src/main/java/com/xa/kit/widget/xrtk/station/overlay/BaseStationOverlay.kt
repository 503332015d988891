/*
 * Draws the single base station in data as a centered icon, with an optional outlined name beneath
 * it, using the same projection, culling and label steps as the base point overlay. Drawing stops
 * early when the position is exactly 0,0, when the map zoom is below 6, or when the projected
 * center is off-screen. data is read on each draw, so replacing it or changing its fields shows on
 * the next redraw.
 */
package com.xa.kit.widget.xrtk.station.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint

import androidx.core.content.ContextCompat

import com.xa.kit.widget.xrtk.station.interfaces.IBaseStationOverlay
import com.xa.xdk.R
import com.ralranix.agri.map.core.IMap
import com.dorravia.support.geo.IPoint

class BaseStationOverlay(map: IMap) : DelegateOsmOverlay(map), IBaseStationOverlay {

    private val mScreenRect: Rect = Rect()
    private val mRingRect: Rect = Rect()
    private val mRect: Rect = Rect()
    /**
     * Callers may replace this object or change its fields, and either change is picked up on the
     * next draw.
     */
    override var data: IBaseStationOverlay.Data = IBaseStationOverlay.Data()
    private val mDatumDrawable = ContextCompat.getDrawable(map.view.context, R.drawable.xdk_ic_map_station)!!
    private val mPaint = Paint()
    private val mTextPaint = TextPaint()

    init {
        mTextPaint.isAntiAlias = true
        mTextPaint.textSize = 16f
        mTextPaint.color = Color.WHITE
    }

    override fun onDelegateDraw(canvas: Canvas, iMap: IMap) {

        if (data.position.latitude == 0.0 && data.position.longitude == 0.0) {
            return
        }
        if (iMap.zoom < 6){
            return
        }

        val point: IPoint = iMap.projection.toPixels(data.position.latitude, data.position.longitude)
        iMap.getScreenRect(mScreenRect)
        if (!mScreenRect.contains(point.x.toInt(), point.y.toInt())) {
            return
        }

        val mw = mDatumDrawable.intrinsicWidth
        val mh = mDatumDrawable.intrinsicHeight
        // Example: a 48 px icon projected to (200, 300) gets the bounds 176,276 to 224,324.
        mRect.set(
            (point.x - mw / 2).toInt(), (point.y - mh / 2).toInt(),
            (point.x + mw / 2).toInt(), (point.y + mh / 2).toInt()
        )
        mDatumDrawable.bounds = mRect
        mDatumDrawable.draw(canvas)

        data.name?.apply {
            val with = mTextPaint.measureText(this)
            // Semi-transparent black outline first, then the white label on top
            mTextPaint.style = Paint.Style.FILL_AND_STROKE
            mTextPaint.strokeWidth = 2F
            mTextPaint.color = 0x80000000.toInt()
            // The outline and the fill are drawn at the same position, so the white text sits
            // exactly over its darker stroke.
            canvas.drawText(this, (point.x - with / 2).toFloat(), (point.y + mh / 2 + mTextPaint.textSize).toFloat(), mTextPaint)
            mTextPaint.color = Color.WHITE
            // Resetting to FILL and white leaves the paint ready for the fill pass. The next draw
            // sets the outline state again.
            mTextPaint.style = Paint.Style.FILL
            canvas.drawText(this, (point.x - with / 2).toFloat(), (point.y + mh / 2 + mTextPaint.textSize).toFloat(), mTextPaint)
        }
    }
}
