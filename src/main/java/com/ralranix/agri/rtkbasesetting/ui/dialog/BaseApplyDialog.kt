/*
 * Runs an apply step in the background, then polls the RTK data until the base holds a fixed
 * solution, shown as a non-cancelable progress dialog. On resume, onApply runs in a SimpleTask;
 * when it succeeds the timer starts. Each onTimer tick checks the timeout, updates the progress
 * bar through onCountDown and counts passing checks from onCountDownCheck. Eight passes call
 * onSuccess, and a timeout or a task error calls onError. Pausing cancels the task and stops the
 * timer, so every resume starts the apply again.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import com.ralranix.agri.base.widget.dialog.AbstractDialog
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.util.Constants
import com.ralranix.agri.rtkbasesetting.util.TimerTask
import com.ralranix.agri.rtkbasesetting.widget.OkDialog
import com.ralranix.agri.rtkbasesetting.widget.SimpleMessageDialogContent

import java.util.concurrent.TimeoutException

import kotlin.math.max

abstract class BaseApplyDialog : AbstractDialog(), TimerTask.OnTimerListener {
    protected var applyOK: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogHeight = -1
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getLayoutId(): Int = R.layout.rtkbasesetting_dialog_fixmode_progress_2

    override fun onResume() {
        super.onResume()
        setCancelable(false)

        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        task = object : SimpleTask<Void, Boolean>() {
            override fun run(): Boolean {
                return onApply()
            }
        }.apply {
            onSuccess {
                applyOK = true
                if (isAdded) {
                    // Resets the pass count and the clock each time the apply succeeds, so a
                    // resumed dialog waits the full timeout again.
                    counter = 0
                    startTime = System.currentTimeMillis()
                    timerTask.start()
                }
            }
            onError {
                if (isAdded) {
                    onError(it)
                }
            }
            start()
        }
    }

    override fun onPause() {
        super.onPause()
        task?.cancel()
        timerTask.stop()
    }

    private var counter = 0
    private var startTime = 0L
    private var task: SimpleTask<*, *>? = null
    private val timerTask: TimerTask = TimerTask(500, this)
    protected val data = RTK.data

    override fun onTimer() {
        val timeused = System.currentTimeMillis() - startTime
        // The timeout is checked before the fix check, so a fix that arrives late never counts
        // once time is up; returning skips the rest of the tick.
        if (timeused > timeout) {
            onError(TimeoutException("timeout"))
            timerTask.stop()
            return
        }

        // Remaining whole seconds, clamped at zero: with timeout 300000 and timeused 60000 this
        // gives 240.
        val countDown = max(timeout - timeused, 0L) / 1000
        Log.d("RTKBASESETTING", "countdown: ${countDown}, TIMEOUT=${timeout}, timeused=${timeused}")
        onCountDown(countDown)
        if (onCountDownCheck()) {
            Log.d("RTKBASESETTING", "check ok")
            counter++
        } else {
            Log.d("RTKBASESETTING", "check failed")
        }
        // Success once eight timer checks have passed
        if (counter == 8) {
            onSuccess()
            timerTask.stop()
        }
    }

    abstract fun onApply(): Boolean

    open fun onCountDown(countDown: Long) {
        val progress = requireView().findViewById<ProgressBar>(R.id.pb_countdown)
        // Fills by the elapsed share of the timeout: 240 seconds left of 300000 ms gives (300000 -
        // 240000) / 300000 * 100 = 20.
        progress.progress = ((timeout - countDown * 1000.0) / timeout * 100).toInt()
    }

    open fun onCountDownCheck(): Boolean = applyOK && data.connected && data.status.fixMode == Constants.FIX_MODE_FIX

    open fun onSuccess() {
        dismiss()
    }

    /**
     * Milliseconds; the default is five minutes and subclasses may override it.
     */
    open var timeout: Long = 5 * 60 * 1000L

    open fun onError(e: Throwable) {
        iKit.speak("设定基准源失败")
        Log.d("RTKBASESETTING", "设定基准源失败")
        e.printStackTrace()

        val dialog = OkDialog()
        dialog.contentViewHolder = SimpleMessageDialogContent(R.drawable.base_ic_status_error_large, "设定基准源失败")
        dialog.okButtonAction = {
            dialog.dismiss()
        }
        dialog.show(activity!!.supportFragmentManager)
        dismiss()
    }
}
