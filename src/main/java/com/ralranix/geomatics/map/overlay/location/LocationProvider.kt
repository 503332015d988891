/*
 * Adapts LocationManager callbacks to ILocationProvider. It registers itself with the manager
 * once, at construction. start sets the single listener and starts locating, and fixes then flow
 * through onLocationChange to that listener as LatLng. destroy stops locating and unregisters from
 * the manager.
 */
package com.ralranix.geomatics.map.overlay.location

import android.content.Context

import com.ralranix.agri.location.ILocationChangeListener
import com.ralranix.agri.location.Location
import com.ralranix.agri.location.LocationManager
import com.dorravia.support.geo.LatLng

class LocationProvider(context: Context) : ILocationProvider, ILocationChangeListener {
    private val locationManager: LocationManager = LocationManager(context)
    private var listener: ILocationProvider.OnLocationChangeListener? = null

    init {
        locationManager.addLocationListener(this)
    }

    override fun start(listener: ILocationProvider.OnLocationChangeListener): Boolean {
        // A second start replaces the earlier listener, because only one is kept.
        this.listener = listener
        locationManager.startLocation()
        // Always reports success, whatever startLocation does.
        return true
    }

    override fun stop() {
        // The listener stays set, so fixes delivered after this still reach it.
        locationManager.stopLocation()
    }

    override fun destroy() {
        stop()
        locationManager.removeLocationListener(this)
    }

    override fun onLocationChange(location: Location) {
        listener?.onLocationChange(LatLng(location.lat, location.lng))
    }

    override fun onGettingLocationFail(errorCode: Int, message: String) {

    }
}
