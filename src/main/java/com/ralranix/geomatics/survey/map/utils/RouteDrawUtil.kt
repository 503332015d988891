/*
 * Draws route overlays on an osmdroid map canvas by converting latitude and longitude to screen
 * pixels through the map Projection. The take-off leg and the home leg are each drawn as a wide
 * translucent black underlay, a thinner dashed coloured line on top, and an arrow from DrawUtil.
 * One Paint and one Path are shared by all calls. Because of this, each method sets the style,
 * width, colour and path effect it needs and clears the dash effect afterwards.
 */
package com.ralranix.geomatics.survey.map.utils

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point

import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res
import com.dorravia.support.geo.ILatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.Projection

class RouteDrawUtil{

    /**
     * Stroke width in pixels; the underlay is drawn at twice this width.
     */
    private val ROUTE_WIDTH = 3f

    /**
     * These values are read from resources once, when the class is first loaded. They are vars, so
     * callers can replace them.
     */
    companion object {
        var COLOR_ROUTE_GOHOME = Res.getColor(R.color.geosurvey_color_route_goHome)
        var COLOR_ROUTE_START = Res.getColor(R.color.geosurvey_color_route_start)
        var DRAWABLE_MAP_HOMEPOINT = Res.getDrawable(R.mipmap.ic_map_homepoint)
        var COLOR_ROUTE_LINE_COMPLETED =  0x6000ff00
    }

    /**
     * Shared across all draw calls; state left on it by one call carries into the next.
     */
    private val mTempPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mTempPath = Path()
    private val mBarrierColor = 0xffaa0000.toInt()

    /**
     * Passing null lets osmdroid allocate a new Point on each call; the overload below can reuse
     * one.
     */
    fun getScreenPoint(pj: Projection, wp: ILatLng): Point {
        return pj.toPixels(GeoPoint(wp.latitude, wp.longitude), null)
    }

    fun getScreenPoint(pj: Projection, wp: ILatLng, reuse: Point?): Point {
        return pj.toPixels(GeoPoint(wp.latitude, wp.longitude), reuse)
    }
    /**
     * 绘制起飞点到第一个航点的连线
     */
    fun drawRouteStartPath(canvas: Canvas, pj: Projection, takeOffPosition: ILatLng?, route: Route) {
        // A null position, or a zero latitude or longitude, counts as unset, and so does a route
        // with a single waypoint; nothing is drawn in these cases.
        if (takeOffPosition == null) {
            return
        }
        if (takeOffPosition.latitude == 0.0 || takeOffPosition.longitude == 0.0) {
            return
        }
        if (route.waypoints.size <= 1) {
            return
        }
        val origin = getScreenPoint(pj, takeOffPosition)

        val paint = mTempPaint
        val path = mTempPath
        // rewind clears the shared path before it is rebuilt for this leg.
        path.rewind()
        path.moveTo(origin.x.toFloat(), origin.y.toFloat())
        val p = getScreenPoint(pj, route.waypoints[0])
        path.lineTo(p.x.toFloat(), p.y.toFloat())

        paint.style = Paint.Style.STROKE
        paint.pathEffect = null
        paint.strokeWidth = ROUTE_WIDTH * 2
        // The underlay is drawn first so the dashed line sits centred on top of it.
        paint.color = 0x80000000.toInt()
        canvas.drawPath(path, paint)
        paint.strokeWidth = ROUTE_WIDTH
        paint.color = COLOR_ROUTE_START
        // Dashes of 8 pixels on and 4 off, starting 1 pixel into the pattern.
        paint.pathEffect = DashPathEffect(floatArrayOf(8f, 4f, 8f, 4f), 1f)
        canvas.drawPath(path, paint)
        // Cleared so later users of the shared paint, such as drawLine, do not draw dashed.
        paint.pathEffect = null

        DrawUtil.drawArrowOnLine(canvas, origin, p, COLOR_ROUTE_START, 1f)
    }
    /**
     * 绘制最后一个航点到家的连线
     */
    fun drawRouteGoHomePath(canvas: Canvas, pj: Projection, home: ILatLng?, route: Route) {
        if (home == null) {
            return
        }
        if (home.latitude == 0.0 || home.longitude == 0.0) {
            return
        }
        if (route.waypoints.size <= 1) {
            return
        }

        // The path runs from home to the last waypoint, but the arrow below points from the last
        // waypoint toward home.
        val p = this.getScreenPoint(pj, home)

        val paint = mTempPaint
        val path = mTempPath
        path.rewind()
        path.moveTo(p.x.toFloat(), p.y.toFloat())
        val last = getScreenPoint(pj, route.waypoints[route.waypoints.size - 1])
        path.lineTo(last.x.toFloat(), last.y.toFloat())
        paint.style = Paint.Style.STROKE
        paint.pathEffect = null
        paint.strokeWidth = ROUTE_WIDTH * 2
        paint.color = 0x80000000.toInt()
        canvas.drawPath(path, paint)
        paint.strokeWidth = ROUTE_WIDTH
        paint.color = 0xffffa800.toInt()
        paint.pathEffect = DashPathEffect(floatArrayOf(8f, 4f, 8f, 4f), 1f)
        canvas.drawPath(path, paint)
        paint.pathEffect = null
        paint.style = Paint.Style.STROKE
        paint.color = COLOR_ROUTE_GOHOME
        DrawUtil.drawArrowOnLine(canvas, last, p, COLOR_ROUTE_GOHOME, 1f)
    }

    /**
     * Sets only width and colour, so it inherits the style last left on the shared paint; i is an
     * ARGB colour int.
     */
    fun drawLine(canvas: Canvas, ptA: Point, ptB: Point, i:Int){
        val paint = mTempPaint
        paint.strokeWidth = ROUTE_WIDTH
        paint.color = i
        canvas.drawLine(ptA.x.toFloat(), ptA.y.toFloat(), ptB.x.toFloat(), ptB.y.toFloat(),paint)

    }

}
