/*
 * Declares a map overlay that reports an optional geographic position and switches location and
 * orientation display on and off.
 */
package com.ralranix.geomatics.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.dorravia.support.geo.ILatLng

interface ILocationOverlay:IMapOverlay {

    fun  getLocation() : ILatLng?

    fun enableLocation()
    fun disableLocation()

    fun enableOrientation()
    fun disableOrientation()

    fun  isEnable():Boolean

}
