/*
 * Draws a bound survey route and a list of photo spots onto an osmdroid map canvas. bind stores
 * the Uav and Route; each draw call then renders the route legs, the start and go-home paths
 * through RouteDrawUtil, any decorators whose canDraw is true, and finally the photo spots.
 * Inspection routes are drawn as a blue polyline with dots; other routes as straight legs between
 * waypoint pairs joined by half-circle turns. addPoint and clear change the photo spot list and
 * call invalidate to request a redraw.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.util.Log

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.geomatics.map.decorator.OverlayDecorator
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.repository.model.route.WayPoint
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.map.interfaces.ITaskRouteOverlay
import com.ralranix.geomatics.survey.map.utils.DrawUtil
import com.ralranix.geomatics.survey.map.utils.RouteDrawUtil
import com.ralranix.geomatics.survey.model.uav.FCData
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.utils.JtsUtils
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import timber.log.Timber

import kotlin.math.sqrt

class TaskRouteOverlay(ctx: Context) : OsmdroidBufferedOverlay(), ITaskRouteOverlay {
    /**
     * Runs before the property initializers below that read context.resources, because Kotlin runs
     * initializers and init blocks in declaration order; placed after them, those reads would
     * happen before context is set.
     */
    init {
        context = ctx
    }

    var uav: Uav? = null
    var route: Route? = null
    override var id: String = ""

    /**
     * Shared by drawRoute for every segment; it is rewound before each reuse so segments never
     * accumulate in one path.
     */
    private val mTempPath = Path()
    override var unfinishedColor = context.resources.getColor(R.color.geosurvey_color_route_lineUnfinished)

    private val ROUTE_WIDTH = 3.0f

    private var lineSpacing = 3.0f

    private val mDecorators = ArrayList<OverlayDecorator>()
    /**
     * Mutated by drawRoute: style, width and color are set at its start, so the blue fill used for
     * inspection routes does not carry into the next frame.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        Log.d("+++++", "创建TaskRouteOverlay")
    }

    private fun getDrawUtil(): RouteDrawUtil {
        return RouteDrawUtil()
    }

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        // layoutChange lives in the companion object, so it is shared by all instances and the
        // first overlay to draw clears it.
        if (layoutChange) {
            Timber.d("TaskRouteOverlay重新计算缓冲大小")
            layoutChange = false
        }

        route?.let {
            drawRoute(canvas, pj, it)
            getDrawUtil().drawRouteStartPath(canvas, pj, it.takeOffPoint, it)
            getDrawUtil().drawRouteGoHomePath(canvas, pj, it.takeOffPoint, it)

            // Decorators draw after the route, so they appear on top of it, in the order they were
            // added.
            if (mDecorators.size > 0) {
                for (i in mDecorators.indices) {
                    val decorator = mDecorators[i]
                    if (decorator.canDraw()) {
                        decorator.onDraw(canvas, mapView)
                    }
                }
            }
        }
        // Outside route?.let, so photo spots are drawn even when no route is bound.
        drawPhotoSpot(canvas, pj)
    }

    override fun bind(uav: Uav?, route: Route?) {
        this.uav = uav
        this.route = route
        route?.let {
            // Binding a null route keeps the previous lineSpacing.
            lineSpacing = it.config.horiStep.toFloat()
        }
    }

    override fun addDecorator(adapter: OverlayDecorator) {
        mDecorators.add(adapter)
    }

    override fun getDecorator(index: Int): OverlayDecorator? {
        // Returns null rather than throwing for an out-of-range index, including any index when
        // the list is empty.
        return if (index >= 0 && index < mDecorators.size) mDecorators[index] else null
    }

    //绘制路线
    private fun drawRoute(canvas: Canvas?, pj: Projection, route: Route?) {
        if (canvas == null || route == null || route.waypoints.isEmpty()) return
        val paint = paint
        val color = unfinishedColor
        val path = mTempPath
        val width = ROUTE_WIDTH
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = width
        paint.color = color
        val len = route.waypoints.size
        path.rewind()
        // Route.type holds an ordinal, so it is matched against INSPECT.ordinal; reordering
        // PlanningTypeEnum would change which routes take this branch.
        if (route.type == PlanningTypeEnum.INSPECT.ordinal) {
            paint.style = Paint.Style.FILL
            paint.color = Color.BLUE
            for (i in route.waypoints.indices) {
                val p = getDrawUtil().getScreenPoint(pj,route.waypoints[i])
                canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), 12f,paint)
                if (i == 0) {
                    path.moveTo(p.x.toFloat(), p.y.toFloat())
                } else {
                    path.lineTo(p.x.toFloat(), p.y.toFloat())
                }
            }
            // The path is stroked with the same paint, so the polyline stays blue rather than
            // using unfinishedColor.
            paint.style = Paint.Style.STROKE
            canvas.drawPath(path, paint)
            return
        }
        run {
            var i = 0
            // Waypoints are taken in pairs (0,1), (2,3) and so on as straight legs; with an odd
            // count the last waypoint gets no leg here.
            while (i + 1 < len) {
                var p = getDrawUtil().getScreenPoint(pj, route.waypoints[i])
                var p2 = getDrawUtil().getScreenPoint(pj, route.waypoints[i + 1])
                path.rewind()
                path.moveTo(p.x.toFloat(), p.y.toFloat())
                path.lineTo(p2.x.toFloat(), p2.y.toFloat())
                canvas.drawPath(path, paint)
                i += 2
            }
        }
        val waypoints = route.waypoints
        val index = findTransferPointIndex(waypoints)
        // The range excludes len - 1 so index + 1 is valid; no transfer point (-1) or one on the
        // last waypoint falls to the single drawArc call.
        if (index in 0..<len - 1) {
            var p = getDrawUtil().getScreenPoint(pj, route.waypoints[index])
            var p2 = getDrawUtil().getScreenPoint(pj, route.waypoints[index + 1])
            val path = mTempPath
            path.rewind()
            path.moveTo(p.x.toFloat(), p.y.toFloat())
            path.lineTo(p2.x.toFloat(), p2.y.toFloat())
            canvas.drawPath(path, paint)
            // Splitting at the transfer point makes each half restart its own pairing. Example:
            // eight waypoints with the transfer at 3 draw legs 0-1, 2-3, 4-5, 6-7, the link 3-4,
            // and turns 1-2 and 5-6.
            drawArc(canvas, pj, route.waypoints.subList(0, index + 1), paint)
            drawArc(canvas, pj, route.waypoints.subList(index + 1, len), paint)
        } else {
            drawArc(canvas, pj, route.waypoints, paint)
        }
    }

    private fun drawArc(
        canvas: Canvas,
        pj: Projection,
        waypoints: MutableList<WayPoint>,
        paint: Paint
    ) {
        val len = waypoints.size
        // Each arc joins the end of one leg (i) to the start of the next (i + 1). A first waypoint
        // with ref_line -1 shifts the pairing by one, so the first arc joins waypoints 2 and 3
        // instead of 1 and 2.
        var i = if (len > 0 && waypoints[0].ref_line == -1) 2 else 1
        while (i + 1 < len) {
            var p = getDrawUtil().getScreenPoint(pj, waypoints[i - 1])
            var p2 = getDrawUtil().getScreenPoint(pj, waypoints[i])
            var p3 = getDrawUtil().getScreenPoint(pj, waypoints[i + 1])
            val oval = getRect(p2, p3)
            val startAngle = JtsUtils.getStartAngle(p, p2, p3)
            // A fixed 180-degree sweep over a circle whose diameter is the p2 to p3 chord draws a
            // half-circle turn; the preceding point p only feeds the start angle.
            val sweepAngle = 180.0f
            canvas.drawArc(oval, startAngle, sweepAngle, false, paint)
            i += 2
        }
    }

    private fun findTransferPointIndex(waypoints: MutableList<WayPoint>): Int {
        // Returns the first flagged index, so any later transfer points are ignored; -1 when none
        // is flagged.
        waypoints.forEachIndexed { index, wayPoint ->
            if (wayPoint.isTransferPoint) {
                return index
            }
        }
        return -1
    }

    private fun getRect(p1: Point, p2: Point): RectF {
        val rectF= RectF()
        // Builds the square bounding a circle whose diameter joins both points. Example: (0,0) and
        // (6,8) give diameter 10, centre (3,4) and rect (-2,-1,8,9); the centre uses integer
        // division, so odd sums round toward zero.
        val diameter = sqrt(((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)).toDouble()).toFloat()
        val diameter2 = diameter / 2
        val centerX = (p1.x + p2.x) / 2
        val centerY = (p1.y + p2.y) / 2
        rectF.set(centerX - diameter2, centerY - diameter2, centerX + diameter2, centerY + diameter2)
        return rectF

    }

    /**
     * Writes the computed distance back into the given FCData's homeDistance before formatting it.
     */
    private fun getDistanceString(fc: FCData): String {
        // A home position is only used when both of its coordinates are non-zero. Otherwise, or
        // when the distance falls outside 0 to 5000 m, homeDistance is reset to 0.
        if (fc.homeLatitude != 0.0 && fc.homeLongitude != 0.0) {
            val distance = SphericalUtil.computeDistanceBetween(
                LatLng(fc.homeLatitude, fc.homeLongitude),
                LatLng(fc.latitude, fc.longitude)
            )
            if (distance < 5000 && distance >= 0) {
                fc.homeDistance = distance
            } else {
                fc.homeDistance = 0.0
            }
        } else {
            fc.homeDistance = 0.0
        }
        return if (fc.homeDistance < 5000 && fc.homeDistance >= 0) {
            // Distances from 1000 m are divided by 1000 and passed to FloatFormat.f1 with a km
            // suffix, so 2345 becomes 2.345 before formatting; shorter ones go to f0 with an m
            // suffix.
            if (fc.homeDistance >= 1000) FloatFormat.f1(fc.homeDistance / 1000) + "km" else FloatFormat.f0(fc.homeDistance) + "m"
        } else {
            "N/A"
        }
    }

    companion object {
        /**
         * Static flag shared by every TaskRouteOverlay; draw only logs and resets it.
         */
        var layoutChange = false

    }


    private val mFinishedColor = context.resources.getColor(R.color.geosurvey_color_route_lineFinished)

    private val mRouteColor = DrawUtil.COLOR_YELLOW

    private val mStrokePaint = Paint()
    private val mPhotoSpots = ArrayList<ILatLng>()

    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.isAntiAlias = true
    }

    private fun drawPhotoSpot(canvas: Canvas, pj:Projection) {
        mStrokePaint.strokeWidth = 4f
        mStrokePaint.color = Color.YELLOW
        val size = mPhotoSpots.size
        // Every added photo spot is drawn.
        for (i in 0 until size) {
            val latLng: ILatLng = mPhotoSpots[i]
            val point = DrawUtil.getScreenPoint(pj, latLng, null)
            // The radius is a fixed 30 in canvas units, so circles keep the same screen size at
            // every zoom level.
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 30f, mStrokePaint)
        }
    }

    override fun clear() {
        mPhotoSpots.clear()
        // invalidate asks for a redraw so removed spots disappear without waiting for another
        // change.
        invalidate()
    }

    override fun addPoint(point: LatLng) {
        mPhotoSpots.add(point)
        invalidate()
    }
}
