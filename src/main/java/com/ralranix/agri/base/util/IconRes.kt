/*
 * Maps status values to drawable resource ids for the battery, USB and Wi-Fi icons, with the
 * offline flag taking precedence over the numeric value.
 */
package com.ralranix.agri.base.util

import com.xa.xdk.R

object IconRes {
    fun getRcBatteryIcon(online: Boolean, batteryLevel: Int): Int {
        // Offline is checked first, so any level shows the _0 icon; only levels 1 to 6 get their
        // own icon, and 0 or 7 fall through to unknown.
        return when {
            !online -> R.drawable.base_ic_rc_battery_0
            1 == batteryLevel -> R.drawable.base_ic_rc_battery_1
            2 == batteryLevel -> R.drawable.base_ic_rc_battery_2
            3 == batteryLevel -> R.drawable.base_ic_rc_battery_3
            4 == batteryLevel -> R.drawable.base_ic_rc_battery_4
            5 == batteryLevel -> R.drawable.base_ic_rc_battery_5
            6 == batteryLevel -> R.drawable.base_ic_rc_battery_6
            else -> R.drawable.base_ic_rc_battery_unknown
        }
    }

    fun getRcUsbIcon(online: Boolean, linkStatus: Int): Int {
        return when {
            !online -> R.drawable.base_ic_rc_usb_0
            // Link status is bucketed in steps of five: 1 to 5 gives _1, 12 gives _3 and 20 gives
            // _4, while 0, negatives and anything above 20 give unknown.
            1 <= linkStatus && 5 >= linkStatus -> R.drawable.base_ic_rc_usb_1
            6 <= linkStatus && 10 >= linkStatus -> R.drawable.base_ic_rc_usb_2
            11 <= linkStatus && 15 >= linkStatus -> R.drawable.base_ic_rc_usb_3
            16 <= linkStatus && 20 >= linkStatus -> R.drawable.base_ic_rc_usb_4
            else -> R.drawable.base_ic_rc_usb_unknown
        }
    }

    fun getRcWiFiIcon(online: Boolean, linkStatus: Int): Int {
        return when {
            !online -> R.drawable.base_ic_rc_wifi_0
            // Uses the same five-step buckets as the USB icon.
            1 <= linkStatus && 5 >= linkStatus -> R.drawable.base_ic_rc_wifi_1
            6 <= linkStatus && 10 >= linkStatus -> R.drawable.base_ic_rc_wifi_2
            11 <= linkStatus && 15 >= linkStatus -> R.drawable.base_ic_rc_wifi_3
            16 <= linkStatus && 20 >= linkStatus -> R.drawable.base_ic_rc_wifi_4
            else -> R.drawable.base_ic_rc_wifi_unknown
        }
    }
}
