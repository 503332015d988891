/*
 * Sends the gimbal pitch picked on an advanced seek bar to the aircraft. The label shows progress
 * through FloatFormat.f0, and values reported while dragging are ignored. Each final value starts
 * a background SimpleTask that calls setYuntai on the local session, addressed to the host uav's
 * local endpoint, and logs the reply.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.YuntaiData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.YuntaiResult
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.view.SeekBarAdvancedView
import com.ralranix.geomatics.utils.executor.SimpleTask
import timber.log.Timber

/**
 * seekbar 切换监听
 */
class SeekBarValueListener(private val fragment: RouteSettingsFragment) : SeekBarAdvancedView.OnSeekBarAdvancedListener {
    override fun onTextFormat(progress: Double): String {
        return FloatFormat.f0(progress)
    }

    override fun onValueChanging(progress: Double) {

    }

    override fun onValueChanged(progress: Double) {
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                val session = SessionManager.getLocalSession()!!
                val command = CommandManager.cameraCommand
                val data = YuntaiData()
                // Progress is truncated to an Int before scaling, so 12.7 sends a pitch of 120.
                data.pitch = progress.toInt() * 10
                val protocol = command.setYuntai(data)
                // The call has a timeout of 1000. Its result is only logged, and the task returns
                // true whatever the result holds.
                val future = session.call(protocol)
                    .setTo(fragment.uav.localEndpoint!!)
                    .timeout(1000)
                    .execute()
                val result = future.getResult()
                Timber.d(result.toString())
                return true
            }

        }.start()

    }
}
