/*
 * Follows the same apply-then-poll flow as the dialog variant, but as a fragment that show places
 * into the ctn_progress container and dismiss removes. onResume runs onApply in a SingleTask,
 * where a false result becomes an exception, then starts the timer. Each tick checks the timeout,
 * updates the progress bar and the elapsed-time text, and counts passing checks; eight passes call
 * onSuccess. onPause cancels the task and stops the timer.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.util.Constants
import com.ralranix.agri.rtkbasesetting.util.TimerTask
import com.ralranix.agri.rtkbasesetting.widget.OkDialog
import com.ralranix.agri.rtkbasesetting.widget.SimpleMessageDialogContent

import java.util.concurrent.TimeoutException

import android.util.Log

abstract class BaseApplyFragment : BaseFragment(), TimerTask.OnTimerListener {
    protected var applyOK: Boolean = false

    override fun getLayoutId(): Int = R.layout.rtkbasesetting_dialog_fixmode_progress_2

    override fun onResume() {
        super.onResume()

        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        task = Task.singleTask {
            // check turns a false return into an IllegalStateException with the message "apply
            // failed" instead of a normal completion.
            check(onApply()) { "apply failed" }
        }.success {
            applyOK = true
            safeUI {
                counter = 0
                startTime = System.currentTimeMillis()
                timerTask.start()
            }
        }.error {
            safeUI {
                onError(it)
            }
        }.start()
    }

    fun dismiss() {
        // Does nothing when the fragment is not attached to a manager, since fragmentManager is
        // then null.
        fragmentManager?.beginTransaction()?.let {
            it.remove(this@BaseApplyFragment).commit()
        }
    }

    override fun onPause() {
        super.onPause()
        task?.cancel()
        timerTask.stop()
    }

    /**
     * Counts passing checks across ticks; a failed check does not reset it, so the passes need not
     * be consecutive.
     */
    internal var counter = 0
    internal var startTime = 0L
    private var task: SingleTask<*>? = null
    internal val timerTask: TimerTask = TimerTask(500, this)
    protected val data = RTK.data

    override fun onTimer() {
        val timeused = System.currentTimeMillis() - startTime
        if (timeused > timeout) {
            onError(TimeoutException("timeout"))
            timerTask.stop()
            return
        }

        // Here countDown is elapsed whole seconds, not remaining: timeused 60000 gives 60.
        val countDown = timeused / 1000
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
        // With elapsed seconds the bar drains: 60 s into a 300000 ms timeout gives (300000 -
        // 60000) / 300000 * 100 = 80.
        progress.progress = ((timeout - countDown * 1000.0) / timeout * 100).toInt()
        val summary = requireView().findViewById<TextView>(R.id.tv_summary)
        summary.text = formatTime(countDown)
    }

    fun formatTime(timeSeconds: Long): String {
        // Only values strictly above 60 switch to minutes and seconds: 125 gives 2分5秒, while
        // exactly 60 stays 60秒.
        if (timeSeconds > 60) {
            val minutes = timeSeconds / 60
            val seconds = timeSeconds - 60 * minutes
            return "${minutes}分${seconds}秒"
        } else {
            return "${timeSeconds}秒"
        }
    }

    /**
     * The base must be both online and connected, with a fixed position.
     */
    open fun onCountDownCheck(): Boolean = applyOK && data.online && data.connected && data.status.fixMode == Constants.FIX_MODE_FIX

    open fun onSuccess() {
        dismiss()
    }

    open var timeout: Long = 5 * 60 * 1000L

    open fun onError(e: Throwable) {
        // The spoken and shown message comes from a string resource, while the log keeps a fixed
        // text.
        val message = getString(R.string.rtkbasesetting_setting_reference_fail)
        kit.speak(message)
        Log.d("RTKBASESETTING", "设定基准源失败")
        e.printStackTrace()

        val dialog = OkDialog()
        dialog.contentViewHolder = SimpleMessageDialogContent(R.drawable.base_ic_status_error_large, message)
        dialog.okButtonAction = {
            dialog.dismiss()
        }
        dialog.show(activity!!.supportFragmentManager)
        dismiss()
    }

    fun show(supportFragmentManager: FragmentManager?) {
        supportFragmentManager?.beginTransaction()?.let {
            // replace swaps out whatever fragment currently sits in ctn_progress.
            it.replace(R.id.ctn_progress, this).commit()
        }
    }
}
