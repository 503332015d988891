/*
 * Draws the single base station in data as an icon centered on its position, with an optional name
 * label below it. It is drawn only when the map is zoomed in far enough and the projected center
 * lies on screen. The Rect and TextPaint fields are reused on every draw call.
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
import com.ralranix.agri.rtkbasesetting.map.interfaces.IBaseStationOverlay

class BaseStationOverlay(map: IMap) : DelegateOsmOverlay(map), IBaseStationOverlay {
    private val mScreenRect = Rect()
    private val mRingRect = Rect()
    private val mRect = Rect()

    override var data: IBaseStationOverlay.Data = IBaseStationOverlay.Data()

    private val mDatumDrawable =
        ContextCompat.getDrawable(map.view.context, R.drawable.ic_map_station)!!

    private val mPaint = Paint()

    private val mTextPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = 16f
        color = Color.WHITE
    }

    override fun onDelegateDraw(canvas: Canvas, iMap: IMap) {
        // A position of exactly 0,0 counts as unset. Below zoom 6 nothing is drawn at all, so the
        // station vanishes at wide views.
        if (data.position.latitude == 0.0 && data.position.longitude == 0.0) return
        if (iMap.zoom < 6) return
        val iPoint =
            iMap.projection.toPixels(data.position.latitude, data.position.longitude)
        iMap.getScreenRect(mScreenRect)

        if (mScreenRect.contains(iPoint.x.toInt(), iPoint.y.toInt())) {
            val width = mDatumDrawable.intrinsicWidth
            val height = mDatumDrawable.intrinsicHeight

            // Centers the icon by its integer half size: a 32x40 icon at pixel (50, 80) gets
            // bounds (34, 60, 66, 100).
            mRect.set(
                (iPoint.x - (width / 2)).toInt(), (iPoint.y - (height / 2)).toInt(),
                (iPoint.x + (width / 2)).toInt(), (iPoint.y + (height / 2)).toInt(),
            )

            mDatumDrawable.bounds = mRect
            mDatumDrawable.draw(canvas)


            data.name?.let { dataName ->
                val textWidth = mTextPaint.measureText(dataName)
                // Draws a half-transparent black stroke first and then a white fill in the same
                // place, which outlines the text. The baseline is one text size below the icon's
                // bottom edge, so with height 40 at y 80 and size 16 it falls at 116.
                mTextPaint.apply {
                    style = Paint.Style.FILL_AND_STROKE
                    strokeWidth = 2f
                    color = Color.argb(128, 0, 0, 0)
                }
                canvas.drawText(
                    dataName,
                    (iPoint.x - (textWidth / 2)).toFloat(),
                    ((iPoint.y + (height / 2)) + mTextPaint.textSize).toFloat(),
                    mTextPaint
                )

                mTextPaint.apply {
                    color = -1;
                    style = Paint.Style.FILL
                }
                canvas.drawText(
                    dataName,
                    (iPoint.x - (textWidth / 2)).toFloat(),
                    ((iPoint.y + (height / 2)) + mTextPaint.textSize).toFloat(),
                    mTextPaint
                )
            }
        }
    }
}
