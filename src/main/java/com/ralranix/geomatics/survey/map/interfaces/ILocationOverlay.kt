/*
 * Overlay contract where location and orientation are switched on and off separately, and
 * getLocation returns a nullable ILatLng.
 */
package com.ralranix.geomatics.survey.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.dorravia.support.geo.ILatLng

interface ILocationOverlay : IMapOverlay {

    val isEnable : Boolean

    fun enableLocation()

    fun disableLocation()

    fun enableOrientation()

    fun disableOrientation()

    fun getLocation(): ILatLng?
}
