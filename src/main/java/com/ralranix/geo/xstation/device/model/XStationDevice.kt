/*
 * A mutable record of one found station.
 */
package com.ralranix.geo.xstation.device.model

class XStationDevice {
    var deviceType = 0
    var isOnLine = false
    var ip = ByteArray(4)
    var name: String = ""
    var sn: String = ""

    override fun toString(): String {
        // contentToString prints the address bytes, such as [10, 0, 0, 1], instead of the array
        // reference.
        return "XStationDevice(address=${ip.contentToString()}, deviceType=$deviceType, name='$name', sn='$sn', isOnLine=$isOnLine)"
    }

}
