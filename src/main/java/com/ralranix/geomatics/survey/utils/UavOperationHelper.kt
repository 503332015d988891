/*
 * Runs user commands for a UAV: hover, resume, return home, land and tap-and-go. Each command is
 * wrapped in a task object, and its outcome is turned into a toast and spoken feedback, with
 * vibration on most successes. Hover and resume share the volatile isEnable flag. Each returns at
 * once while the flag is cleared, clears it before starting its task, and sets it again in both
 * its success and error handlers. Return home, landing and tap-and-go first check the UAV's state.
 * They then show a yes/no warning dialog in the fragment's child fragment manager and start the
 * task only on yes.
 */
package com.ralranix.geomatics.survey.utils

import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetTapAndGoToFCData
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.survey.model.interfaces.IHomeDelegate
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.ralranix.geomatics.repository.model.route.GoHomeOptionImpl
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.flight.task.GoHomeTask
import com.ralranix.geomatics.survey.component.flight.task.LandingTask
import com.ralranix.geomatics.survey.component.flight.task.ResumeTask
import com.ralranix.geomatics.survey.component.flight.task.StopTask
import com.ralranix.geomatics.survey.model.constant.FlightStatus
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.ToastUtils
import com.xa.kit.util.VibrationUtils

/**
 * UAV操作
 */
object UavOperationHelper {

    /**
     * 是否允许操作
     */
    @Volatile
    private var isEnable = true


    /**
     * UAV 控制回调
     */
    interface OperationCallback<T> {

        fun onSuccess(result: T)

        fun onError(e: Throwable)
    }

    /**
     * Gives success feedback three ways: speech, a success toast and a vibration through the
     * application context.
     */
    fun onOpSuccess(sessionType: Int?, message: String) {
        KitUtil.speak(message)
        ToastUtils.showSuccessToast(message)
        VibrationUtils.vibrate(KitUtil.app)
    }

    /**
     * Gives shared failure feedback with a single string that is both shown and spoken.
     */
    fun onOpError() {
        val message = Res.getString(R.string.uav_op_fail)
        ToastUtils.showErrorToast(message)
        KitUtil.speak(message)
    }

    /**
     * 悬停
     * @param uav UAV
     * @param callback 回调
     */
    fun stopTask(uav: Uav, callback: OperationCallback<Int>? = null) {
        // A second hover or resume request is dropped silently while one is still pending; its
        // callback is never invoked.
        if (!isEnable) return
        isEnable = false
        StopTask(uav)
            .onSuccess {
                onOpSuccess(it, Res.getString(R.string.main_uav_control_hover))
                // A null task result reaches the callback as 0.
                callback?.onSuccess(it ?: 0)
                isEnable = true
            }
            .onError {
                onOpError()
                callback?.onError(it)
                isEnable = true
            }
            .start()

    }

    /**
     * 继续任务
     * @param uav UAV
     * @param callback 回调
     */
    fun resumeTask(uav: Uav, callback: OperationCallback<Int>? = null) {
        // Shares the same gate as stopTask, so a pending hover also blocks resume and the other
        // way round.
        if (!isEnable) return
        isEnable = false
        ResumeTask(uav)
            .onSuccess {
                val message = Res.getString(R.string.main_uav_control_task_resume)
                ToastUtils.showToast(message)
                KitUtil.speak(message)
                callback?.onSuccess(it ?: 0)
                isEnable = true
            }
            .onError {
                // Unlike onOpError, the spoken text comes from a separate voice string rather than
                // the toast text.
                val message = Res.getString(R.string.uav_op_fail)
                val voiceMessage = Res.getString(R.string.uav_op_fail_voice)
                ToastUtils.showErrorToast(message)
                KitUtil.speak(voiceMessage)
                callback?.onError(it)
                isEnable = true
            }
            .start()

    }


