/*
 * Contract for a position source: start registers a listener that receives each new LatLng, while
 * stop and destroy end the updates.
 */
package com.ralranix.geomatics.map.overlay.location

import com.dorravia.support.geo.LatLng

interface ILocationProvider {
    fun start(listener: OnLocationChangeListener): Boolean

    fun stop()

    fun destroy()

    interface OnLocationChangeListener {
        fun onLocationChange(location: LatLng)

    }
}
