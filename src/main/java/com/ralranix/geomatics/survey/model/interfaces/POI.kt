/*
 * Exposes a position, string id and bearing, plus flags saying whether position and bearing are
 * supported.
 */
package com.ralranix.geomatics.survey.model.interfaces

import com.dorravia.support.geo.LatLng

interface POI {

    fun getPOIPosition(): LatLng
    fun getPoiId(): String

    fun getPOIBearing(): Double

    fun isPositionSupported(): Boolean
    fun isBearingSupported(): Boolean

}
