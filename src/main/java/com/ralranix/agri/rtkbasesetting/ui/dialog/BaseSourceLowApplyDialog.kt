/*
 * Puts the device into base mode 3. It reads the station and RTK configs over the session, sets
 * Rtcm_Rx_Port to 0x05 and pos_mode to 3, and writes the station config before the RTK config,
 * logging each step. Unlike the high-precision dialog, it leaves the radio channel alone and adds
 * only a spoken message in onSuccess.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.ralranix.agri.rtkbasesetting.R

class BaseSourceLowApplyDialog : BaseApplyFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_message).text = "低精度基准，正在定位，所需时间较长，请耐心等待"
    }

    override fun onApply(): Boolean {
        Log.d("RTKBASESETTING", "================================================")
        val sessionManager = com.ralranix.agri.rtkbasesetting.repo.RTK.session
        val protocol = com.ralranix.agri.rtkbasesetting.repo.RTK.api
        // The session is looked up on every apply, and a null session throws here before any call
        // is sent.
        val session = sessionManager.session!!
        Log.d("RTKBASESETTING", "get stationConfig")
        val stationConfig =
            session.call(protocol.stationConfig).setTo(com.ralranix.agri.rtkbasesetting.repo.RTK.endpoint)
                .execute().result ?: throw NullPointerException()
        stationConfig.apply {
            // Assigned outright, so bit 0x02 is cleared whatever it held before.
            Rtcm_Rx_Port = 0x05
        }
        Log.d("RTKBASESETTING", "get rtkConfig")
        val rtkConfig =
            session.call(protocol.rtkConfig).setTo(com.ralranix.agri.rtkbasesetting.repo.RTK.endpoint)
                .execute().result ?: throw NullPointerException()
        rtkConfig.apply {
            pos_mode = 3
        }
        Log.d("RTKBASESETTING", "set stationConfig")
        val stationConfigApply =
            session.call(protocol.setStationConfig(stationConfig))
                .setTo(com.ralranix.agri.rtkbasesetting.repo.RTK.endpoint)
                .execute().result ?: throw NullPointerException()
        // A null reply throws NullPointerException and a false result throws RuntimeException. If
        // the RTK write fails after this one succeeds, the station config has already been written
        // and is not reverted.
        if (!stationConfigApply) {
            throw RuntimeException("设置失败")
        } else {
            Log.d("RTKBASESETTING", "setStationConfig ok")
        }
        Log.d("RTKBASESETTING", "set rtkConfig")
        val rtkConfigApply =
            session.call(protocol.setRTKConfig(rtkConfig))
                .setTo(com.ralranix.agri.rtkbasesetting.repo.RTK.endpoint)
                .execute().result ?: throw NullPointerException()
        if (!rtkConfigApply) {
            throw RuntimeException("设置失败")
        } else {

            Log.d("RTKBASESETTING", "setXRTKConfig ok")
        }
        Log.d("RTKBASESETTING", "================================================")

        return true
    }

    override fun onSuccess() {
        super.onSuccess()
        kit.speak("低精度基准生效")
    }
}
