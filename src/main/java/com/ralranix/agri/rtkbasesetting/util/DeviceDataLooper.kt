/*
 * Polls an RTK base station through an ISession on a background single task and copies the replies
 * into the shared RTK.data record. Each loop pass asks one UpdateTimeChecker whether each of four
 * queries is due, so device status runs at most every 500 ms, station config every 1200, RTK
 * config every 1400 and device info every 2000. The companion's update functions each send one
 * request to RTK.endpoint with a 200 ms timeout, cast the reply to its model, copy fields into the
 * RtkBaseData, and call linkOk, or log and call linkFail on any exception. stop clears the started
 * flag so the loop ends after its current pass.
 */
package com.ralranix.agri.rtkbasesetting.util

import android.util.Log
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit
import com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceInfo
import com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceStatus
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig
import com.ralranix.agri.rtkbasesetting.model.RtkBaseData
import com.ralranix.agri.rtkbasesetting.repo.RTK

class DeviceDataLooper(private val session: ISession) {

    /**
     * Null until start runs; stop reads it to decide whether to cancel.
     */
    private var task: SingleTask<Unit>? = null

    fun start() {
        task = Task.singleTask {
            // Set at the top of the task body, on the task's thread.
            started = true
            // Being a do-while, one full pass always runs; the loop then continues only while
            // started is true and the session reports open.
            do {
                // Re-read on every pass, so each pass writes into whatever object RTK.data returns
                // at that moment.
                val data = com.ralranix.agri.rtkbasesetting.repo.RTK.data
                //线性更新频率策略
                updateTime.check(1,500){ updateDeviceStatus(session,data,0) } //设备状态
                updateTime.check(2,1200){ updateStationConfig(session,data,0) } //电台配置
                updateTime.check(3,1400){ updateRTKConfig(session,data,0)}  //RTK配置
                updateTime.check(4,2000){ updateDeviceInfo(session,data,0) }  //设备信息
            } while (started&&session.isOpened)
        }
        // Started only after the reference is stored, so stop can find and cancel it.
        task?.start()
    }

    fun getSession():ISession = session

    /**
     * Clearing the flag makes the loop leave after its current pass even when cancel is skipped
     * because isRunning is false.
     */
    fun stop() {
        started = false
        task?.let {
            if (it.isRunning()){
                task?.cancel()
            }
        }
    }

    /**
     * Rate limiter keyed by integer id, each id tracked on its own.
     */
    class UpdateTimeChecker{
        /**
         * Maps each id to the time in milliseconds its func last finished.
         */
        var lastTimeHash:HashMap<Int,Long> = HashMap<Int, Long>()
        // Runs func only when more than timeout ms have passed since its last run for this id
        fun check(id:Int,timeout:Long,func:()->Unit){
            // An id never seen defaults to 0, so its first check runs func at once.
            val lastTime = lastTimeHash[id] ?:0L
            if (System.currentTimeMillis() - lastTime > timeout){
                func.invoke()
                // Stored after func returns, so the interval counts from completion and a slow
                // request pushes the next run later; if func throws, nothing is stored and the
                // exception propagates.
                lastTimeHash[id] = System.currentTimeMillis()
            }
        }
    }

    private val updateTime = UpdateTimeChecker()
    private var started = false
    companion object{
        /**
         * Built once in the companion and shared by every looper and every direct caller of the
         * update functions.
         */
        var api:XRTKProtocol = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)

        /**
         * Also callable outside the loop with a custom retry count; on failure the previous
         * rtkConfig values stay untouched.
         */
        fun updateRTKConfig(session: ISession,device:RtkBaseData,retry:Int) {
            try {
                // A reply of another type, or null, makes the cast throw, which the catch below
                // treats as a link failure.
                val config = session.call(api.getRTKConfig()).timeout(200L).retry(retry)
                        .setTo(RTK.endpoint)
                        .execute().result as RTKConfig

                device.rtkConfig.positionMode = config.pos_mode
                device.rtkConfig.requestType = config.Req_type
                device.rtkConfig.remoteStationId = config.remote_station_id
                device.rtkConfig.longitude = config.Longitude
                device.rtkConfig.latitude = config.Latitude
                device.rtkConfig.altitude = config.Altitude
                // Stamped only after every field is copied, so it marks the last successful
                // refresh.
                device.rtkConfig.updateAt = System.currentTimeMillis()
                device.linkOk()
            } catch ( e:Exception){
                Log.w("RTKBASESETTING","get deviceConfig ${e.message}")
                device.linkFail()
            }
        }

