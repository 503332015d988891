/*
 * Turns raw RTK and link fields into display icons and text for the UI. Each method maps one
 * numeric code, or a bit set, to a drawable id, a localized string or a short literal, and holds
 * no state. Codes outside the known cases fall back to the raw number or to a localized unknown
 * label with the value in hex.
 */
package com.xa.kit.widget.xrtk.util

import android.content.Context
import com.xa.xdk.R
import com.xa.xdk.common.Res

/**
 * 资源
 */
object ResUtil {
    /**
     * rssi图标
     */
    fun rssiIcon(rssiLevel: Int): Int {
        // Branches are checked in order, so each band starts where the previous ends; for example
        // 12 fails the under-12 test and gives status_3, and 32 or more gives the offline icon.
        return when {
            rssiLevel <= 0 -> R.drawable.kit_ic_link_status_0
            rssiLevel < 6 -> R.drawable.kit_ic_link_status_1
            rssiLevel < 12 -> R.drawable.kit_ic_link_status_2
            rssiLevel <= 18 -> R.drawable.kit_ic_link_status_3
            rssiLevel <= 24 -> R.drawable.kit_ic_link_status_4
            rssiLevel < 32 -> R.drawable.kit_ic_link_status_5
            else -> R.drawable.kit_ic_link_status_offline
        }
    }

    /**
     * 通过运营商码获取运营商名称
     * 中国移动（mcc:460）
     * 00 中国移动
     * 02 中国移动
     * 07 中国移动
     *
     * 中国联通（mcc:460）
     * 01 中国联通
     * 06 中国联通
     *
     * 中国电信（mcc:460）
     * 03 中国电信
     * 05 中国电信(c网)
     * 11 中国电信
     */
    fun networkNameToString(mcc: Int, mnc: Int): String {
        // Any country code other than 460 is shown raw, for example 310 and 260 give "310/260".
        if (mcc != 460) {
            return "$mcc/$mnc"
        }
        // Code 20 also maps, to the tietong string, and all other codes give the unknown label.
        return when (mnc) {
            0, 2, 7, -> Res.getString(R.string.libxdk_rtk_link_china_mobile)
            1, 6 -> Res.getString(R.string.libxdk_rtk_link_china_unicom)
            3, 5, 11 -> Res.getString(R.string.libxdk_rtk_link_china_telecom)
            20 -> Res.getString(R.string.libxdk_rtk_link_china_tietong)
            else -> Res.getString(R.string.libxdk_rtk_link_unknown)
        }
    }

    /**
     * 网络模式转文字
     */
    fun networkModeToString(mode: Int): String {
        // Both 8 and 16 show "4G"; unlisted codes are returned as their decimal number.
        return when (mode) {
            0 -> "NO-SERVICE"
            1 -> "GSM"
            2 -> "GPRS"
            3 -> "EDGE"
            4 -> "WCDMA"
            5 -> "HSDPA"
            6 -> "HSUPA"
            7 -> "HSPA"
            8, 16 -> "4G"
            9 -> "3G"
            10 -> "TDS-HSDPA"
            11 -> "TDS-HSUPA"
            12 -> "TDS-HSPA"
            13 -> "CDMA"
            14 -> "EVDO"
            15 -> "HYBRID"
            else -> mode.toString()
        }
    }

    fun networkStatusToString(context: Context, status: Int): String {
        // Bit 5 chooses which bit means connected: bit 0 when it is clear, bit 6 when it is set;
        // in both cases bit 3 then means connect-fail, otherwise no network. For example 0x48 has
        // bit 5 clear and bit 0 clear, so bit 3 gives connect-fail, while 0x68 has bit 5 set and
        // bit 6 set, so it gives OK.
        return if ((status shr 5 and 0x01) == 0) {
            if (status and 0x01 == 0x01) {
                context.getString(R.string.xdk_data_link_network_status_ok)
            } else if ((status shr 3 and 0x01) == 0x01) {
                context.getString(R.string.xdk_data_link_network_status_connect_fail)
            } else {
                context.getString(R.string.xdl_data_link_network_status_no_net)
            }
        } else {
            if ((status shr 6 and 0x01) == 0x01) {
                context.getString(R.string.xdk_data_link_network_status_ok)
            } else if ((status shr 3 and 0x01) == 0x01) {
                context.getString(R.string.xdk_data_link_network_status_connect_fail)
            } else {
                context.getString(R.string.xdl_data_link_network_status_no_net)
            }
        }
    }

    /**
     * 工作模式转字符串
     */
    fun workModeToString(mode: Int): String {
        // Codes other than 1 to 3 get the hex unknown label.
        return when (mode) {
            1 -> "固定基站"
            2 -> "移动基站"
            3 -> "测绘器"
            else -> {
                unknown(mode)
            }
        }
    }

    /**
     * 固定解状态转字符串
     */
    fun fixModeToString(mode: Int, time: Int): String {
        // The time value is appended only for float and RTK, so mode 3 with time 5 gives "RTK(5)";
        // the other modes ignore it.
        return when (mode) {
            0 -> {
                //未定位
                "NONE"
            }
            1 -> {
                //d单点定位
                "SINGLE"
            }
            2 -> {
                //浮点解
                "FLOAT($time)"
            }
            3 -> {
                //固定解
                "RTK($time)"
            }
            4 -> {
                //融合卡尔慢解
                "FIX"
            }
            else -> {
                unknown(mode)
            }
        }
    }

    /**
     * 信号源类型转字符串
     */
    fun collectTypeToString(collectType: Int, sourceType: Int): String {
        return when (collectType) {
            0 -> "--"
            1 -> {
                Res.getString(R.string.xdk_collect_type_01)
            }
            2 -> {
                // Only for type 2 does bit 8 of sourceType switch the label to the literal "CORS";
                // type 4 has no branch and gets the unknown label.
                if ((sourceType and 0x100) == 0x100) {
                    "CORS"
                } else {
                    Res.getString(R.string.xdk_collect_type_02)
                }
            }
            3 -> {
                Res.getString(R.string.xdk_collect_type_03)
            }
            5 -> {
                Res.getString(R.string.xdk_collect_type_05)
            }
            6 -> {
                Res.getString(R.string.xdk_collect_type_06)
            }
            else -> {
                unknown(collectType)
            }
        }
    }


    /**
     * Appends the value in hex to the localized unknown text, so 255 gives "(0xff)"; a negative
     * value keeps its minus sign after "0x".
     */
    private fun unknown(any: Int): String {
        return Res.getString(
            R.string.xdk_unknown
        ) + "(0x" + any.toString(16) + ")"
    }
}
