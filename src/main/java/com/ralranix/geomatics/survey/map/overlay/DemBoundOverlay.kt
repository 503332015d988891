/*
 * Draws a closed yellow polygon through a list of boundary points, labels its sides with their
 * measured distances, and writes elevation values sampled from a DEM grid. `setBoundary` replaces
 * the points and asks the map to redraw. `getElevation` fills the samples from `demData` and needs
 * at least four boundary points. Each `draw` caches the current projection before the elevation
 * labels use it. Redraw requests go through the `IMap` passed to the constructor.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.text.TextPaint

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.cloud.model.geo.ElevationBean
import com.ralranix.geomatics.survey.utils.route.DEMData
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

class DemBoundOverlay(private val mMap: IMap) : Overlay(), IMapOverlay {

    /**
     * Read only by `getElevation`; while it is null that call leaves the sample list empty.
     */
    var demData: DEMData? = null

    override var id: String = ""

    private val mGeometryPoints = ArrayList<ILatLng>()

    private val mStrokePaint = Paint()

    private val mFillPaint = Paint()

    private val mCachePaint = Paint()

    private val mTextPaint = TextPaint()

    private var lastX = 0
    private var lastY = 0

    private var mAnchor = -1

    private val elevations = mutableListOf<ElevationBean>()

    var listener: OnAreaChanged? = null

    /**
     * Assigned at the start of every `draw`, before `drawElevations` reads it through
     * `toScreenPoint`.
     */
    private var mProjection: Projection? = null

    init {

        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.isAntiAlias = true

        mFillPaint.style = Paint.Style.FILL
        mFillPaint.isAntiAlias = true

        mCachePaint.style = Paint.Style.FILL

        mTextPaint.style = Paint.Style.FILL
        mTextPaint.color = TEXT_COLOR
        mTextPaint.textSize = 28f
        mTextPaint.isAntiAlias = true

    }

    override fun draw(c: Canvas, mapView: MapView, shadow: Boolean) {
        if (shadow) return
        val pj = mapView.projection
        this.mProjection = pj
        c.save()

        // Order matters: `drawSideLength` sets the text paint to yellow and centre alignment, and
        // `drawElevations` then draws with those same settings.
        drawGeometry(c, pj)
        drawSideLength(c, pj)

        drawElevations(c)

        c.restore()
    }

    /**
     * The points are copied, so later changes to the caller's list have no effect until this is
     * called again.
     */
    fun setBoundary(points: List<ILatLng>) {
        mGeometryPoints.clear()
        mGeometryPoints.addAll(points)
        invalidate()
    }

    private fun drawGeometry(canvas: Canvas, pj: Projection) {
        mStrokePaint.strokeWidth = 4f
        mStrokePaint.color = Color.YELLOW
        val size = mGeometryPoints.size
        // With fewer than two points nothing is drawn; otherwise `close()` adds the edge from the
        // last point back to the first.
        if (size < 2) return
        val path = Path()
        val pt0 = getScreenPoint(pj, mGeometryPoints[0])
        path.moveTo(pt0.x.toFloat(), pt0.y.toFloat())

        for (i in 1 until size) {
            val pt = getScreenPoint(pj, mGeometryPoints[i])
            path.lineTo(pt.x.toFloat(), pt.y.toFloat())
        }
        path.close()
        canvas.drawPath(path, mStrokePaint)
    }

    private fun drawAnchors(c: Canvas?, pj: Projection) {
        mGeometryPoints.forEachIndexed { index, pt ->
            val sPt = getScreenPoint(pj, pt)
            mFillPaint.color = Color.YELLOW
            c!!.drawCircle(sPt.x.toFloat(), sPt.y.toFloat(), 16f, mFillPaint)
            mFillPaint.color = Color.BLACK
            c.drawCircle(sPt.x.toFloat(), sPt.y.toFloat(), 12f, mFillPaint)
        }

    }

    /**
     * Passing null makes `toPixels` return a newly allocated Point on every call.
     */
    private fun getScreenPoint(pj: Projection, wp: ILatLng): Point {
        return pj.toPixels(GeoPoint(wp.latitude, wp.longitude), null)
    }

    private fun toScreenPoint(lat: Double, lng: Double): Point {
        return mProjection!!.toPixels(GeoPoint(lat, lng), null)
    }

    /**
     * For each pair of consecutive points, the great-circle distance in metres is drawn as text 9
     * px above the midpoint of the on-screen segment.
     */
    private fun drawSideLength(canvas: Canvas, pj: Projection) {
        val size = mGeometryPoints.size
        if (size < 2) return
        for (i in 0 until size - 1) {
            val p1 = mGeometryPoints[i]
            val p2 = if (i < size - 1) mGeometryPoints[i + 1] else mGeometryPoints[0]

            val m = SphericalUtil.computeDistanceBetween(p1, p2)
            val sPt = getScreenPoint(pj, p1)
            val ePt = getScreenPoint(pj, p2)
            mTextPaint.color = Color.YELLOW
            mTextPaint.textAlign = Paint.Align.CENTER
            val str = "${FloatFormat.f0(m)}m"
            val tl = mTextPaint.measureText(str)
            canvas.drawText(str, (sPt.x + ePt.x) / 2 - tl / 2, (sPt.y + ePt.y) / 2 - 9f, mTextPaint)
        }
    }

    /**
     * Rebuilds `elevations` from scratch, so with fewer than four points or no DEM the list ends
     * up empty.
     */
    fun getElevation() {
        elevations.clear()
        if (mGeometryPoints.size < 4) return

        // sample the DEM grid in 30 m steps, starting from the fourth boundary point
        val pt = mGeometryPoints[3]
        // A local planar projection centred on the fourth boundary point serves as the origin of
        // the sample grid.
        val projection = SimpleProjection(pt)
        val pt0 = projection.GeoPoint2Point(pt)
        demData?.apply {

            val s = 30
            val width = pixelWidth
            val height = pixelHeight
            for (i in 0 until height) {
                for (j in 0 until width) {
                    // Row-major lookup: with width 3, row 1 and column 2 give index 5, placed at
                    // (pt0.x + 60, pt0.y − 30) in the local plane.
                    val index = i * width + j
                    // Cells past the end of the altitude array are skipped instead of failing; `i`
                    // and `j` never go negative, so neither does the index.
                    if (index >= 0 && altitudeArray!!.size > index) {
                        val h = altitudeArray!![index]
                        val p = projection.Point2GeoPoint(pt0.x + j * s, pt0.y - i * s)
                        // Samples are cleared at the start of each call, then appended here.
                        elevations += ElevationBean().apply {
                            elevation = h.toDouble()
                            lat = p.latitude
                            lng = p.longitude
                        }
                    }
                }
            }

        }

    }

    /**
     * Redraws go through the owning map, and `setBoundary` relies on this to show its new points.
     */
    override fun invalidate() {
        mMap.invalidate()
    }

    private fun drawElevations(canvas: Canvas) {
        if (elevations.isNotEmpty()) {
            elevations.forEach {
                val elevation = it.elevation
                val pt = toScreenPoint(it.lat, it.lng)
                // Each label is offset R/2 = 15 px right and R/4 = 7 px down, using integer
                // division, from the sample's screen point.
                canvas.drawText("${FloatFormat.f1(elevation)}m", pt.x + (R / 2).toFloat(), pt.y + (R / 4).toFloat(), mTextPaint)
            }
        }
    }

    private fun drawPoint(canvas: Canvas, point: Point) {
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), R / 3f, mStrokePaint)
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 4f, mFillPaint)
    }


    /**
     * Does the same as `invalidate`: it asks the owning map to redraw.
     */
    fun update() {
        mMap.invalidate()
    }

    interface OnAreaChanged {
        fun onAreaChanged(area: Double)
    }

    override var isVisible: Boolean
        get() {
            return isEnabled
        }
        set(visible) {
            isEnabled = visible
        }

    override fun remove() {

    }

    override fun dispose() {

    }

    companion object {
        /**
         * Pixel unit that sets the offsets of the elevation labels.
         */
        private var R = 30
        /**
         * Initial text colour; `drawSideLength` replaces it with yellow as soon as there are at
         * least two points.
         */
        private var TEXT_COLOR = Color.BLACK
        private const val ANCHOR_SIZE = 20f
    }
}
