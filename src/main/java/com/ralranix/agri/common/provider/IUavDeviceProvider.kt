/*
 * Contract like IDeviceProvider, but it returns paired devices as UavDevice records.
 */
package com.ralranix.agri.common.provider

import com.ralranix.agri.common.provider.device.UavDevice

interface IUavDeviceProvider {
    fun getPairedDevice(): List<UavDevice>
}
