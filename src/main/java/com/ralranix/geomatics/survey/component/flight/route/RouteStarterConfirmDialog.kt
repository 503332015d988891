/*
 * Gates the start of a survey flight. On every resume it runs GNSS and camera checks through the
 * view model, shows their status, and enables the slide-to-start control only when the checkers
 * pass, subject to a settings switch and a debug flag. Checklist checkboxes feed UserChecker
 * instances kept in the same list as the GNSS checkers. Sliding the control pushes a progress
 * fragment and starts an upload task whose events drive that fragment. On success, error or
 * cancel, the UAV and remote data loops and RTCM sending are resumed. route and uav must be
 * assigned before the view is created, because initView builds the checker lists from
 * route.config.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.RemoteDataUpdateLooperManager
import com.ralranix.geomatics.survey.UavDataUpdateLooperManager
import com.ralranix.geomatics.survey.model.exception.UploadException
import com.ralranix.geomatics.survey.model.exception.ValidateException
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.extension.addFragmentToBackStack
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.survey.utils.route.CountDownEvent
import com.ralranix.geomatics.survey.utils.route.LogMessageEvent
import com.ralranix.geomatics.survey.utils.route.ProgressMessageEvent
import com.ralranix.geomatics.survey.utils.route.SpeakEvent
import com.ralranix.geomatics.survey.utils.route.SuperUploadRouteTask
import com.ralranix.geomatics.survey.view.SlideToUnlockView
import com.ralranix.geomatics.ui.base.BaseSheetDialog
import com.ralranix.geomatics.utils.sp.SettingHelper
import com.ralranix.guideandhelper.exceptionhelper.ExceptionHelper

import timber.log.Timber

/**
 * 作业确认对话框
 */
class RouteStarterConfirmDialog : BaseSheetDialog() {

    /**
     * Progress screen for the upload, created in initView and pushed into fl_root_uploading on
     * unlock; its cancel and close callbacks dismiss this dialog and reset the slider.
     */
    private lateinit var loadingFragment: RouteStarterFragmentContentUpload
    /**
     * Receives the upload outcome: onSuccess when the task succeeds, onFailure on a task error or
     * when the user cancels from the progress fragment; the task's own cancelled callback does not
     * call it.
     */
    var mOnUploadListener: OnUploadListener? = null
    /**
     * Kept so onStop and the progress fragment can cancel the task, and so the error and cancel
     * handlers can ask whether the route record may be deleted.
     */
    private var mUploadRouteTask: SuperUploadRouteTask? = null
    /**
     * Passed unchanged to the upload; null is forwarded as is.
     */
    var mXStation: Device? = null
    /**
     * Read by addCheckers during initView and by the unlock handler, so it must be set before the
     * dialog is shown.
     */
    lateinit var route: Route
    lateinit var uav: Uav
    /**
     * Height threshold in the route's height units; a configured height of 150 shows the height
     * alert row and makes userConfirm3 required, while exactly 120 does not.
     */
    val MAX_HEIGHT = 120
    /**
     * Every checker that can block the start button on the GNSS side, including the checkbox
     * confirmations, not only satellite and RTK checks.
     */
    private val gnssCheckers = ArrayList<Checker>()
    private val cameraCheckers = ArrayList<Checker>()
    /**
     * Created on first use, so a view model exists only once a check or upload is requested.
     */
    private val viewModel: RouteStarterConfirmViewModel by lazy {
        RouteStarterConfirmViewModel(KitUtil.app)
    }
    /**
     * One per checkbox; each listener below sets its pass state, and only those added in
     * addCheckers affect the button.
     */
    private val userConfirm1 = UserChecker()
    private val userConfirm2 = UserChecker()
    private val userConfirm3 = UserChecker()
    private val userConfirmBattery = UserChecker()

    override fun getLayoutId(): Int {
        return R.layout.geosurvey_dialog_route_confirm
    }

