/*
 * Draws a planned route on an osmdroid map canvas, projecting each waypoint's latitude and
 * longitude to screen pixels. Inspection routes become dots joined by one polyline. Other routes
 * become straight legs taken two waypoints at a time, with half-circle turns from the end of one
 * leg to the start of the next, and the turns are split at the first transfer point. One stroke
 * paint and one reusable path are changed in turn for every shape, so each drawing step sets the
 * style, width, colour or effect it needs. After the route, the start path and go-home path are
 * handed to drawUtil.
 */
package com.ralranix.geomatics.survey.map.utils

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Point

import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.repository.model.route.WayPoint
import com.ralranix.geomatics.utils.JtsUtils
import com.dorravia.support.geo.ILatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import kotlin.math.sqrt

class StandardRouteDrawing : RouteDrawing() {

    private var mRoute: Route? = null
    private val mFillPaint = Paint()
    private val mStrokePaint = Paint()

    private val mTempPath = Path()
    private val mWidthRouteLine = ROUTE_WIDTH
    private val routeLineColor = DrawUtil.COLOR_YELLOW

    /**
     * Positions marked with red dots over non-inspection routes; the list is cleared whenever the
     * route is replaced.
     */
    private val mErrorCrossPoint=ArrayList<ILatLng>()

    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = mWidthRouteLine
        mStrokePaint.isAntiAlias=true

