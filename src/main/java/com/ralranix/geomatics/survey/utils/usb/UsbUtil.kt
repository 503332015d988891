/*
 * Queries the system UsbManager for an attached device with given vendor and product ids, or for
 * the first attached accessory.
 */
package com.ralranix.geomatics.survey.utils.usb

import android.content.Context
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

object UsbUtil {

    /**
     * 获取USB设备
     */
    fun getUsbDevice(context: Context, venderId: Int, productId: Int): UsbDevice? {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // deviceList maps device names to devices; the first entry whose vendor and product ids
        // both match is returned, otherwise null.
        val list = usbManager.deviceList
        if (list == null || list.isEmpty() ) {
            return null
        }
        for (entry in list) {
            val device = entry.value
            if(device != null && device.vendorId == venderId && device.productId == productId){
                return device
            }
        }
        return null
    }

    /**
     * 获取USB附属设备
     */
    fun getUsbAccessory(context: Context): UsbAccessory? {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val list = usbManager.accessoryList
        if (list == null || list.isEmpty()) {
            return null
        }
        // When several accessories are listed, only the first is returned.
        return list[0]
    }
    
}
