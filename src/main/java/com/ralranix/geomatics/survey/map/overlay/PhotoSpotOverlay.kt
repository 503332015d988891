/*
 * Keeps a list of geographic points and draws each one as a yellow ring on an osmdroid map. Points
 * arrive through addPoint and are removed by clear or init, and each of these asks the map to
 * redraw. On each non-shadow draw pass, the current projection turns every stored latitude and
 * longitude into screen pixels. A circle with a fixed pixel radius is stroked at each of those
 * pixels, so the ring size does not change with zoom.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.text.TextPaint

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

import java.util.ArrayList

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

class PhotoSpotOverlay constructor(private val mMap: IMap) : Overlay(), IMapOverlay {

    private var mProjection: Projection? = null

    //paint
    private val mStrokePaint = Paint()
    private val mRoutePaint: Paint

    private val mFillPaint = Paint()
    private val mCachePaint = Paint()
    private val mTextPaint = TextPaint()

    //point
    private val mGeometryPoints= ArrayList<ILatLng>()

    override var id: String = ""

    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.isAntiAlias = true

        mRoutePaint = Paint()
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

    override fun draw(c: Canvas, mapView: MapView, shadow: Boolean) {
        // Only the non-shadow pass draws, so each ring is painted once per frame.
        if (shadow) return
        mProjection = mapView.projection
        // Saving and restoring the canvas stops any state change made while drawing from carrying
        // over to the overlays drawn after this one.
        c.save()
        drawGeometry(c, mProjection!!)
        c.restore()
    }

    private fun drawGeometry(canvas: Canvas, pj: Projection) {
        // Width and colour are set on every pass because init does not give mStrokePaint either
        // value.
        mStrokePaint.strokeWidth = 4.0f
        mStrokePaint.color = Color.YELLOW
        val n = mGeometryPoints.size
        for (i in 0 until n) {
            val wp = mGeometryPoints[i]
            val sp = getScreenPoint(pj, wp)
            // R is in pixels, so a point at screen position (500, 300) gets a ring spanning x from
            // 470 to 530.
            canvas.drawCircle(sp.x.toFloat(), sp.y.toFloat(), R, mStrokePaint)
        }
    }

    /**
     * @param pj The projection
     * @param wp The world point
     * @return A screen point
     */
    private fun getScreenPoint(pj: Projection, wp: ILatLng): Point {
        // A null reuse point makes the projection allocate a new Point on every call.
        return pj.toPixels(GeoPoint(wp.latitude, wp.longitude), null)
    }

    fun clear() {
        mGeometryPoints.clear()
        mMap.invalidate()
    }

    fun addPoint(point: LatLng) {
        // Duplicates are kept, so adding the same point twice draws two identical rings.
        mGeometryPoints.add(point)
        invalidate()
    }

    override var isVisible: Boolean
        get() {
            // Visibility is the osmdroid enabled flag, which the map checks before it draws the
            // overlay.
            return isEnabled
        }
        set(visible) {
            isEnabled = visible
        }

    override fun invalidate() {
        mMap.invalidate()
    }

    override fun remove() {

    }

    override fun dispose() {

    }

    companion object {
        private const val R = 30f
        private const val ANCHOR_SIZE = 20f
        private const val TEXT_COLOR = Color.BLACK
    }
}
