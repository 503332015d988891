/*
 * Adapts the AMap location client to ILocationManager. The client pushes fixes to
 * onLocationChanged, which converts each one to a Location, caches it and passes it to every
 * registered listener. startLocation must run before callbacks arrive, and stopLocation detaches
 * this object before it stops the client. getLastLocation serves the cache, and first refreshes it
 * from the client's own last fix when one exists.
 */
package com.ralranix.agri.location

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

class LocationManager(val context: Context):ILocationManager,AMapLocationListener {
    var type= LocationType.GPS
    /**
     *  最后一个最即时的点位信息，获取失败时仍返回该点位
     */
    private  var lastKnownLocation= Location()
    private val aMapLocationClient = AMapLocationClient(context.applicationContext)

    private val locationChangeListeners=ArrayList<ILocationChangeListener>()

    /**
     * Sets high-accuracy mode, a 2000 ms update interval, a 20000 ms network timeout, cached fixes
     * allowed and no address lookup, all before any start.
     */
    init {
        aMapLocationClient.setLocationOption(
            AMapLocationClientOption().apply {
                locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//设置定位模式为高精度
                isNeedAddress = false
                interval = 2000
                httpTimeOut = 20000
                isLocationCacheEnable = true
            }
        )
    }

    override fun getLastLocation(): Location {
        // Any exception from the client is printed and swallowed, and the cached fix is returned
        // instead.
        try {
            val location= aMapLocationClient.lastKnownLocation
            if(location!=null){
                lastKnownLocation= convertAmapLocationToLocation(location)
            }
        }catch (e:Exception){
            println("error:${e.message}")
        }
        return lastKnownLocation
    }


    override fun startLocation() {
        aMapLocationClient.setLocationListener(this)
        aMapLocationClient.startLocation()
    }

    override fun isStarted(): Boolean {
      return aMapLocationClient.isStarted
    }

    override fun stopLocation() {
        aMapLocationClient.unRegisterLocationListener(this)
        aMapLocationClient.stopLocation()
    }


    override fun addLocationListener(iLocationChangeListener: ILocationChangeListener) {
        // Duplicates are allowed, so a listener added twice is called twice per event. A remove
        // drops only one occurrence.
        locationChangeListeners.add(iLocationChangeListener)
    }

    override fun removeLocationListener(iLocationChangeListener: ILocationChangeListener) {
        if(locationChangeListeners.contains(iLocationChangeListener)){
            locationChangeListeners.remove(iLocationChangeListener)
        }
    }

    override fun onLocationChanged(amapLocation: AMapLocation) {
        // Only error code 0 counts as success. Failures go to the listeners and leave
        // lastKnownLocation unchanged.
        if (amapLocation.errorCode == 0) {
            val location=convertAmapLocationToLocation(amapLocation)
            lastKnownLocation=location
            locationChangeListeners.forEach{
                it.onLocationChange(location)
            }
        }else{
            locationChangeListeners.forEach{
                it.onGettingLocationFail(amapLocation.errorCode,amapLocation.errorInfo)
            }
        }
    }


    private fun convertAmapLocationToLocation(amapLocation: AMapLocation):Location{
        val location=Location()
        val lat=amapLocation.latitude
        val lng=amapLocation.longitude
        location.altitude=amapLocation.altitude
        location.accuracy=amapLocation.accuracy
        location.city=amapLocation.city
        location.locationType=amapLocation.locationType
        location.gpsAccuracyStatus=amapLocation.gpsAccuracyStatus
        location.time=amapLocation.time
        location.satellites=amapLocation.satellites
        location.speed=amapLocation.speed
        location.bearing=amapLocation.bearing

        // Latitude and longitude pass through JZLocationConverter.gcj02ToWgs84 before they are
        // stored. Altitude and the other fields are copied without conversion.
        val latLng= JZLocationConverter.LatLng(lat,lng)
        val latLngWGS84= JZLocationConverter.gcj02ToWgs84(latLng)
        location.lat=latLngWGS84.latitude
        location.lng=latLngWGS84.longitude
        return location
    }
}
