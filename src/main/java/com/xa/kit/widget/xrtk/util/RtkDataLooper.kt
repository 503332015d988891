/*
 * Keeps the shared RTKStatus from RTKDataRepo up to date by polling an RTK device through an
 * ISession on a background SingleTask. start() runs a loop that, while the looper is started and
 * the session is open, goes through seven query slots, each throttled by UpdateTimeChecker, with a
 * 100 ms sleep after each slot. Each companion update function sends one API request, copies the
 * reply's fields into the matching section of RTKStatus, and moves deviceConnectStatus up on
 * success or down on failure. updateStationConfig also writes station and RTK settings back to the
 * device, based on the port bits it reads and on whether RTCMManger reports a connection. stop()
 * clears the started flag, which the loop checks after every slot.
 */
package com.xa.kit.widget.xrtk.util

import android.util.Log
import com.xa.kit.widget.xrtk.RTKStatus
import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceInfo
import com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceStatus
import com.ralranix.agri.operation.session.protocol.xrtk.model.NetworkCardInfo
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig
import com.ralranix.agri.operation.session.protocol.xrtk.model.RemoteStationInfo
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig

/**
 * member: session;
 * function: start(); stop();
 */
class RtkDataLooper(var session: ISession? = null) {
    /**
     * One checker is shared by all seven slots, and the slot ids 1 to 7 are its keys, so each id
     * has its own last-run time.
     */
    private val updateTime = UpdateTimeChecker()

    /**
     * Set to true when the loop begins and set to false by stop(). The loop checks it after each
     * slot, so a stop ends polling once the call in progress returns.
     */
    private var started = false
    private var task: SingleTask<*>? = null

    /**
     * Builds a new SingleTask on every call and starts it, so all polling and every device call
     * runs on that task's thread, not on the caller's thread.
     */
    fun start() {
        task = object : SingleTask<Unit>() {
            override fun onTaskRun() {
               runLoop()
            }

            private fun runLoop() {
                // lateinit works here because the loop assigns this at the top of each pass,
                // before any checkUpdate closure can read it.
                lateinit var rtkStatus: RTKStatus
                // With no session the task returns at once and started stays unchanged, so nothing
                // is polled.
                val curSession = session?:return

                started = true
                fun keepLooping() = started && curSession.isOpened
                // Wraps UpdateTimeChecker so that each command receives the RTKStatus read at the
                // start of the current pass.
                fun checkUpdate(id: Int, timeout: Long, cmd: (RTKStatus) -> Unit) {
                    updateTime.check(id, timeout) {
                        cmd(rtkStatus)
                    }
                }

                // Each pass sleeps at least 700 ms in total. Slot 1 (500 ms) therefore runs on
                // every pass, and slot 7 (2000 ms) runs at most every third pass, because two
                // passes give about 1400 ms plus call time.
                while (keepLooping()) {
                    // Read again on every pass, so if the repository replaces its status object,
                    // the updates go to the new one.
                    rtkStatus = RTKDataRepo.instance.rtkStatusData
                    //  更新部分状态
                    checkUpdate(1, 500) { updateDeviceStatus(curSession, it, 0) }
                    // Returning here means a stop() made during the device call above ends the
                    // loop without running the later slots.
                    if (!started) return
                    Thread.sleep(100)
                    //  部分状态
                    checkUpdate(2, 1200) { updateStationConfig(curSession, it, 0) }
                    if (!started) return
                    Thread.sleep(100)
                    //  RTK部分
                    checkUpdate(3, 1400) { updateRTKConfig(curSession, it, 0) }
                    if (!started) return
                    Thread.sleep(100)
                    //  设备信息
                    checkUpdate(4, 1500) { updateDeviceInfo(curSession, it, 0) }
                    if (!started) return
                    Thread.sleep(100)
                    //  RTK部分
                    checkUpdate(5, 1600) { updateRTKConfig(curSession, it, 0) }
                    if (!started) return
                    Thread.sleep(100)
                    //  远程站信息 摇操信息
                    checkUpdate(6, 1800) { updateRemoteStationInfo(curSession, it, 0) }
                    if (!started) return
                    Thread.sleep(100)
                    //  网卡信息
                    checkUpdate(7, 2000) { updateNetworkCardInfo(curSession, it, 0) }
                    if (!started) return
                    Thread.sleep(100)
                }
            }
        }
        task!!.start()
    }

