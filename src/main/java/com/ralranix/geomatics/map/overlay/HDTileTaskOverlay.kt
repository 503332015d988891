/*
 * Strokes a closed yellow 8-pixel outline through a list of geographic bound points on an osmdroid
 * map, and also acts as a map core overlay. setBoundPoints only swaps the list; a redraw comes
 * from invalidate, which forwards to the wrapped map, or from osmdroid's own redraws. Each
 * non-shadow draw stores the current projection, converts every point to screen coordinates and
 * strokes them as one closed path.
 */
package com.ralranix.geomatics.map.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.dorravia.support.geo.LatLng
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

class HDTileTaskOverlay(private val mMap: IMap):Overlay(),IMapOverlay{

    /**
     * Holds the caller's list itself rather than a copy, and it is read on every draw, so later
     * changes to that list show on the next frame.
     */
    var mBoundPoints: List<LatLng> = ArrayList()
    private val mStrokePaint:Paint = Paint()
    private val mFillPaint:Paint= Paint()
    override var id: String = "HDTileTaskOverlay"

    /**
     * Set on each non-shadow draw and null until the first one.
     */
    private var mProjection: Projection? = null;

    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.isAntiAlias = true
        mStrokePaint.strokeWidth = 8f
        mStrokePaint.color = 0xffffff00.toInt()

        mFillPaint.style = Paint.Style.FILL
        mFillPaint.isAntiAlias = true
    }

    /**
     * Returns at once when shadow is true, so the outline is drawn only in the non-shadow call.
     */
    override fun draw(c: Canvas, mapView: MapView, shadow: Boolean) {
        if(shadow){
            return
        }
        val projection = mapView.projection
        mProjection = projection

        // save and restore leave the canvas state after this overlay as it was before it.
        c.save()
        drawGeometry(c, projection)
        c.restore()
    }


    fun setBoundPoints(bound:List<LatLng> ){
        mBoundPoints = bound
    }

    /**
     * Needs at least three points to enclose an area; with fewer, including none, nothing is
     * drawn. Example: four corners give four screen points, moveTo the first, lineTo the other
     * three, and close adds the fourth edge back to the first.
     */
    private fun  drawGeometry(canvas: Canvas,pj: Projection){
        if(mBoundPoints.isEmpty()){
            return
        }
        val size = mBoundPoints.size
        if (size < 3) {
            return
        }

        val path = Path()

        // Projection goes through MultiLandPreviewOverlay's shared helper, which returns an object
        // with integer x and y.
        val point = MultiLandPreviewOverlay.getScreenPoint(pj,mBoundPoints[0], null)
        path.moveTo(point.x.toFloat(), point.y.toFloat())

        for (i in 1 until size) {
            val location = mBoundPoints[i]
            val pointX = MultiLandPreviewOverlay.getScreenPoint(pj, location, null)
            path.lineTo(pointX.x.toFloat(), pointX.y.toFloat())
        }


        path.close()
        canvas.drawPath(path, mStrokePaint)
    }


    override var isVisible: Boolean
        get() {
            return this.isEnabled
        }
        set(visible) {
            this.isEnabled = visible
        }

    /**
     * Asks the wrapped map to redraw rather than redrawing here.
     */
    override fun invalidate() {
        mMap.invalidate()
    }

    override fun dispose() {

    }

    override fun remove() {

    }





}
