/*
 * Lets the user measure a path on an osmdroid map. Each confirmed single tap adds the tapped
 * position as a vertex, and draw renders the open polyline, a marker for each vertex and a
 * distance label on each segment. The vertex list is the shared state: taps, undo and clear change
 * it and then ask the map to redraw. Drawing also sums the segment lengths and reports the total
 * to the listener, so the listener hears of changes only when a frame is drawn. Tap handling
 * converts pixels through the projection saved by the last draw, so taps before the first draw are
 * ignored.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.text.TextPaint
import android.view.MotionEvent

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

import timber.log.Timber

import kotlin.math.sqrt

/**
 * The map interface is used here only to request redraws; all measured geometry lives in the
 * overlay's own vertex list.
 */
class DistanceOverlay(private val mMap: IMap) : Overlay(), IMapOverlay {
    override var id: String = ""
    /**
     * Receives the summed length on every non-shadow draw, in the unit shown on the segment
     * labels, and 0.0 when fewer than two vertices exist.
     */
    var listener: OnLengthChanged? = null


    // Display configuration
    private val mGeometryPoints = ArrayList<ILatLng>()
    private val mStrokePaint = Paint()
    private val mRoutePaint = Paint()
    private val mFillPaint = Paint()
    private val mCachePaint = Paint()
    private val mTextPaint = TextPaint()
    /**
     * Projection saved by the most recent draw; it is null until the first draw and reflects the
     * view as it was at that draw.
     */
    private var mProjection: Projection? = null

    // Anchors
    private var lastX = 0
    /**
     * lastX and lastY hold the pixel position of the latest ACTION_DOWN.
     */
    private var lastY = 0
    /**
     * Index of the vertex pressed on ACTION_DOWN, or -1 when no vertex is held; ACTION_UP resets
     * it to -1.
     */
    private var mAnchor = -1

    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.isAntiAlias = true

        mRoutePaint.style = Paint.Style.STROKE
        mRoutePaint.isAntiAlias = true
        mRoutePaint.strokeWidth = 2f
        mRoutePaint.color = Color.GREEN

        mFillPaint.style = Paint.Style.FILL
        mFillPaint.isAntiAlias = true

        mCachePaint.style = Paint.Style.FILL

