/*
 * Holds the app's Resources and a Context so that resource lookups work from anywhere. It also
 * maps numeric device readings (signal, battery, task state, module types, work modes) to icons,
 * colors and display strings. init must run before any other method, because both fields are
 * lateinit and are read without checks. The Resources come from the application context, but the
 * Context is only held weakly. Methods that go through getString or resources keep working after
 * that Context is collected, while getColor does not.
 */
package com.ralranix.geomatics.survey.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import com.ralranix.geomatics.survey.R
import java.lang.ref.WeakReference

object Res {

    /**
     * This is set only by init. Any read before init throws UninitializedPropertyAccessException.
     */
    private lateinit var resources: Resources
    /**
     * This wraps the context exactly as passed in, not its application context. get() can
     * therefore return null once that object has been garbage-collected.
     */
    private lateinit var context: WeakReference<Context>

    /**
     * Calling init again replaces both fields.
     */
    fun init(context: Context) {
        val applicationContext = context.applicationContext
        this.resources = applicationContext.resources
        this.context = WeakReference(context)
    }

    fun getContext(): Context? {
        return context.get()
    }

    /**
     * Indexes 1 to 7 each get their own icon, and any other index, such as 0 or 8, falls back to
     * icon 1. When offline, the index is not looked at.
     */
    fun getMapUavResId(index: Int, online: Boolean): Int {
        return if (online) {
            when (index) {
                1 -> R.mipmap.map_ic_uav_1
                2 -> R.mipmap.map_ic_uav_2
                3 -> R.mipmap.map_ic_uav_3
                4 -> R.mipmap.map_ic_uav_4
                5 -> R.mipmap.map_ic_uav_5
                6 -> R.mipmap.map_ic_uav_6
                7 -> R.mipmap.map_ic_uav_7
                else -> R.mipmap.map_ic_uav_1
            }
        } else {
            R.mipmap.map_ic_uav_offline
        }
    }

    /**
     * The icon is chosen by online alone.
     */
    fun getMapUavResIdV2(index: Int, online: Boolean): Int {
        return if (online) {
            R.mipmap.ic_map_uav  //TODO 需要动态计算图片，目前使用统一的
        } else {
            R.mipmap.ic_map_uav_offline  //TODO 需要动态计算图片，目前使用统一的
        }
    }

    /**
     * The bands are: 0 or less gives level 0, 1–4 gives 1, 5–9 gives 2, 10–14 gives 3, and 15 or
     * more gives 4. So a value of 5 shows level 2 here but level 1 in getRssiDrawable.
     */
    fun getUavLinkLocalDrawableId(rssi: Int): Int {
        return when {
            rssi <= 0 -> R.mipmap.ic_rssi_0
            rssi < 5 -> R.mipmap.ic_rssi_1
            rssi < 10 -> R.mipmap.ic_rssi_2
            rssi < 15 -> R.mipmap.ic_rssi_3
            else -> R.mipmap.ic_rssi_4
        }
    }

    /**
     * The bands are 1–5, 6–10, 11–15 and above 15. Zero and negative values fall to the else
     * branch and show level 0.
     */
    fun getRssiDrawable(rssi: Int): Int {
        return when {
            1 <= rssi && 5 >= rssi -> {
                R.mipmap.ic_rssi_1
            }

            6 <= rssi && 10 >= rssi -> {
                R.mipmap.ic_rssi_2
            }

            11 <= rssi && 15 >= rssi -> {
                R.mipmap.ic_rssi_3
            }

            rssi > 15 -> {
                R.mipmap.ic_rssi_4
            }

            else -> {
                R.mipmap.ic_rssi_0
            }
        }
    }

    /**
     * Two codes, 0x02 and 0x07, share the working icon. Any code not listed, including 0x01 and
     * 0x03, shows the stand-by icon.
     */
    fun getTaskDrawable(state: Int) = when (state) {
        0x02, 0x07 -> R.mipmap.ic_work_small
        0x04 -> R.mipmap.ic_hover_small
        0x05 -> R.mipmap.ic_finish_small
        0x06 -> R.mipmap.ic_abnormal_small
        else -> R.mipmap.ic_stand_by_small
    }

