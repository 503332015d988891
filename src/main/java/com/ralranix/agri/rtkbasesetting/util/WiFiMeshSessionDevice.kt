/*
 * Presents a nullable USB accessory as an IDevice with fixed values: type 0, token key "mesh", and
 * never pairing or paired. Its description takes its name from the accessory's model.
 */
package com.ralranix.agri.rtkbasesetting.util

import android.hardware.usb.UsbAccessory
import com.ralranix.agri.rtkbasesetting.model.DeviceDescription

class WiFiMeshSessionDevice(
    private val usbAccessory: UsbAccessory?
) : IDevice {
    override val deviceType: Int
        get() = 0
    override val tokenKey: String
        get() = "mesh"
    /**
     * Builds a new DeviceDescription on each read. The name is null when there is no accessory.
     */
    override val description: DeviceDescription
        get() = DeviceDescription().apply {
            name = usbAccessory?.model
        }
    override val isPairing: Boolean
        get() = false
    override val isPaired: Boolean
        get() = false
    /**
     * The !! makes this throw a NullPointerException if the object was built with a null
     * accessory.
     */
    override val device: UsbAccessory
        get() = usbAccessory!!
}
