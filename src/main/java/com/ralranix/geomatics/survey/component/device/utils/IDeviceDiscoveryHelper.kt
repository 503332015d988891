/*
 * Common start, stop and status contract shared by the Bluetooth and mesh discovery helpers.
 */
package com.ralranix.geomatics.survey.component.device.utils

interface IDeviceDiscoveryHelper {
    fun startDiscovery()
    fun stopDiscovery()

    fun isDiscovering(): Boolean
}
