/*
 * Draws a closed yellow outline of a task boundary on an osmdroid map and plugs into the app's
 * overlay interface. Callers supply the boundary with setBoundPoints. The list is read only during
 * draw, so a change appears on the next redraw, which invalidate requests from the map. Each frame
 * converts the vertices to screen points with the current projection and strokes them as one
 * polygon.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.survey.map.utils.DrawUtil
import com.dorravia.support.geo.LatLng

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

class HDTileTaskOverlay(private val mMap: IMap) : Overlay(), IMapOverlay {

    /**
     * Stores the list the caller passed, not a copy, so later changes to that list show up on the
     * next draw.
     */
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

    /**
     * The shadow pass is skipped. The projection is re-read from the view on every frame so the
     * outline follows panning and zooming.
     */
    override fun draw(c: Canvas, mapView: MapView, shadow: Boolean) {
        if (shadow) return
        val pj = mapView.projection
        mProjection = pj
        c.save()
        drawGeometry(c, pj)
        c.restore()
    }

    /**
     * Replacing the list does not redraw by itself; call invalidate afterwards.
     */
    fun setBoundPoints(bound: List<LatLng>) {
        mBoundPoints = bound
    }


    override var id: String = "HDTileTaskOverlay"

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



    /**
     * Fewer than three points cannot form a polygon, so nothing is drawn. path.close adds the edge
     * from the last vertex back to the first.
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
