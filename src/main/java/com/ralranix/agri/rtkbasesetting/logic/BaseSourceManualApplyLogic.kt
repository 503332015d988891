/*
 * Sets the RTK base to a manually entered position. After the spoken prompt, one background
 * SingleTask reads the RTK-Config and writes it back with pos_mode 2 and the given latitude,
 * longitude and altitude, then issues the device apply command. As in the high-precision logic,
 * applyTask together with @Synchronized drops a call made while a run is still active.
 */
package com.ralranix.agri.rtkbasesetting.logic

import android.util.Log
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.rtkbasesetting.model.LocationData
import com.ralranix.agri.rtkbasesetting.repo.RTK

class BaseSourceManualApplyLogic {

    private var applyTask: SingleTask<Boolean>? = null

    @Synchronized
    fun apply(
        config: LocationData,
        error: (Throwable) -> Unit,
        sucess: () -> Unit
    ) {
        applyTask?.let {
            if (it.isRunning()) {
                return
            }
        }
        KitSingle.mainKit?.speak("手工输入基准，正在定位，所需时间较长，请耐心等待")

        applyTask = getApplyTask(config)
            .error(error)
            .success { sucess() }
            .start()
    }

    private fun getApplyTask(config: LocationData): SingleTask<Boolean> {
        return Task.singleTask {
            Log.d("RTKBASESETTING", "================================================")
            val rtkSource = RTK.session
            val api = RTK.api
            // getSession()!! means a missing session fails with a NullPointerException rather than
            // a message.
            val session = rtkSource.getSession()!!
            val rtkConfig = session.call(api.getRTKConfig()).setTo(RTK.endpoint)
                .execute()
                .getResult()!!
            rtkConfig.pos_mode = 2
            rtkConfig.Latitude = config.lat
            rtkConfig.Longitude = config.lng
            rtkConfig.Altitude = config.alt
            val b1 = session.call(api.setRTKConfig(rtkConfig)).setTo(RTK.endpoint)
                .execute()
                .getResult()!!
            if (!b1) {
                throw RuntimeException("set config fail")
            }
            // The apply command is sent only after the config write returns true; a false reply at
            // either step throws and ends the task.
            val b2 = session.call(api.apply()).setTo(RTK.endpoint)
                .execute()
                .getResult()!!
            if (!b2) {
                throw RuntimeException("apply fail")
            }
            true
        }
    }
}
