/*
 * Groups integer codes for device configuration, status, fix mode, work mode, battery type, RTCM
 * content and device model. The CONFIG_ and RTCM_ values are distinct powers of two, so they can
 * be combined and tested as bit flags, while the other groups are plain enumerations.
 */
package com.ralranix.geomatics.survey.component.more.gnss.cors

object CorsConstants {
    const val CONFIG_NRF = 1
    const val CONFIG_BT = 2
    const val CONFIG_SIM = 4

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
    /**
     * This code is 234, outside the 0 to 14 run of the other status codes.
     */
    const val STATUS_STATION_MOVE = 234


    const val FIX_MODE_NONE = 0//无效
    const val FIX_MODE_SINGLE = 1//单点
    const val FIX_MODE_L1_FLOAT = 2
    const val FIX_MODE_RTK = 3
    const val FIX_MODE_FIX = 4 //固定


    const val WORK_MODE_FIXED = 1  //基站
    const val WORK_MODE_MOBILE = 2  //移动站
    const val WORK_MODE_ROVER = 3   //CORS

    const val BATTERY_TYPE_SMART = 16
    const val BATTERY_TYPE_SOLAR = 18




    /**
     * These and the DEVICE_MODEL_ entries are val rather than const val, so they are not
     * compile-time constants.
     */
    val RTCM_GPS = 1
    val RTCM_GLONASS = 2
    val RTCM_BEIDOU = 4
    val RTCM_STATION = 8 //基准站
    val RTCM_RECEIVER = 128

    val DEVICE_MODEL_XRTK2_2G = 2
    val DEVICE_MODEL_XRTK3 = 3
    val DEVICE_MODEL_XRTK2_4G = 4
    val DEVICE_MODEL_XRTK3_3GW_F = 5
    val DEVICE_MODEL_XRTK3_3GW_M = 6



}
