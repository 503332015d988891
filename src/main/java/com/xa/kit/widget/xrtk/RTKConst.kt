/*
 * Holds integer codes and string keys for RTK device configuration, device models, work and fix
 * modes, RTCM masks, status and battery types, all inside one companion object so they are read as
 * RTKConst.NAME.
 */
package com.xa.kit.widget.xrtk

class RTKConst {
    companion object {
        /**
         * Each is a distinct single bit, so they can be OR-ed together, e.g. CONFIG_NRF or
         * CONFIG_SIM gives 5.
         */
        const val CONFIG_NRF = 1
        const val CONFIG_BT = 2
        const val CONFIG_SIM = 4

        const val CORS_SERVER = "mapping_cors_server"
        const val CORS_PORT = "mapping_cors_port"
        const val CORS_PASSWORD = "mapping_cors_password"
        const val CORS_USER_NAME = "mapping_cors_user_name"

        /**
         * Plain vals, not const: Java reaches them through Companion getters, and annotations
         * cannot use them; model codes start at 2.
         */
        public val DEVICE_MODEL_XRTK2_2G = 2
        public val DEVICE_MODEL_XRTK3 = 3
        public val DEVICE_MODEL_XRTK2_4G = 4
        public val DEVICE_MODEL_XRTK3_3GW_F = 5
        public val DEVICE_MODEL_XRTK3_3GW_M = 6

        const val WORK_MODE_FIXED = 1
        const val WORK_MODE_MOBILE = 2
        const val WORK_MODE_ROVER = 3

        const val FIX_MODE_NONE = 0
        const val FIX_MODE_SINGLE = 1
        const val FIX_MODE_L1_FLOAT = 2
        const val FIX_MODE_RTK = 3
        const val FIX_MODE_FIX = 4

        /**
         * Single-bit masks that combine by OR, e.g. RTCM_GPS or RTCM_BEIDOU is 0x05; bits 0x10 to
         * 0x40 have no constant here.
         */
        val RTCM_GPS = 0x01
        val RTCM_GLONASS = 0x02
        val RTCM_BEIDOU = 0x04
        val RTCM_STATION = 0x08
        val RTCM_RECEIVER = 0x80

        const val STATUS_NORMAL = 0 // 正常
        const val STATUS_STARTING = 1 // 正在初始化
        const val STATUS_INIT_RADIO = 2 // 启动电台模块
        const val STATUS_INIT_GSM = 3 // 启动GSM模块
        const val STATUS_INIT_RTK_BOARD = 4 // 启动RTK模块
        const val STATUS_RESTART_RADIO = 5 // 重启电台模块
        const val STATUS_RESTART_GSM = 6 // 重启GSM模块
        const val STATUS_RESTART_RTK_BOARD = 7 // 重启RTK模块
        const val STATUS_COLLECT_COORD = 8 // 开始采集坐标
        const val STATUS_SEARCH_CHANNEL = 9 // 频道检索
        const val STATUS_RESTORE_SETTTING = 10 // 恢复出厂
        const val STATUS_COLLECT_LOW_COORD = 11 // 低分辨率坐标
        const val STATUS_NEED_UPDATE = 12 // 设备升级
        const val STATUS_COLLECT_24H = 13
        /**
         * Sits at 234, outside the 0 to 14 run of the other status codes.
         */
        const val STATUS_STATION_MOVE = 234 // 移动站
        const val STATUS_VOLTAGE_LOW = 14 // 电力低
        const val BATTERY_TYPE_SMART = 0x10
        const val BATTERY_TYPE_SOLAR = 0x12

        const val RTCM_TEST_SERVICE = "rtcm_test_service"
    }
}
