/*
 * Shows one land's photo copy, upload and cloud-processing state, and drives the next step through
 * a single action button. refresh() reads the land's localStatus and the tasks that
 * TaskQueueManager holds for its guid, then picks the message, the visibilities and actionType. A
 * button click uses actionType to queue a CopyTask, queue an UploadTask or open the map preview.
 * While resumed, the fragment listens on Bus: UIUpdateEvent redraws copy or upload percentages
 * and, at most every 15 seconds, polls the server's processing time. land must be assigned before
 * the lifecycle callbacks run, and the LandViewModel observer replaces it with the stored copy and
 * refreshes.
 */
package com.ralranix.geomatics.survey.component.photo

import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.lifecycle.Observer
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.session.util.AppExecutors
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.cloud.GeoApiHelp
import com.ralranix.geomatics.cloud.ImageService
import com.ralranix.geomatics.cloud.model.image.TaskTimeResult
import com.ralranix.geomatics.data.ui.MapDataFragment
import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.photo.copy.CopyTask
import com.ralranix.geomatics.survey.component.photo.upload.AerialPhotoUploadRecord
import com.ralranix.geomatics.survey.component.photo.upload.TaskProgress
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager
import com.ralranix.geomatics.survey.component.photo.upload.TaskStatus
import com.ralranix.geomatics.survey.component.photo.upload.UploadTask
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.land.LandUtils
import com.ralranix.geomatics.survey.utils.ModuleModel
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.JtsUtils
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import kotlinx.android.synthetic.main.fragment_photo_copy_v4.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import java.io.File
import java.io.IOException

class FastModePhotosCopyFragment : BaseFragment() {

    /**
     * Looked up again by land guid on every refresh(), and null when the queue holds no copy task
     * for this land; read by onUIUpdateEvent and isOnCopyingOrUploading.
     */
    var copyTask: CopyTask? = null
    var uploadTask: UploadTask? = null
    /**
     * Only getLand is used here, to observe the stored row for this land.
     */
    val viewModel = LandViewModel()
    /**
     * Must be set by the caller before initView, initSubscribe or onResume run, because each of
     * them reads it.
     */
    lateinit var land: Land
    /**
     * Start of the current polling window; it begins at creation, so the first poll triggered by
     * UI events waits at least 15 seconds.
     */
    var updateTime: Long = System.currentTimeMillis()
    /**
     * Decides what the single button does; setAction changes it together with the button label.
     */
    var actionType: ActionEnum = ActionEnum.COPY

    /**
     * type is not read in this file; description is used as the button label and in the click log,
     * and is resolved once when the enum class initialises.
     */
    enum class ActionEnum(val type: Int, val description: String) {
        COPY(1, Res.getString(R.string.photo_upload_copy)),
        UPLOAD(2, Res.getString(R.string.photo_upload_upload)),
        PREVIEW(3, Res.getString(R.string.photo_upload_check))
    }

    override fun getLayoutId() = R.layout.fragment_photo_copy_v4
    /**
     * Back always pops this fragment and returns true so the event is consumed.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        topbar.addLeftBackImageButton().setOnClickListener { pop() }
        topbar.setTitle(getString(R.string.photo_copy_upload_title))
        refresh()
    }

    /**
     * Reached when the server reports type 5, turning the button into the PREVIEW action.
     */
    private fun showDataPreview() {
        btn_action.visibility = View.VISIBLE
        tv_progress_value.visibility = View.GONE
        tv_right_tips.visibility = View.GONE
        setAction(ActionEnum.PREVIEW)
    }

    override fun initSubscribe() {
        // A null entity is ignored, and the guid check skips rows that belong to another land.
        viewModel.getLand(land.guid).observe(this, Observer { entity ->
            entity?.let {
                // The row stores the whole Land as JSON in its data field, so it is parsed back
                // into a fresh object that replaces land.
                val tmp = JsonUtils.gson.fromJson(it.data, Land::class.java)
                if (land.guid == tmp.guid) {
                    land = tmp
                    refresh()
                }
            }
        })
    }

