/*
 * Lets a user trace a polyline on the map by marking the current map centre as each new vertex,
 * and draws it with yellow anchor dots, a distance label per side and a green crosshair at the
 * screen centre. All points live in one mutable list. The methods mark, undo and clear and the
 * boundPoints setter change that list and then ask the map to redraw, and draw reads it on every
 * pass. draw also caches the projection that mark reads, so mark does nothing until the overlay
 * has been drawn once. The length and the no-fly check are computed from the same list when asked
 * for.
 */
package com.ralranix.geomatics.survey.component.task.map

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.text.TextPaint

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.geomatics.map.interfaces.IDrawingOverlay
import com.ralranix.geomatics.utils.JtsUtils
import com.ralranix.nofly.NoFly
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

class InspectOverlay(private val mMap: IMap) : Overlay(), IDrawingOverlay {

    /**
     * Set on each non-shadow draw and read by mark to find the map centre; it stays null until the
     * first draw.
     */
    private var mProjection: Projection? = null

    override var id: String = ""

    /**
     * Wraps the live point list itself, not a copy, so later marks show through it; boundPoints
     * returns a snapshot instead.
     */
    val blocks: List<List<ILatLng>>
        get() {
            val blocks: MutableList<List<ILatLng>> = ArrayList()
            blocks.add(mGeometryPoints)
            return blocks
        }

    var boundPoints: List<ILatLng>
        get() {
            val points: MutableList<ILatLng> = ArrayList()
            points.addAll(mGeometryPoints)
            return points
        }
        set(points) {
            // Replaces every point with the given ones, then redraws.
            mGeometryPoints.clear()
            mGeometryPoints.addAll(points)
            mMap.invalidate()
        }

    /**
     * Zero for fewer than two points; otherwise the polyline length that JtsUtils computes over
     * LatLng copies of the points.
     */
    val length: Double
        get() = if (mGeometryPoints.size > 1) JtsUtils.getLength(mGeometryPoints.map { LatLng(it.latitude, it.longitude) }) else 0.0

    private val mGeometryPoints = arrayListOf<ILatLng>()
    /**
     * Shared by the trace and the crosshair, so each draw method sets colour, width and dash
     * before using it.
     */
    private val mStrokePaint = Paint()
    private val mFillPaint = Paint()
    private val mTextPaint = TextPaint()

    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.isAntiAlias = true

        mFillPaint.style = Paint.Style.FILL
        mFillPaint.isAntiAlias = true
        mFillPaint.color = Color.YELLOW

