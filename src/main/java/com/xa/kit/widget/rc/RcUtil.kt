/*
 * Maps remote controller state to drawable resources. It picks device icons by type and online
 * state, battery icons by power level, link icons by signal quality, and an online or offline
 * marker.
 */
package com.xa.kit.widget.rc

import com.xa.xdk.R
import com.ralranix.agri.common.device.rc.RC
import kotlin.math.max
import kotlin.math.min

object RcUtil {

    /**
     * Holds one pair per device type, with the disabled icon at the even index and the enabled
     * icon at the odd index after it.
     */
    private val rcIcons = arrayListOf(
        R.drawable.xdk_ic_device_acb_small_disabled,
        R.drawable.xdk_ic_device_acb_small,
        R.drawable.xdk_ic_device_acs1_small_disabled,
        R.drawable.xdk_ic_device_acs1_small,
        R.drawable.xdk_ic_device_acs2_small_disabled,
        R.drawable.xdk_ic_device_acs2_small,
        R.drawable.xdk_ic_device_wg1_small_disabled,
        R.drawable.xdk_ic_device_wg1_small,
    )

    /**
     * Returns the list itself, so a caller that changes it also changes what getRCIcon picks.
     */
    fun getRcIcons() = rcIcons

    fun getRcBatteryIcon(status: Boolean, power: Int): Int {
        return if (status) {
            // Levels 1 to 6 each have an icon; 0, negatives and anything above 6 show the empty
            // battery, as does an offline controller.
            when (power) {
                1 -> R.drawable.kit_ic_battery_1
                2 -> R.drawable.kit_ic_battery_2
                3 -> R.drawable.kit_ic_battery_3
                4 -> R.drawable.kit_ic_battery_4
                5 -> R.drawable.kit_ic_battery_5
                6 -> R.drawable.kit_ic_battery_6
                else -> R.drawable.kit_ic_battery_0
            }
        } else {
            R.drawable.kit_ic_battery_0
        }
    }


    fun getLinkIcon(status: Boolean, quality: Int): Int {
        return if (status) {
            // Quality is grouped into ranges, so 9 gives link_status_3; 0, negatives and values
            // above 20 give link_status_0.
            when (quality) {
                in 1..3 -> R.drawable.kit_ic_link_status_1
                in 4..7 -> R.drawable.kit_ic_link_status_2
                in 8..11 -> R.drawable.kit_ic_link_status_3
                in 12..15 -> R.drawable.kit_ic_link_status_4
                in 16..20 -> R.drawable.kit_ic_link_status_5
                else -> R.drawable.kit_ic_link_status_0
            }
        } else {
            R.drawable.kit_ic_link_status_offline
        }
    }

    fun getRCIcon(type: Int, status: Boolean): Int {
        val index = when (type) {
            RC.DEVICE_TYPE_ACB -> 0
            RC.DEVICE_TYPE_ACS -> 2
            RC.DEVICE_TYPE_ACS2 -> 4
            RC.DEVICE_TYPE_WG1 -> 8
            else -> 0
        }
        // The clamp keeps index + 1 inside the list. WG1's 8 becomes min(6, 8) = 6, so an online
        // WG1 reads index 7, its enabled icon; unknown types use the ACB pair.
        val iconIndex = min(rcIcons.size - 2, max(0, index))
        val offset = if (status) 1 else 0
        return rcIcons[iconIndex + offset]
    }

    fun getRcState(status: Boolean): Int {
        return if (status) {
            R.drawable.kit_ic_rc_online
        } else {
            R.drawable.kit_ic_rc_offline
        }
    }
}