    /**
     * Maps localStatus to the screen. LOCAL_COPY offers UPLOAD, LOCAL_UPLOAD hides the button and
     * asks the server for processing time, and LOCAL_SURVEY or any other value offers COPY.
     */
    fun refresh() {

        // Area is computed in square metres from the polygon points and formatted in the default
        // area unit.
        tv_land_area.text =
            AreaUnits.getDefault().formatFromStandard(JtsUtils.getAreaSizeM2(land.points.map { k -> LatLng(k.latitude, k.longitude) }))
        // targetResolution is divided by 10 and shown with one decimal, for example 25 becomes
        // "2.5cm".
        tv_gsd.text = FloatFormat.f1(land.config.targetResolution.toDouble() / 10) + "cm"
        tv_land_name.text = land.name
        // Re-reading both tasks here lets a task queued by the button start feeding progress to
        // onUIUpdateEvent.
        copyTask = TaskQueueManager.getInstance().findCopyTask(land.guid)
        uploadTask = TaskQueueManager.getInstance().findUploadTask(land.guid)
        when (land.localStatus) {
            LandLocalState.LOCAL_COPY.state -> {
                tv_progress_message.text = getString(R.string.photo_upload_msg_coped)
                btn_action.visibility = View.VISIBLE
                setAction(ActionEnum.UPLOAD)
                btn_action.text = getString(R.string.photo_upload_upload)
                tv_progress_value.visibility = View.GONE
                // Only the text is set here; the visibility of tv_right_tips is left as it was.
                tv_right_tips.text = getString(R.string.surveymain_please_wait)

            }

            LandLocalState.LOCAL_UPLOAD.state -> {
                tv_progress_message.text = getString(R.string.surveymain_processing_data)
                btn_action.visibility = View.GONE
                // Does nothing while a copy or upload is waiting or running.
                updateTaskTime(land.guid)
                tv_right_tips.text = getString(R.string.surveymain_please_wait)
            }
            LandLocalState.LOCAL_SURVEY.state -> {
                tv_progress_message.text = getString(R.string.photo_uplaod_msg_no_copy)
                btn_action.text = getString(R.string.photo_upload_copy)
                btn_action.visibility = View.VISIBLE
                setAction(ActionEnum.COPY)
                tv_progress_value.visibility = View.GONE
            }
            else -> {
                tv_progress_message.text = getString(R.string.photo_uplaod_msg_no_copy)
                btn_action.text = getString(R.string.photo_upload_copy)
                btn_action.visibility = View.VISIBLE
                setAction(ActionEnum.COPY)
                tv_progress_value.visibility = View.GONE
            }
        }
    }

