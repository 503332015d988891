/*
 * Read-only contract for a device: type code, underlying object, token key, description and
 * pairing state.
 */
package com.ralranix.agri.rtkbasesetting.util

import com.ralranix.agri.rtkbasesetting.model.DeviceDescription

interface IDevice {

    val deviceType: Int
    val device: Any?
    val tokenKey: String
    val description: DeviceDescription
    val isPairing: Boolean
    val isPaired:Boolean
}