    /**
     * 根据电量百分比(0%-100%)获取电池显示图标
     */
    fun getBatteryDrawable(value: Int): Int {

        // Because the 61–80 branch is tested first, the value 80 shows the 80 icon. The 100 icon
        // therefore covers 81 and above, including values over 100. Zero and negative values show
        // the empty icon.
        return when {
            1 <= value && 20 >= value -> {
                R.mipmap.ic_battery_20_small
            }

            21 <= value && 40 >= value -> {
                R.mipmap.ic_battery_40_small
            }

            41 <= value && 60 >= value -> {
                R.mipmap.ic_battery_60_small
            }

            61 <= value && 80 >= value -> {
                R.mipmap.ic_battery_80_small
            }

            value >= 80 -> {
                R.mipmap.ic_battery_100_small
            }

            else -> {
                R.mipmap.ic_battery_0_small
            }
        }
    }

    /**
     * The bands differ from getRssiDrawable: 1–4 gives level 1, 5–10 gives level 2, 11–15 gives
     * level 3, and 16 or more gives level 4. Anything else shows level 0.
     */
    fun getSignalLevelDrawable(rssi: Int): Int {

        return when {
            1 <= rssi && 4 >= rssi -> {
                R.mipmap.ic_rssi_1
            }

            5 <= rssi && 10 >= rssi -> {
                R.mipmap.ic_rssi_2
            }

            11 <= rssi && 15 >= rssi -> {
                R.mipmap.ic_rssi_3
            }

            rssi >= 16 -> {
                R.mipmap.ic_rssi_4
            }

            else -> {
                R.mipmap.ic_rssi_0
            }
        }
    }

    /**
     * Uses the same bands as getRssiDrawable, so for example 10 gives level 2 and 11 gives level
     * 3.
     */
    fun getCloudDrawable(quality: Int): Int {
        return when {
            1 <= quality && 5 >= quality -> {
                R.mipmap.ic_rssi_1
            }

            6 <= quality && 10 >= quality -> {
                R.mipmap.ic_rssi_2
            }

            11 <= quality && 15 >= quality -> {
                R.mipmap.ic_rssi_3
            }

            quality > 15 -> {
                R.mipmap.ic_rssi_4
            }

            else -> {
                R.mipmap.ic_rssi_0
            }
        }
    }

    /**
     * Every positive value gives the same icon, whichever band it falls in. Zero and negative
     * values give the "none" icon.
     */
    fun getRCLinkDrawable(quality: Int) = when {
        0 == quality -> {
            R.mipmap.ic_usb_none
        }

        1 <= quality && 5 >= quality -> {
            R.mipmap.ic_usb_ok
        }

        6 <= quality && 10 >= quality -> {
            R.mipmap.ic_usb_ok
        }

        11 <= quality && 15 >= quality -> {
            R.mipmap.ic_usb_ok
        }

        quality > 15 -> {
            R.mipmap.ic_usb_ok
        }

        else -> {
            R.mipmap.ic_usb_none
        }
    }

    /**
     * This reads the Resources stored by init, so it fails if init has not run.
     */
    fun getDensity(): Float {
        return resources.displayMetrics.density
    }

    /**
     * Codes 0 to 6 map to string resources. Any other code gets the unknown text followed by bare
     * hex, so 10 becomes the unknown text plus "a".
     */
    fun getFixModeString(fixMode: Int): String {

        return when (fixMode) {
            0x00 -> getString(R.string.gnss_mode_0)
            0x01 -> getString(R.string.gnss_mode_1)
            0x02 -> getString(R.string.gnss_mode_2)
            0x03 -> getString(R.string.gnss_mode_3)
            0x04 -> getString(R.string.gnss_mode_4)
            0x05 -> getString(R.string.gnss_mode_5)
            0x06 -> getString(R.string.gnss_mode_6)
            else -> "${getString(R.string.common_unknown)}${Integer.toHexString(fixMode)}"
        }
    }

