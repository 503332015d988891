/*
 * Shows a banner for the current UAV's route that tracks the photo copy, upload and
 * cloud-processing flow, but only for lands whose upload mode is CLOUD_1_2. Callers drive it
 * through update(), which reads the route from UavManager, asks TaskQueueManager for a running
 * copy or upload task for the land, and otherwise falls back to the land's local status. In the
 * uploaded state it polls the image service at most once every 10 seconds and rewrites the texts
 * from the first returned task-time entry. The single action button runs whatever actionType
 * holds, set through setAction as the state advances from COPY to UPLOAD to PREVIEW. Closing the
 * banner stores a flag on the route so later update() calls keep it hidden.
 */
package com.ralranix.geomatics.survey.component.photo.upload

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.geomatics.cloud.ImageService
import com.ralranix.geomatics.cloud.model.image.TaskTimeResult
import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.photo.FastModePhotosCopyFragmentV4.ActionEnum
import com.ralranix.geomatics.survey.component.photo.copy.CopyTask
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.event.ShowFastModeCopyEvent
import com.ralranix.geomatics.survey.model.event.ShowLandHDMapEvent
import com.ralranix.geomatics.survey.model.land.LandUtils
import com.ralranix.geomatics.survey.utils.ModuleModel
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.route.RouteUtil
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.JtsUtils
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.dorravia.support.geo.LatLng

import java.io.File

import timber.log.Timber

class FastModeProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflates the layout straight into this FrameLayout, so every findViewById below looks up the
     * inflated children, and it must run before any of them.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_fast_mode_progress, this)
    }

    /**
     * Texts and click listeners are set up here rather than in init, so they are attached only
     * when this view is itself inflated from XML; if the view is built in code, this callback is
     * not run and the listeners are missing.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
        initListener()
    }

    /**
     * Placeholder message, shown until update() chooses a state-specific text.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_fast_mode_progress_msg).text =
            Res.getString(R.string.surveymain_querying_data_processing_status)
    }

    private fun initListener() {
        // Sets fastModeProgressShowing to true on the route and saves it through routeDao;
        // update() then returns early on that flag, so the banner stays hidden for this route even
        // across later refreshes.
        findViewById<FrameLayout>(R.id.ibtn_fast_mode_close).setOnClickListener {
            this.getCurrentRoute()?.let {
                it.fastModeProgressShowing = true
                PrivateDB.getDatabase().routeDao()
                    .updateProgress(RouteUtil.convert(it))
            }
            this.visibility = View.GONE
        }
        // Opens the copy dialog for the current land through the event bus; nothing happens when
        // there is no route or land.
        findViewById<ImageButton>(R.id.ibtn_show_progress_dialog).setOnClickListener {
            this.getCurrentRoute()?.land?.let {
                Bus.post(ShowFastModeCopyEvent(it))
            }
        }
        // One button serves three actions, chosen by actionType at click time; with no route or no
        // land, the click does nothing apart from logging.
        findViewById<QMUIRoundButton>(R.id.btn_action).setOnClickListener {
            Timber.d("current action:${actionType.description}")
            this.getCurrentRoute()?.let { route ->
                route.land?.let { land ->
                    when (actionType) {
                        ActionEnum.COPY -> {
                            // Preconditions are checked in this order and only the first failing
                            // one shows a toast: UAV missing or offline, camera state, firmware
                            // check, camera network. A copy task is queued only when all pass.
                            val uav = UavManager.currentUav.value
                            when {
                                uav == null || !uav!!.isLocalOnline() -> {
                                    ToastUtils.showErrorToast(Res.getString(R.string.uav_status_msg_offline))
                                }
                                !uav!!.checkCameraState() -> {
                                    ToastUtils.showErrorToast(Res.getString(R.string.camera_status_error))
                                }
                                !ModuleModel.isXMACBWif() -> {
                                    ToastUtils.showErrorToast(Res.getString(R.string.acb_firmware_update_tip))
                                }
                                !uav.cameraData.isNetWorkOk() -> {
                                    ToastUtils.showErrorToast(Res.getString(R.string.camera_status_network_disconnection))
                                }
                                else -> TaskQueueManager.getInstance()
                                    .addCopyTask(CopyTask(land))
                            }
                        }
                        ActionEnum.UPLOAD -> {
                            // Photos are expected in a folder named after the land under
                            // AERIAL_PHOTO_DIR; if that folder is missing, only an error toast is
                            // shown.
                            File(
                                TaskQueueManager.AERIAL_PHOTO_DIR,
                                land.name
                            ).let {
                                if (it.exists()) {
                                    // prepare() is called before checkComplete() is read. If the
                                    // record reports complete, it is deleted before the upload
                                    // task is queued; otherwise the task is queued and the record
                                    // is kept.
                                    AerialPhotoUploadRecord(land.guid, it.absolutePath).let { record ->
                                        record.prepare()
                                        if (record.checkComplete()) {
                                            record.deleteRecord()
                                            TaskQueueManager.getInstance()
                                                .addUploadTask(UploadTask(land))
                                        } else {
                                            TaskQueueManager.getInstance()
                                                .addUploadTask(UploadTask(land))
                                        }
                                    }
                                } else {
                                    ToastUtils.showErrorToast(Res.getString(R.string.photo_upload_photo_not_exit_error))
                                }
                            }
                        }
                        ActionEnum.PREVIEW -> {
                            // Builds a TaskEntity from the land for the HD map screen: area in
                            // square metres from the land's points, name, camera type and guid as
                            // the uuid.
                            val task: TaskEntity = TaskEntity()
                            task.area = JtsUtils.getAreaSizeM2(land.points.map {
                                LatLng(
                                    it.latitude,
                                    it.longitude
                                )
                            })
                            task.name = land.name
                            // The enum ordinal is used as the camera type, as in the getTaskTime
                            // request below, so reordering the projectType enum constants would
                            // change the values these receive.
                            task.cameraType = land.projectType.ordinal
                            task.type = 99
                            task.uuid = land.guid
                            Bus.post(ShowLandHDMapEvent(task))
                        }
                    }
                }
            }

        }
    }

    /**
     * Chosen through setAction by update() and by the polling callbacks; the button click
     * dispatches on it, and the LOCAL_UPLOAD branch of update() reads it to keep the button shown
     * once PREVIEW has been reached.
     */
    var actionType: ActionEnum = ActionEnum.COPY
    /**
     * Time of the last task-time request; it starts at construction time, so the first poll can
     * happen only after more than 10 seconds have passed since the view was created.
     */
    var updateTime: Long = System.currentTimeMillis()
    /**
     * Time stamp read by updateLandStatus to decide whether more than 10 seconds have passed.
     */
    var updateLandStateTime: Long = System.currentTimeMillis()

    /**
     * The route is reached through the current UAV's task data and is null when there is no UAV or
     * no task data; every action and update() stop on that null.
     */
    private fun getCurrentRoute(): Route? {
        return UavManager.currentUav.value?.taskData?.route
    }

    /**
     * Sets the button label to the action's description and records the action that the next click
     * will run.
     */
    private fun setAction(action: ActionEnum) {
        findViewById<QMUIRoundButton>(R.id.btn_action).apply {
            text = action.description
        }
        actionType = action
    }

    /**
     * Decides the banner state in priority order: hidden unless a route and land with CLOUD_1_2
     * exist, hidden if the user closed it, then a running copy task, then a running upload task,
     * and finally the land's local status.
     */
    fun update() {
        val route = getCurrentRoute()
        val land = route?.land

        Timber.d("route=$route, land=$land, land.config.imageUploadingMode=${land?.config?.imageUploadingMode}, land.localStatus=${land?.localStatus}")

        if (route == null || land == null || land.config.imageUploadingMode != ImageUploadingMode.CLOUD_1_2) {
            visibility = View.GONE
            return
        }
        if (route.fastModeProgressShowing) {
            this.visibility = View.GONE
            return
        }
        // Both tasks are looked up by land guid; when both exist, the copy task wins because it is
        // checked first.
        val copyTask = TaskQueueManager.getInstance().findCopyTask(land.guid)
        val uploadTask = TaskQueueManager.getInstance().findUploadTask(land.guid)

        if (null != copyTask) {
            findViewById<TextView>(R.id.tv_leave).visibility = View.GONE
            visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_fast_mode_progress_msg).text =
                Res.getString(R.string.surveymain_copying_data)
            findViewById<TextView>(R.id.tv_fast_mode_tips).text =
                Res.getString(R.string.surveymain_dont_turn_off_uav)
            findViewById<QMUIRoundButton>(R.id.btn_action).visibility = View.GONE
            findViewById<TextView>(R.id.tv_fast_mode_progress_value).visibility = View.GONE
            // With no progress object yet, the progress bar keeps whatever it showed before.
            copyTask.mProgress?.let {
                setProgressBar(it)
            }
        } else if (null != uploadTask) {
            visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_fast_mode_progress_msg).text =
                Res.getString(R.string.surveymain_uploading_data)
            findViewById<TextView>(R.id.tv_fast_mode_tips).text =
                Res.getString(R.string.surveymain_please_wait)
            findViewById<QMUIRoundButton>(R.id.btn_action).visibility = View.GONE
            findViewById<TextView>(R.id.tv_fast_mode_progress_value).visibility = View.GONE
            uploadTask.progress?.let {
                setProgressBar(it)
            }
        } else {
            // No task is running, so the progress bar is hidden and only status texts and the
            // button are shown.
            findViewById<ConstraintLayout>(R.id.cl_progress_bar).visibility = View.GONE
            visibility = View.VISIBLE
            when {
                land.localStatus == LandLocalState.LOCAL_SURVEY.state -> {
                    findViewById<TextView>(R.id.tv_fast_mode_progress_msg).text =
                        Res.getString(R.string.photo_uplaod_msg_no_copy)
                    findViewById<QMUIRoundButton>(R.id.btn_action).text =
                        Res.getString(R.string.photo_upload_copy)
                    findViewById<QMUIRoundButton>(R.id.btn_action).visibility = View.VISIBLE
                    setAction(ActionEnum.COPY)
                    findViewById<TextView>(R.id.tv_fast_mode_progress_value).visibility = View.GONE
                }
                land.localStatus == LandLocalState.LOCAL_COPY.state -> {
                    findViewById<TextView>(R.id.tv_leave).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_fast_mode_progress_msg).text =
                        Res.getString(R.string.photo_upload_msg_coped)
                    findViewById<QMUIRoundButton>(R.id.btn_action).visibility = View.VISIBLE
                    setAction(ActionEnum.UPLOAD)
                    // This runs after setAction, so this resource string replaces the action
                    // description that setAction wrote.
                    findViewById<QMUIRoundButton>(R.id.btn_action).text =
                        Res.getString(R.string.photo_upload_upload)
                    findViewById<TextView>(R.id.tv_fast_mode_progress_value).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_fast_mode_tips).text =
                        Res.getString(R.string.surveymain_please_wait)
                }
                land.localStatus == LandLocalState.LOCAL_UPLOAD.state -> {
                    // The button stays visible here only if a previous "done" response already
                    // switched the action to PREVIEW; in that case the progress value is hidden
                    // instead.
                    findViewById<QMUIRoundButton>(R.id.btn_action).visibility =
                        if (actionType == ActionEnum.PREVIEW) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.tv_fast_mode_tips).apply {
                        text = ""
                    }
                    findViewById<TextView>(R.id.tv_fast_mode_progress_value).visibility =
                        if (actionType == ActionEnum.PREVIEW) View.GONE else View.VISIBLE
                    // Rate-limited, so calling update() often sends at most one request per
                    // 10-second window.
                    updateTaskTime(land)
                }
                else -> {
                    visibility = View.GONE
                }
            }
        }

    }

    /**
     * Polls the image service for the land's processing state and updates the texts from the
     * reply. The window is strict: with updateTime at 0 and now at 10000 ms nothing is sent, while
     * at 10001 ms a request starts.
     */
    private fun updateTaskTime(land: Land) {
        val now = System.currentTimeMillis()
        if (now - updateTime > 10 * 1000) {
            object : SimpleTask<List<TaskTimeResult>?>() {
                /**
                 * Uses Retrofit's synchronous execute(), passing the logged-in user's guid, the
                 * land guid and the project type ordinal.
                 */
                override fun run(): List<TaskTimeResult>? {
                    val response = ImageService.getApi()
                        .getTaskTime(
                            AccountManager.getInstance().user.guid,
                            land.guid,
                            land.projectType.ordinal
                        )
                        .execute()
                    // A non-successful HTTP response, a missing body or missing data all become
                    // null, which onSuccess treats as "no result" and only logs.
                    return if (response.isSuccessful) {
                        response.body()?.data
                    } else {
                        null
                    }
                }

                override fun onSuccess(result: List<TaskTimeResult>?) {
                    if (result.isNullOrEmpty()) {
                        Timber.d("null or empty")
                    } else {
                        result.forEach {
                            Timber.d(it.toString())
                        }
                        // Only the first entry drives the UI; the other entries are just logged.
                        val value = result[0]
                        when (value.type) {
                            1 -> {//排队
                                findViewById<TextView>(R.id.tv_fast_mode_progress_msg).text =
                                    Res.getString(R.string.surveymain_process_data_waiting)
                                visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_fast_mode_progress_value).text =
                                    String.format(
                                        Res.getString(R.string.photo_upload_solution_status_queue),
                                        value.waitingIndex
                                    )
                                findViewById<TextView>(R.id.tv_leave).visibility = View.VISIBLE
                            }
                            2 -> {//计算中
                                findViewById<TextView>(R.id.tv_fast_mode_progress_msg).text =
                                    Res.getString(R.string.surveymain_processing_data)
                                visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_fast_mode_progress_value).text =
                                    if (value.time == null) {
                                        Res.getString(R.string.surveymain_calculating_estimated_time)
                                    } else {
                                        val time = value.time!!
                                        Html.fromHtml(
                                            Res.getString(
                                                R.string.surveymian_eta_time,
                                                time
                                            )
                                        )
                                    }
                                findViewById<TextView>(R.id.tv_leave).visibility = View.VISIBLE
                            }
                            3 -> {//暂停
                                visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_fast_mode_progress_value).text =
                                    Res.getString(R.string.photo_upload_solution_status_pause)
                                findViewById<TextView>(R.id.tv_leave).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_fast_mode_progress_msg).text =
                                    Res.getString(R.string.surveymain_process_data_pause)
                            }
                            4 -> {//错误
                                findViewById<TextView>(R.id.tv_fast_mode_progress_value).text =
                                    Res.getString(R.string.photo_upload_solution_status_error)
                                findViewById<TextView>(R.id.tv_leave).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_fast_mode_progress_msg).text =
                                    Res.getString(R.string.surveymain_process_data_failed)
                            }
                            5 -> {//完成
                                findViewById<TextView>(R.id.tv_fast_mode_progress_msg).text =
                                    Res.getString(R.string.surveymain_process_data_success)
                                findViewById<QMUIRoundButton>(R.id.btn_action).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tv_fast_mode_progress_value).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.tv_fast_mode_tips).visibility = View.GONE
                                // Switching to PREVIEW makes the next click open the HD map, and
                                // keeps the button visible in later LOCAL_UPLOAD refreshes of
                                // update().
                                setAction(ActionEnum.PREVIEW)
                                findViewById<TextView>(R.id.tv_leave).visibility = View.GONE
                            }
                            6 -> {//超时
                                findViewById<TextView>(R.id.tv_fast_mode_progress_msg).text =
                                    Res.getString(R.string.surveymain_process_data_timeout)
                                findViewById<TextView>(R.id.tv_fast_mode_progress_value).text =
                                    Res.getString(R.string.photo_upload_solution_status_timeout)
                                findViewById<TextView>(R.id.tv_leave).visibility = View.GONE
                            }
                            else -> {
                                findViewById<TextView>(R.id.tv_fast_mode_progress_value).text =
                                    Res.getString(R.string.photo_uplaod_solution_status_idle)
                                findViewById<TextView>(R.id.tv_leave).visibility = View.GONE
                            }
                        }
                    }
                }

                /**
                 * Failures are only logged; the banner keeps its previous texts.
                 */
                override fun onError(throwable: Throwable) {
                    Timber.d(throwable.message)
                }
            }.start()
            // The time stamp is set when the request starts, not when it finishes, so a failed
            // request is retried only after another 10 seconds.
            updateTime = now
        }
    }

    /**
     * Reads the land's cloud state through LandUtils in a SimpleTask, stores it in
     * land.cloudStatus and, if it equals PASSED, switches the banner to the success text with the
     * PREVIEW action.
     */
    private fun updateLandStatus(land: Land) {
        val now = System.currentTimeMillis()
        if (now - updateLandStateTime > 10 * 1000) {
            object : SimpleTask<Int>() {
                override fun run(): Int {
                    return LandUtils.getLandState(land.guid)
                }

                override fun onSuccess(result: Int) {
                    super.onSuccess(result)
                    land.cloudStatus = result
                    if (land.cloudStatus == LandCloudState.PASSED.state) {
                        findViewById<TextView>(R.id.tv_fast_mode_progress_msg).text =
                            Res.getString(R.string.surveymain_data_deal_success)
                        findViewById<QMUIRoundButton>(R.id.btn_action).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_fast_mode_progress_value).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.tv_fast_mode_tips).visibility = View.GONE
                        setAction(ActionEnum.PREVIEW)
                    }
                }

                override fun onError(throwable: Throwable) {
                }
            }.start()
        }
        updateLandStateTime = now


    }

    /**
     * Shared by copy and upload progress: it shows the bar container, sets the percentage, the
     * "number of total" text and the speed text.
     */
    private fun setProgressBar(copyProgress: TaskProgress) {
        if (findViewById<ConstraintLayout>(R.id.cl_progress_bar).visibility != View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.cl_progress_bar).visibility = View.VISIBLE
        }
        // A total of 0 skips the update to avoid dividing by zero. The result is an integer
        // percentage, for example number 37 and total 120 give 3700 / 120 = 30.
        if (copyProgress.total > 0) {
            findViewById<ProgressBar>(R.id.pb_progress).progress =
                copyProgress.number * 100 / copyProgress.total
        }
        // number and total fill the format arguments of an HTML string resource, which
        // Html.fromHtml then parses.
        findViewById<TextView>(R.id.tv_current_number).text = Html.fromHtml(
            Res.getString(
                R.string.survveymain_data_progress,
                copyProgress.number, copyProgress.total
            )
        )

        findViewById<TextView>(R.id.tv_speed).text = getSpeed(copyProgress.speed)
    }

    /**
     * Speeds above 1048576 bytes go through FloatFormat.f1 after dividing by 1048576 and get
     * "MB/s", so 2097152 gives f1 of 2.0. Any other speed, including exactly 1048576, is divided
     * by 1024 and passed to FloatFormat.f0 with "KB/s", so 512000 gives f0 of 500.0.
     */
    private fun getSpeed(speed: Long): String {
        return if (speed > 1024 * 1024) {
            "${FloatFormat.f1(speed.toDouble() / (1024 * 1024))}MB/s"
        } else {
            "${FloatFormat.f0(speed.toDouble() / (1024))}KB/s"
        }
    }
}
