/*
 * Adapts LocationManager to ILocationProvider. It registers itself as a location listener on
 * construction, converts each Location into a LatLng for the listener set by start, and
 * unregisters in destroy.
 */
package com.ralranix.geomatics.survey.map.overlay.location.v2

import android.content.Context

import com.ralranix.agri.location.ILocationChangeListener
import com.ralranix.agri.location.Location
import com.ralranix.agri.location.LocationManager
import com.dorravia.support.geo.LatLng

class LocationProvider(context: Context) : ILocationProvider, ILocationChangeListener {

    private var locationManager = LocationManager(context)
    private var listener: ILocationProvider.OnLocationChangeListener? = null

    init {
        locationManager.addLocationListener(this)
    }

    /**
     * Failures are not passed on; the callback does nothing.
     */
    override fun onGettingLocationFail(errorCode: Int, message: String) {
    }

    override fun onLocationChange(location: Location) {
        location.apply {
            // Updates arriving before start find no listener and are dropped.
            listener?.onLocationChange(LatLng(lat, lng))
        }
    }

    override fun start(listener: ILocationProvider.OnLocationChangeListener): Boolean {
        this.listener = listener
        locationManager.startLocation()
        // Reports success unconditionally, whatever startLocation does.
        return true
    }

    override fun stop() {
        locationManager.stopLocation()
    }

    override fun destroy() {
        stop()
        locationManager.removeLocationListener(this)
    }
}
