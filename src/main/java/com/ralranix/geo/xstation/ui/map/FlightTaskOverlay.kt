/*
 * Draws every flight task in flightTaskList onto an osmdroid map. Each task's bounds become a
 * closed pixel path, stroked in the primary color when its index equals selectedPosition and in
 * white otherwise, and its task name is drawn centered on the bounds' center. draw walks the list
 * in order and calls getBoundPath, drawBound and drawInfo for each task. The one Paint and the one
 * Path are shared by those helpers, so each helper sets every paint field it relies on. For the
 * selected task, draw also builds a planar JTS polygon and the level-22 tile index range of its
 * bounds.
 */
package com.ralranix.geo.xstation.ui.map

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.vividsolutions.jts.geom.Coordinate
import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay
import com.ralranix.geo.xstation.R
import com.ralranix.geo.xstation.model.FlightTaskNew
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class FlightTaskOverlay(map: IMap) : OsmOverlay(map) {

    private val path = Path()
    private val paint = Paint()
    private val debugPaint = Paint()
    private val textPaint = Paint()
    /**
     * ARGB value with alpha 0x79 over white, a translucent white.
     */
    private val backgroundColor = 0x79FFFFFF
    private val uiHelper=UIHelper(map.view.context)

    /**
     * Index into flightTaskList of the highlighted task; -1 matches no list index, so by default
     * nothing is highlighted.
     */
    var selectedPosition = -1

    /**
     * Tasks are drawn in list order on each frame, so later tasks paint over earlier ones where
     * they overlap.
     */
    val flightTaskList = mutableListOf<FlightTaskNew>()

    init {
        paint.isAntiAlias = true

        debugPaint.style = Paint.Style.STROKE
        debugPaint.strokeWidth = 2f
        debugPaint.color = Color.RED


        textPaint.style = Paint.Style.FILL
        textPaint.textSize = 20f
        textPaint.color= Color.RED
    }

    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {

        if (canvas == null || mapView == null) {
            return
        }

        if (flightTaskList.isEmpty()) {
            return
        }

        // The projection converts latitude and longitude to screen pixels for this frame; without
        // it nothing can be placed, so the frame is skipped.
        val projection = mapView.projection ?: return

        flightTaskList.forEachIndexed { index, flight ->

            val selected = index == selectedPosition

            // getBoundPath returns the shared path, so it must be drawn before the next task's
            // call rewinds it.
            val boundPath = getBoundPath(flight, projection)
            drawBound(canvas, boundPath, selected)
            drawInfo(canvas, projection, flight, selected)

            if(selected){

                //test 计算需要覆盖的瓦片
                val latlng0 = flight.bounds[0]
                // Local planar projection anchored at the first bounds point, which shadows the
                // map projection inside this block; bounds must hold at least one point or the
                // access to bounds[0] throws.
                val projection = SimpleProjection(latlng0)
                val pointList= mutableListOf<Coordinate>()

                flight.bounds.forEach { latlng->
                    val point= projection.GeoPoint2Point(latlng)
                    pointList.add(Coordinate(point.x,point.y))
                }

                // Repeating the first point closes the ring, which JTS requires of a polygon
                // shell; with fewer than three bounds points the ring has under four coordinates
                // and createPolygon throws.
                val firstPoint= projection.GeoPoint2Point(flight.bounds.first())
                pointList.add(Coordinate(firstPoint.x,firstPoint.y))

                val polygon= JtsHelper.getGeometryFactory().createPolygon(pointList.toTypedArray())

                val boundingBox= BoundingBox.fromGeoPoints(flight.bounds.map { latlng-> GeoPoint(latlng.latitude,latlng.longitude)})

                // In the osmdroid tile system tile Y grows southward, so northTileY is at most
                // southTileY, and westTileX is at most eastTileX unless the box crosses the
                // antimeridian.
                val ILevel=22
                val eastTileX = MapView.getTileSystem()!!.getTileXFromLongitude(boundingBox.lonEast, ILevel)
                val southTileY= MapView.getTileSystem()!!.getTileYFromLatitude(boundingBox.latSouth, ILevel)

                val westTileX = MapView.getTileSystem()!!.getTileXFromLongitude(boundingBox.lonWest, ILevel)
                val northTileY= MapView.getTileSystem()!!.getTileYFromLatitude(boundingBox.latNorth, ILevel)
            }
        }
    }

    private fun drawInfo(
        c: Canvas,
        projection: Projection,
        flight: FlightTaskNew,
        selected: Boolean
    ) {


        // Paint is shared with drawBound, so every field used here, including pathEffect, is reset
        // before drawing.
        paint.apply { 
            style = Paint.Style.FILL_AND_STROKE
            color = MapObjectRes.color.TEXT_SHADOW 
            strokeWidth = MapObjectRes.dimen.TEXT_SHADOW_SIZE 
            textSize = MapObjectRes.dimen.TEXT_SIZE_3
            pathEffect = null
        }
 
        val taskName = flight.taskName
 
        // Width is measured after textSize is set, so the centering offset matches the drawn text
        // size.
        val w: Float = paint.measureText(taskName)

        // The label is anchored at the center of the bounds' latitude/longitude box, not at the
        // polygon centroid.
        val text_c = LatLngBounds.fromPoints(flight.bounds).center

        val pc = projection.toPixels(GeoPoint(text_c.latitude,text_c.longitude), null)

        if (selected) paint.color = MapObjectRes.color.COLOR_SELECTED else paint.color =
            MapObjectRes.color.TEXT
        // First pass draws with FILL_AND_STROKE at TEXT_SHADOW_SIZE, which widens the glyphs;
        // subtracting half the width centers the text horizontally, and pc.y is the baseline.
        c.drawText(taskName, pc.x.toFloat() - w / 2, pc.y.toFloat(), paint)

        paint.style = Paint.Style.FILL
        // Second pass redraws with FILL only, so the glyph interiors lie over the widened first
        // pass.
        c.drawText(taskName, pc.x.toFloat() - w / 2, pc.y.toFloat(), paint)
    }

    private fun drawBound(c: Canvas, boundPath: Path, selected: Boolean) {

        paint.apply {
            color = if (selected) uiHelper.getColor(R.color.xstation_primary) else uiHelper.getColor(R.color.base_color_white)
            // Stroke width is 2dp converted to pixels, so the outline keeps its size across screen
            // densities.
            strokeWidth = uiHelper.dp2px(2f).toFloat()
            style = Paint.Style.STROKE
        }
        c.drawPath(boundPath, paint)
        paint.apply {
            color = backgroundColor
            style = Paint.Style.FILL
        }
    }

    private fun getBoundPath(flight: FlightTaskNew, projection: Projection): Path {

        // rewind clears the previous task's segments and keeps the path's allocated storage for
        // reuse.
        path.rewind()
        val list: List<ILatLng> = flight.bounds
        if (list.isEmpty()) {
            // Empty bounds give an empty path, which drawPath renders as nothing.
            return path
        }

        val a = projection.toPixels(GeoPoint(list[0].latitude,list[0].longitude), null)
        path.moveTo(a.x.toFloat(), a.y.toFloat())

        // Every point, the first included, gets a lineTo, so the first segment repeats the moveTo
        // point with zero length.
        list.forEach {

            val p = projection.toPixels(GeoPoint(it.latitude,it.longitude), null)
            path.lineTo(p.x.toFloat(), p.y.toFloat())
        }

        // close joins the last point back to the first, so bounds need not repeat their first
        // point.
        path.close()

        return path
    }
}
