/*
 * Maps numeric device types to display names and drawable ids, and bundles them per type into
 * DeviceUIProfile objects. build() calls getModelString once and each icon lookup twice, once
 * online and once offline, so a profile is only as complete as those when-tables. The profiles map
 * covers seven types; types 2 and 65544 have names, and 65544 has icons, yet neither is in that
 * map.
 */
package com.xa.xdk.device.profile

import com.xa.xdk.R
import com.xa.xdk.common.Res

object DeviceUIProfiles {
    /**
     * The getter rebuilds a new map on every read, so changes made to a returned map or its
     * profiles are not seen by the next read.
     */
    val profiles: HashMap<Int, DeviceUIProfile>
        get() {
            val map = HashMap<Int, DeviceUIProfile>()
            map.put(1, build(1))
            map.put(4100, build(4100))
            map.put(4101, build(4101))
            map.put(4102, build(4102))
            map.put(8, build(8))
            map.put(16, build(16))
            map.put(32, build(32))
            return map
        }

    /**
     * For example build(8) gives the RTK name with the xrtk icons, while build(2) gets a name but
     * 0 for all four icons.
     */
    fun build(type: Int): DeviceUIProfile {

        val modelName = getModelString(type)
        val icon = getIcon(type, true)
        val offlineIcon = getIcon(type, false)
        val smallIcon = getSmallIcon(type, true)
        val smallOfflineIcon = getSmallIcon(type, false)
        return DeviceUIProfile(
            type, modelName,
            icon,
            offlineIcon,
            smallIcon,
            smallOfflineIcon
        )
    }

    /**
     * Unlisted types fall to the unknown string with the number appended, so type 7 shows as that
     * text followed by 7.
     */
    fun getModelString(type: Int): String {
        return when (type) {
            1 -> Res.getString(R.string.xdk_device_type_series_p)
            2 -> Res.getString(R.string.xdk_device_type_c)
            8 -> Res.getString(R.string.xdk_device_type_rtk)
            4100 -> Res.getString(R.string.xdk_device_type_acb)
            4101 -> Res.getString(R.string.xdk_device_type_acs)
            4102 -> Res.getString(R.string.xdk_device_type_acs2)
            16 -> Res.getString(R.string.xdk_device_type_dt)
            65544 -> Res.getString(R.string.xdk_device_type_rtk_bt)
            32 -> Res.getString(R.string.xdk_device_type_wg1)
            else -> Res.getString(R.string.xdk_device_type_unknown) + type
        }
    }

    // Types without an icon resolve to 0
    fun getIcon(type: Int, online: Boolean): Int {
        // Online picks the normal drawable and offline the disabled one; types 8 and 65544 share
        // the xrtk pair.
        if (online) {
            when (type) {
                16 -> return R.drawable.xdk_ic_device_dt
                1 -> return R.drawable.xdk_ic_device_uav_xp
                4100 -> return R.drawable.xdk_ic_device_acb
                4101 -> return R.drawable.xdk_ic_device_acs1
                4102 -> return R.drawable.xdk_ic_device_acs2
                8 -> return R.drawable.xdk_ic_device_xrtk
                65544 -> return R.drawable.xdk_ic_device_xrtk
                32 -> return R.drawable.xdk_ic_device_wg1
            }
        } else {
            when (type) {
                16 -> return R.drawable.xdk_ic_device_dt_disabled
                1 -> return R.drawable.xdk_ic_device_uav_xp_disabled
                4100 -> return R.drawable.xdk_ic_device_acb_disabled
                4101 -> return R.drawable.xdk_ic_device_acs1_disabled
                4102 -> return R.drawable.xdk_ic_device_acs2_disabled
                8 -> return R.drawable.xdk_ic_device_xrtk_disabled
                65544 -> return R.drawable.xdk_ic_device_xrtk_disabled
                32 -> return R.drawable.xdk_ic_device_wg1_disabled
            }
        }
        // Reached when the online or offline table has no case for the type.
        return 0
    }

    /**
     * Same type set and 0 fallback as getIcon, but returning the small drawables.
     */
    fun getSmallIcon(type: Int, online: Boolean): Int {
        if (online) {
            when (type) {
                16 -> return R.drawable.xdk_ic_device_dt_small
                1 -> return R.drawable.xdk_ic_device_uav_xp_small
                4100 -> return R.drawable.xdk_ic_device_acb_small
                4101 -> return R.drawable.xdk_ic_device_acs1_small
                4102 -> return R.drawable.xdk_ic_device_acs2_small
                8 -> return R.drawable.xdk_ic_device_xrtk_small
                65544 -> return R.drawable.xdk_ic_device_xrtk_small
                32 -> return R.drawable.xdk_ic_device_wg1_small
            }
        } else {
            when (type) {
                16 -> return R.drawable.xdk_ic_device_dt_small_disabled
                1 -> return R.drawable.xdk_ic_device_uav_xp_small_disabled
                4100 -> return R.drawable.xdk_ic_device_acb_small_disabled
                4101 -> return R.drawable.xdk_ic_device_acs1_small_disabled
                4102 -> return R.drawable.xdk_ic_device_acs2_small_disabled
                8 -> return R.drawable.xdk_ic_device_xrtk_small_disabled
                65544 -> return R.drawable.xdk_ic_device_xrtk_small_disabled
                32 -> return R.drawable.xdk_ic_device_wg1_small_disabled
            }
        }
        return 0
    }
}
