/*
 * Holds the latest RTK status for one device, filled from a flight-controller status result.
 * update copies and scales the raw fields and stamps updateTime. The lowercase properties read and
 * write the same capitalised fields, so both names always see one value. getGpsTimestamp works
 * from the stored GPS week and millisecond fields, so it gives a meaningful value only after an
 * update. update never sets remoteName, so callers must assign it themselves.
 */
package com.ralranix.geomatics.survey.model.uav

import com.ralranix.agri.common.utils.GpsTimeUtil
import com.ralranix.agri.operation.session.protocol.fc.model.RTKStatusResult

class RtkData {
    var stationId: Int = 0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var altitude: Double = 0.0
    var RTCM: Int = 0 // RTCM数据传输有效率
    var DiffAge: Int = 0 // 差分龄期，数值越小，表示差分数据越稳定
    var RfRSSI: Int = 0 // 电台解调信噪比
    var RfChannel: Int = 0 // 电台信道
    var Week: Int = 0 // GPS周
    var ITOW: Long = 0 // GPS毫秒
    var NetRSSI: Int = 0 // 网络RSSI
    var NetRTCM: Int = 0 // 网络RTCM
    var RfRTCM: Int = 0 // 电台无线数据传输率
    var NetRTKStatus: Int = 0 // 是否能穿透nat 客户端是否连接上网络
    var Device: Int = 0 // 设备 0:RTCM，1:PGN
    var RTCMMask: Int = 0 // Bit 0~2: 当前使用信道， Bit 3: 网络，Bit 4: 串口
    var XLinkModule: Int = 0
    var remoteName: String? = null // 遥控器名称
    var CollectType: Int = 0
    var StationVoltage: Int = 0 // 站点电压 单位 mV
    var Net3in1Status: Int = 0 // 网络状态 bit0-12:信道 bit13:电台 bit14:网络
    /**
     * Wall-clock milliseconds of the last non-null update; it stays 0 until then.
     */
    var updateTime: Long = 0

    /** Property forms of the capitalised fields, as callers read and write them. */
    var rtcm: Int
        @JvmName("rtcmValue") get() = RTCM
        @JvmName("rtcmAssign") set(value) { RTCM = value }
    var diffAge: Int
        @JvmName("diffAgeValue") get() = DiffAge
        @JvmName("diffAgeAssign") set(value) { DiffAge = value }
    var rfRSSI: Int
        @JvmName("rfRSSIValue") get() = RfRSSI
        @JvmName("rfRSSIAssign") set(value) { RfRSSI = value }
    var rfChannel: Int
        @JvmName("rfChannelValue") get() = RfChannel
        @JvmName("rfChannelAssign") set(value) { RfChannel = value }
    var week: Int
        @JvmName("weekValue") get() = Week
        @JvmName("weekAssign") set(value) { Week = value }
    var itow: Long
        @JvmName("itowValue") get() = ITOW
        @JvmName("itowAssign") set(value) { ITOW = value }
    var netRSSI: Int
        @JvmName("netRSSIValue") get() = NetRSSI
        @JvmName("netRSSIAssign") set(value) { NetRSSI = value }
    var netRTCM: Int
        @JvmName("netRTCMValue") get() = NetRTCM
        @JvmName("netRTCMAssign") set(value) { NetRTCM = value }
    var rfRTCM: Int
        @JvmName("rfRTCMValue") get() = RfRTCM
        @JvmName("rfRTCMAssign") set(value) { RfRTCM = value }
    var netRTKStatus: Int
        @JvmName("netRTKStatusValue") get() = NetRTKStatus
        @JvmName("netRTKStatusAssign") set(value) { NetRTKStatus = value }
    var device: Int
        @JvmName("deviceValue") get() = Device
        @JvmName("deviceAssign") set(value) { Device = value }
    var rtcmMask: Int
        @JvmName("rtcmMaskValue") get() = RTCMMask
        @JvmName("rtcmMaskAssign") set(value) { RTCMMask = value }
    var xLinkModule: Int
        @JvmName("xLinkModuleValue") get() = XLinkModule
        @JvmName("xLinkModuleAssign") set(value) { XLinkModule = value }
    var collectType: Int
        @JvmName("collectTypeValue") get() = CollectType
        @JvmName("collectTypeAssign") set(value) { CollectType = value }
    var stationVoltage: Int
        @JvmName("stationVoltageValue") get() = StationVoltage
        @JvmName("stationVoltageAssign") set(value) { StationVoltage = value }
    var net3in1Status: Int
        @JvmName("net3in1StatusValue") get() = Net3in1Status
        @JvmName("net3in1StatusAssign") set(value) { Net3in1Status = value }

    /**
     * A null result leaves every field untouched, including updateTime. The code scales position
     * and altitude and masks the station ID; it copies all other values as received.
     */
    fun update(data: RTKStatusResult?) {
        if (data != null) {
            // Masking with 0x7FFF keeps the low 15 bits, so a raw 0x8005 becomes 5.
            stationId = data.StationID and 0x7FFF
            // Coordinates arrive as degrees times 10^7, so a raw 1234567890 becomes 123.456789.
            latitude = data.Latitude * 1E-7
            longitude = data.Longitude * 1E-7
            // Altitude arrives in hundredths, so a raw 12345 becomes 123.45.
            altitude = data.Altitude * 0.01
            DiffAge = data.DiffAge
            RfRSSI = data.RF_RSSI
            RfChannel = data.RF_Channel
            RTCM = data.RTCM
            Week = data.Week
            ITOW = data.ITOW
            NetRSSI = data.Net_RSSI
            NetRTCM = data.NET_RTCM
            RfRTCM = data.RF_RTCM
            NetRTKStatus = data.NetRTKStatus
            Device = data.Device
            RTCMMask = data.RTCMMask
            XLinkModule = data.XLink_Module
            CollectType = data.CollectType
            StationVoltage = data.StationVoltage
            Net3in1Status = data.Net3in1Status
            updateTime = System.currentTimeMillis()
        }
    }

    fun getGpsTimestamp(): Long {
        // Long division by 1000 truncates the value from getTimestamp rather than rounding it.
        return GpsTimeUtil.getTimestamp(Week, ITOW) / 1000
    }

    override fun toString(): String {
        return "RtkData(stationId=$stationId, latitude=$latitude, longitude=$longitude, altitude=$altitude, RTCM=$RTCM, DiffAge=$DiffAge, RfRSSI=$RfRSSI, RfChannel=$RfChannel, Week=$Week, ITOW=$ITOW, NetRSSI=$NetRSSI, NetRTCM=$NetRTCM, RfRTCM=$RfRTCM, NetRTKStatus=$NetRTKStatus, Device=$Device, RTCMMask=$RTCMMask, XLinkModule=$XLinkModule, remoteName=$remoteName, CollectType=$CollectType, StationVoltage=$StationVoltage, Net3in1Status=$Net3in1Status, updateTime=$updateTime)"
    }


    companion object {
        /**
         * Each constant is a single distinct bit (bits 1, 2 and 3), so they can be combined or
         * tested with bitwise operations.
         */
        const val XLINK_MOD_SIM1 = 2
        const val XLINK_MOD_SIM2 = 4
        const val XLINK_MOD_SIM3 = 8
    }
}