    /**
     * Clearing started ends the loop at its next check. cancel() is called only when the task
     * reports that it is running, and a null task is skipped.
     */
    fun stop() {
        started = false
        if (task?.isRunning() == true) {
            task!!.cancel()
        }
    }

    /**
     * The timestamp is recorded after func returns, so each interval is measured from the end of
     * the previous run. An id with no entry defaults to 0L, so the current time minus 0 is larger
     * than any timeout and the first check for every id runs at once.
     */
    class UpdateTimeChecker {
        private val lastTimeHash = HashMap<Int, Long>()
        fun check(id: Int, timeout: Long, func: () -> Unit) {
            val lastTime = lastTimeHash[id] ?: 0L
            if (System.currentTimeMillis() - lastTime > timeout) {
                func()
                lastTimeHash[id] = System.currentTimeMillis()
            }
        }
    }

    companion object {
        /**
         * This 300 ms limit is passed to every read request below. The write-back calls in
         * updateStationConfig do not set a timeout.
         */
        const val timeout = 300L
        /**
         * Reads the station config, copies it into rtkStatusCenter, and then may send up to three
         * setStationConfig writes and one RTK config rewrite, depending on the port bits and on
         * the RTCMManger connection state. A failure at any step skips the remaining steps and
         * counts as a failed update.
         */
        fun updateStationConfig(session: ISession, rtkStatusCenter: RTKStatus, retry: Int) {
            val api = RTKDataRepo.instance.api
            val endpoint = RTKDataRepo.instance.endpoint
            try {
                val stationConfig = session.call(api.stationConfig)
                    .setTo(endpoint)
                    .timeout(timeout)
                    .retry(retry)
                    .execute()
                    .result as StationConfig
                //基站信息
                println("stationConfig=$stationConfig")
                rtkStatusCenter.stationConfig.apply {
                    station_Name = stationConfig.Station_Name
                    station_id = stationConfig.Station_id
                    workMode = stationConfig.WorkMode
                    module_Port = stationConfig.Module_Port
                    rtcm_Rx_Port = stationConfig.Rtcm_Rx_Port
                    rtcm_Tx_Port = stationConfig.Rtcm_Tx_Port
                    NRF_Channel = stationConfig.NRF_Channel
                }
                // Checks the low three bits of Module_Port (values 2, 1 and 4). If any of them is
                // clear, a rewrite is needed. For example, 0x05 lacks the bit with value 2, so the
                // code writes 0x07. A value of 0x07 needs no write.
                val needForceSetStationConfig = rtkStatusCenter.run {
                    val needEnable4G = (stationConfig.Module_Port and 2) != 2
                    val needEnableBT = (stationConfig.Module_Port and 1) != 1
                    val needEnableNRF = (stationConfig.Module_Port and 4) != 4
                    needEnable4G || needEnableBT || needEnableNRF
                }
                if (needForceSetStationConfig) {
                    // This changes the fetched stationConfig object itself. Any later
                    // setStationConfig in this call reuses the same object, so it also sends
                    // Module_Port 0x07.
                    stationConfig.Module_Port = 0x07
                    api.setStationConfig(stationConfig).apply {
                        session.call(this).setTo(endpoint).execute()
                    }
                }
                fun getModePortStatus() = RTCMManger.getRTCMManger().isConnected

                val connectStatus = getModePortStatus()
                val rtkStat = rtkStatusCenter


                // Read from rtkStatusCenter, which was copied from the device reply above, so
                // these flags describe the device state before any write made in this call.
                val needEnable4G = (rtkStat.stationConfig.rtcm_Rx_Port and 0x01) == 0x01
                val needEnableBT = (rtkStat.stationConfig.rtcm_Rx_Port and 0x04) == 0x04
                val needDisableNRF = (rtkStat.stationConfig.rtcm_Rx_Port and 0x02) == 0x02
                val reqType = rtkStatusCenter.rtkConfig.req_type
                // 未连接且请求类型为0x10时，将请求类型重置为0
                fun checkNeedResetRtk() = !connectStatus && reqType == RTKStatus.RTKConfig.TYPE_CORSE
                // reqType comes from the last updateRTKConfig result. When there is no connection
                // and it equals TYPE_CORSE, the code fetches the RTK config again, sets Req_type
                // to 0 and writes it back. A null result skips the write because of the safe call.
                if (checkNeedResetRtk()) {
                    session.call(api.rtkConfig).setTo(endpoint).execute().run {
                        result
                    }?.apply {
                        Req_type = 0
                        api.setRTKConfig(this).apply {
                            session.call(this).setTo(endpoint).execute()
                        }
                    }
                }

                // Applies only when there is no connection. A write happens unless bits 0x01 and
                // 0x04 are both set and 0x02 is clear. For example, 0x07 has 0x02 set, so 0x05 is
                // written; 0x05 causes no write.
                fun isStationRtcmModify() =
                    !connectStatus && (!needEnable4G or !needEnableBT or needDisableNRF)
                if (isStationRtcmModify()) {
                    stationConfig.Rtcm_Rx_Port = 0x05
                    api.setStationConfig(stationConfig).apply {
                        session.call(this).setTo(endpoint).execute()
                    }
                }
                // Applies only when there is a connection, so it can never fire in the same call
                // as the write above. For example, an rtcm_Rx_Port of 0x05 with bit 0x02 clear is
                // rewritten to 2, and a value that already has bit 0x02 set is left as it is.
                val stationRtcmNeedSetConnectStat =
                    !needDisableNRF && connectStatus
                if (stationRtcmNeedSetConnectStat) {
                    stationConfig.Rtcm_Rx_Port = 2
                    api.setStationConfig(stationConfig).apply {
                        session.call(this).setTo(endpoint).execute()
                    }
                }
                // Counted as a success only if the read and every write above finished without
                // throwing.
                updateRTKStatus(true)

            } catch (e: Exception) {
                // A failed cast of the result, such as the `as StationConfig` cast, also ends up
                // here and counts as a failure.
                e.printStackTrace()
                updateRTKStatus(false)
            }
        }

        /**
         * 更新远程站信息(摇操)
         */
        fun updateRemoteStationInfo(session: ISession, rtkStatus: RTKStatus, retry: Int) {
            val endpoint = RTKDataRepo.instance.endpoint
            val api = RTKDataRepo.instance.api
            try {
                // The retry count is passed straight through, and the loop always passes 0.
                val remoteStationInfo = session.call(api.remoteStationInfo)
                    .timeout(timeout)
                    .retry(retry)
                    .setTo(endpoint)
                    .execute()
                    .result as RemoteStationInfo

                println("remoteStationInfo=$remoteStationInfo")
                // Copies nine fields one by one from the reply into the existing remoteStationInfo
                // object; the object itself is not replaced.
                rtkStatus.remoteStationInfo.apply {
                    longitude = remoteStationInfo.Longitude
                    latitude = remoteStationInfo.Latitude
                    altitude = remoteStationInfo.Altitude
                    voltage = remoteStationInfo.Voltage
                    station_id = remoteStationInfo.station_id
                    satelliteNumber = remoteStationInfo.SatelliteNumber
                    SIM_State = remoteStationInfo.SIM_State
                    SIM_Rssi = remoteStationInfo.SIM_Rssi
                    coolectType = remoteStationInfo.CoolectType
                }
                updateRTKStatus(true)
            } catch (e: Exception) {
                e.printStackTrace()
                updateRTKStatus(false)
            }

        }

        /**
         * 更新网卡信息
         */
        fun updateNetworkCardInfo(
            session: ISession,
            rtkStatus: RTKStatus,
            retry: Int
        ) {
            val endpoint = RTKDataRepo.instance.endpoint
            val api = RTKDataRepo.instance.api
            try {
                val networkCardInfo = session.call(api.networkCardInfo)
                    .timeout(timeout)
                    .retry(retry)
                    .setTo(endpoint)
                    .execute()
                    .result as NetworkCardInfo
                //网卡信息
                println("networkCardInfo=$networkCardInfo")
                // The reply carries three indexed groups (0, 1, 2) of the same six fields, each
                // copied one-to-one into the status object.
                rtkStatus.networkCardInfo.apply {
                    mcc0 = networkCardInfo.mcc0
                    mnc0 = networkCardInfo.mnc0
                    mode0 = networkCardInfo.mode0
                    net_status0 = networkCardInfo.net_status0
                    rssi0 = networkCardInfo.rssi0
                    reserved0 = networkCardInfo.reserved0

                    mcc1 = networkCardInfo.mcc1
                    mnc1 = networkCardInfo.mnc1
                    mode1 = networkCardInfo.mode1
                    net_status1 = networkCardInfo.net_status1
                    rssi1 = networkCardInfo.rssi1
                    reserved1 = networkCardInfo.reserved1

                    mcc2 = networkCardInfo.mcc2
                    mnc2 = networkCardInfo.mnc2
                    mode2 = networkCardInfo.mode2
                    net_status2 = networkCardInfo.net_status2
                    rssi2 = networkCardInfo.rssi2
                    reserved2 = networkCardInfo.reserved2
                }
                updateRTKStatus(true)
            } catch (e: Exception) {
                e.printStackTrace()
                updateRTKStatus(false)
            }
        }

        /**
         * 设备基本信息
         */
        fun updateDeviceInfo(session: ISession, rtkStatus: RTKStatus, retry: Int) {
            val endpoint = RTKDataRepo.instance.endpoint
            val api = RTKDataRepo.instance.api
            try {
                // If the result is not a DeviceInfo, the cast throws, and the catch below counts
                // the update as a failure.
                val deviceInfoV3 = session.call(api.deviceInfo)
                    .timeout(timeout)
                    .retry(retry)
                    .setTo(endpoint)
                    .execute()
                    .result as DeviceInfo

                println("deviceInfoV3=$deviceInfoV3")
                rtkStatus.deviceInfo.apply {
                    dev_id = deviceInfoV3.dev_id
                    dev_model = deviceInfoV3.dev_model
                    IMEI = deviceInfoV3.IMEI
                    ICCID = deviceInfoV3.ICCID
                    GPSVersion = deviceInfoV3.GPSVersion
                    hardwareVersion = deviceInfoV3.HardwareVersion
                    softWareVersion = deviceInfoV3.SoftWareVersion
                    NRFVersion = deviceInfoV3.NRFVersion
                    bootVersion = deviceInfoV3.BootVersion
                    _4GVersion = deviceInfoV3._4GVersion
                    IMEI2 = deviceInfoV3.IMEI2
                    IMEI3 = deviceInfoV3.IMEI3
                    SN = deviceInfoV3.SN
                    ICCID2 = deviceInfoV3.ICCID2
                    ICCID3 = deviceInfoV3.ICCID3
                }
                updateRTKStatus(true)
            } catch (e: Exception) {
                e.printStackTrace()
                updateRTKStatus(false)
            }
        }

        /**
         * 状态信息
         */
        fun updateDeviceStatus(session: ISession, rtkStatus: RTKStatus, retry: Int) {
            val endpoint = RTKDataRepo.instance.endpoint
            val api = RTKDataRepo.instance.api
            try {
                val deviceStatus = session.call(api.deviceStatus)
                    .timeout(timeout)
                    .retry(retry)
                    .setTo(endpoint)
                    .execute()
                    .result as DeviceStatus

                println("deviceStatus=$deviceStatus")
                // Copies every field into the existing deviceStatus object, so readers of
                // RTKDataRepo see the new values without getting a new object.
                rtkStatus.deviceStatus.apply {
                    module_Init_State = deviceStatus.Module_Init_State
                    bat_Type = deviceStatus.Bat_Type
                    status = deviceStatus.Status
                    voltage = deviceStatus.Voltage
                    current = deviceStatus.Current
                    temp = deviceStatus.Temp
                    vol = deviceStatus.Vol
                    fix_mode = deviceStatus.Fix_mode
                    satelliteNumber = deviceStatus.SatelliteNumber
                    longitude = deviceStatus.Longitude
                    latitude = deviceStatus.Latitude
                    altitude = deviceStatus.Altitude
                    posAccuracy = deviceStatus.PosAccuracy
                    hgtAccuracy = deviceStatus.HgtAccuracy
                    undulation = deviceStatus.Undulation
                    ITOW = deviceStatus.ITOW
                    week = deviceStatus.Week
                    diff_Age = deviceStatus.Diff_Age
                    src_Station_id = deviceStatus.Src_Station_id

                    source = deviceStatus.Source
                    SIM_State = deviceStatus.SIM_State
                    SIM_Rssi = deviceStatus.SIM_Rssi
                    NRF_Rssi = deviceStatus.NRF_Rssi
                    MCU_State = deviceStatus.MCU_State
                    NRF_RTCM_State = deviceStatus.NRF_RTCM_State
                    SIM_RTCM_State = deviceStatus.SIM_RTCM_State
                    BT_RTCM_State = deviceStatus.BT_RTCM_State
                    OEM6_RTCM_State = deviceStatus.OEM6_RTCM_State
                    coolectType = deviceStatus.CoolectType
                    progress = deviceStatus.Progress
                    workMode = deviceStatus.WorkMode
                    start_ITOW = deviceStatus.Start_ITOW
                    start_Week = deviceStatus.Start_Week
                    start_Voltage = deviceStatus.Start_Voltage
                    statusCode = deviceStatus.StatusCode
                }
                // Logs the four RTCM state fields after the copy, so the output shows the values
                // now stored in rtkStatus.
                Log.d("RtkLog", "RTCM: ${rtkStatus.deviceStatus.OEM6_RTCM_State}")
                Log.d("RtkLog", "RTCM(数传): ${rtkStatus.deviceStatus.NRF_RTCM_State}")
                Log.d("RtkLog", "RTCM(SIM): ${rtkStatus.deviceStatus.SIM_RTCM_State}")
                Log.d("RtkLog", "RTCM(手机): ${rtkStatus.deviceStatus.BT_RTCM_State}")

                updateRTKStatus(true)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                updateRTKStatus(false)
            }
        }

        /**
         * 获取RTK配置信息
         */
        fun updateRTKConfig(session: ISession, rtkStatus: RTKStatus, retry: Int) {
            val api = RTKDataRepo.instance.api
            val endpoint = RTKDataRepo.instance.endpoint
            try {
                val rtkConfig = session.call(api.rtkConfig)
                    .timeout(timeout)
                    .retry(retry)
                    .setTo(endpoint)
                    .execute()
                    .result as RTKConfig
                // req_type stored here is what updateStationConfig later compares with TYPE_CORSE
                // to decide whether to reset it.
                rtkStatus.rtkConfig.apply {
                    altitude = rtkConfig.Altitude
                    latitude = rtkConfig.Latitude
                    longitude = rtkConfig.Longitude
                    pos_mode = rtkConfig.pos_mode
                    req_type = rtkConfig.Req_type
                    remote_station_id = rtkConfig.remote_station_id
                }
                updateRTKStatus(true)
            } catch (e: Exception) {
                e.printStackTrace()
                updateRTKStatus(false)
            }
        }

        /**
         * Moves deviceConnectStatus in steps of 5. It is raised only while it is at most 50 and
         * lowered only while it is above 0. Starting from 0, eleven successes reach 55, where it
         * stops rising, and eleven failures then bring it back to 0.
         */
        private fun updateRTKStatus(isPositive: Boolean) {
            val data = RTKDataRepo.instance.rtkStatusData
            if (isPositive) {
                if (data.deviceConnectStatus <= 50)
                    data.deviceConnectStatus += 5
            } else {
                if (data.deviceConnectStatus > 0)
                    data.deviceConnectStatus -= 5
            }
        }
    }
}
