/*
 * Draws RTK base stations on an osmdroid map. Each station gets an icon chosen by its type, its id
 * as a label, and a thin circle showing its coverage radius in metres. Stations come in through
 * setStationList, and every draw pass walks that list. Nothing is drawn when the list is empty or
 * the zoom level is below 8. The icon and the ring are culled separately against the screen
 * rectangle, so a station whose centre is off screen can still show the part of its ring that
 * reaches into view.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint

import com.ralranix.geomatics.survey.R

import kotlin.math.max

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class RTKStationOverlay : OsmdroidOverlay(), IRTKStationOverlay {
    override var id: String = ""

    private val mPaint = Paint()
    private val mTextPaint = TextPaint()
    private val mScreenRect: Rect = Rect()
    private val mRingRect: Rect = Rect()
    private val mRect: Rect = Rect()
    /**
     * setStationList replaces this list rather than merging into it. It starts empty, so draw
     * returns early until stations are set.
     */
    private var stationList = listOf<Station>()
    private val reusePoint = Point()

    private lateinit var mRTKStationFixedDrawable: Drawable
    private lateinit var mRTKStationMobileDrawable: Drawable

    init {
        mTextPaint.isAntiAlias = true
        mTextPaint.textSize = 16f
        mTextPaint.color = Color.WHITE
    }

    override fun setStationList(stationList: List<Station>) {
        this.stationList = stationList
    }

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        // Both drawables are loaded before the early returns, so these lateinit fields are always
        // set before drawStation reads them.
        mRTKStationFixedDrawable = mapView.context.resources.getDrawable(R.mipmap.ic_map_station_fixed)
        mRTKStationMobileDrawable = mapView.context.resources.getDrawable(R.mipmap.ic_map_station_mobile)
        if (stationList.isEmpty()) return
        if (mapView.zoomLevel < 8) return
        // drawStation reads mScreenRect for culling, so it has to be filled before the loop.
        mapView.getScreenRect(mScreenRect)
        stationList.forEach {
            drawStation(canvas, pj, it)
        }
    }

    private fun drawStation(canvas: Canvas, pj: Projection, station: Station) {
        // The radius is clamped to at least 1 metre, so a zero or negative radius still yields a
        // visible ring.
        val ringRadius = pj.metersToPixels(max(station.radius, 1.0).toFloat())
        // reusePoint is overwritten for each station, so point holds the current station only
        // until the next call.
        val point = pj.toPixels(GeoPoint(station.lat, station.lng), reusePoint)
        //绘制基站
        if (mScreenRect.contains(point.x, point.y)) {
            // Any type other than FIXED, not only MOBILE, gets the mobile icon.
            val drawable = if (station.type == FIXED) mRTKStationFixedDrawable else mRTKStationMobileDrawable
            val iconWidth = drawable.intrinsicWidth
            val iconHeight = drawable.intrinsicHeight
            // This centres the icon on the station. For example, a 48 by 48 icon at (100, 200)
            // gets bounds left 76, top 176, right 124, bottom 224.
            mRect[point.x - iconWidth / 2, point.y - iconHeight / 2, point.x + iconWidth / 2] =
                point.y + iconHeight / 2
            drawable.bounds = mRect
            drawable.draw(canvas)

            // The label starts at the icon's left edge, with its baseline a full icon height below
            // the centre (248 in the example above), which puts it beneath the icon.
            canvas.drawText(
                station.id.toString() + "",
                (point.x - iconWidth / 2).toFloat(),
                (point.y + iconHeight).toFloat(),
                mTextPaint)
        }
        //绘制基站范围

        mRingRect.set(
            (point.x - ringRadius).toInt(), (point.y - ringRadius).toInt(), (point.x + ringRadius).toInt(), (point.y + ringRadius).toInt())
        // The test uses the ring's bounding box, so a ring is drawn whenever that box overlaps the
        // screen.
        if (Rect.intersects(mScreenRect, mRingRect)) {
            mPaint.color = 0x8024CAFA.toInt()
            mPaint.strokeWidth = 1f
            mPaint.style = Paint.Style.STROKE
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), ringRadius, mPaint)
        }
    }

    class Station {
        var id = 0
        var name: String? = null
        var radius = 0.0
        var lat = 0.0
        var lng = 0.0
        var type = 0
    }

    companion object {
        var FIXED = 1
            private set
        var MOBILE = 2
            private set
    }
}
