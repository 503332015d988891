/*
 * Sets the device to base mode 2 at a position the user typed in. It reads only the RTK config,
 * copies lat, lng and alt from config into it, writes it back, and then sends a separate apply
 * call. The station config is not touched.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralranix.agri.rtkbasesetting.R

class BaseSourceManualApplyDialog : BaseApplyFragment() {

    class ManualConfig {
        var lat: Double = 0.0
        var lng: Double = 0.0
        var alt: Double = 0.0
    }

    /**
     * Must be filled in before onApply; otherwise the defaults of 0.0 for all three fields are
     * sent.
     */
    var config = ManualConfig()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_message).text = "手工输入基准，正在定位，所需时间较长，请耐心等待"
    }

    override fun onApply(): Boolean {
        val sessionManager = com.ralranix.agri.rtkbasesetting.repo.RTK.session
        val protocol = com.ralranix.agri.rtkbasesetting.repo.RTK.api
        val session = sessionManager.session!!
        // 1、获取RtkConfig
        val rtkConfig =
            session.call(protocol.rtkConfig).setTo(com.ralranix.agri.rtkbasesetting.repo.RTK.endpoint)
                .execute().result ?: throw NullPointerException()

        rtkConfig.apply {
            pos_mode = 2
            Latitude = this@BaseSourceManualApplyDialog.config.lat
            Longitude = this@BaseSourceManualApplyDialog.config.lng
            Altitude = this@BaseSourceManualApplyDialog.config.alt
        }
        val applyConfig = session.call(protocol.setRTKConfig(rtkConfig))
            .setTo(com.ralranix.agri.rtkbasesetting.repo.RTK.endpoint)
            .execute().result ?: throw NullPointerException()
        if (!applyConfig) {
            throw RuntimeException("set config fail")
        }
        // Runs only after setRTKConfig returned true. A false or null result from either call
        // stops onApply with an exception.
        val applyResult = session.call(protocol.apply())
            .setTo(com.ralranix.agri.rtkbasesetting.repo.RTK.endpoint)
            .execute().result ?: throw NullPointerException()
        if (!applyResult) {
            throw RuntimeException("apply fail")
        }
        return true
    }

    override fun onSuccess() {
        super.onSuccess()
        kit.speak("手工输入基准生效")
    }
}
