/*
 * Draws a semi-transparent green polyline over an osmdroid map through every waypoint that shares
 * the current task waypoint's reference line. setRoute() stores the route and setTaskIndex() then
 * gathers those points in route order, so the route must be set before the index for any points to
 * appear. onDraw() converts the gathered points to screen pixels on every draw, so the line
 * follows pans and zooms.
 */
package com.ralranix.geomatics.map.decorator

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point

import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.utils.LogUtils
import com.dorravia.support.geo.LatLng

import java.util.ArrayList

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

class RouteTrackOverlayDecorator : OverlayDecorator {
    private var mRoute: Route? = null
    private val mPaint = Paint()
    private var mTaskIndex = -1
    private val mGeoPoints = ArrayList<LatLng>()
    private val mPath = Path()
    private val mReusePoint = Point()

    init {
        mPaint.apply {
            color = Color.argb(0x80, 0, 0xFF, 0)
            strokeWidth = 8.0f
            style = Paint.Style.STROKE
        }
    }

    override fun onDraw(canvas: Canvas, mapView: MapView) {
        if (mRoute == null) return
        // An index of zero or below draws nothing, and setTaskIndex also clears the points for it.
        if (mTaskIndex <= 0) return
        if (mGeoPoints.size == 0) return

        // rewind() clears the previous frame's segments but keeps the path's storage for reuse.
        mPath.rewind()
        val projection = mapView.projection
        projection.toPixels(
            GeoPoint(mGeoPoints[0].latitude, mGeoPoints[0].longitude),
            mReusePoint
        )
        mPath.moveTo(mReusePoint.x.toFloat(), mReusePoint.y.toFloat())
        for (i in 1 until mGeoPoints.size) {
            projection.toPixels(
                GeoPoint(mGeoPoints[i].latitude, mGeoPoints[i].longitude),
                mReusePoint
            )
            mPath.lineTo(mReusePoint.x.toFloat(), mReusePoint.y.toFloat())
        }
        LogUtils.d("draw path")
        canvas.drawPath(mPath, mPaint)

    }

    fun setRoute(route: Route?) {
        mRoute = route
    }

    fun setTaskIndex(index: Int) {
        this.mTaskIndex = index
        if (index > 0 && mRoute != null) {
            if (index < mRoute!!.waypoints.size) {
                mGeoPoints.clear()
                val task = mRoute!!.waypoints[mTaskIndex]
                // Example: ref_line values [-1, 0, 0, 1, 1] with index 3 select ref_line 1 and
                // collect waypoints 3 and 4. A task whose ref_line is -1 collects nothing.
                if (task.ref_line > -1) {
                    val size = mRoute!!.waypoints.size
                    for (i in 0 until size) {
                        val wp = mRoute!!.waypoints.get(i)
                        if (wp.ref_line == task.ref_line) {
                            mGeoPoints.add(LatLng(wp.latitude, wp.longitude))
                        }
                    }
                }
            }
        } else {
            mGeoPoints.clear()
        }
    }

    override fun canDraw(): Boolean {
        return true
    }

}
