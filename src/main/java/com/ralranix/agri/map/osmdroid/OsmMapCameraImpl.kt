/*
 * Maps the map-neutral camera commands onto an osmdroid MapView, reading and writing its
 * orientation, zoom and center through the view and its controller. Each call converts LatLng or
 * ILatLng values into GeoPoint and acts at once. Only animateTo moves with animation. The class
 * keeps no state apart from the view it wraps.
 */
package com.ralranix.agri.map.osmdroid

import android.util.Log
import com.ralranix.agri.map.core.IMapCamera
import com.ralranix.agri.map.core.model.CameraPosition
import com.ralranix.agri.map.core.model.LatLngBounds
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

class OsmMapCameraImpl(private val mapView: MapView) : IMapCamera {

    override fun getBearing(): Float {
        return mapView.mapOrientation
    }

    override fun newCameraPosition(cameraPosition: CameraPosition) {
        val target = cameraPosition.target
        val zoom = cameraPosition.zoom
        // Zoom is set before the center, and both jump without animation.
        mapView.controller.setZoom(zoom)
        mapView.controller.setCenter(GeoPoint(target.latitude, target.longitude))
        Log.d("mapCamera","newCameraPosition: ${target}")
    }

    override fun setBearing(bearing: Float) {
        mapView.mapOrientation = bearing
    }

    /**
     * Empty input does nothing. A single point only recenters and keeps the current zoom, since
     * one point has no extent. Two or more points are framed by their bounding box, with padding
     * given in pixels.
     */
    override fun zoomToBounds(points: List<LatLng>, padding: Int) {
        if(points.isEmpty()){
            return
        }
        if(points.size == 1){
            mapView.controller.setCenter(GeoPoint(points[0].latitude, points[0].longitude))
            Log.d("mapCamera","setCenter: ${GeoPoint(points[0].latitude, points[0].longitude)}")
        } else {
            try {
                val bounds = LatLngBounds.fromPoints(points)
                // BoundingBox takes north, east, south and west in that order, so the bounds'
                // edges are passed in that sequence.
                val boundingBox = BoundingBox(
                    bounds.actualNorth,
                    bounds.lonEast,
                    bounds.actualSouth,
                    bounds.lonWest
                )
                try {
                    // If fitting the box throws, the camera still moves to the box's center at the
                    // unchanged zoom.
                    mapView.zoomToBoundingBox(boundingBox, false, padding)
                }catch (e: Exception){
                    mapView.controller.setCenter(
                        GeoPoint(
                            boundingBox.centerLatitude,
                            boundingBox.centerLongitude
                        )
                    )
                }
                Log.d(
                    "mapCamera",
                    "zoomToBounds: ${boundingBox.centerLatitude}, ${boundingBox.centerLongitude}"
                )
            }catch (e: IllegalArgumentException){
                // An IllegalArgumentException from building the bounds or box is only printed, and
                // the camera stays where it was.
                e.printStackTrace()
            }
        }
    }

    /**
     * Handles empty and single-point input like the overload above but has none of its catch
     * blocks, so exceptions from building or fitting the box reach the caller. The fitted zoom is
     * capped at maxZoom, and 0L is the animation speed passed while animation is off.
     */
    override fun zoomToBounds(points: List<LatLng>, padding: Int, maxZoom: Double) {
        if(points.isEmpty()){
            return
        }
        if(points.size == 1){
            mapView.controller.setCenter(GeoPoint(points[0].latitude, points[0].longitude))
            Log.d("mapCamera","setCenter: ${GeoPoint(points[0].latitude, points[0].longitude)}")
        } else {
            val bounds = LatLngBounds.fromPoints(points)
            val boundingBox = BoundingBox(
                bounds.actualNorth,
                bounds.lonEast,
                bounds.actualSouth,
                bounds.lonWest
            )
            mapView.zoomToBoundingBox(boundingBox, false, padding, maxZoom, 0L)
            Log.d(
                "mapCamera",
                "zoomToBounds: ${boundingBox.centerLatitude}, ${boundingBox.centerLongitude}"
            )
        }
    }

    override fun scrollBy(xPixel: Float, yPixel: Float) {
        // Fractions are truncated toward zero, so a scroll of 2.7 pixels moves 2.
        mapView.controller.scrollBy(xPixel.toInt(), yPixel.toInt())
    }

    override fun zoomBy(amount: Double) {
        // Relative to the current fractional zoom, so 18.0 plus 1.0 requests 19.0. Nothing here
        // clamps the result.
        val zoom = mapView.zoomLevelDouble + amount
        mapView.controller.setZoom(zoom)
    }

    override fun zoomIn() {
        zoomBy(1.0)
    }

    override fun zoomOut() {
        zoomBy(-1.0)
    }

    override fun zoomTo(zoom: Double) {
        mapView.controller.setZoom(zoom)
    }

    override fun zoomTo(zoom: Double, focus: ILatLng) {
        mapView.controller.setCenter(GeoPoint(focus.latitude, focus.longitude))
        mapView.controller.setZoom(zoom)
    }

    override fun setCenter(center: ILatLng) {
        Log.d("mapCamera","setCenter: ${center}")
        mapView.controller.setCenter(GeoPoint(center.latitude, center.longitude))
    }

    override fun setCenter(latitude: Double, longitude: Double) {
        mapView.controller.setCenter(GeoPoint(latitude, longitude))
    }

    override fun animateTo(center: ILatLng) {
        // Unlike setCenter, this moves through the controller's animation instead of jumping.
        mapView.controller.animateTo(GeoPoint(center.latitude,center.longitude))
    }
}
