/*
 * Contract for a heading source that can be started, stopped and switched on or off.
 */
package com.ralranix.agri.map.osmdroid.location

interface IOrientationProvider {
    fun getOrientation(): Float

    fun onStart()

    fun onStop()

    fun isEnable(): Boolean

    fun setEnable(enable: Boolean)
}
