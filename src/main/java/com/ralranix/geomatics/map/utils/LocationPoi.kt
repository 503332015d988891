/*
 * A POI that reports neither position nor bearing as supported. It returns a null position, the
 * mutable bear as its bearing, and a fixed id.
 */
package com.ralranix.geomatics.map.utils

import com.ralranix.geomatics.map.overlay.location.POI
import com.dorravia.support.geo.LatLng

class LocationPoi : POI {
    var bear = 0.0
    override fun isBearingSupported(): Boolean {
        return false
    }

    override fun isPositionSupported(): Boolean {
        return false
    }

    override fun getPOIPosition(): LatLng? {
        return null
    }

    override fun getPOIBearing(): Double {
        return bear
    }

    override fun getPoiId(): String {
        return "A2"
    }
}
