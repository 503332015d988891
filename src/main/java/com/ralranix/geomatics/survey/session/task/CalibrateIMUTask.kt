/*
 * Starts an INS calibration on the flight controller over the local session, then polls
 * calibration status every 300 ms. The Int result is status code 3 or 4 when one is reported, -1
 * once two minutes pass, or -2 after repeated polling failures.
 */
package com.ralranix.geomatics.survey.session.task

import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.FCInsCalibrate
import com.ralranix.agri.operation.session.protocol.fc.model.FCInsCalibrateStatus
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.executor.SimpleTask
import timber.log.Timber

class CalibrateIMUTask(private val uav: Uav) : SimpleTask<Int>() {

    /**
     * Only a failed status call decrements this, so after six exceptions the loop ends with -2;
     * null replies keep polling until the timeout.
     */
    private var retry: Int = 6

    override fun run(): Int {
        val session = SessionManager.getLocalSession() ?: throw  NullPointerException("local session")
        val endPoint = uav.localEndpoint ?: throw  NullPointerException("local endPoint")
        val result = session.call(
            CommandManager.fcCommand.setFCInsCalibrate(
                FCInsCalibrate()
            )
        ).setTo(endPoint).execute()
        val calibrate = result.result
        // A null reply is not treated as failure; only a result of 1 aborts the task.
        if (calibrate != null) {
            if (calibrate.result == 1) {
                throw RuntimeException("calibration fail")
            }
        }
        val start = System.currentTimeMillis()
        var flg = false
        while (!flg && retry > 0) {
            try {
                val resultStatus = session.call(
                    CommandManager.fcCommand.getFCInsCalibrateStatus(
                        FCInsCalibrateStatus()
                    )
                ).setTo(endPoint).execute()
                val status = resultStatus.result
                Timber.d("get fc ins calibration status, status=%d", status?.result)
                if (null != status) {
                    if (status.result == 3 || status.result == 4) {
                        return status.result
                    }
                }
                // Measured from the start of polling: 120 * 1000 ms, so at most about 400 polls at
                // 300 ms each.
                if (System.currentTimeMillis() - start > 120 * 1000) {
                    return -1
                }
            } catch (e: Exception) {
                // A failed poll skips the timeout check but still sleeps before the next try.
                e.printStackTrace()
                retry--
            }
            Thread.sleep(300)
        }
        return -2
    }
}
