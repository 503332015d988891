/*
 * Maps the two device types, DEVICE_TYPE_SMARTTANK (0) and DEVICE_TYPE_REFILLING (1), to a device
 * name and an mt key.
 */
package com.xa.xdk.update.smarttank.util

object BluetoothFirmwareControlConstant {
    const val DEVICE_REFILLING_NAME="XALR"
    const val DEVICE_SMARTTANK_NAME="XAG"

    const val MT_KEY_SMARTBOX=208
    const val MT_KEY_REFILLER=160

    const val DEVICE_TYPE_SMARTTANK=0
    const val DEVICE_TYPE_REFILLING=1

    const val BLUETOOTH_DEVICE_FIRMWARE_TYPE_TAG="BluetoothDeviceFirmwareType"

    /**
     * For example, DEVICE_TYPE_REFILLING (1) gives 160 and DEVICE_TYPE_SMARTTANK (0) gives 208,
     * while any other value throws IllegalStateException.
     */
    fun getMtKey(deviceType:Int):Int{
        return when(deviceType){
            DEVICE_TYPE_SMARTTANK->MT_KEY_SMARTBOX
            DEVICE_TYPE_REFILLING->MT_KEY_REFILLER
            else -> throw IllegalStateException("not find type :$deviceType")
        }
    }

    /**
     * Uses the same type check as getMtKey: DEVICE_TYPE_SMARTTANK gives "XAG", and an unknown type
     * throws.
     */
    fun getDeviceName(deviceType:Int):String{
        return when(deviceType){
            DEVICE_TYPE_SMARTTANK->DEVICE_SMARTTANK_NAME
            DEVICE_TYPE_REFILLING->DEVICE_REFILLING_NAME
            else -> throw IllegalStateException("not find type :$deviceType")
        }
    }
}
