/*
 * Holds one base station's configuration and last reported state: status, collection mode, static
 * coordinates with a timestamp, SIM signal strength, fix mode and share code. isLocalDevice is
 * marked transient, so JVM serialization skips it, and Gson does too by default.
 */
package com.ralranix.cloud.rtk.model

import kotlin.jvm.Transient

/**
 * 基站基本配置信息
 */
class RTKStation {
    /**
     * @see RtkLoginRegisterManager.RTK_STATION_STATUS_UNKNOWN 0
     * @see RtkLoginRegisterManager.RTK_STATION_STATUS_ON_LINE 1
     * */
    var status: Int = 0
    var status2: Int = 0;

    /**
     * 基站数据采集模式
     * @see RtkLoginRegisterManager.ASSIST_CORS_MODE       CORS收敛数据采集模式
     * @see RtkLoginRegisterManager.ASSIST_SINGLE_MODE     单点收敛数据采集模式
     * @see RtkLoginRegisterManager.ASSIST_LONG_TERM_MODE  长期收敛数据采集模式
     * @see RtkLoginRegisterManager.ASSIST_STATIC_MODE     静态采集模式
     * */
    var coolect_type: Int = 0

    /**
     * 保存该基站的静态坐标值
     * */
    var lng: Double = 0.0
    var lat: Double = 0.0
    var alt: Double = 0.0
    var utc: Long = 0

    /**
     * 基站SIM卡信号强度
     * */
    var sim_rssi: Int = 0

    /**
     * 基站固定状态，默认为常规模式
     * */
    var fix_mod: Int = 0

    /**
     * 远程配置码
     * */
    var sharecode: String? = null
    /**
     * Unlike sharecode, name and dev_id start as empty strings rather than null.
     */
    var name: String = ""
    var station_id: Int = 0
    var work_mode: Int = 0
    var dev_id: String = ""

    /***
     * 不序列化
     * @see android.text.TextUtils.isEmpty(dev_id)
     */
    @Transient
    var isLocalDevice = false

    /**
     * The printed text leaves out status, status2, coolect_type and isLocalDevice.
     */
    override fun toString(): String {
        return "{name='$name', dev_id='$dev_id', station_id=$station_id, work_mode=$work_mode, lng=$lng, lat=$lat, alt=$alt, utc=$utc, fix_mod=$fix_mod, sim_rssi=$sim_rssi, sharecode=$sharecode}"
    }

}
