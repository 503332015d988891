/*
 * Holds the aircraft's live flight state, filled from two flight-controller results.
 * update(FCDataResult) scales the raw position, height, heading and speed integers into decimals,
 * splits the station word, stamps updateTime and feeds the fix mode into the nested RTKCheck.
 * update(HomeInfoResult) fills the takeoff and home coordinates and stamps takeoffUpdateTime
 * separately. Fields such as altitude, the PTF values and homeDistance are not written by either
 * update and only change through their setters.
 */
package com.ralranix.geomatics.survey.model.uav

import com.ralranix.agri.operation.session.protocol.fc.model.FCDataResult
import com.ralranix.agri.operation.session.protocol.fc.model.HomeInfoResult
import com.ralranix.geomatics.survey.model.constant.FixMode
import com.ralranix.geomatics.survey.utils.DataUpdateState

class FCData {
    var rcType: Int = 0
    var fixMode = 0
    var rtkDiffAge: Int = 0
    var rtkStationId: Int = 0
    var rtkSourceType: Int = 0

    var satelliteNumber: Int = 0
    var satelliteAccuracy: Double = 0.0
    var sensorState: Long = 0
    var fcRssi: Int = 0
    var flightStatus: Int = 0
    var flightMode: Int = 0
    var flightTime: Long = 0
    var latitude: Double = 0.0 // 纬度
    var longitude: Double = 0.0 // 经度
    var height: Double = 0.0  //相对高度
    var absoluteHeight: Double = 0.0  // 海拔高度
    var sonarUsed: Boolean = false
    var heading: Double = 0.0 //航向角
    var groundSpeed: Double = 0.0  //水平速度
    var verticalSpeed: Double = 0.0   //垂直速度
    var vibration: Int = 0 //震动状态
    var headingAccuracy: Double = 0.0
    var rssi: Int = 0 //信号值
    var takeoffLongitude: Double = 0.0
    var takeoffLatitude: Double = 0.0
    var takeoffAltitude: Double = 0.0
    var homeLongitude: Double = 0.0
    var homeLatitude: Double = 0.0
    var homeAltitude: Double = 0.0
    var homeDistance: Double = 0.0 // 距离Home点距离
    var updateTime: Long = 0
    var takeoffUpdateTime: Long = 0
    var rtkCheck = RTKCheck()
    var altitude: Double = 0.0
    var altitudeUpdateTime: Long = 0
    var requestTime: Long = 0
    var sonarEnabledOption: Boolean = false
    var tfMode = 0
    var PTFIndex: Int = 0
    var PTFStatus: Int = 0
    var PTFLng = 0.0
    var PTFLat = 0.0
    var pitchAngle: Int = 0
    var SelfCheckStatus: Int = 0

    /** Lower-case property forms of the PTF and self-check fields, as callers read them. */
    val ptfStatus: Int get() = PTFStatus
    val ptfIndex: Int get() = PTFIndex
    val ptfLat: Double get() = PTFLat
    val ptfLng: Double get() = PTFLng
    /**
     * The JvmName annotations give this property's accessors distinct JVM names, since the
     * SelfCheckStatus property already generates getSelfCheckStatus and setSelfCheckStatus and the
     * same names would clash.
     */
    var selfCheckStatus: Int
        @JvmName("selfCheckStatusValue") get() = SelfCheckStatus
        @JvmName("selfCheckStatusAssign") set(value) { SelfCheckStatus = value }
    var rtkRtcmStatus: Int = 0
    var flightError: Int = 0

    var output5UpdateState: DataUpdateState = DataUpdateState(1500)


    /**
     * A null result returns early, leaving all fields, the timestamp and the RTK counters
     * unchanged.
     */
    fun update(data: FCDataResult?) {
        if (data == null) {
            return
        }
        rcType = data.RCType
        fixMode = data.FixMode
        rtkDiffAge = data.DiffAge
        // The low 15 bits hold the station id and the top bit marks the source, so 0x8005 gives id
        // 5 and source type 1.
        rtkStationId = data.StationID and 0x7fff
        rtkSourceType = if (data.StationID and 0x8000 == 0x8000) 1 else 0
        satelliteNumber = data.SatelliteNumber
        satelliteAccuracy = data.SatelliteAccuracy
        sensorState = data.SensorState
        fcRssi = data.RCRSSI
        flightStatus = data.FlightStatus
        flightMode = data.FlightMode
        flightTime = data.FlightTime.toLong()
        // Coordinates arrive as integers scaled by ten million, so 311234567 becomes 31.1234567.
        latitude = data.Latitude * 0.0000001 // 纬度
        longitude = data.Longitude * 0.0000001 // 经度
        // Heights and speeds are in hundredths, so 1250 becomes 12.5.
        height = data.Height * 0.01    //相对高度
        absoluteHeight = data.AbsoluteHeight * 0.01  // 海拔高度
        sonarUsed = data.SonarEnabled == 1
        // Heading and heading accuracy are in tenths, so 2705 becomes 270.5.
        heading = data.Heading * 0.1  //航向角
        groundSpeed = data.GroundSpeed * 0.01   //水平速度
        verticalSpeed = data.DownSpeed * 0.01   //垂直速度
        rtkDiffAge = data.DiffAge
        headingAccuracy = data.HeadingAccuracy * 0.1
        updateTime = System.currentTimeMillis()
        // Every fix sample goes to the RTK window, whatever its value.
        rtkCheck.check(fixMode)
    }


    fun update(data: HomeInfoResult?) {
        if (data == null) {
            return
        }
        // Only takeoff and home positions come from this result; homeAltitude is not set here.
        takeoffLatitude = data.TakeoffLatitude * 0.0000001
        takeoffLongitude = data.TakeoffLongitude * 0.0000001
        takeoffAltitude = data.TakeoffAltitude * 0.0000001
        homeLatitude = data.Latitude * 0.0000001
        homeLongitude = data.Longitude * 0.0000001
        takeoffUpdateTime = System.currentTimeMillis()
    }

    /**
     * Smooths the fix mode over windows of samples so that isRtk does not change on every reading;
     * it starts true until the first window closes.
     */
    class RTKCheck() {
        val CHECK_TIMES = 10
        var rtk = 0
        var noRtk = 0
        var time = 0
        var isRtk = true

        fun reset() {
            // More than 4 RTK samples out of the 10 counted, that is at least 5, marks the window
            // as RTK.
            isRtk = rtk > 4
            rtk = 0
            noRtk = 0
            time = 0
        }

        /**
         * The first ten calls each count one sample; the eleventh call only runs reset(), so that
         * sample is dropped and isRtk changes once every eleven calls. For example, 5 RTK out of
         * 10 keeps isRtk true, and 4 makes it false.
         */
        fun check(state: Int) {
            if (time < CHECK_TIMES) {
                time++
                // fix mode 6 counts as RTK
                if (state == FixMode.RTK) {
                    rtk++
                } else {
                    noRtk++
                }
            } else {
                reset()
            }
        }

        override fun toString(): String {
            return "RTKCheck(rtk=$rtk, noRtk=$noRtk, time=$time, isRtk=$isRtk)"
        }
    }
}