    /**
     * Resetting both labels to orange "checking" and rerunning both checks means every return to
     * the dialog rechecks the aircraft.
     */
    override fun onResume() {
        super.onResume()
        view!!.findViewById<TextView>(R.id.tv_gnss_check_status)
            .setText(R.string.routeStarter_confirm_checking)
        view!!.findViewById<TextView>(R.id.tv_gnss_check_status).setTextColor(Res.getColor(R.color.geosurvey_color_orange))
        view!!.findViewById<TextView>(R.id.tv_camera_check_status)
            .setText(R.string.routeStarter_confirm_checking)
        view!!.findViewById<TextView>(R.id.tv_camera_check_status).setTextColor(Res.getColor(R.color.geosurvey_color_orange))
        checkGnss()
        checkCamera()
    }

    override fun onStop() {
        super.onStop()
        // After a 500 ms delay, a task still running when the dialog stops is cancelled; a task
        // that already finished is left alone.
        Handler().postDelayed({
            if (mUploadRouteTask != null && mUploadRouteTask!!.isRunning) {
                mUploadRouteTask!!.cancel()
            }
        }, 500)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Runs first because it reads route.config and toggles the height alert row, which needs
        // the inflated view.
        addCheckers()
        this.view!!.findViewById<TextView>(R.id.tv_title).setText(R.string.route_start_confirm_title)
        this.view!!.findViewById<TextView>(R.id.tv_gnss_check_status).text = ""

        loadingFragment = RouteStarterFragmentContentUpload()
        loadingFragment.setOnTaskCancelListener(object :
            RouteStarterFragmentContentUpload.OnTaskCancelListener {
            // User abort from the progress screen: cancels the task if one exists, reports
            // failure, closes the dialog and resets the slider.
            override fun onCancel() {
                mUploadRouteTask?.cancel()
                mOnUploadListener?.onFailure()
                dismiss()
                this@RouteStarterConfirmDialog.view!!.findViewById<SlideToUnlockView>(R.id.btn_start)?.reset()
            }

            // Close only dismisses and resets the slider; it neither cancels the task nor notifies
            // the listener.
            override fun onClose() {
                dismiss()
                this@RouteStarterConfirmDialog.view!!.findViewById<SlideToUnlockView>(R.id.btn_start)?.reset()
            }

        })
    }

    override fun initListener() {
        // The back button currently does nothing
        view!!.findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
        }

