/*
 * Contract for a location source: start or stop updates, read the latest fix, and register
 * listeners for fixes and failures.
 */
package com.ralranix.agri.location

interface ILocationManager {

    fun isStarted():Boolean

    fun getLastLocation(): Location
    //开始定位
    fun startLocation()

    //停止定位
    fun stopLocation()

    //添加定位变化监听器
    fun addLocationListener(iLocationChangeListener: ILocationChangeListener)

    //去除定位变化监听器
    fun removeLocationListener(iLocationChangeListener: ILocationChangeListener)
}
