/*
 * Strokes a closed yellow 8-pixel outline through a list of geographic points as a plain osmdroid
 * overlay. It holds no map reference and implements no map core interface, so showing, hiding and
 * redrawing go through osmdroid's own Overlay and MapView calls. Each non-shadow draw stores the
 * projection and projects the points to screen coordinates.
 */
package com.ralranix.geomatics.map.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.dorravia.support.geo.LatLng
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

class HDTileTaskOverlayV2() : Overlay() {

    /**
     * The list is shared with the caller, not copied, and read afresh on each draw.
     */
    var mBoundPoints: List<LatLng> = ArrayList()
    private val mStrokePaint: Paint = Paint()
    private val mFillPaint: Paint = Paint()
    private var id: String = "HDTileTaskOverlay"

    private var mProjection: Projection? = null

    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.isAntiAlias = true
        mStrokePaint.strokeWidth = 8f
        mStrokePaint.color = 0xffffff00.toInt()

        mFillPaint.style = Paint.Style.FILL
        mFillPaint.isAntiAlias = true
    }

    /**
     * Skips the shadow call; each other call records the projection before drawing.
     */
    override fun draw(c: Canvas, mapView: MapView, shadow: Boolean) {
        if (shadow) {
            return
        }
        val projection = mapView.projection
        mProjection = projection
        c.save()
        drawGeometry(c, projection)
        c.restore()
    }


    /**
     * Only replaces the reference; no redraw is triggered here.
     */
    fun setBoundPoints(bound: List<LatLng>) {
        mBoundPoints = bound
    }

    /**
     * Projects each point with MultiLandPreviewOverlay's helper, moveTo for the first and lineTo
     * for the rest, and close adds the final edge. A triangle yields three segments; two points or
     * fewer draw nothing.
     */
    private fun drawGeometry(canvas: Canvas, pj: Projection) {
        if (mBoundPoints.isEmpty()) {
            return
        }
        val size = mBoundPoints.size
        if (size < 3) {
            return
        }

        val path = Path()

        val point = MultiLandPreviewOverlay.getScreenPoint(pj, mBoundPoints[0], null)
        path.moveTo(point.x.toFloat(), point.y.toFloat())

        for (i in 1 until size) {
            val location = mBoundPoints[i]
            val pointX = MultiLandPreviewOverlay.getScreenPoint(pj, location, null)
            path.lineTo(pointX.x.toFloat(), pointX.y.toFloat())
        }


        path.close()
        canvas.drawPath(path, mStrokePaint)
    }


}
