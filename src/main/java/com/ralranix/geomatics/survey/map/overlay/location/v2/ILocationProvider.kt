/*
 * Defines a start/stop/destroy contract for a source that pushes LatLng updates to one listener.
 */
package com.ralranix.geomatics.survey.map.overlay.location.v2

import com.dorravia.support.geo.LatLng

interface ILocationProvider {

    fun start(listener: OnLocationChangeListener): Boolean

    fun stop()

    fun destroy()

    interface OnLocationChangeListener {
        fun onLocationChange(location: LatLng)
    }
}