        mTextPaint.style = Paint.Style.FILL
        mTextPaint.color = TEXT_COLOR
        mTextPaint.textSize = 28f
        mTextPaint.isAntiAlias = true
    }


    /**
     * Skips the shadow pass and draws the centre marker last, so it sits above the trace and the
     * labels.
     */
    override fun draw(canvas: Canvas, mapView: MapView, shadow: Boolean) {
        if (shadow)
            return
        val pj = mapView.projection
        mProjection = pj
        canvas.save()
        drawGeometry(canvas, pj)
        drawSideLength(canvas, pj)
        drawCenterMarker(canvas, pj)
        canvas.restore()
    }

    private fun drawCenterMarker(canvas: Canvas, pj: Projection) {
        mStrokePaint.color = Color.GREEN
        mStrokePaint.strokeWidth = 3f
        // Dashes 20 px on and 10 px off; drawGeometry clears this effect again because the paint
        // is shared.
        mStrokePaint.pathEffect = DashPathEffect(floatArrayOf(20f, 10f), 10f)
        val rect = pj.screenRect
        val ox = rect.centerX()
        val oy = rect.centerY()
        val size = mGeometryPoints.size
        // With at least one point, a dashed leader runs from the screen centre to the most recent
        // vertex.
        if (size > 0) {

            val path = Path()
            path.moveTo(ox.toFloat(), oy.toFloat())

            val p = getScreenPoint(pj, mGeometryPoints.last())
            path.lineTo(p.x.toFloat(), p.y.toFloat())

            canvas.drawPath(path, mStrokePaint)
        }


        // Each arm spans MARK_SIZE either side of the centre, 48 px in total.
        canvas.drawLine(ox - MARK_SIZE, oy.toFloat(), ox + MARK_SIZE, oy.toFloat(), mStrokePaint)
        canvas.drawLine(ox.toFloat(), oy - MARK_SIZE, ox.toFloat(), oy + MARK_SIZE, mStrokePaint)
    }

    /**
     * True only when a point exists and NoFly reports the traced points as not safe. Areas are
     * searched within 50000 of the first point for the signed-in user's guid, and an empty trace
     * returns false.
     */
    fun checkInNoFlyArea(): Boolean {
        if (mGeometryPoints.isNotEmpty()) {
            val point = mGeometryPoints[0]
            val areas = NoFly.getManager().findAreas(point.latitude, point.longitude, 50000.0,
                AccountManager.getInstance().user.guid)

            val data = NoFly.getManager().checkPolygon(mGeometryPoints, areas)
            return !data.safe
        }
        return false
    }

    private fun drawGeometry(canvas: Canvas, pj: Projection) {

        mStrokePaint.strokeWidth = 4f
        mStrokePaint.color = Color.YELLOW
        // Reset so the dashes set by drawCenterMarker on the previous frame do not carry over to
        // the trace.
        mStrokePaint.pathEffect = null
        val size = mGeometryPoints.size
        if (size < 1)
            return
        val path = Path()

        // 绘制第一个点
        val p0 = getScreenPoint(pj, mGeometryPoints[0])
        canvas.drawCircle(p0.x.toFloat(), p0.y.toFloat(), ANCHOR_SIZE, mFillPaint)

        path.moveTo(p0.x.toFloat(), p0.y.toFloat())
        for (i in 1 until size) {
            val p = getScreenPoint(pj, mGeometryPoints[i])
            // 绘制锚点
            canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), ANCHOR_SIZE, mFillPaint)
            path.lineTo(p.x.toFloat(), p.y.toFloat())
        }
        canvas.drawPath(path, mStrokePaint)
    }

    private fun getScreenPoint(pj: Projection, wp: ILatLng): Point {
        // osmdroid allocates a new Point when the reuse argument is null.
        return pj.toPixels(GeoPoint(wp.latitude, wp.longitude), null)
    }

    private fun drawSideLength(canvas: Canvas, pj: Projection) {
        val size = mGeometryPoints.size
        if (size < 2)
            return

        // Labels only the sides between consecutive points: with three points, sides 0-1 and 1-2
        // get labels and no closing side is drawn.
        for (i in 0..size - 2) {
            val p0 = mGeometryPoints[i]
            val p1 = if (i < size - 1) mGeometryPoints[i + 1] else mGeometryPoints[0]
            // Great-circle distance between the two vertices, formatted by FloatFormat.f0 with an
            // m suffix.
            val distance = SphericalUtil.computeDistanceBetween(p0, p1)

            val ps =  getScreenPoint(pj, p0)
            val pe =  getScreenPoint(pj, p1)
            mTextPaint.color = Color.YELLOW
            mTextPaint.textAlign = Paint.Align.CENTER
            val text = "${FloatFormat.f0(distance)}m"
            val textWidth = mTextPaint.measureText(text)

            // Drawn near the side's midpoint and lifted 9 px above it.
            canvas.drawText(text, (ps.x + pe.x) / 2 - textWidth / 2,( ps.y + pe.y) / 2 - 4.5f * 2, mTextPaint)
        }
    }

    fun clear() {
        mGeometryPoints.clear()
        mMap.invalidate()
    }

    fun update() {
        mMap.invalidate()
    }

    fun undo() {
        // On an empty list nothing is removed, but the map is still redrawn.
        if (mGeometryPoints.size > 0) {
            mGeometryPoints.removeAt(mGeometryPoints.size - 1)
        }
        mMap.invalidate()
    }

    fun mark() {
        // Uses the centre of the projection cached by the last draw.
        mProjection?.let {
            val center = it.currentCenter
            val latitude = center.latitude
            val longitude = center.longitude
            mGeometryPoints.add(LatLng(latitude, longitude))
            mMap.invalidate()
        }
    }

    /**
     * Backed by osmdroid's enabled flag, so the map skips a hidden overlay when drawing.
     */
    override var isVisible: Boolean
        get() = isEnabled
        set(visible) {
            this.isEnabled = visible
        }

    override fun remove() {

    }

    override fun invalidate() {
        mMap.invalidate()
    }

    override fun dispose() {
    }

    companion object {
        /**
         * Half-length of a crosshair arm in pixels; ANCHOR_SIZE is the radius of each vertex dot.
         */
        private const val MARK_SIZE = 24f
        private const val ANCHOR_SIZE = 16f
        private var TEXT_COLOR = Color.BLACK
    }

}
