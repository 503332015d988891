/*
 * Reports whether the device can get a location, counting either the GPS or the network provider
 * being switched on as enough.
 */
package com.ralranix.geomatics.survey.utils

import android.content.Context
import android.location.LocationManager

/**
 * Description: 定位
 */
object LocationUtil {

    /**
     * 判断定位服务是否开启
     * @param context Context
     * @return Boolean
     */
    fun isLocServiceEnable(context: Context): Boolean {
        // "location" is the value of Context.LOCATION_SERVICE.
        val locationManager = context.getSystemService("location") as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) //GPS定位是否开启

        val network =
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) //网络定位是否开启
        return gps || network
    }
}
