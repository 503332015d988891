/*
 * Draws the same closed yellow task outline as a plain osmdroid overlay, without the app's map
 * interface. It has no invalidate of its own, so whoever calls setBoundPoints must trigger the map
 * redraw. Each frame projects the stored vertices to screen points and strokes them as one
 * polygon.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

import com.ralranix.geomatics.survey.map.utils.DrawUtil
import com.dorravia.support.geo.LatLng

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

class HDTileTaskOverlayV2 : Overlay() {

    /**
     * Private identifier that matches the other task overlay's id.
     */
    private var id = "HDTileTaskOverlay"

    var mBoundPoints: List<LatLng> = ArrayList()

    // Display configuration
    private val mStrokePaint = Paint()
    private val mFillPaint = Paint()
    private var mProjection: Projection? = null



    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.isAntiAlias = true
        mStrokePaint.strokeWidth = 8f
        mStrokePaint.color = Color.YELLOW


        mFillPaint.style = Paint.Style.FILL
        mFillPaint.isAntiAlias = true
    }

    override fun draw(c: Canvas, mapView: MapView, shadow: Boolean) {
        if (shadow) return
        val pj = mapView.projection
        mProjection = pj
        c.save()
        drawGeometry(c, pj)
        c.restore()
    }

    fun setBoundPoints(bound: List<LatLng>) {
        mBoundPoints = bound
    }


    /**
     * Needs at least three points. The closed path joins the last vertex back to the first before
     * the path is stroked.
     */
    private fun drawGeometry(canvas: Canvas, pj: Projection) {
        if (mBoundPoints.isEmpty()) return
        val size = mBoundPoints.size
        if (size < 3) {
            return
        }

        val path = Path()

        val p = mBoundPoints[0]
        var sp = DrawUtil.getScreenPoint(pj, p, null)
        path.moveTo(sp.x.toFloat(), sp.y.toFloat())


        for (i in 1 until size) {
            val it = mBoundPoints[i]
            sp = DrawUtil.getScreenPoint(pj, it, null)
            path.lineTo(sp.x.toFloat(), sp.y.toFloat())
        }
        path.close()
        canvas.drawPath(path, mStrokePaint)
    }

}
