/*
 * Declares camera operations on a map. These move or animate the center, set or step the zoom,
 * optionally about a given point, and scroll by x/y offsets. They also apply a whole
 * CameraPosition, read and set the bearing, and fit a list of LatLng points with padding and an
 * optional maximum zoom.
 */
package com.ralranix.agri.map.core

import com.ralranix.agri.map.core.model.CameraPosition
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

interface IMapCamera {
    fun animateTo(center: ILatLng)

    fun zoomTo(zoom: Double)

    fun zoomIn()

    fun zoomOut()

    fun zoomTo(zoomLevel: Double, zoomCenter: ILatLng)

    fun zoomBy(amount: Double)

    fun setCenter(latitude: Double, longitude: Double)

    fun setCenter(center: ILatLng)

    fun scrollBy(x: Float, y: Float)

    fun newCameraPosition(cameraPosition: CameraPosition)

    fun setBearing(bearing: Float)

    fun getBearing(): Float

    fun zoomToBounds(points: List<LatLng>, padding: Int)

    fun zoomToBounds(points: List<LatLng>, padding: Int, maxZoom: Double)

}
