/*
 * Puts the device into base mode 1. It reads the station and RTK configs over the shared session,
 * edits them, and writes the station config back before the RTK config. onApply saves the channel
 * from data in localChannel. onSuccess later writes that channel back as NRF_Channel on a
 * background task, so onApply must run first. A null reply or a false write result throws.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.rtkbasesetting.R

class BaseSourceHighApplyDialog : BaseApplyFragment() {

    /**
     * Must be assigned before onApply. A null stationId is sent as station 0, and a non-numeric
     * one throws NumberFormatException.
     */
    lateinit var item: BaseSourceHighDialog.BaseStationPoint

    private var localChannel = 0

    /**
     * Read in onViewCreated and in onApply, so set it before the view is created.
     */
    var useBluetoothTransfer = false;

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (useBluetoothTransfer) {
            requireView().findViewById<TextView>(R.id.tv_message).text =
                getString(R.string.rtkbasesetting_bluetooth_transmit)
        } else {
            requireView().findViewById<TextView>(R.id.tv_message).text = "高精度基准，正在定位，请耐心等待"
        }
    }

    private val sessionManager = com.ralranix.agri.rtkbasesetting.repo.RTK.session

    private val protocol = com.ralranix.agri.rtkbasesetting.repo.RTK.api

    /**
     * Read once when the fragment is built; if it was null then, it stays null here and session!!
     * in onApply throws.
     */
    private val session = sessionManager.session

    override fun onApply(): Boolean {
        // 1、获取localChannel
        localChannel = data.stationConfig.radioChannel
        // 2、获取StationConfig，设置RTCM_Rx端口
        val stationConfig =
            session!!.call(protocol.stationConfig).setTo(com.ralranix.agri.rtkbasesetting.repo.RTK.endpoint)
                .execute().result ?: throw NullPointerException()
        stationConfig.apply {
            // Starts from 0x05 and then sets or clears bit 0x02. With Bluetooth, 0x05 or 0x02
            // gives 0x07; without it, 0x05 and 0x02.inv() stays 0x05.
            Rtcm_Rx_Port = 0x05
            if (useBluetoothTransfer) { // 开启蓝牙
                Rtcm_Rx_Port = Rtcm_Rx_Port or 0x02
            } else { // 关闭蓝牙
                Rtcm_Rx_Port = Rtcm_Rx_Port and 0x02.inv()
            }


        }
        // 3、获取RTKconfig，设置定位模式；设置基准站站号
        val rtkConfig =
            session.call(protocol.rtkConfig).setTo(com.ralranix.agri.rtkbasesetting.repo.RTK.endpoint)
                .execute().result ?: throw NullPointerException()
        rtkConfig.apply {
            pos_mode = 1
            Req_type = 0
            remote_station_id = (item.stationId ?: "0").toInt()
        }
        // 4、apply
        val stationConfigApply = session.call(protocol.setStationConfig(stationConfig))
            .setTo(com.ralranix.agri.rtkbasesetting.repo.RTK.endpoint).execute().result?:throw NullPointerException()
        if(!stationConfigApply){
            throw RuntimeException("设置失败")
        }
        val rtkConfigApply = session.call(protocol.setRTKConfig(rtkConfig))
            .setTo(com.ralranix.agri.rtkbasesetting.repo.RTK.endpoint).execute().result?:throw NullPointerException()
        if(!rtkConfigApply){
            throw RuntimeException("设置失败")
        }
        return true
    }

    override fun onSuccess() {
        super.onSuccess()
        kit.speak("高精度基准生效")
        object : SimpleTask<Void, Boolean>() {
            override fun run(): Boolean {
                val stationConfig =
                    session!!.call(protocol.stationConfig).setTo(com.ralranix.agri.rtkbasesetting.repo.RTK.endpoint)
                        .execute().result ?: throw NullPointerException()
                // localChannel is still 0 if onApply never ran on this instance.
                stationConfig.NRF_Channel = localChannel
                val setStationConfigResult =
                    session.call(protocol.setStationConfig(stationConfig)).setTo(com.ralranix.agri.rtkbasesetting.repo.RTK.endpoint).execute().result?:throw NullPointerException()
                if(!setStationConfigResult){
                    throw RuntimeException("电台通道设置失败")
                }
                return true
            }
        }.apply {
            onSuccess {

            }
            // A failure here only shows a toast, because onSuccess runs after the apply itself has
            // already succeeded.
            onError { throwable ->
                kit.showToast("恢复电台通道失败，请用户自行修改")
            }
        }.start()
    }
}