    /**
     * An unknown status is passed as a hex argument to a format string resource, rather than being
     * appended to the text.
     */
    fun getPowerStatus(powerStatus: Int): String {
        return when (powerStatus) {
            1 -> getString(R.string.power_status_1)
            2 -> getString(R.string.power_status_2)
            3 -> getString(R.string.power_status_3)
            4 -> getString(R.string.power_status_4)
            5 -> getString(R.string.power_status_5)
            6 -> getString(R.string.power_status_6)
            7 -> getString(R.string.power_status_7)
            8 -> getString(R.string.power_status_8)
            9 -> getString(R.string.power_status_9)
            else -> getString(R.string.common_unknown_0x, Integer.toHexString(powerStatus))
        }
    }

    /**
     * Unknown types are shown as text plus "0x" and hex, so 0x20 is shown with "0x20". Type 0x04
     * is the literal "IO" and is not localized.
     */
    fun getModuleName(type: Int): String {
        return when (type) {
            0x01 -> getString(R.string.uav_detail_module_fc)
            0x03 -> getString(R.string.uav_gnss)
            0x04 -> "IO"
            0x05 -> getString(R.string.uav_detail_module_xlink)
            0x0B -> getString(R.string.uav_detail_module_sonar)
            0x0C -> getString(R.string.module_name_battery)
            0x0E -> getString(R.string.uav_detail_module_camera)
            0x0F -> getString(R.string.uav_detail_module_debugger)
            0x11 -> getString(R.string.uav_detail_module_nfc)
            0x12 -> getString(R.string.uav_detail_module_hub)
            0x15 -> getString(R.string.module_name_0x15)
            0x16 -> getString(R.string.module_name_0x16)
            0x17 -> getString(R.string.module_name_0x17)
            else -> "${getString(R.string.uav_detail_module_unknown)}0x${Integer.toHexString(type)}"
        }
    }

    /**
     * This covers the module types plus key types from 0x70 upward. Case 0x91 returns literal text
     * instead of a resource. An unknown type shows its hex in parentheses with no "0x", so 0x99 is
     * shown as "(99)".
     */
    fun getMtKeyName(type: Int): String {
        return when (type) {
            0x01 -> getString(R.string.uav_detail_module_fc)
            0x03 -> getString(R.string.uav_gnss)
            0x04 -> "IO"
            0x05 -> getString(R.string.uav_detail_module_xlink)
            0x0B -> getString(R.string.uav_detail_module_sonar)
            0x0C -> getString(R.string.module_name_battery)
            0x0E -> getString(R.string.uav_detail_module_camera)
            0x11 -> getString(R.string.uav_detail_module_nfc)
            0x12 -> getString(R.string.uav_detail_module_hub)
            0x14 -> getString(R.string.module_name_0x13)
            0x15 -> getString(R.string.module_name_0x15)
            0x16 -> getString(R.string.module_name_0x16)
            0x17 -> getString(R.string.module_name_0x17)
            0x83 -> getString(R.string.firmware_module_acb_main)
            0x84 -> getString(R.string.firmware_module_acb_keyboard)
            0x85 -> getString(R.string.firmware_module_acs_main)
            0x86 -> getString(R.string.firmware_module_acs_keyboard)
            0x87 -> getString(R.string.devices_check_connection_acb_xlink_firmware)
            0x89 -> getString(R.string.firmware_module_acs2_main)
            0x8A -> getString(R.string.firmware_module_acs2_keyboard)
            0x8D -> getString(R.string.firmware_module_acs2_xlink)
            0x91 -> "相机升级补丁"
            0x102 -> getString(R.string.devices_check_connection_uav_xlink_firmware)
            0x70 -> getString(R.string.firmware_module_xrtk4_main)
            0x72 -> getString(R.string.firmware_module_xrtk4_4g)
            0x74 -> getString(R.string.firmware_module_xrtk4_xlink)
            else -> "${getString(R.string.uav_detail_module_unknown)}(${Integer.toHexString(type)})"
        }
    }