        // Each checkbox change updates its UserChecker and immediately recomputes whether the
        // start control may be enabled.
        view!!.findViewById<AppCompatCheckBox>(R.id.cb_confirm_1)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                userConfirm1.setPass(isChecked)
                updateStartButton()
            }
        view!!.findViewById<AppCompatCheckBox>(R.id.cb_confirm_2)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                userConfirm2.setPass(isChecked)
                updateStartButton()
            }
        view!!.findViewById<AppCompatCheckBox>(R.id.cb_confirm_battery)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                userConfirmBattery.setPass(isChecked)
                updateStartButton()
            }
        // userConfirm3 only counts when addCheckers added it, that is, when the flight height
        // exceeds MAX_HEIGHT.
        view!!.findViewById<AppCompatCheckBox>(R.id.cb_height_alert)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                userConfirm3.setPass(isChecked)
                updateStartButton()
            }

        // The click arrives after the box has toggled; a fresh check is undone at once and a
        // warning is shown, and only Yes re-checks it, while unchecking goes through without a
        // prompt. Each programmatic change fires the change listener above, so userConfirm3
        // follows every step.
        view!!.findViewById<AppCompatCheckBox>(R.id.cb_height_alert)
            .setOnClickListener {
                if (view!!.findViewById<AppCompatCheckBox>(R.id.cb_height_alert).isChecked) {
                    view!!.findViewById<AppCompatCheckBox>(R.id.cb_height_alert).isChecked = false

                    Dialogs.warningYesNo(R.string.survey_config_flight_height_alert_message)
                        .setOnYesClick {
                            view!!.findViewById<AppCompatCheckBox>(R.id.cb_height_alert).isChecked =
                                true
                        }
                        .setOnNoClick {
                            view!!.findViewById<AppCompatCheckBox>(R.id.cb_height_alert).isChecked =
                                false
                        }
                        .show(this.fragmentManager)
                }
            }

        // Stays disabled until updateStartButton finds no blocking checker.
        view!!.findViewById<SlideToUnlockView>(R.id.btn_start).isEnabled = false
        view!!.findViewById<SlideToUnlockView>(R.id.btn_start).setOnUnlockListener(object :
            SlideToUnlockView.OnUnlockListener {
            override fun onUnlock() {
                // The progress fragment is shown before the upload starts so the first progress
                // events have a screen to update.
                childFragmentManager.addFragmentToBackStack(R.id.fl_root_uploading, loadingFragment)

                route.fastModeProgressShowing = false
                // The land is marked as started locally before the upload begins.
                route.land.localStatus = LandLocalState.LOCAL_START.state
                uploadRoute(uav, route, mXStation)
            }
        })
    }

    private fun uploadRoute(uav: Uav, route: Route, xstation: Device?) {
        // The UAV data loop is paused for the upload; every terminal callback below resumes it
        // together with the remote loop and RTCM sending.
        UavDataUpdateLooperManager.INSTANCE.pauseLoop()
        mUploadRouteTask = viewModel.uploadRoute(uav, route, xstation)
            .onProgress { data ->
                if (!isAdded) {
                    return@onProgress
                }
                data ?: return@onProgress
                when (data) {
                    is ProgressMessageEvent -> {
                        Timber.d(data.toString())
                        // Adding 0.5 before truncating rounds half up: 42.6 becomes 43.1, then 43
                        // on the bar.
                        loadingFragment.setProgress((data.percent + 0.5).toInt())
                        loadingFragment.setProgressText(FloatFormat.f0(data.percent).toString() + "%")
                        loadingFragment.setMessage(data.message)
                        loadingFragment.setSummary(data.summary, null)
                    }
                    is SpeakEvent -> {
                        loadingFragment.setMessage(data.message)
                        KitUtil.speak(data.message, false)
                    }
                    is CountDownEvent -> {
                        // Elapsed share of the countdown in whole percent: total 5000 and
                        // remaining 2000 gives 3000*100/5000 = 60; a total of 0 shows 0 instead of
                        // dividing by zero. The text then shows 2.0 seconds left, and the message
                        // shows 5 seconds as total.
                        loadingFragment.setProgress(
                            if (data.totalTime == 0) 0 else (data.totalTime - data.remainingTime) * 100 / data.totalTime
                        )
                        loadingFragment.setProgressText(FloatFormat.f1(data.remainingTime / 1000.0))
                        loadingFragment.setMessage(
                            getString(
                                R.string.main_routeStarter_format_countdown,
                                (data.totalTime / 1000).toString()
                            )
                        )
                        loadingFragment.setSummary("", null)
                    }
                    is LogMessageEvent -> {
                        // Log events are ignored here
                    }
                    is String -> {
                        Timber.d(data)
                    }
                }
            }
            .onSuccess {
                UavDataUpdateLooperManager.INSTANCE.resumeLoop()
                RemoteDataUpdateLooperManager.INSTANCE.resumeLoop()
                uav.cloudRTCMManger.resumeSend()

                mOnUploadListener?.onSuccess()
            }
            .onError { e ->
                UavDataUpdateLooperManager.INSTANCE.resumeLoop()
                RemoteDataUpdateLooperManager.INSTANCE.resumeLoop()
                uav.cloudRTCMManger.resumeSend()

                // Interrupted uploads are expected on cancel, so their stack trace is not printed.
                if (e != null && e !is InterruptedException) {
                    e.printStackTrace()
                }
                // Title falls back to the generic upload error text when the exception has no
                // message. The cause is matched with the timeout type tested before
                // CommandException, and a validation failure uses its own message when present.
                if (e is UploadException) {
                    val title: String? =
                        if (TextUtils.isEmpty(e.message)) Res.getString(R.string.route_upload_error) else e.message
                    val causeDes = if (e.cause is CommandTimeoutException) {
                        UploadException.ROUTE_UPLOAD_CAUSE_TIMEOUT
                    } else if (e.cause is FailureException) {
                        UploadException.ROUTE_UPLOAD_CAUSE_FAIL
                    } else if (e.cause is CommandException) {
                        UploadException.ROUTE_UPLOAD_CAUSE_ERROR
                    } else if (e.cause is ValidateException) {
                        (e.cause as ValidateException).message ?: Res.getString(R.string.route_upload_cause_error_validate)
                    } else UploadException.ROUTE_UPLOAD_CAUSE_ERROR_UNKNOWN

                    // The spoken alert is made even when detached; the fragment is updated only
                    // while the dialog is attached. Tapping the summary, which carries the error
                    // code, opens the helper page for this exception if a context and activity are
                    // present.
                    KitUtil.speakAndSound(title + ", " + causeDes, 2)
                    if (isAdded) {
                        loadingFragment.setMessage(title ?: "")
                        loadingFragment.setSummary("$causeDes\n\n(${Res.getString(R.string.common_error_code, e.code)})") {
                            if (context != null) {
                                activity?.let { it1 ->
                                    ExceptionHelper.jumpToHelperPage(it1, e)
                                }
                            }
                        }
                        loadingFragment.setError(true)
                    }
                } else if (e != null) {
                    // Any other non-null error gets the generic spoken text, and its message is
                    // both shown and appended to the fragment's log.
                    KitUtil.speakAndSound(
                        Res.getString(R.string.route_upload_error),
                        2
                    )
                    if (isAdded) {
                        loadingFragment.setMessage(e.message ?: "")
                        loadingFragment.addLogMessage(e.message ?: "")
                        loadingFragment.setError(true)
                    }
                }
                // The stored route record is removed only when the task reports it may be, on both
                // the error and the cancel path.
                if (mUploadRouteTask != null && mUploadRouteTask!!.canDeleteRecord()) {
                    PrivateDB.getDatabase().routeDao().deleteRecordByKey(route.record_uid)
                }
                // Called for every error callback, including one with a null exception.
                mOnUploadListener?.onFailure()
            }.onCancelled {
                // On cancel the loops and RTCM sending are resumed as on error, but the listener
                // is not notified.
                UavDataUpdateLooperManager.INSTANCE.resumeLoop()
                RemoteDataUpdateLooperManager.INSTANCE.resumeLoop()
                uav.cloudRTCMManger.resumeSend()

                KitUtil.speak(Res.getString(R.string.main_routeStarter_cancelled))
                if (mUploadRouteTask != null && mUploadRouteTask!!.canDeleteRecord()) {
                    PrivateDB.getDatabase().routeDao().deleteRecordByKey(route.record_uid)
                }
            } as SuperUploadRouteTask?
        mUploadRouteTask?.start()
    }

    /**
     * Fills the lists once per view creation: a ppkEnabled of 0 selects the two RTK checkers, any
     * other value the GPS checker. Order matters, because getNoPassString reports the first
     * failing PeriodChecker in list order.
     */
    private fun addCheckers() {
        gnssCheckers.add(SatellitesChangeChecker())
        if (route.config.ppkEnabled == 0) {
            gnssCheckers.add(RtkChangeChecker())
            gnssCheckers.add(RtkTimeoutStateChecker())
        } else {
            gnssCheckers.add(GPSChangeChecker())
        }

        gnssCheckers.add(userConfirm1)
        gnssCheckers.add(userConfirm2)
        gnssCheckers.add(userConfirmBattery)

        if (route.config.flightHeight > MAX_HEIGHT) {
            view!!.findViewById<LinearLayout>(R.id.ll_height_alert).visibility = View.VISIBLE
            gnssCheckers.add(userConfirm3)
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_height_alert).visibility = View.GONE
        }
        // The camera side has a single checker.
        cameraCheckers.add(CameraStatusChecker())
    }

    /**
     * On success, recomputes the button and shows the first failing PeriodChecker message in red,
     * or the pass text in green. On error it shows the fail text, and the orange colour set in
     * onResume stays.
     */
    private fun checkGnss() {
        viewModel.checkGnss(gnssCheckers, uav)
            .onSuccess {
                if (!isAdded) {
                    return@onSuccess
                }
                updateStartButton()
                val noPassString = getNoPassString()
                noPassString?.let {
                    view!!.findViewById<TextView>(R.id.tv_gnss_check_status).text = it
                    view!!.findViewById<TextView>(R.id.tv_gnss_check_status).setTextColor(Res.getColor(R.color.geosurvey_color_red))
                } ?: run {
                    view!!.findViewById<TextView>(R.id.tv_gnss_check_status)
                        .setText(R.string.routeStarter_confirm_pass)
                    view!!.findViewById<TextView>(R.id.tv_gnss_check_status)
                        .setTextColor(Res.getColor(R.color.geosurvey_color_green))
                }
            }
            .onError {
                if (!isAdded) {
                    return@onError
                }
                updateStartButton()
                view!!.findViewById<TextView>(R.id.tv_gnss_check_status)
                    .setText(R.string.routeStarter_confirm_fail)
            }
            .start()
    }

    /**
     * Same flow as checkGnss, but for the camera list and label.
     */
    private fun checkCamera() {
        viewModel.checkCamera(cameraCheckers, uav)
            .onSuccess {
                if (!isAdded) {
                    return@onSuccess
                }
                updateStartButton()
                val noPassString = getCameraNoPassString()
                noPassString?.let {
                    view!!.findViewById<TextView>(R.id.tv_camera_check_status).text = it
                    view!!.findViewById<TextView>(R.id.tv_camera_check_status).setTextColor(Res.getColor(R.color.geosurvey_color_red))
                } ?: run {
                    view!!.findViewById<TextView>(R.id.tv_camera_check_status)
                        .setText(R.string.routeStarter_confirm_pass)
                    view!!.findViewById<TextView>(R.id.tv_camera_check_status)
                        .setTextColor(Res.getColor(R.color.geosurvey_color_green))
                }
            }
            .onError {
                if (!isAdded) {
                    return@onError
                }
                updateStartButton()
                view!!.findViewById<TextView>(R.id.tv_camera_check_status)
                    .setText(R.string.routeStarter_confirm_fail)
            }.start()
    }

    /**
     * A failing GNSS checker blocks only while the RTK check setting is on, so with it off even
     * unchecked confirmation boxes do not block. A failing camera checker blocks unless the debug
     * flag is set. The first blocking checker disables the control and shows the waiting text.
     */
    private fun updateStartButton() {
        for (checker in gnssCheckers) {
            if (!checker.isPass() && SettingHelper.getRTKCheckEnable()) {
                view!!.findViewById<SlideToUnlockView>(R.id.btn_start).apply {
                    isEnabled = false
                    setText(R.string.main_routeStarter_waiting)
                }
                return
            }
        }
        for (checker in cameraCheckers) {
            if (!checker.isPass() && !Res.getBoolean(R.bool.config_debug)) {
                view!!.findViewById<SlideToUnlockView>(R.id.btn_start).apply {
                    isEnabled = false
                    setText(R.string.main_routeStarter_waiting)
                }
                return
            }
        }
        view!!.findViewById<SlideToUnlockView>(R.id.btn_start).apply {
            isEnabled = true
            setText(R.string.main_routeStarter_start)
        }
    }

    /**
     * Only checkers that are PeriodChecker contribute a message; if every failing checker is of
     * another type, null is returned and the label shows pass.
     */
    private fun getNoPassString(): String? {
        for (checker in gnssCheckers) {
            if (checker is PeriodChecker && checker.isPass() == false) {
                return checker.noPassMessage
            }
        }
        return null
    }

    private fun getCameraNoPassString(): String? {
        for (checker in cameraCheckers) {
            if (checker is PeriodChecker && checker.isPass() == false) {
                return checker.noPassMessage
            }
        }
        return null
    }

    /**
     * Same effect as assigning mOnUploadListener directly.
     */
    fun setOnUploadListener(onUploadListener: OnUploadListener) {
        mOnUploadListener = onUploadListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.d("onDestroyView")
        // Drops the unlock callback, which refers back to this dialog.
        view!!.findViewById<SlideToUnlockView>(R.id.btn_start)?.setOnUnlockListener(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the GNSS checker list when the fragment is destroyed.
        gnssCheckers.clear()
    }

    /**
     * Outcome callbacks for the host; onFailure covers both task errors and user cancellation from
     * the progress screen.
     */
    interface OnUploadListener {
        fun onSuccess()
        fun onFailure()
    }

}