        mFillPaint.style = Paint.Style.FILL
        mFillPaint.isAntiAlias=true
    }


    override fun onDraw(canvas: Canvas, mapView: MapView) {
        val curRoute = mRoute
        val pj = mapView.projection
        if (curRoute != null) {
            drawRoute(canvas, pj, curRoute)
            drawUtil.drawRouteStartPath(canvas, pj, takeOffPoint, curRoute)
            drawUtil.drawRouteGoHomePath(canvas,pj,homePoint,curRoute)
        }
    }

    override fun canDraw(): Boolean {
        // Needs at least two waypoints, the fewest that can form one leg or segment.
        return mRoute?.waypoints?.isNotEmpty() == true && (mRoute?.waypoints?.size ?: 0) >= 2
    }

    fun setRoute(route: Route?) {
        mRoute = route
        mErrorCrossPoint.clear()
    }

    private fun drawRoute(canvas: Canvas, pj: Projection, route: Route) {
        val paintStroke = mStrokePaint
        val lineColor = routeLineColor
        val tempPath = mTempPath

        val routeLineWidth = ROUTE_WIDTH
        // Reset on every call because the previous frame left the shared paint in fill style and
        // red after drawing the error dots.
        paintStroke.style = Paint.Style.STROKE
        paintStroke.strokeWidth = routeLineWidth
        paintStroke.color = lineColor
        tempPath.rewind()
        val wpCount = route.waypoints.size

        if (route.type == PlanningTypeEnum.INSPECT.ordinal) {
            paintStroke.style = Paint.Style.FILL
            for (i in route.waypoints.indices) {
                val wp = route.waypoints[i]
                val wpPt = getScreenPoint(pj, wp)
                canvas.drawCircle(wpPt.x.toFloat(), wpPt.y.toFloat(), 16f, paintStroke)
                if (i == 0) {
                    tempPath.moveTo(wpPt.x.toFloat(), wpPt.y.toFloat())
                } else {
                    tempPath.lineTo(wpPt.x.toFloat(), wpPt.y.toFloat())
                }
            }
            paintStroke.style = Paint.Style.STROKE
            canvas.drawPath(tempPath, paintStroke)
        } else {
            var j = 0
            // Waypoints pair up as legs 0-1, 2-3 and so on; with an odd count the last waypoint
            // gets no leg of its own.
            while (j + 1 < wpCount) {
                val p1 = getScreenPoint(pj, route.waypoints[j])
                val p2 = getScreenPoint(pj, route.waypoints[j + 1])
                tempPath.rewind()
                tempPath.moveTo(p1.x.toFloat(), p1.y.toFloat())
                tempPath.lineTo(p2.x.toFloat(), p2.y.toFloat())

                canvas.drawPath(tempPath, paintStroke)
                j += 2
            }
            val transferIndex = findTransferPointIndex(route.waypoints)
            // The upper bound makes sure a waypoint follows the transfer point, so the straight
            // link has an end. The arcs are then drawn on each side separately, so no turn spans
            // the transfer.
            if (transferIndex > -1 && transferIndex < wpCount - 1) {
                val p1 = getScreenPoint(pj, route.waypoints[transferIndex])
                val p2 = getScreenPoint(pj, route.waypoints[transferIndex + 1])
                tempPath.rewind()
                tempPath.moveTo(p1.x.toFloat(), p1.y.toFloat())
                tempPath.lineTo(p2.x.toFloat(), p2.y.toFloat())
                canvas.drawPath(tempPath, paintStroke)
                drawArc(canvas, pj, route.waypoints.subList(0, transferIndex + 1), paintStroke)
                drawArc(canvas, pj, route.waypoints.subList(transferIndex + 1, wpCount), paintStroke)
            } else {
                drawArc(canvas, pj, route.waypoints, paintStroke)
            }
            paintStroke.strokeWidth = 1.5f
            val epsilon = 8f
            val pts = floatArrayOf(epsilon, epsilon / 2, epsilon, epsilon / 2)
            paintStroke.pathEffect = DashPathEffect(pts, 1f)
            tempPath.rewind()
            for (point in route.waypoints) {
                val pt = drawUtil.getScreenPoint(pj, point)
                tempPath.moveTo(pt.x.toFloat(), pt.y.toFloat())
            }
            canvas.drawPath(tempPath, paintStroke)
            paintStroke.strokeWidth = ROUTE_WIDTH
            // The dash effect has to be cleared here because drawRoute never resets it on entry,
            // so otherwise it would dash every later stroke.
            paintStroke.pathEffect = null


            paintStroke.style = Paint.Style.FILL
            paintStroke.color = 0xFFFF0000.toInt()

            mErrorCrossPoint.forEach {
                val pt = drawUtil.getScreenPoint(pj, it)
                canvas.drawCircle(pt.x.toFloat(), pt.y.toFloat(), 10f, paintStroke)
            }
        }
    }

    /**
     * Returns the index of the first waypoint flagged as a transfer point, or -1 when none is
     * flagged.
     */
    private fun findTransferPointIndex(points: List<WayPoint>): Int {
        val count = points.size
        for (i in 0 until count) {
            val wp = points[i]
            if (wp.isTransferPoint) {
                return i
            }
        }
        return -1
    }

    private fun drawArc(canvas: Canvas, pj: Projection, waypoints: List<WayPoint>, paint: Paint) {
        var i = 1
        val count = waypoints.size
        // If the first waypoint has a ref_line of -1, the pairing shifts by one. With six
        // waypoints, arcs normally join 1-2 and 3-4, but join 2-3 and 4-5 when shifted.
        if (count > 0 && waypoints[0].ref_line == -1) {
            i = 2
        }
        while (i + 1 < count) {
            val p1 = getScreenPoint(pj, waypoints[i - 1])
            val p2 = getScreenPoint(pj, waypoints[i])
            val p3 = getScreenPoint(pj, waypoints[i + 1])
            // The arc's bounding square has the segment from p2 to p3 as its diameter. A
            // 180-degree sweep then draws the half circle between them, starting at the angle
            // JtsUtils computes from all three points.
            val rectF = getRect(p2, p3)

            val startAngle = JtsUtils.getStartAngle(p1, p2, p3).toFloat()
            canvas.drawArc(rectF, startAngle, 180f, false, paint)
            i += 2
        }
    }

    private fun getRect(p1: Point, p2: Point): RectF {
        val rectF = RectF()
        // Example: (0,0) and (6,8) give d=10, centre (3,4) and radius 5, so the square runs from
        // (-2,-1) to (8,9). The centre uses integer division, so odd sums are truncated.
        val d = sqrt(((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)).toDouble())
        val center = Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2)
        val radius = (d / 2).toFloat()
        rectF[center.x - radius, center.y - radius, center.x + radius] = center.y + radius
        return rectF
    }

    companion object {
        const val ROUTE_WIDTH = 3f
    }


    private fun getScreenPoint(pj: Projection, wp: ILatLng): Point {
        // Passing null makes osmdroid allocate a new Point for each call.
        return pj.toPixels(GeoPoint(wp.latitude, wp.longitude), null)
    }
}
