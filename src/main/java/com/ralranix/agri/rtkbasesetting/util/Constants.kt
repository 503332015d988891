/*
 * Holds the integer codes shared with the RTK base station: work modes, RTCM and config bit flags,
 * GNSS fix modes, device models, battery types and device status codes. ContentRes matches
 * incoming values against these to pick display text and colors, so a value here must equal the
 * raw number the device reports.
 */
package com.ralranix.agri.rtkbasesetting.util

object Constants {
    const val WORK_MODE_FIXED = 1
    const val WORK_MODE_MOBILE = 2
    const val WORK_MODE_ROVER = 3

    /**
     * Each RTCM value is a single bit, so several can be OR'ed into one mask and tested with
     * `and`. Receiver sits at bit 7, leaving bits 4 to 6 without a name here.
     */
    val RTCM_GPS = 1
    val RTCM_GLONASS = 1 shl 1
    val RTCM_BEIDOU = 1 shl 2
    val RTCM_STATION = 1 shl 3
    val RTCM_RECEIVER = 1 shl 7

    /**
     * Single-bit flags, like the RTCM ones, so several config types can share one mask.
     */
    const val CONFIG_NRF = 1
    const val CONFIG_BT = 1 shl 1
    const val CONFIG_SIM = 1 shl 2

    const val FIX_MODE_NONE = 0
    const val FIX_MODE_SINGLE = 1
    const val FIX_MODE_L1_FLOAT = 2
    const val FIX_MODE_RTK = 3
    const val FIX_MODE_FIX = 4

    val DEVICE_MODEL_XRTK2_2G = 2
    val DEVICE_MODEL_XRTK3 = 3
    val DEVICE_MODEL_XRTK2_4G = 4
    val DEVICE_MODEL_XRTK3_3GW_F = 5
    val DEVICE_MODEL_XRTK3_3GW_M = 6

    /**
     * These are 16 and 18 in decimal; batteryTypeToString compares against them exactly.
     */
    const val BATTERY_TYPE_SMART = 0x10
    const val BATTERY_TYPE_SOLAR = 0x12

    /**
     * Status codes run from 0 to 14 in a row, plus 0xEA (234). statusToString matches the same
     * numbers as literals, so a change here must be made there too.
     */
    const val STATUS_NORMAL = 0
    const val STATUS_STARTING = 1
    const val STATUS_INIT_RADIO = 2
    const val STATUS_INIT_GSM = 3
    const val STATUS_INIT_RTK_BOARD = 4
    const val STATUS_RESTART_RADIO = 5
    const val STATUS_RESTART_GSM = 6
    const val STATUS_RESTART_RTK_BOARD = 7
    const val STATUS_COLLECT_COORD = 8
    const val STATUS_SEARCH_CHANNEL = 9
    const val STATUS_RESTORE_SETTTING = 10
    const val STATUS_COLLECT_LOW_COORD = 11
    const val STATUS_NEED_UPDATE = 12
    const val STATUS_COLLECT_24H = 13
    const val STATUS_VOLTAGE_LOW = 14
    const val STATUS_STATION_MOVE = 0xEA
}
