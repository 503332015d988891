/*
 * Contract for supplying the current position as a LatLng value.
 */
package com.ralranix.agri.map.osmdroid.location

import com.dorravia.support.geo.LatLng

interface ILocationProvider {
    fun getLocation(): LatLng
}
