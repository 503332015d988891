/*
 * Runs a subclass's apply step in the background when the fragment resumes, then polls a timer to
 * confirm it while showing a countdown, until it succeeds or times out. onResume builds a
 * SimpleTask that calls onApply. A true result resets counter and startTime and starts the timer,
 * while false or a thrown error goes to onError. Each onTimer tick checks elapsed time against
 * timeout, updates the progress views through onCountDown, and counts passing onCountDownCheck
 * results. onPause cancels the task and stops the timer, so every resume runs the apply again, and
 * both success and error end by removing the fragment.
 */
package com.ralranix.geomatics.survey.component.more.gnss.cors

import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.more.gnss.cors.utils.TimerTask
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.survey.view.OkDialog

import java.util.concurrent.TimeoutException

import timber.log.Timber

abstract class BaseApplyFragment : BaseFragment(),
    TimerTask.OnTimerListener {

    /**
     * Recreated on each onResume and cancelled in onPause.
     */
    private var task: SimpleTask<Void?, Boolean?>? = null
    private val timerTask = TimerTask(500, this)
    /**
     * Counts passing checks since the last successful apply; the passes need not be consecutive.
     */
    private var counter = 0

    protected var applyOK = false
    /**
     * Milliseconds, compared with a System.currentTimeMillis difference; subclasses may override
     * it.
     */
    open var timeout = 5 * 60 * 1000L // 300s
    /**
     * Set only once apply succeeds, so the time apply itself takes is not counted against the
     * timeout.
     */
    private var startTime = 0L
    override fun getLayoutId(): Int {
        return R.layout.dialog_fixmode_progress_2
    }


    override fun onResume() {
        super.onResume()
        view!!.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        task = object : SimpleTask<Void?, Boolean?>() {
            override fun run(): Boolean {
                return this@BaseApplyFragment.onApply()
            }
        }
        task?.onSuccess(object : SimpleTask.Action<Boolean?> {
            override fun call(data: Boolean?) {
                // A null result counts as failure.
                applyOK = data == true
                // The callback can arrive after the fragment was removed, and onError needs the
                // activity.
                if (isAdded) {
                    if (!applyOK) {
                        onError(IllegalStateException("apply failed"))
                        return
                    }
                    counter = 0
                    startTime = System.currentTimeMillis()
                    timerTask.start()
                }
            }
        })
        task?.onError(object : SimpleTask.Action<Throwable?> {
            override fun call(data: Throwable?) {
                if (isAdded) {
                    onError(data!!)
                }
            }
        })
        task?.start()
    }

    abstract fun onApply(): Boolean

    fun dismiss() {
        fragmentManager?.let {
            it.beginTransaction().remove(this).commit()
        }
    }

    override fun onPause() {
        super.onPause()
        task?.cancel()
        timerTask.stop()
    }

    override fun onTimer() {
        // For example, timeused 125000 gives countdown 125.
        val timeused = System.currentTimeMillis() - startTime
        // The comparison is strict, so a tick at exactly timeout still runs the check.
        if (timeused > timeout) {
            onError(TimeoutException("timeout"))
            timerTask.stop()
            return
        }
        val countdown = timeused / 1000L
        Timber.d("countdown: $countdown, TIMEOUT=$timeout, timeused=$timeused")

        onCountDown(countdown)

        val check = onCountDownCheck()
        if (check) {
            counter++
            Timber.d("check ok")
        } else {
            Timber.d("check failed")
        }
        // counter rises by at most one per tick, so the equality test is reached on the eighth
        // pass, and stopping the timer prevents further ticks.
        if (counter == 8) {
            onSuccess()
            timerTask.stop()
            return
        }
    }

    open fun onCountDown(countDown: Long) {
        val pb = view!!.findViewById<ProgressBar>(R.id.pb_countdown)
        // The bar shows the share of time remaining, e.g. timeout 300000 and countDown 60 give
        // (300000 - 60000) / 300000 * 100 = 80.
        pb.progress = ((timeout - countDown * 1000.0) / timeout * 100).toInt()

        val tvSummary = view!!.findViewById<TextView>(R.id.tv_summary)

        tvSummary.text  = formatTime(countDown)
    }

    /**
     * 125 gives 2 minutes 5 seconds; exactly 60 stays in the seconds-only branch because the test
     * is > 60.
     */
    fun formatTime(timeSeconds:Long):String{
        return if(timeSeconds > 60L){
            val min = timeSeconds/60L
            val seconds = timeSeconds - min * 60L
            "${min}分${seconds}秒"
        }else{
            "${timeSeconds}秒"
        }
    }

    open fun onCountDownCheck(): Boolean {
        return applyOK
    }

    open fun onSuccess() {
        dismiss()
    }

    /**
     * Speaks and logs a fixed message, shows an OkDialog on the activity's fragment manager, then
     * removes this fragment.
     */
    open fun onError(e: Throwable) {
        KitUtil.speak("设定基准源失败")
        Timber.d("设定基准源失败")
        e.printStackTrace()
        val dialog = OkDialog()
        dialog.setMessage("设定基准源失败")
        dialog.setIconId(R.drawable.base_ic_status_error_large)
        dialog.setListener(object : OkDialog.OnDialogResultListener {
            override fun onOK(isOk: Boolean) {
                dialog.dismiss()
            }
        })
        dialog.show(activity!!.supportFragmentManager)

        dismiss()
    }

    /**
     * Replaces whatever is in the ctn_progress container with this fragment; a null manager does
     * nothing.
     */
    fun show(supportFragmentManager: FragmentManager?) {
        supportFragmentManager?.let {
            it.beginTransaction().replace(R.id.ctn_progress, this).commit()
        }

    }
}
