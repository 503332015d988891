package com.ralranix.geomatics.survey.map.utils

import com.ralranix.geomatics.survey.model.interfaces.POI
import com.dorravia.support.geo.LatLng

/**
 * Reports no position or bearing support, so bear is stored but the flags say it is unsupported.
 */
class LocationPoi : POI {

    var bear = 0.0
    override fun getPOIBearing(): Double {
        return  bear
    }

    // POI declares a non-null position, but no position is known here; MapCameraManager reads it with ?.
    @Suppress("RETURN_TYPE_MISMATCH_ON_OVERRIDE")
    override fun getPOIPosition(): LatLng? {
        return null
    }

    override fun getPoiId(): String {
        return  "A2"
    }

    override fun isBearingSupported(): Boolean {
        return false
    }

    override fun isPositionSupported(): Boolean {
        return false
    }
}
