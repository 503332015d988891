/*
 * Shows a notice built from a format string and the device menu label, plus a button that opens
 * DeviceActivity. It registers on Bus only while resumed, pairing register in onResume with
 * unregister in onPause.
 */
package com.ralranix.geomatics.survey.component.flight

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.device.DeviceActivity
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.Bus

class UavDeployNoticeFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.geosurvey_fragment_uav_deploy_notice
    }

    override fun initView(savedInstanceState: Bundle?) {

        val sNoUav = Res.getString(R.string.uav_selector_no_uav)
        val s = Res.getString(R.string.sliding_menu_device)
        // The notice string is a format with one placeholder, which receives the device menu
        // label.
        val clickHereText = String.format(sNoUav, s)

        requireView().findViewById<TextView>(R.id.tv_notice).apply {
            text = clickHereText
        }

        requireView().findViewById<TextView>(R.id.tv_notice).apply {
            visibility = View.VISIBLE
        }

    }

    override fun initListener() {
        requireView().findViewById<Button>(R.id.btn_device).setOnClickListener {
            val intent = Intent(context, DeviceActivity::class.java)
            // The safe call skips startActivity when the fragment is no longer attached to a
            // context.
            context?.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

}
