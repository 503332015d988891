package com.ralranix.cloud.rtk.model

import java.util.HashMap

class RTCMData {

    /**
     * May be null, and toString then prints the text null inside quotes.
     */
    var dev_id: String? = null
    /**
     * A Long here, while RTKStation and RTKStationInfo hold station_id as an Int.
     */
    var station_id: Long = 0

    /***
     * E 星历
     * G 伽利略星历
     * R 星历
     *
     * 1004    1邻基站
     * 1004 卫星观测数据（GPS）              1 HZ
     *
     * 1005    基准站定位数据（天线坐标值）
     * 1005 固定基准站信息 (基准站坐标值)       0.1 HZ
     *
     * 1007    接收机天线描述
     * 1007 天线安装信息                    0.1 HZ
     *
     * 1008    接收机天线描述 和说明
     * 1008 天线说明信息                     0.1 HZ
     *
     * 1012    1邻基站
     * 1012 卫星观测数据（GLONASS）          1 HZ
     *
     * 1019    卫星星历
     * 1019 广播星历（DECODED）(GPS）        0.05 HZ
     *
     * 1020    卫星星历
     * 1020 广播星历（DECODED）(GLONASS）    0.05 HZ
     *
     * 1033    天线参数
     * 1033 天线信息及接收机信息             0.1 HZ
     *
     * 1042    伽利略星历（BDS)             0.05HZ
     *
     * 1045    伽利略星历（F/NAV)
     *
     * 1046    伽利略星历（I/NAV)
     * */
    var rtcm: HashMap<String, String>? = null

    /**
     * Prints the whole rtcm map, so log output grows with every message type held.
     */
    override fun toString(): String {
        return "{dev_id='$dev_id', station_id=$station_id, rtcm=$rtcm}"
    }
}