    /**
     * 返航
     * @param uav UAV
     * @param parentFragment Fragment
     */
    fun goHome(uav: Uav, parentFragment: BaseFragment) {
        // 飞行状态为 1 时不能返航
        if (uav.fcData.flightStatus == 1) {
            // The toast names the UAV before the reason text.
            ToastUtils.showToast("${uav.name}${Res.getString(R.string.gohome_geosurvey_invalid)}")
            return
        }
        // The option is built before the dialog opens, so it captures the UAV's values at the time
        // of the request, not at confirmation.
        val goHomeOptionImpl = GoHomeOptionImpl().apply {
            speed = 10.0
            // The height has a floor of 50: a current height of 30 gives 50.0, and 80 stays 80.0.
            height = if (uav.fcData.height < 50) 50.0 else uav.fcData.height
            homePoint.latitude = uav.fcData.homeLatitude
            homePoint.longitude = uav.fcData.homeLongitude
        }
        // Nothing is sent unless the user confirms; dismissing the dialog leaves the UAV
        // untouched.
        Dialogs.warningYesNo(R.string.route_task_go_home_confirm)
            .setOnYesClick {
                GoHomeTask()
                    .setUav(uav)
                    .setOption(goHomeOptionImpl)
                    .onSuccess {
                        onOpSuccess(it, Res.getString(R.string.main_uav_control_gohome))
                        isEnable = true
                    }
                    .onError {
                        onOpError()
                        isEnable = true
                    }
                    .start()
            }
            .show(parentFragment.childFragmentManager)
    }


    /**
     * 降落
     * @param uav UAV
     * @param parentFragment Fragment
     */
    fun landing(uav: Uav, parentFragment: BaseFragment) {
        // Returns without any feedback when the UAV is not in the air.
        if (!uav.isOnTheAir()) {
            return
        }
        Dialogs.warningYesNo("${Res.getString(R.string.route_task_landing_confirm)}${uav.name}?")
            .setOnYesClick {
                LandingTask()
                    .setUav(uav)
                    .onSuccess {
                        onOpSuccess(it, Res.getString(R.string.uav_op_landing))
                        isEnable = true
                    }
                    .onError {
                        onOpError()
                        isEnable = true
                    }
                    .start()
            }
            .show(parentFragment.childFragmentManager)
    }

    /**
     * 点点飞
     * @param uav UAV
     * @param parentFragment Fragment
     */
    fun tapAndGo(uav: Uav, parentFragment: BaseFragment) {
        // Taken only while hovering (flight status 9, as the button is enabled); the target is the
        // point the home map is centred on, at the UAV's height (dm), sent after confirmation.
        if (uav.fcData.flightStatus != FlightStatus.HOVER) return
        // Returns silently if the host activity is not an IHomeDelegate or if it has no map
        // centre.
        val centre = (parentFragment.activity as? IHomeDelegate)?.getMap()?.center ?: return
        // Coordinates are scaled by 1e7 and truncated to Int, so a latitude of 34.1234567 is sent
        // as 341234567.
        val data = SetTapAndGoToFCData().setIndex(1).setLatitude((centre.latitude * 1e7).toInt())
            .setLongitude((centre.longitude * 1e7).toInt()).setHeight((uav.fcData.height * 10).toInt())
        // The target data is fixed before the dialog, so moving the map while it is open does not
        // change the destination.
        Dialogs.warningYesNo(R.string.tap_and_go_confirm).setOnYesClick {
            object : SimpleTask<Boolean>() {
                /**
                 * Sent over the local session to the UAV's local endpoint with timeout(300) and
                 * retry(2). Any result other than true throws FailureException, so the error
                 * handler runs. That success handler always reports 1 as the session type.
                 */
                override fun run(): Boolean = SessionManager.getLocalSession()!!.call(CommandManager.fcCommand.setTapAndGoToFC(data))
                    .setTo(uav.localEndpoint).timeout(300).retry(2).execute().getResult() == true || throw FailureException()
            }.onSuccess { onOpSuccess(1, Res.getString(R.string.uav_op_tap_and_go)) }.onError { onOpError() }.start()
        }.show(parentFragment.childFragmentManager)
    }
}
