package com.ralranix.geomatics.map.overlay.location

import com.dorravia.support.geo.LatLng

/**
 * A point of interest whose position and bearing are only meaningful when the matching supported
 * flag is true.
 */
interface POI {
    fun getPoiId(): String?
    fun getPOIPosition(): LatLng?
    fun getPOIBearing(): Double
    fun isPositionSupported(): Boolean
    fun isBearingSupported(): Boolean
}