        /**
         * Copies identity, version, IMEI and ICCID fields into device.info, then marks the link
         * healthy.
         */
        fun updateDeviceInfo(session: ISession,device:RtkBaseData,retry:Int) {
            try {
                val info = session.call(api.getDeviceInfo()).timeout(200L).retry(retry)
                        .setTo(RTK.endpoint)
                        .execute().result as DeviceInfo

                device.info.sn = info.SN
                device.info.deviceId = info.dev_id
                device.info.deviceModel = info.dev_model
                device.info.firmwareVersion = info.SoftWareVersion
                device.info.hardwareVersion = info.HardwareVersion
                device.info.bootloaderVersion = info.BootVersion
                device.info.gpsVersion = info.GPSVersion
                device.info.rfVersion = info.NRFVersion
                device.info._4GVersion = info._4GVersion

                device.info.IMEI = info.IMEI
                device.info.IMEI2 = info.IMEI2
                device.info.IMEI3 = info.IMEI3

                device.info.ICCID = info.ICCID
                device.info.ICCID2 = info.ICCID2
                device.info.ICCID3 = info.ICCID3
                // Failed calls leave updateAt and all info fields at their previous values.
                device.info.updateAt = System.currentTimeMillis()
                device.linkOk()
            } catch (e:Exception){
                Log.w("RTKBASESETTING","get deviceInfo ${e.message}")
                device.linkFail()
            }
        }

        /**
         * Same request and failure pattern as the other update functions, for the station's radio
         * settings.
         */
        fun updateStationConfig(session: ISession,device:RtkBaseData,retry:Int) {
            try {
                val config = session.call(api.getStationConfig()).timeout(200L).retry(retry)
                        .setTo(RTK.endpoint)
                        .execute().result as StationConfig

                // Name and id go both to top-level fields on the record and into stationConfig.
                device.stationName = config.stationName
                device.stationId = config.Station_id

                device.stationConfig.stationName = config.stationName
                device.stationConfig.stationId = config.Station_id
                device.stationConfig.modulePort = config.Module_Port
                device.stationConfig.rtcmRxPort = config.Rtcm_Rx_Port
                device.stationConfig.rtcmTxPort = config.Rtcm_Tx_Port
                device.stationConfig.workMode = config.WorkMode
                device.stationConfig.radioChannel = config.NRF_Channel
                device.stationConfig.updateAt = System.currentTimeMillis()
                device.linkOk()
            }catch (e:Exception){
                Log.w("RTKBASESETTING","get stationConfig ${e.message}")
                device.linkFail()
            }
        }

        /**
         * Copies a large status reply into device.status; any exception, including a failed cast,
         * calls linkFail before logging.
         */
        fun updateDeviceStatus(session: ISession,device:RtkBaseData,retry: Int) {
            //更新设备状态
            try {
                val status = session.call(api.getDeviceStatus()).timeout(200L).retry(retry)
                        .setTo(RTK.endpoint)
                        .execute().result as DeviceStatus

                device.status.systemStatus = status.MCU_State
                device.status.initStatus = status.Module_Init_State
                device.status.workMode = status.WorkMode
                device.status.collectType = status.CoolectType
                device.status.satellites = status.SatelliteNumber
                device.status.fixMode = status.Fix_mode
                device.status.diffAge = status.Diff_Age
                // Position accuracy is converted to Double before being stored.
                device.status.positionAccuracy = status.PosAccuracy.toDouble()
                device.status.latitude = status.Latitude
                device.status.longitude = status.Longitude
                device.status.altitude = status.Altitude
                device.status.batteryVoltage = status.Voltage
                device.status.batteryType = status.Bat_Type
                device.status.batteryCurrent = status.Current
                device.status.batteryCellVoltages = status.Vol
                device.status.batteryTemperature = status.Temp
                device.status.simState = status.SIM_State
                device.status.simRssi = status.SIM_Rssi
                device.status.simRtcmState = status.SIM_RTCM_State
                device.status.gpsWeek = status.Week
                device.status.gpsITOW = status.ITOW
                device.status.oem6RtcmState = status.OEM6_RTCM_State
                device.status.nrfRtcmState = status.NRF_RTCM_State
                device.status.simRtcmState = status.SIM_RTCM_State
                device.status.btRtcmState = status.BT_RTCM_State
                var s = ""
                if (device.status.oem6RtcmState and Constants.RTCM_GPS == Constants.RTCM_GPS) {
                    s += "GPS "
                }
                if (device.status.oem6RtcmState and Constants.RTCM_GLONASS == Constants.RTCM_GLONASS) {
                    s += "  GLONASS"
                }
                if (device.status.oem6RtcmState and Constants.RTCM_BEIDOU == Constants.RTCM_BEIDOU) {
                    s += "  BEIDOU"
                }
                if (device.status.oem6RtcmState and Constants.RTCM_STATION == Constants.RTCM_STATION) {
                    s += "  STATION"
                }
                if (device.status.oem6RtcmState and Constants.RTCM_RECEIVER == Constants.RTCM_RECEIVER) {
                }
                // Raw RTCM state values for each link are written to the debug log on every
                // successful status refresh.
                Log.d("XYQ", "RTCM: " + device.status.oem6RtcmState)
                Log.d("XYQ", "RTCM(数传): " + device.status.nrfRtcmState)
                Log.d("XYQ", "RTCM(SIM): " + device.status.simRtcmState)
                Log.d("XYQ", "RTCM(手机): " + device.status.btRtcmState)
                device.status.startWeek = status.Start_Week
                device.status.startITOW = status.Start_ITOW
                device.status.startVoltage = status.Start_Voltage
                device.status.sourceType = status.SourceType
                // Reached only when every assignment above succeeded.
                device.linkOk()
            } catch (e:Exception) {
                device.linkFail()
                Log.w("RTKBASESETTING","get deviceStatus ${e.message}")
            }
        }
    }
}
