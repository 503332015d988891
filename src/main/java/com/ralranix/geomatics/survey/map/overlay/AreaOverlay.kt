/*
 * Lets the user draw and edit a closed polygon on an osmdroid map and reports its area. A tap away
 * from existing vertices appends a vertex, and a press on a vertex followed by a drag moves it.
 * undo and clear remove vertices, and every change calls mMap.invalidate so the map redraws. Each
 * draw pass caches the current Projection, which the touch handlers need before they act, then
 * paints the outline, vertex markers and edge lengths and pushes the area to listener. The area
 * comes from JTS after the vertices are projected to planar coordinates and written as WKT.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.text.TextPaint
import android.view.MotionEvent
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.Polygon
import com.vividsolutions.jts.io.WKTReader
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay
import timber.log.Timber
import kotlin.math.sqrt

class AreaOverlay(private val mMap: IMap) : Overlay(), IMapOverlay {
    companion object {
        /**
         * Vertex markers are a yellow disc of radius 16 px with a black disc of radius 12 px on
         * top.
         */
        private const val ANCHOR_SIZE = 20.0f

        /**
         * Pixel distance within which a touch counts as hitting a vertex; as a companion var it is
         * shared by every instance.
         */
        private var R = 30
        private var TEXT_COLOR = Color.BLACK
    }

    /**
     * Called on every draw: with 0.0 while there are fewer than three vertices, otherwise with the
     * JTS area of a valid polygon.
     */
    var listener: OnAreaChanged? = null

    interface OnAreaChanged {
        fun onAreaChanged(area: Double)
    }

    /**
     * Stays null until the first non-shadow draw; until then taps are ignored and presses cannot
     * pick a vertex.
     */
    private var mProjection: Projection? = null
    /**
     * The previous pointer position, so each ACTION_MOVE shifts the vertex only by the delta since
     * the last event.
     */
    private var lastX = 0
    private var lastY = 0

    /**
     * Vertices in drawing order; the ring is closed implicitly, with the last vertex joined back
     * to the first.
     */
    private val mGeometryPoints: ArrayList<ILatLng> = ArrayList()
    private val mStrokePaint: Paint = Paint()
    private val mRoutePaint: Paint = Paint()
    private val mFillPaint: Paint = Paint()
    private val mCachePaint: Paint = Paint()
    private val mTextPaint: TextPaint = TextPaint()

    /**
     * Index of the vertex being dragged, or -1 when no drag is in progress.
     */
    private var mAnchor = -1

    override var id: String = ""

    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.isAntiAlias = true

        mRoutePaint.style = Paint.Style.STROKE
        mRoutePaint.isAntiAlias = true
        mRoutePaint.strokeWidth = 2.0f
        mRoutePaint.color = Color.GREEN

        mFillPaint.style = Paint.Style.FILL
        mFillPaint.isAntiAlias = true

        mCachePaint.style = Paint.Style.FILL
        mTextPaint.style = Paint.Style.FILL
        mTextPaint.color = TEXT_COLOR
        mTextPaint.textSize = 28f
        mTextPaint.isAntiAlias = true
    }

    fun init() {
        clear()
    }

    /**
     * The order matters: outline first, so markers and labels are painted over it, then the area
     * report.
     */
    override fun draw(c: Canvas, mapView: MapView, shadow: Boolean) {
        if (shadow) return
        val pj = mapView.projection
        mProjection = pj
        c.save()
        drawGeometry(c, pj)
        drawAnchors(c, pj)
        drawSideLength(c, pj)
        updateAreaSize()
        c.restore()
    }

    /**
     * Needs two vertices; close() joins the last vertex to the first, so with exactly two the
     * segment is drawn out and back.
     */
    private fun drawGeometry(c: Canvas, pj: Projection) {
        mStrokePaint.strokeWidth = 4.0f
        mStrokePaint.color = Color.YELLOW
        val size = mGeometryPoints.size
        if (size < 2) return
        val p = Path()
        var loc = getScreenPoint(pj, mGeometryPoints[0])
        p.moveTo(loc.x.toFloat(), loc.y.toFloat())
        for (i in 1 until size) {
            loc = getScreenPoint(pj, mGeometryPoints[i])
            p.lineTo(loc.x.toFloat(), loc.y.toFloat())
        }
        p.close()
        c.drawPath(p, mStrokePaint)
    }

    private fun drawAnchors(canvas: Canvas, pj: Projection) {
        for (wp in mGeometryPoints) {
            val loc = getScreenPoint(pj, wp)
            mFillPaint.color = Color.YELLOW
            canvas.drawCircle(loc.x.toFloat(), loc.y.toFloat(), ANCHOR_SIZE - 4f, mFillPaint)
            mFillPaint.color = Color.BLACK
            canvas.drawCircle(loc.x.toFloat(), loc.y.toFloat(), ANCHOR_SIZE - 8f, mFillPaint)
        }
    }

    /**
     * Passing null makes osmdroid allocate a new Point on each call.
     */
    private fun getScreenPoint(pj: Projection, wp: ILatLng): Point {
        return pj.toPixels(GeoPoint(wp.latitude, wp.longitude), null)
    }

    /**
     * Labels every edge, including the closing one: with 3 vertices the edges are 0→1, 1→2 and
     * 2→0. Each length comes from SphericalUtil, is formatted by FloatFormat.f0 with an "m"
     * suffix, and is placed near the edge's screen midpoint, 9 px higher.
     */
    private fun drawSideLength(canvas: Canvas, pj: Projection) {
        val size = mGeometryPoints.size
        if (size < 2) return
        for (i in 0 until size) {
            val wp1 = mGeometryPoints[i]
            val wp2: ILatLng =
                if (i < size - 1) mGeometryPoints[i + 1] else mGeometryPoints[0] // 终点端
            val length = SphericalUtil.computeDistanceBetween(wp1, wp2)

            val loc1 = getScreenPoint(pj, wp1)
            val loc2 = getScreenPoint(pj, wp2)
            mTextPaint.color = Color.YELLOW
            mTextPaint.textAlign = Paint.Align.CENTER
            val length_aloneSideStr = "${FloatFormat.f0(length)}m"
            val textWidth = mTextPaint.measureText(length_aloneSideStr)
            canvas.drawText(
                length_aloneSideStr,
                (loc1.x + loc2.x) / 2 - textWidth / 2,
                ((loc1.y + loc2.y) / 2 - 9).toFloat(),
                mTextPaint
            )
        }

    }

    /**
     * The size check must come before reading polygon, whose getter indexes mGeometryPoints[0]. An
     * invalid polygon, such as a self-crossing bow tie, reports nothing, so the listener keeps its
     * last value. Parse or cast failures are printed and swallowed.
     */
    private fun updateAreaSize() {
        if (mGeometryPoints.size <= 2) {
            listener?.onAreaChanged(0.0)
            return
        }
        try {
            val geometry: Geometry? = WKTReader().read(polygon)
            val polygon = geometry as Polygon
            if (polygon.isValid) {
                val size = polygon.area
                listener?.onAreaChanged(size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returning false when the tap hits an existing vertex avoids adding a duplicate on top of it.
     * Otherwise the tapped pixel becomes a new LatLng appended after the last vertex.
     */
    override fun onSingleTapConfirmed(e: MotionEvent?, mapView: MapView?): Boolean {
        if (mProjection == null) return false
        val x = e!!.x.toInt()
        val y = e.y.toInt()
        val center = checkTouchOnAnchors(x.toFloat(), y.toFloat(), mProjection!!)
        if (center != -1) return false
        val point = mProjection!!.fromPixels(x, y)
        mGeometryPoints.add(
            LatLng(
                point.latitude,
                point.longitude
            )
        )
        onBoundChanged()
        mMap.invalidate()
        return true
    }

    /**
     * ACTION_DOWN on a vertex selects it but returns false, so the event still propagates.
     * ACTION_MOVE and ACTION_UP consume the event only while a vertex is selected; all other input
     * goes to the default Overlay handling.
     */
    override fun onTouchEvent(e: MotionEvent?, mapView: MapView?): Boolean {
        val x = e!!.x.toInt()
        val y = e.y.toInt()
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = x
                lastY = y
                if (mProjection != null) {
                    val center = checkTouchOnAnchors(x.toFloat(), y.toFloat(), mProjection!!)
                    if (center != -1) {
                        mAnchor = center
                        return false
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (mAnchor != -1 && mProjection != null) {
                    val disX = x - lastX
                    val disY = y - lastY
                    moveAnchor(disX, disY, mProjection!!)
                    lastX = x
                    lastY = y
                    mMap.invalidate()
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {
                if (mAnchor != -1) {
                    mAnchor = -1
                    onBoundChanged()
                    mMap.invalidate()
                    return true
                }
            }
        }

        return super.onTouchEvent(e, mapView)
    }

    /**
     * A zero delta returns early. The index check keeps a stale mAnchor, for example after undo
     * removed that vertex, from indexing past the list. The ILatLng is changed in place, so any
     * holder of the same object sees the new position.
     */
    private fun moveAnchor(disX: Int, dixY: Int, pj: Projection) {
        if (disX == 0 && dixY == 0) return
        if (mAnchor < mGeometryPoints.size) {
            val wp = mGeometryPoints[mAnchor]
            val loc = getScreenPoint(mProjection!!, wp)
            Timber.d("Move Anchor disX:$disX, disY:$dixY")
            val pt = Point(loc.x + disX, loc.y + dixY)
            val pgp = pj.fromPixels(pt.x, pt.y)
            wp.latitude = pgp.latitude
            wp.longitude = pgp.longitude
        }
    }


    /**
     * Returns the first vertex within R pixels, in list order. Example: a touch at (110,100) and a
     * vertex at (100,120) give sqrt(100+400) ≈ 22.4, which is below 30, so that index is returned.
     */
    private fun checkTouchOnAnchors(x: Float, y: Float, pj: Projection): Int {
        val size = mGeometryPoints.size
        for (i in 0 until size) {
            val anchor = getScreenPoint(pj, mGeometryPoints[i])
            val x_d2 = (x - anchor.x) * (x - anchor.x)
            val y_d2 = (y - anchor.y) * (y - anchor.y)
            if (sqrt((x_d2 + y_d2).toDouble()) < R) {
                return i
            }
        }
        return -1
    }

    /**
     * Requires at least one vertex. Coordinates come from a SimpleProjection anchored at the first
     * vertex, and that first point is repeated at the end so the WKT ring is closed. Three
     * vertices give POLYGON ((x0 y0,x1 y1,x2 y2,x0 y0)).
     */
    private val polygon: String
        get() {
            val sb = StringBuffer()
            sb.append("POLYGON")
            sb.append(" ((")
            val size = mGeometryPoints.size
            val p = mGeometryPoints[0]
            val sp = SimpleProjection(p)
            val point2D = sp.GeoPoint2Point(p)
            sb.append(point2D.x)
            sb.append(" ")
            sb.append(point2D.y)
            sb.append(",")
            for (i in 1 until size) {
                val next = mGeometryPoints[i]
                val nextPoint = sp.GeoPoint2Point(next)
                sb.append(nextPoint.x)
                sb.append(" ")
                sb.append(nextPoint.y)
                sb.append(",")
            }
            sb.append(point2D.x)
            sb.append(" ")
            sb.append(point2D.y)
            sb.append("))")
            return sb.toString()
        }

    fun clear() {
        mGeometryPoints.clear()
        mMap.invalidate()
    }

    fun update() {
        mMap.invalidate()
    }

    /**
     * Removes the most recently added vertex; on an empty list it only redraws.
     */
    fun undo() {
        if (mGeometryPoints.size > 0) {
            mGeometryPoints.removeAt(mGeometryPoints.size - 1)
        }
        onBoundChanged()
        mMap.invalidate()
    }

    /**
     * Visibility is osmdroid's enabled flag, so hiding the overlay also disables it.
     */
    override var isVisible: Boolean
        get() {
            return isEnabled
        }
        set(visible) {
            isEnabled = visible
        }

    override fun remove() {

    }

    override fun invalidate() {
        mMap.invalidate()
    }

    override fun dispose() {

    }

    private fun onBoundChanged() {

    }
}
