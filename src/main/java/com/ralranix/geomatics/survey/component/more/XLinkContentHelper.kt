/*
 * Stateless lookups that turn raw cellular-module fields into display values. A signal level maps
 * to an icon, MCC/MNC to a carrier name, mode codes to technology labels, and status bit words to
 * OK or error text. Every result comes from fixed when-branches or string resources.
 */
package com.ralranix.geomatics.survey.component.more

import com.xa.xdk.common.Res
import com.ralranix.geomatics.survey.R

object XLinkContentHelper {
    /**
     * Levels of 0 or less, 1–7, 8–15, 16–24 and 25–31 map to icons 0–4, and 32 or more gives the
     * error icon. For example, 10 gives ic_rssi_2.
     */
    fun rssiIcon(rssiLevel: Int): Int {
        return when {
            rssiLevel <= 0 -> R.mipmap.ic_rssi_0
            rssiLevel < 8 -> R.mipmap.ic_rssi_1
            rssiLevel < 16 -> R.mipmap.ic_rssi_2
            rssiLevel <= 24 -> R.mipmap.ic_rssi_3
            rssiLevel < 32 -> R.mipmap.ic_rssi_4
            else -> R.mipmap.ic_signal_err
        }
    }

    /**
     * Only mcc 460 is resolved to carrier-name strings by mnc, and an unlisted mnc gives the
     * unknown string. Any other mcc is returned raw, so mcc 262 with mnc 1 gives "262/1".
     */
    fun networkNameToString(mcc: Int, mnc: Int): String {
        return when (mcc) {
            460 -> when (mnc) {
                0, 2, 7 -> Res.getString(com.xa.xdk.R.string.libxdk_rtk_link_china_mobile)
                1, 6 -> Res.getString(com.xa.xdk.R.string.libxdk_rtk_link_china_unicom)
                3, 11, 5 -> Res.getString(com.xa.xdk.R.string.libxdk_rtk_link_china_telecom)
                20 -> com.ralranix.geomatics.survey.utils.Res.getString(R.string.libxdk_rtk_link_china_tietong)
                else -> com.ralranix.geomatics.survey.utils.Res.getString(R.string.libxdk_rtk_link_unknown)
            }
            else -> "$mcc/$mnc"
        }
    }

    /**
     * Codes 8 and 16 both give "4G". An unlisted code falls back to its number as text, so 20
     * gives "20".
     */
    fun networkModeToString(mode: Int): String {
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

    /**
     * This carrier-aware variant relabels several modes by generation when mcc is 460. For
     * example, mode 8 with mcc 460 and mnc 1 gives "4G", but with any other mcc it gives "LTE".
     * Mode 7 checks only mnc, so mnc 1 or 6 gives "3G" for any mcc.
     */
    fun networkModeToString(mcc: Int, mnc: Int, mode: Int): String {
        return when (mode) {
            0 -> "NO-SERVICE"
            1 -> "GSM"
            2 -> "GPRS"
            3 -> "EDGE"
            4 -> "WCDMA"
            5 -> "HSDPA"
            6 -> "HSUPA"
            7 -> when (mnc) {
                1, 6 -> "3G"
                else -> "HSPA"
            }
            9 -> when (mcc) {
                460 -> when (mnc) {
                    0, 2, 7 -> "3G"
                    else -> "TDS-CDMA"
                }
                else -> "TDS-CDMA"
            }
            8 -> when (mcc) {
                460 -> when (mnc) {
                    1, 6, 0, 2, 7 -> "4G"
                    else -> "LTE"
                }
                else -> "LTE"
            }
            16 -> when (mcc) {
                460 -> when (mnc) {
                    3, 5, 11 -> "4G"
                    else -> "1XLTE"
                }
                else -> "1XLTE"
            }
            10 -> "TDS-HSDPA"
            11 -> "TDS-HSUPA"
            12 -> "TDS-HSPA"
            13 -> when (mcc) {
                460 -> when (mnc) {
                    3, 5, 11 -> "2G"
                    else -> "CDMA"
                }
                else -> "CDMA"
            }
            14 -> when (mcc) {
                460 -> when (mnc) {
                    3, 5, 11 -> "3G"
                    else -> "EVDO"
                }
                else -> "EVDO"
            }
            15 -> when (mcc) {
                460 -> when (mnc) {
                    3, 5, 11 -> "3G"
                    else -> "HYBRID"
                }
                else -> "HYBRID"
            }
            else -> mode.toString()
        }
    }

    /**
     * Bit 6 wins over bit 3, so 0x48 is OK and 0x08 gives error1. With neither bit set, the result
     * is error2.
     */
    fun networkStatusToString(status: Int): String {
        return if ((status shr 6 and 1) == 1) {
            com.ralranix.geomatics.survey.utils.Res.getString(R.string.xlink_network_status_ok)
        } else if ((status shr 3 and 1) == 1) {
            com.ralranix.geomatics.survey.utils.Res.getString(R.string.xlink_network_status_error1)
        } else {
            com.ralranix.geomatics.survey.utils.Res.getString(R.string.xlink_network_status_error2)
        }
    }

    /**
     * No service is reported only when both codes are zero.
     */
    fun isNetworkNoService(mcc: Int, mnc: Int): Boolean {
        return mcc == 0 && mnc == 0
    }

    /**
     * This tests only bit 6, unlike RTKCloudDiagram's check, which also requires bit 0.
     */
    fun isNetworkStatusOK(status: Int): Boolean {
        return (status shr 6 and 1) == 1
    }
}
