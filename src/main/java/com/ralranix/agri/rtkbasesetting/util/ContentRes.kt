/*
 * Turns raw device codes (work mode, fix mode, collect type, SIM state, battery type, device
 * status) into display text and fix-mode colors. Most text and all colors are resolved through the
 * Application held in `context`, so it must be assigned before most calls. A code with no matching
 * branch goes to `unknown`, which appends the value in hex so unexpected device values still show
 * up on screen.
 */
package com.ralranix.agri.rtkbasesetting.util

import android.app.Application

import androidx.core.content.ContextCompat

import com.ralranix.agri.rtkbasesetting.R

object ContentRes {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException. Even the
     * methods that return literal text use it for their unknown-value fallback.
     */
    lateinit var context: Application

    /**
     * Mode names are fixed literals rather than string resources, so they stay the same in every
     * locale. Only an unmatched mode reads `context`.
     */
    fun workModeToString(workMode: Int): String {
        return when (workMode) {
            Constants.WORK_MODE_MOBILE -> {
                "移动基站"
            }
            Constants.WORK_MODE_FIXED -> {
                "固定基站"
            }
            Constants.WORK_MODE_ROVER -> {
                "测绘器"
            }
            else -> unknown(workMode)
        }
    }

    /**
     * The satellite count shows only for FLOAT and RTK. For example, (2, 9) gives "FLOAT(9)",
     * while (4, 9) gives just "FIX". An unmatched mode such as 7 gives the unknown text followed
     * by "(0x7)".
     */
    fun fixModeToString(fixMode: Int, fixSatNum: Int): String {
        return when (fixMode) {
            Constants.FIX_MODE_NONE -> {
                "NONE"
            }
            Constants.FIX_MODE_SINGLE -> {
                "SINGLE"
            }
            Constants.FIX_MODE_L1_FLOAT -> {
                "FLOAT($fixSatNum)"
            }
            Constants.FIX_MODE_RTK -> {
                "RTK($fixSatNum)"
            }
            Constants.FIX_MODE_FIX -> {
                "FIX"
            }
            else -> unknown(fixMode)
        }
    }

    /**
     * fixSatNum does not affect the result. FLOAT and RTK share orange. An unmatched mode gets the
     * same light color as NONE instead of going through `unknown`.
     */
    fun fixModeToColor(fixMode: Int, fixSatNum: Int): Int {
        return when (fixMode) {
            Constants.FIX_MODE_NONE -> {
                getColor(R.color.rtkbasesetting_text_light)
            }
            Constants.FIX_MODE_SINGLE -> {
                getColor(R.color.rtkbasesetting_text)
            }
            Constants.FIX_MODE_L1_FLOAT -> {
                getColor(R.color.base_color_orange)
            }
            Constants.FIX_MODE_RTK -> {
                getColor(R.color.base_color_orange)
            }
            Constants.FIX_MODE_FIX -> {
                getColor(R.color.base_color_green)
            }
            else -> getColor(R.color.rtkbasesetting_text_light)
        }
    }

    fun channelString(channel: Int): String {
        return "${context.getString(R.string.rtkbasesetting_channel)}$channel"
    }

    /**
     * For type 2, bit 0x0100 of sourceType picks the label. With sourceType 0x0103, masking gives
     * 0x0100, so the result is "CORS"; with 0x0003 it is the type-02 resource. Type 4 and anything
     * above 6 fall through to `unknown`.
     */
    fun collectTypeToString(type: Int, sourceType: Int): String {
        return when (type) {
            0 -> "--"
            1 -> context.getString(R.string.rtkbasesetting_collect_type_01)
            2 -> if ((sourceType and 0x0100) == 0x0100) "CORS" else context.getString(R.string.rtkbasesetting_collect_type_02)
            3 -> context.getString(R.string.rtkbasesetting_collect_type_03)
            5 -> context.getString(R.string.rtkbasesetting_collect_type_05)
            6 -> context.getString(R.string.rtkbasesetting_collect_type_06)

            else -> unknown(type)
        }
    }

    /**
     * Only an exact 0 counts as no network. Every other value, including a negative one, shows the
     * ok text.
     */
    fun simStateToString(state: Int): String {
        return if (state == 0x00) {
            context.getString(R.string.rtkbasesetting_status_network_none)
        } else {
            context.getString(R.string.rtkbasesetting_status_network_ok)
        }
    }

    fun batteryTypeToString(type: Int): String {
        return when (type) {
            Constants.BATTERY_TYPE_SMART -> {
                context.getString(R.string.rtkbasesetting_battery_type_smart)
            }
            Constants.BATTERY_TYPE_SOLAR -> {
                context.getString(R.string.rtkbasesetting_battery_type_solar)
            }
            else -> unknown(type)
        }
    }

    /**
     * Branches cover codes 0x00 to 0x0E and 0xEA, the same values as Constants.STATUS_*. For
     * example, STATUS_STATION_MOVE (234) maps to the EA resource.
     */
    fun statusToString(status: Int): String {
        return when (status) {
            0x00 -> {
                context.getString(R.string.rtkbasesetting_device_status_00)
            }
            0x01 -> {
                context.getString(R.string.rtkbasesetting_device_status_01)
            }
            0x02 -> {
                context.getString(R.string.rtkbasesetting_device_status_02)
            }
            0x03 -> {
                context.getString(R.string.rtkbasesetting_device_status_03)
            }
            0x04 -> {
                context.getString(R.string.rtkbasesetting_device_status_04)
            }
            0x05 -> {
                context.getString(R.string.rtkbasesetting_device_status_05)
            }
            0x06 -> {
                context.getString(R.string.rtkbasesetting_device_status_06)
            }
            0x07 -> {
                context.getString(R.string.rtkbasesetting_device_status_07)
            }
            0x08 -> {
                context.getString(R.string.rtkbasesetting_device_status_08)
            }
            0x09 -> {
                context.getString(R.string.rtkbasesetting_device_status_09)
            }
            0x0A -> {
                context.getString(R.string.rtkbasesetting_device_status_0A)
            }
            0x0B -> {
                context.getString(R.string.rtkbasesetting_device_status_0B)
            }
            0x0C -> {
                context.getString(R.string.rtkbasesetting_device_status_0C)
            }
            0x0D -> {
                context.getString(R.string.rtkbasesetting_device_status_0D)
            }
            0x0E -> {
                context.getString(R.string.rtkbasesetting_device_status_0E)
            }
            0xEA -> {
                context.getString(R.string.rtkbasesetting_device_status_EA)
            }
            else -> unknown(status)
        }
    }

    /**
     * toString(16) gives lowercase hex with no padding, so 234 becomes "(0xea)" and -1 becomes
     * "(0x-1)".
     */
    private fun unknown(value: Int):String {
        return "${context.getString(R.string.rtkbasesetting_unknown)}(0x${value.toString(16)})"
    }
    /**
     * Returns a packed ARGB color int from the resource. It is public, so callers can resolve
     * other colors through the same `context`.
     */
    fun getColor(colorRes: Int): Int {
        return ContextCompat.getColor(context,colorRes)
    }
}