    /**
     * For a mode other than 1 to 3, the result is literal text with the mode in decimal, not a
     * resource.
     */
    fun getRTKDeviceWorkModeString(workMode: Int): String {
        return when (workMode) {
            0x01 -> getString(R.string.gnss_rtk_station_cloud)
            0x02 -> getString(R.string.gnss_rtk_station_rf)
            0x03 -> getString(R.string.devices_discovery_rtk_device_type_rover)
            else -> "工作模式($workMode)"
        }
    }

    /**
     * The bands are 0–7, 8–15, 16–23 and 24 or more. A negative value matches none of them and
     * comes back as just the number in parentheses, so -3 becomes "(-3)".
     */
    fun getRTKStationRSSIString(rssi: Int): String {
        return when {
            rssi in 0..7 -> {
                getString(R.string.rtk_station_signal_very_bad)
            }

            rssi in 8..15 -> {
                getString(R.string.rtk_station_signal_bad)
            }

            rssi in 16..23 -> {
                getString(R.string.rtk_station_signal_ordinary)
            }

            rssi >= 24 -> {
                getString(R.string.rtk_station_signal_good)
            }

            else -> {
                "($rssi)"
            }
        }
    }

    /**
     * The formatArgs are spread into Resources.getString, which fills them into the resource's
     * format placeholders.
     */
    fun getString(resId: Int, vararg formatArgs: Any): String {
        return resources.getString(resId, *formatArgs)
    }

    fun getString(resId: Int): String {
        return resources.getString(resId)
    }

    fun getBoolean(resId: Int): Boolean {
        return resources.getBoolean(resId)
    }

    /**
     * This goes through the weakly held Context. If that Context has been collected, the !! throws
     * a NullPointerException.
     */
    fun getColor(@ColorRes colorResId: Int): Int {
        return ContextCompat.getColor(context.get()!!, colorResId)
    }

    /**
     * The theme is null, so any theme attributes in the drawable are not resolved against a theme.
     */
    fun getDrawable(@DrawableRes resId: Int): Drawable? {
        return ResourcesCompat.getDrawable(resources, resId, null)
    }


    /**
     * 设置下拉刷新文字
     */
    fun setSwipeRefreshText(refreshViewHolder: BGANormalRefreshViewHolder) {
        // All four texts are loaded from string resources through getString, so the Resources set
        // by init must be present.
        refreshViewHolder.apply {
            setPullDownRefreshText(getString(R.string.refresh_view_message_drop_down_update))
            setRefreshingText(getString(R.string.refresh_view_message_updating))
            setReleaseRefreshText(getString(R.string.refresh_view_message_update_completed))
            setLoadingMoreText(getString(R.string.refresh_view_message_loading_more))
        }
    }

    /**
     * Indexes 1 to 7 get fixed, fully opaque ARGB colors, and any other index gets opaque black.
     */
    fun getUavColor(index: Int): Int {
        val c = when (index) {
            1 -> 0xFFFF0000   //红色(1号)
            2 -> 0xFF00FF00   //绿色(2号)
            3 -> 0xFF0000FF   //蓝色(3号)
            4 -> 0xFFFFFF00   //黄色(4号)
            5 -> 0xFF9900FF   //紫色(5号)
            6 -> 0xFF00FFFF   //青色(6号)
            7 -> 0xFFFFFFFF   //白色(7号)
            //一到七号机颜色设置
            else -> 0xFF000000 //黑色
        }
        // Hex literals above Int.MAX_VALUE are Longs, and toInt keeps the low 32 bits. For
        // example, 0xFFFF0000 becomes -65536, which is the packed ARGB int that Android color APIs
        // expect.
        return c.toInt()
    }
}
