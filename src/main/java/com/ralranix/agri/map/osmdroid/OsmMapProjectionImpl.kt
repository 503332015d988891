/*
 * Adapts the osmdroid MapView projection to IMapProjection, converting between geographic
 * coordinates and screen pixels and reporting the visible bounds. Each call reads
 * mapView.projection again, so results follow the view's current zoom, scroll and rotation.
 */
package com.ralranix.agri.map.osmdroid

import com.ralranix.agri.map.core.IMapProjection
import com.ralranix.agri.map.core.model.LatLngBounds
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.LatLng
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

class OsmMapProjectionImpl(
    private val mapView: MapView
) : IMapProjection {

    override fun toPixels(latitude: Double, longitude: Double): IPoint {
        val p = mapView.projection.toPixels(
            GeoPoint(latitude, longitude),
            null
        )
        return com.dorravia.support.geo.Point(p.x, p.y)
    }

    /**
     * Unlike the overload that takes two doubles, this one passes the projected point through
     * rotateAndScalePoint, writing the result back into p, so the map's rotation and scale are
     * applied.
     */
    override fun toPixels(latLng: ILatLng): IPoint {
        val p = mapView.projection.toPixels(
            GeoPoint(latLng.latitude, latLng.longitude),
            null
        )
        val s = mapView.projection.rotateAndScalePoint(p.x, p.y, p)
        return com.dorravia.support.geo.Point(s.x, s.y)
    }

    override fun fromPixels(x: Int, y: Int): ILatLng {
        val point = mapView.projection.fromPixels(x, y, null)
        return LatLng(point.latitude, point.longitude)
    }

    override fun metersToEquatorPixels(meters: Float): Float {
        return mapView.projection.metersToPixels(meters)
    }

    override val latLngBounds: LatLngBounds
        get() {
            val boundingBox = mapView.projection.boundingBox
            // Passes the bounding box edges in north, east, south, west order.
            return LatLngBounds(boundingBox.latNorth, boundingBox.lonEast, boundingBox.latSouth, boundingBox.lonWest)
        }

}
