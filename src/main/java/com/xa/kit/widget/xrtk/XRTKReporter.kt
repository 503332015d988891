/*
 * Drives a repeating task from Task.timerTask, set up with 1000 and interval (10000 by default),
 * and logs each start and stop; ReportData holds a device, a user and a position.
 */
package com.xa.kit.widget.xrtk

import android.util.Log

import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.executor.TimerTask

class XRTKReporter(val interval: Long = 10000, val callback: DataCallback) {

    private var timer: TimerTask? = null

    fun start() {
        timer = Task.timerTask(1000, interval) { _ ->
        }
            .runOnThread()
            .start()
        Log.d("XYQ", "XRTK reporter start()")
    }

    /**
     * If start was never called, timer is null and this only logs.
     */
    fun stop() {
        timer?.stop()
        Log.d("XYQ", "XRTK reporter stop()")
    }

    interface DataCallback {
        fun getData(): ReportData?
    }

    data class ReportData(
        val deviceId: String,
        val userGuid: String,
        val userName: String,
        val latitude: Double,
        val longitude: Double
    )
}
