/*
 * Describes one controller module by numeric type, with hardware and software versions kept as
 * packed Long values and formatted through Version.toString4 for display. Both firmware properties
 * format the software version the same way.
 */
package com.ralranix.agri.common.device.rc

import com.ralranix.agri.common.device.Version

class RCModule {
    var type = 0
    var hardwareVersion: Long = 0
    var softwareVersion: Long = 0

    val firmwareString: String
        get() = Version.toString4(softwareVersion)

    val firmwareString4: String
        get() = Version.toString4(softwareVersion)

    val hardwareString: String
        get() = Version.toString4(hardwareVersion)

    /**
     * Prints each version both raw and formatted.
     */
    override fun toString(): String {
        return "RCModule(" + getTypeString(type) + ", softwareVersion=" + softwareVersion + ", firmware=" +
                firmwareString + "; hardwareVersion=" + hardwareVersion + ", hardware=" + hardwareString + ")"
    }

    private fun getTypeString(type: Int): String {
        when (type) {
            TYPE_MAIN -> return "Main"
            TYPE_XLINK -> return "XLINK"
            TYPE_VOICE -> return "Voice"
            TYPE_BT -> return "Bluetooth"
            TYPE_GPS -> return "GPS"
            TYPE_KEY -> return "Keys"
            else -> return type.toString()
        }
    }

    companion object {
        const val TYPE_MAIN = 1
        const val TYPE_XLINK = 2
        const val TYPE_VOICE = 3
        const val TYPE_BT = 4
        const val TYPE_GPS = 5
        const val TYPE_KEY = 6
    }
}