        mTextPaint.style = Paint.Style.FILL
        mTextPaint.color = TEXT_COLOR
        mTextPaint.textSize = 28.0f
        mTextPaint.isAntiAlias = true
    }

    /**
     * Resets the measurement by delegating to clear, which also triggers a redraw.
     */
    fun init() {
        clear()
    }

    /**
     * The shadow pass is skipped, so each frame draws once. The order puts the line under the
     * markers and the labels on top of both.
     */
    override fun draw(c: Canvas, mapView: MapView, shadow: Boolean) {
        if (shadow) return
        val pj = mapView.projection
        mProjection = pj
        c.save()
        drawGeometry(c, pj)
        drawAnchors(c, pj)
        drawSideLength(c, pj)
        c.restore()
    }

    /**
     * Builds one open path through the vertices in insertion order. With fewer than two vertices
     * there is no segment, so nothing is drawn.
     */
    private fun drawGeometry(canvas: Canvas, pj: Projection) {
        mStrokePaint.strokeWidth = 4f
        mStrokePaint.color = Color.YELLOW

        val size = mGeometryPoints.size
        if (size < 2) {
            return
        }

        val path = Path()

        var sp = getScreenPoint(pj, mGeometryPoints[0])
        path.moveTo(sp.x.toFloat(), sp.y.toFloat())


        for (i in 1 until size) {
            val p = mGeometryPoints[i]
            sp = getScreenPoint(pj, p)
            path.lineTo(sp.x.toFloat(), sp.y.toFloat())
        }
        canvas.drawPath(path, mStrokePaint)
    }

    /**
     * Each vertex gets a yellow disc of radius 16 (20 × 0.8) with a black disc of radius 12 drawn
     * over it, which leaves a 4-pixel yellow ring.
     */
    private fun drawAnchors(canvas: Canvas, pj: Projection) {
        for (p in mGeometryPoints) {
            val sp = getScreenPoint(pj, p)

            mFillPaint.color = Color.YELLOW
            canvas.drawCircle(
                sp.x.toFloat(),
                sp.y.toFloat(), ANCHOR_SIZE * 0.8f, mFillPaint
            )

            mFillPaint.color = Color.BLACK
            canvas.drawCircle(
                sp.x.toFloat(),
                sp.y.toFloat(), ANCHOR_SIZE * 0.6f, mFillPaint
            )
        }
    }

    /**
     * osmdroid allocates a new Point when the reuse argument is null, so each call returns a fresh
     * object.
     */
    private fun getScreenPoint(pj: Projection, wp: ILatLng): Point {
        return pj.toPixels(GeoPoint(wp.latitude, wp.longitude), null)
    }

    /**
     * Walks consecutive vertex pairs as an open path (size − 1 segments), labels each segment and
     * adds its length to the total. For example, three vertices give two labels, and the reported
     * length is the sum of both segments.
     */
    private fun drawSideLength(canvas: Canvas, pj: Projection) {
        val size = mGeometryPoints.size
        if (size < 2) {
            listener?.onLengthChanged(0.0)
            return
        }
        var len = 0.0
        for (i in 0 until size - 1) {
            val p1 = mGeometryPoints[i]
            val p2 = if (i < size - 1) mGeometryPoints[i + 1] else mGeometryPoints[0]
            val distance = SphericalUtil.computeDistanceBetween(p1, p2)
            len += distance

            val ps1 = getScreenPoint(pj, p1)
            val ps2 = getScreenPoint(pj, p2)

            mTextPaint.color = Color.YELLOW
            mTextPaint.textAlign = Paint.Align.CENTER
            val text = FloatFormat.f0(distance) + "m"
            val width = mTextPaint.measureText(text)
            // The anchor is the integer midpoint of the two screen points, raised by 9 pixels so
            // the text sits above the line.
            canvas.drawText(
                text,
                ((ps1.x + ps2.x) / 2 - width / 2),
                ((ps1.y + ps2.y) / 2 - 9).toFloat(),
                mTextPaint
            )

        }
        // The total is reported only after every segment is processed. Because this runs inside
        // draw, the listener is called on every frame.
        listener?.onLengthChanged(len)
    }


    private fun onBoundChanged() {

    }

    /**
     * Adds a vertex at the tapped pixel, converted back to latitude and longitude through the
     * cached projection. A tap within R pixels of an existing vertex adds nothing and returns
     * false, so other handlers can still receive it. Returning true consumes the tap.
     */
    override fun onSingleTapConfirmed(e: MotionEvent?, mapView: MapView?): Boolean {
        val pj = mProjection ?: return false

        val x = e!!.x.toInt()
        val y = e.y.toInt()

        val anchor = checkTouchOnAnchors(x.toFloat(), y.toFloat(), pj)
        if (anchor != -1) return false

        val p = pj.fromPixels(x, y)
        mGeometryPoints.add(LatLng(p.latitude, p.longitude))
        onBoundChanged()
        mMap.invalidate()
        return true
    }


    /**
     * A press on a vertex records its index and returns false. The matching ACTION_UP clears the
     * index, requests a redraw and consumes the event. All other events go to the base Overlay
     * handling.
     */
    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        val x = event!!.x.toInt()
        val y = event.y.toInt()

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = x
                lastY = y
                mProjection?.let {
                    val anchor = checkTouchOnAnchors(x.toFloat(), y.toFloat(), it)
                    if (anchor != -1) {
                        mAnchor = anchor
                        return false
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (mAnchor != -1) {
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
        return super.onTouchEvent(event, mapView)
    }


    /**
     * A zero offset returns early. Otherwise the held vertex's current screen point is shifted by
     * the offset, projected back, and written into the existing point object, so the list keeps
     * the same instance.
     */
    private fun moveAnchor(disX: Int, dixY: Int, pj: Projection) {
        if (disX == 0 && dixY == 0) return
        val size = mGeometryPoints.size
        if (mAnchor < size) {
            val p = mGeometryPoints[mAnchor]
            val sp = getScreenPoint(mProjection!!, p)
            Timber.d("Move Anchor disX:$disX, disY:$dixY")
            val point = Point(sp.x + disX, sp.y + dixY)
            val pp = pj.fromPixels(point.x, point.y)

            p.latitude = pp.latitude
            p.longitude = pp.longitude
        }
    }


    /**
     * Returns the index of the first vertex, in insertion order, whose screen position is strictly
     * closer than R to (x, y), or -1 if none is. For example, a touch at (100,100) and a vertex at
     * (118,124) are exactly 30 apart, which is not less than 30, so that vertex is not hit.
     */
    private fun checkTouchOnAnchors(x: Float, y: Float, pj: Projection): Int {
        val size = mGeometryPoints.size
        for (i in 0 until size) {
            val wp = mGeometryPoints[i]
            val ps = getScreenPoint(pj, wp)
            val diff =
                sqrt(((x - ps.x) * (x - ps.x) + (y - ps.y) * (y - ps.y)).toDouble())
            if (diff < R) {
                return i
            }
        }
        return -1
    }

    fun clear() {
        mGeometryPoints.clear()
        mMap.invalidate()
    }

    fun update() {
        mMap.invalidate()
    }

    /**
     * Removes the most recently added vertex. On an empty list it only redraws.
     */
    fun undo() {
        if (mGeometryPoints.size > 0) {
            mGeometryPoints.removeAt(mGeometryPoints.size - 1)
        }
        onBoundChanged()
        mMap.invalidate()
    }

    override fun remove() {
        // Not support yet!
    }

    override fun dispose() {
        // Not support yet!
    }

    /**
     * Visibility maps to the osmdroid enabled flag, which decides whether the overlay is drawn.
     */
    override var isVisible: Boolean
        get() {
            return isEnabled
        }
        set(visible) {
            isEnabled = visible
        }

    override fun invalidate() {
        mMap.invalidate()
    }

    interface OnLengthChanged {
        fun onLengthChanged(len: Double)
    }

    companion object {
        private const val ANCHOR_SIZE = 20f
        /**
         * Hit radius in screen pixels for selecting a vertex by touch.
         */
        private var R = 30
        private var TEXT_COLOR = Color.BLACK
    }
}
