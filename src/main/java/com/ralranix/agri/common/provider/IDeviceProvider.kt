/*
 * Contract that returns the currently paired devices as Device records.
 */
package com.ralranix.agri.common.provider

import com.ralranix.agri.common.provider.device.Device

interface IDeviceProvider {
    fun getPairedDevice(): List<Device>
}
