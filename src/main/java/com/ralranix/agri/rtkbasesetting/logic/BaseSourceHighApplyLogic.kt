/*
 * Configures the RTK base to take corrections from a numbered remote station. It announces the
 * mode through the shared KitSingle kit, then runs one background SingleTask. That task rewrites
 * the Station-Config and then the RTK-Config, fetches the station's details from the cloud and
 * writes them to the device. Each device step is a get-modify-set round trip over the session to
 * RTK.endpoint, and any failed or false answer throws, so later steps run only after earlier ones
 * succeed. The applyTask field keeps the last task, so an apply call made while it is still
 * running is dropped.
 */
package com.ralranix.agri.rtkbasesetting.logic

import android.util.Log
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.protocol.xrtk.model.RemoteStationInfo
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.cloud.Cloud

class BaseSourceHighApplyLogic {

    /**
     * Holds the most recent task so apply can refuse to start a second run; it is replaced on the
     * next start, not cleared when a run ends.
     */
    private var applyTask: SingleTask<Boolean>? = null

    @Synchronized
    fun apply(
        useBluetoothTransfer: Boolean,
        stationId: String,
        lat: Double,
        lng: Double,
        error: (Throwable) -> Unit,
        success: () -> Unit
    ) {
        applyTask?.let {
            if (it.isRunning()) {
                return
            }
        }
        if (useBluetoothTransfer) {
            KitSingle.mainKit?.speak("高精度基准，正在使用手机蓝牙传输差分数据，请勿关闭手机")
        } else {
            KitSingle.mainKit?.speak("高精度基准，正在定位，请耐心等待")
        }
        // The caller's lambdas are wired as the task's error and success handlers, and the started
        // task is kept for the running check.
        applyTask = getApplyTask(useBluetoothTransfer, stationId, lat, lng).error {
            error(it)
        }.success {
            success()
        }.start()
    }

    private fun getApplyTask(
        useBluetoothTransfer: Boolean,
        stationId: String,
        lat: Double,
        lng: Double
    ): SingleTask<Boolean> {
        return Task.singleTask {
            val rtk = RTK
            val radioChannel = rtk.data.stationConfig.radioChannel
            val api = rtk.api
            // A missing session throws before any device call is made.
            val session = rtk.session.proxy?.getSession()
                ?: throw RuntimeException("设置失败 session 为空")
            val endpoint = rtk.endpoint
            // 获取, 修改Station-Config, 然后设置
            val stationConfig = session.call(api.getStationConfig()).setTo(endpoint)
                .execute()
                .getResult()!!
            // The port mask is rebuilt from scratch, not from the value read. Bits 0 and 2 give 5,
            // and adding bit 1 for Bluetooth gives 7, so the mask is 5 without Bluetooth and 7
            // with it.
            stationConfig.Rtcm_Rx_Port = (1 shl 0) or (1 shl 2)
            if (!useBluetoothTransfer) {
                stationConfig.Rtcm_Rx_Port = stationConfig.Rtcm_Rx_Port and (1 shl 1).inv()
            } else {
                stationConfig.Rtcm_Rx_Port = stationConfig.Rtcm_Rx_Port or (1 shl 1)
            }
            // A null reply fails through !! as a NullPointerException, while a false reply throws
            // the message below.
            val success = session.call(api.setStationConfig(stationConfig))
                .setTo(endpoint)
                .execute()
                .getResult()!!
            if (!success) {
                throw RuntimeException("Fail to set Station-Config")
            }
            Log.d(
                "XYQ",
                "set station config: rx_port=" + stationConfig.Rtcm_Rx_Port
            )

            // 获取, 修改RTK-Config, 然后设置
            val rtkConfig = session.call(api.getRTKConfig()).setTo(endpoint)
                .execute()
                .getResult()!!
            rtkConfig.pos_mode = 1
            rtkConfig.Req_type = 0
            // stationId must parse as a decimal Int, or toInt throws NumberFormatException here,
            // after the Station-Config has already been written.
            rtkConfig.remote_station_id = stationId.toInt()
            val ret = session.call(api.setRTKConfig(rtkConfig))
                .setTo(endpoint)
                .execute()
                .getResult()!!
            if (!ret) {
                throw RuntimeException("Fail to set RTK-Config")
            }

            // 获取Remote-Station信息
            val response =
                Cloud.rtk.getStationInfo(
                    "YOUR_RTK_API_KEY",
                    stationId.toInt(),
                    lat,
                    lng
                )
                    .execute()
            // The request runs synchronously inside the task. A non-success status or an empty
            // body throws, so nothing is written to the device's remote-station info.
            if (!response.isSuccessful) {
                throw RuntimeException("Fail to get remote station info, status code:" + response.code())
            }
            val result = response.body()
                ?: throw RuntimeException("Fail to get remote station info, No Body")
            val info = result.data
            // 设置Remote-Station-Info
            val stationInfo = RemoteStationInfo()
            stationInfo.Altitude = info.altitude
            stationInfo.CoolectType = info.coolect_type
            stationInfo.Latitude = info.latitude
            stationInfo.Longitude = info.longitude
            stationInfo.SatelliteNumber = info.satellite_number
            stationInfo.SIM_Rssi = info.sim_rssi
            stationInfo.SIM_State = info.sim_state
            stationInfo.station_id = info.station_id
            stationInfo.Voltage = info.voltage
            val b = session.call(api.setRemoteStationInfo(stationInfo))
                .setTo(endpoint)
                .execute()
                .getNotNullResult()
            if (!b) {
                throw RuntimeException("Fail to set Remote-Station-Info")
            }
            // This is the task's result, reached only after all three device writes have returned
            // true.
            true
        }
    }
}
