/*
 * Tags a USB connection as none, accessory or device and carries the matching Android object; the
 * from() factories set the type and object together.
 */
package com.ralranix.geomatics.survey.utils.usb

import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbDevice

class UsbInfo{

    var type : Int = 0
    
    var device : UsbDevice? = null

    var accessory : UsbAccessory? = null
    
    /**
     * True only when the object matching the type is set, so none() or a mismatched type gives
     * false.
     */
    fun hasUsb() : Boolean{
        return (type == DEVICE && device != null) || (type == ACCESSORY && accessory != null)
    }

    companion object{
        
        const val NONE = 0
        
        const val ACCESSORY = 1
        
        const val DEVICE = 2
        
        fun none() : UsbInfo{
            val info = UsbInfo()
            info.type = NONE
            return info
        }

        fun from(accessory: UsbAccessory) : UsbInfo{
            val info = UsbInfo()
            info.type = ACCESSORY
            info.accessory = accessory
            return info
        }

        fun from(device: UsbDevice) : UsbInfo{
            val info = UsbInfo()
            info.type = DEVICE
            info.device = device
            return info
        }
    }
}
