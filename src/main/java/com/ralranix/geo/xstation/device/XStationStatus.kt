/*
 * Holds one shared, mutable snapshot of station state in flat fields: a connection status code
 * plus wireless, storage and device-info values, all empty or zero until callers assign them.
 */
package com.ralranix.geo.xstation.device

class XStationStatus {

    companion object {
        private val singleton = XStationStatus()

        /**
         * Returns the same instance on every call, but the constructor is public, so instances
         * built separately do not share these values.
         */
        fun getXStationStatus() = singleton
    }

    var status: Int = 0
        set(value) {
            field = value
        }

    /**
     * Computed on each read and never stored: a status of 5 reads as disconnected, and 6 or higher
     * reads as connected.
     */
    val isConnected: Boolean get() = status > 5

    var wirelessStatusName: String? = ""

    var wirelessStatusMac: String? = ""

    var wirelessStatusStatus: String? = ""

    var wirelessStatusSsid: String? = ""

    var wirelessStatusBssid: String? = ""

    var wirelessStatusSignal: String? = ""

    var statusUsedSpace: Double = 0.0

    var statusLastModify: String = ""

    var statusFileQuantity: Int = 0

    var statusFreeSpace: Double = 0.0

    var statusDirQuantity: Int = 0

    var statusTotalSpace: Double = 0.0

    var deviceInfoDeviceId: String = ""

    var deviceInfoStatus: Any? = ""

    var deviceInfoProduceDate: Long = 0

    var deviceInfoVersion: String = ""

    var deviceInfoWifiName: String = ""

    var deviceInfoWifiPw: String = ""

    var deviceInfoFirmwareVer: String = ""

    var deviceInfoHardwareVer: String = ""

    var deviceInfoUpgradeTime: Long = 0
}
