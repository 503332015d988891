/*
 * Holds everything known about one remote controller: its name, link settings, latest status
 * snapshot, reported modules and link quality. The device type is derived on demand from the main
 * module, so it is only meaningful once the module list has been filled. Reset swaps in an empty
 * status, marks the module list expired and drives the link score to zero.
 */
package com.ralranix.agri.common.device.rc

import com.ralranix.agri.common.device.Version

class RC {
    var name: String = ""
    var xlink = XLink()
    var status = RCStatus()
    var modules = RCModuleManager()
    var linkStatus = RCLinkStatus()

    val deviceType: Int
        get() {
            var type = DEVICE_TYPE_ACB
            val module = modules.find(RCModule.TYPE_MAIN)
            if (module != null) {
                // Only bits 24 to 31 of the hardware version are compared. A missing main module
                // or an unmatched value falls through to DEVICE_TYPE_ACB, never
                // DEVICE_TYPE_UNKNOWN.
                when (module.hardwareVersion and 0xFF000000) {
                    VERSION_MAJOR_ACB -> type = DEVICE_TYPE_ACB
                    VERSION_MAJOR_ACS -> type = DEVICE_TYPE_ACS
                    VERSION_MAJOR_ACS2 -> type = DEVICE_TYPE_ACS2
                    VERSION_MAJOR_WG1 -> type = DEVICE_TYPE_WG1
                }
            }
            return type
        }

    fun reset() {
        status = RCStatus()
        // Only expires the list; the old modules stay readable through find.
        modules.invalidate()
        linkStatus.offline()
    }

    fun isOnline(): Boolean {
        return linkStatus.isOnLine
    }

    override fun toString(): String {
        return "RC"
    }

    class XLink {
        var channel: Int = 0
        var updateAt: Long = 0
        var meshId = ByteArray(4)
        var meshAddress = ByteArray(4)
        var meshMAC = ByteArray(6)
        var hotspotSSID: String = ""
        var hotspotPassword: String = ""
        var hotspotIP: String = ""
        var hotspotClientIP: String = ""
        var mode: Int = -1
    }


    companion object {
        private val VERSION_MAJOR_ACB = Version.toLong("1.0.0")
        private val VERSION_MAJOR_ACS = Version.toLong("2.0.0")
        private val VERSION_MAJOR_ACS2 = Version.toLong("3.0.0")
        private val VERSION_MAJOR_WG1 = Version.toLong("4.0.0")

        const val DEVICE_TYPE_UNKNOWN = 0
        const val DEVICE_TYPE_ACB = 1
        const val DEVICE_TYPE_ACS = 20
        const val DEVICE_TYPE_ACS2 = 21
        const val DEVICE_TYPE_WG1 = 30
    }
}