    override fun initListener() {
        btn_action.setOnClickListener {
            Timber.d("current action:${actionType.description}")
            when (actionType) {
                ActionEnum.COPY -> {
                    // Copying needs a UAV that is present and locally online; otherwise only a
                    // toast is shown.
                    val uav = UavManager.currentUav.value
                    if (uav == null || !uav.isLocalOnline()) {
                        ToastUtils.showErrorToast(getString(R.string.uav_status_msg_offline))
                        return@setOnClickListener
                    }
                    // With a good camera state, copying still needs ModuleModel.isXMACBWif() and a
                    // working camera network. Each failed check shows its own toast and queues
                    // nothing.
                    if (uav.checkCameraState()) {
                        if (!ModuleModel.isXMACBWif()) {
                            ToastUtils.showErrorToast(getString(R.string.acb_firmware_update_tip))
                            return@setOnClickListener
                        } else if (!uav.cameraData.isNetWorkOk()) {
                            ToastUtils.showErrorToast(getString(R.string.camera_status_network_disconnection))
                            return@setOnClickListener
                        }
                        val task = CopyTask(land)
                        // refresh() after queueing picks up the new task so its progress is shown.
                        TaskQueueManager.getInstance().addCopyTask(task)
                        refresh()
                    } else ToastUtils.showErrorToast(getString(R.string.camera_status_error))
                }
                ActionEnum.UPLOAD -> {
                    // Photos are looked for in a folder named after the land under
                    // AERIAL_PHOTO_DIR; without it, nothing is queued.
                    val fdir = File(TaskQueueManager.AERIAL_PHOTO_DIR, land.name)
                    if (fdir.exists()) {
                        // prepare() runs before checkComplete() reads the record.
                        val record = AerialPhotoUploadRecord(land.guid, fdir.absolutePath).apply {
                            prepare()
                        }
                        // A complete record triggers the re-upload warning. Yes deletes the record
                        // and then queues the upload, and No queues nothing.
                        if (record.checkComplete()) {
                            Dialogs.warningYesNo(R.string.photo_upload_alert_reupload)
                                .setOnYesClick {
                                    record.deleteRecord()
                                    val task =
                                        UploadTask(land)
                                    TaskQueueManager.getInstance().addUploadTask(task)
                                    refresh()
                                }
                                .show(fragmentManager)
                        } else {
                            val task = UploadTask(land)
                            TaskQueueManager.getInstance().addUploadTask(task)
                            refresh()
                        }
                    } else {
                        ToastUtils.showErrorToast(getString(R.string.photo_upload_photo_not_exit_error))
                    }
                }
                ActionEnum.PREVIEW -> {
                    // The preview builds a TaskEntity from the land, and startWithPop replaces
                    // this fragment with the map screen.
                    val entity = TaskEntity()
                    entity.area = JtsUtils.getAreaSizeM2(land.points.map { k ->
                        LatLng(
                            k.latitude,
                            k.longitude
                        )
                    })
                    entity.name = land.name
                    entity.cameraType = land.projectType.ordinal
                    entity.type = 99
                    entity.uuid = land.guid
                    startWithPop(MapDataFragment().apply { taskEntity = entity })
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means Bus events arrive only while the
        // fragment is resumed. The land state is reconciled again on every resume.
        Bus.register(this)
        updateLandStatus(land.guid)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    /**
     * Any String posted on Bus is shown as a toast on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(message: String) {
        ToastUtils.showToast(message)
    }

    /**
     * No thread mode is given, so EventBus uses its default posting mode and delivers on the
     * thread that posted the event.
     */
    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        Timber.d("update progress")
        // Copy and upload progress are both handled; when both exist, the upload runs second and
        // its message is the one left showing.
        copyTask?.let {
            val progress = it.mProgress
            progress?.let { p ->
                if (p.status == TaskStatus.WAITING || p.status == TaskStatus.RUNNING) {
                    tv_progress_message.text = p.progress
                }
                btn_action.visibility = View.GONE
                updateProgress(0, p)
            }
        }
        uploadTask?.let {
            val progress = it.progress
            progress?.let { p ->
                if (p.status == TaskStatus.WAITING || p.status == TaskStatus.RUNNING) {
                    tv_progress_message.text = p.progress
                }
                btn_action.visibility = View.GONE
                updateProgress(1, p)
            }
        }
        updateProcessingProgress()
    }

    /**
     * While the task is waiting or running, it shows number * 100 / total with integer division,
     * for example 37 of 120 gives 3700 / 120 = "30%". A total of 0 leaves the old text in place.
     * Any other status hides the value and calls refresh().
     */
    private fun updateProgress(type: Int, progress: TaskProgress) {
        if (progress.status == TaskStatus.WAITING || progress.status == TaskStatus.RUNNING) {
            btn_action.visibility = View.GONE

            if (progress.total > 0) {
                tv_progress_value.visibility = View.VISIBLE
                tv_progress_value.text = "${progress.number * 100 / progress.total}%"
            }
        } else {
            tv_progress_value.visibility = View.GONE
            refresh()
        }
    }

    /**
     * Limits server polling to one call per 15 seconds of UI events. updateTime is reset even when
     * the land is not in LOCAL_UPLOAD.
     */
    private fun updateProcessingProgress() {
        val current = System.currentTimeMillis()
        if (current - updateTime > 15 * 1000) {
            if (LandLocalState.LOCAL_UPLOAD.state == land.localStatus) {
                updateTaskTime(land.guid)
            }
            updateTime = current
        }
    }


    /**
     * Skipped while copying or uploading. run() makes a blocking Retrofit call inside SimpleTask,
     * and its result stays null for an unsuccessful response or a null body.
     */
    private fun updateTaskTime(taskName: String) {
        if (isOnCopyingOrUploading()) return
        object : SimpleTask<List<TaskTimeResult>?>() {
            @Throws(IOException::class)
            override fun run(): List<TaskTimeResult>? {
                var results: List<TaskTimeResult>? = null
                ImageService.getApi().getTaskTime(
                    AccountManager.getInstance().user.guid,
                    taskName, land.projectType.ordinal
                )
                    .execute()
                    .apply {
                        if (isSuccessful) {
                            body()?.let {
                                results = it.data
                            }
                        }
                    }
                return results
            }

            override fun onSuccess(result: List<TaskTimeResult>?) {
                // A null or empty list leaves the screen unchanged.
                if (result.isNullOrEmpty()) {
                    Timber.d("null or empty")
                    return
                } else {
                    result.forEach {
                        Timber.d("$it")
                    }
                }
                // Only the first entry is used.
                val item = result[0]
                // isAdded guards against the callback arriving after the fragment has been
                // detached, when its views and getString can no longer be used.
                if (isAdded) {
                    // Each server type picks a status string: 1 queue, 2 running, 3 pause, 4
                    // error, 5 complete, 6 timeout, and any other value idle.
                    when (item.type) {
                        1 -> {
                            tv_progress_value.text = Res.getString(R.string.photo_upload_solution_status_queue)
                        }
                        2 -> {
                            // With no time, a fixed placeholder text is shown. Otherwise the
                            // running format string is filled with item.time and wrapped in
                            // coloured HTML.
                            tv_progress_value.text = if (item.time == null) {
                                "正在计算预计时间"
                            } else {
                                Html.fromHtml(
                                    "<font color='#999999'>预计时间：</font>" + "<font color='#00b405'>${String.format(
                                        Res.getString(
                                            R.string.photo_upload_solution_status_running
                                        ),
                                        item.time
                                    )}</font>"
                                )
                            }
                        }
                        3 -> {
                            tv_progress_value.text = getString(R.string.photo_upload_solution_status_pause)
                        }
                        4 -> {
                            tv_progress_value.text = getString(R.string.photo_upload_solution_status_error)
                        }
                        5 -> {
                            tv_progress_value.text = getString(R.string.photo_upload_solution_status_complete)
                        }
                        6 -> {
                            tv_progress_value.text = getString(R.string.photo_upload_solution_status_timeout)
                        }
                        else -> {
                            tv_progress_value.text = getString(R.string.photo_upload_solution_status_idle)
                        }
                    }
                    // Types 4 and 5 end processing: they set a failed or success message and hide
                    // the value and tips. Type 5 also switches the button to preview.
                    if (item.type == 4 || item.type == 5) {
                        tv_progress_message.text = if (item.type == 4) {
                            getString(R.string.surveymain_data_deal_dailed)
                        } else {
                            getString(R.string.surveymain_data_deal_success)
                        }
                        tv_progress_value.visibility = View.GONE
                        tv_right_tips.visibility = View.GONE
                        if (item.type == 5) {
                            showDataPreview()
                        }
                    } else {
                        // Types 1 and 2 keep the processing message, and every other type forces
                        // the status value visible.
                        if (item.type == 1 || item.type == 2) {
                            tv_progress_message.text = getString(R.string.surveymain_processing_data)
                        } else {
                            tv_progress_value.visibility = View.VISIBLE
                        }
                    }
                }
            }

            override fun onError(error: Throwable) {
                Timber.d(error.message)
            }
        }.start()
    }

    /**
     * Reads the land state with LandUtils.getLandState off the main thread, then reconciles
     * cloudStatus and localStatus on the in-memory land. refresh() is not called here.
     */
    private fun updateLandStatus(guid: String) {
        object : SimpleTask<Int>() {
            override fun run(): Int {
                return LandUtils.getLandState(guid)
            }

            override fun onSuccess(result: Int) {
                super.onSuccess(result)
                // First step: if the cloud state is SURVEY or FLIGHT while the local state is past
                // LOCAL_START, cloudStatus becomes FLIGHT_COMPLETE, is saved, and finishSurvey is
                // sent on NETWORK_IO. Failures of that call are only printed.
                land.cloudStatus = result
                if ((land.cloudStatus == LandCloudState.SURVEY.state || land.cloudStatus == LandCloudState.FLIGHT.state)
                    && land.localStatus > LandLocalState.LOCAL_START.state
                ) {
                    land.cloudStatus = LandCloudState.FLIGHT_COMPLETE.state
                    LandUtils.updateLandRawData(land)
                    AppExecutors.NETWORK_IO.execute {
                        try {
                            GeoApiHelp.finishSurvey(land.guid, land.photoCount, "")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Second step, using the possibly promoted value: past FLIGHT_COMPLETE,
                // localStatus is raised to LOCAL_UPLOAD if lower. Otherwise, a land past FLIGHT
                // that is still at LOCAL_START moves to LOCAL_SURVEY. These comparisons rely on
                // the numeric order of the state values.
                if (land.cloudStatus > LandCloudState.FLIGHT_COMPLETE.state) {
                    if (land.localStatus < LandLocalState.LOCAL_UPLOAD.state) {
                        land.localStatus = LandLocalState.LOCAL_UPLOAD.state
                        LandUtils.updateLandRawData(land)
                    }
                } else {
                    if (land.cloudStatus > LandCloudState.FLIGHT.state && land.localStatus == LandLocalState.LOCAL_START.state) {
                        land.localStatus = LandLocalState.LOCAL_SURVEY.state
                        LandUtils.updateLandRawData(land)
                    }
                }
            }

            override fun onError(error: Throwable) {

            }
        }.start()
    }

    /**
     * Keeps the button label and actionType in step, since click handling reads only actionType.
     */
    private fun setAction(action: ActionEnum) {
        btn_action.text = action.description
        actionType = action
    }

    /**
     * True when either task's progress is WAITING or RUNNING; a null task or null progress counts
     * as idle.
     */
    private fun isOnCopyingOrUploading(): Boolean {
        if (copyTask != null) {
            if (copyTask!!.mProgress?.status == TaskStatus.WAITING || copyTask!!.mProgress?.status == TaskStatus.RUNNING) {
                return true
            }
        }
        if (uploadTask != null) {
            if (uploadTask!!.progress?.status == TaskStatus.WAITING || uploadTask!!.progress?.status == TaskStatus.RUNNING) {
                return true
            }
        }
        return false
    }
}
