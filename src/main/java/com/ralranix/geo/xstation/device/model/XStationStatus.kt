/*
 * Groups station state into three nested, mutable sections plus a connection status code.
 * deviceInfo, wirelessStatus and deviceStatus are fixed references, so callers change their fields
 * in place and cannot swap the sections out.
 */
package com.ralranix.geo.xstation.device.model

class XStationStatus {
    var deviceConnectStatus = 0
    val deviceInfo = DeviceInfo()
    val wirelessStatus = WirelessStatus()
    val deviceStatus = DeviceStatus()

    class DeviceInfo() {
        var type = ""
        var sn: String = ""
        var deviceId = ""
        var name = ""
        var systemVersion = ""
        var cameraParasVer : Long = 0L
        var cameraParasVerName: String? = null
        var updateTime: Long = 0
        var firmwareVer = ""
        var hardwareVer = ""

    }

    class WirelessStatus() {
        var guid = ""
        var mac: String? = null
        var name = ""
        var ssid: String? = null
        var signal: String? = null
        var description: String? = null
        var channel = 0
        var status: String? = null
        var password: String? = null

        /**
         * This resets the fields in place, but ssid and password become empty strings, whereas a
         * fresh WirelessStatus starts both as null.
         */
        fun reset() {
            guid = ""
            mac = null
            name = ""
            ssid = ""
            signal = null
            description = null
            channel = 0
            status = null
            password = ""
        }
    }

    class DeviceStatus() {
        var fileQuantity = 0
        var dirQuantity = 0
        var usedSpace = 0.0
        var freeSpace = 0.0
        var totalSpace = 0.0
        var lastModify = ""
    }
}
