/*
 * Converts geographic coordinates to pixel points and back, scales meters to equator pixels, and
 * exposes a LatLngBounds.
 */
package com.ralranix.agri.map.core

import com.ralranix.agri.map.core.model.LatLngBounds
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint

interface IMapProjection {
    fun toPixels(lat: Double, lon: Double): IPoint

    fun toPixels(latLng: ILatLng): IPoint

    fun fromPixels(x: Int, y: Int): ILatLng

    fun metersToEquatorPixels(meters: Float): Float

    val latLngBounds: LatLngBounds
}
