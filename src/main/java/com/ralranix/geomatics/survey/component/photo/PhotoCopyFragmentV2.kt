/*
 * Shows one survey land's photo pipeline and lets the user start its copy and upload tasks:
 * copying aerial photos off the aircraft camera, uploading them, then watching cloud processing.
 * The land arrives through LandViewModel. Each change replaces `land` and calls refresh, which
 * uses land.localStatus to choose which stage panels and buttons to show. Copy and upload tasks
 * live in the TaskQueueManager singleton and are looked up by land guid. While EventBus delivers
 * UIUpdateEvent, their progress is drawn in one shared panel, and background SimpleTasks fetch
 * cloud processing and land status, at most once per 15 seconds.
 */
package com.ralranix.geomatics.survey.component.photo

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import com.dinuscxj.progressbar.CircleProgressBar
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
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
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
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
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class PhotoCopyFragmentV2 : BaseFragment() {
    /**
     * Supplies the stored land entity that initSubscribe observes by guid.
     */
    val viewModel = LandViewModel()
    /**
     * Must be assigned before initView and initSubscribe run, because both read it and an
     * unassigned lateinit throws. It is replaced whole when the stored copy changes and is changed
     * in place by updateLandStatus.
     */
    lateinit var land: Land
    /**
     * Re-read from TaskQueueManager on every refresh; null when no copy task is queued for this
     * land, in which case progress events draw nothing for copying.
     */
    var copyTask: CopyTask? = null
    /**
     * Same as copyTask but for uploads; read through its `progress` property in onUIUpdateEvent.
     */
    var uploadTask: UploadTask? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_photo_copy_v2
    }

    /**
     * Consumes the back press by popping this fragment rather than passing it on.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton()
            .setOnClickListener {
                pop()
            }
        view!!.findViewById<QMUITopBarLayout>(R.id.topbar)
            .setTitle(getString(R.string.photo_copy_upload_title))
        // First full draw; every field comes from `land`, so it must already be set here.
        refresh()
    }

    /**
     * The preview panel needs cloudStatus to equal PASSED exactly, not merely reach it. Only
     * refresh's LOCAL_UPLOAD branch calls this, so other local states keep their own preview
     * setting.
     */
    private fun showDataPreview() {
        if (land.cloudStatus == LandCloudState.PASSED.state) {
            view!!.findViewById<ConstraintLayout>(R.id.ll_data_preview).visibility =
                View.VISIBLE
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.ll_data_preview).visibility = View.GONE
        }
    }


    override fun initSubscribe() {
        // entity.data holds the land as JSON; a null entity is ignored and the current land is
        // kept.
        viewModel.getLand(land.guid).observe(this, Observer { entity ->
            if (entity != null) {
                val land =
                    JsonUtils.gson.fromJson(entity.data, Land::class.java)
                // Accepts the parsed land only when its guid matches, so the screen never switches
                // to a different land; on a match the whole object is swapped and the views
                // redrawn.
                if (this.land.guid == land.guid) {
                    this.land = land
                    refresh()
                }
            }
        })
    }

    private fun checkMultiCameraTask(): Boolean {
        if (land.projectType == ProjectTypeEnum.MULTISPECTRAL) {
            view!!.findViewById<ConstraintLayout>(R.id.ll_copy_progress).visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.ll_upload_progress).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_progress).visibility = View.GONE
            if (land.cloudStatus >= LandCloudState.PROGRESSING.state) {
                view!!.findViewById<ConstraintLayout>(R.id.ll_process_progress).visibility =
                    View.VISIBLE
            } else {
                view!!.findViewById<ConstraintLayout>(R.id.ll_process_progress).visibility =
                    View.GONE
            }
            if (land.cloudStatus >= LandCloudState.IMAGE_PREVIEW.state) {
                view!!.findViewById<ConstraintLayout>(R.id.ll_data_preview).visibility =
                    View.VISIBLE
            } else {
                view!!.findViewById<ConstraintLayout>(R.id.ll_data_preview).visibility = View.GONE
            }
            return true
        }
        return false
    }


    @SuppressLint("SetTextI18n")
    fun refresh() {
        view!!.findViewById<TextView>(R.id.tv_land_area).text = AreaUnits.getDefault()
            .formatFromStandard(JtsUtils.getAreaSizeM2(land.points.map { LatLng(it.latitude, it.longitude) }))
        view!!.findViewById<TextView>(R.id.tv_gsd).text =
            FloatFormat.f1(land.config.targetResolution.toDouble() / 10) + "cm"
        view!!.findViewById<TextView>(R.id.tv_land_name).text = land.name
        view!!.findViewById<TextView>(R.id.tv_frontal_overlap).text =
            land.config.verticalOverlap.toString() + "%"
        view!!.findViewById<TextView>(R.id.tv_side_overlap).text =
            land.config.horizontalOverlap.toString() + "%"
        // The shared progress panel starts hidden; onUIUpdateEvent shows it again while a task is
        // waiting or running.
        view!!.findViewById<LinearLayout>(R.id.ll_progress).visibility = View.GONE
        // Fetched again on each redraw so a task queued by a button click is picked up by the next
        // progress event.
        copyTask = TaskQueueManager.getInstance().findCopyTask(land.guid)
        uploadTask = TaskQueueManager.getInstance().findUploadTask(land.guid)
        // LOCAL_SURVEY shows only the copy stage; LOCAL_COPY adds the upload stage; LOCAL_UPLOAD
        // shows copy, upload and processing with re-run labels; any other value hides every stage.
        when (land.localStatus) {
            LandLocalState.LOCAL_SURVEY.state -> {
                view!!.findViewById<TextView>(R.id.tv_copy_msg).text = getString(R.string.photo_uplaod_msg_no_copy)
                view!!.findViewById<Button>(R.id.btn_copy).text = getString(R.string.photo_upload_copy)
                view!!.findViewById<Button>(R.id.btn_copy).visibility = View.VISIBLE
                view!!.findViewById<ConstraintLayout>(R.id.ll_copy_progress).visibility = View.VISIBLE
                view!!.findViewById<ConstraintLayout>(R.id.ll_upload_progress).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.ll_process_progress).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.ll_data_preview).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_upload_msg).text = getString(R.string.photo_upload_msg_no_upload)
                view!!.findViewById<Button>(R.id.btn_upload).visibility = View.GONE

            }
            LandLocalState.LOCAL_COPY.state -> {
                view!!.findViewById<TextView>(R.id.tv_copy_msg).text = getString(R.string.photo_upload_msg_coped)
                view!!.findViewById<Button>(R.id.btn_copy).visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.btn_copy).text = getString(R.string.photo_uplaod_recopy)
                view!!.findViewById<ConstraintLayout>(R.id.ll_copy_progress).visibility = View.VISIBLE
                view!!.findViewById<ConstraintLayout>(R.id.ll_upload_progress).visibility =
                    View.VISIBLE
                view!!.findViewById<ConstraintLayout>(R.id.ll_process_progress).visibility =
                    View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.ll_data_preview).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_upload_msg).text =
                    getString(R.string.photo_upload_msg_no_upload)
                view!!.findViewById<Button>(R.id.btn_upload).text =
                    getString(R.string.photo_upload_upload)
                view!!.findViewById<Button>(R.id.btn_upload).visibility = View.VISIBLE

            }
            LandLocalState.LOCAL_UPLOAD.state -> {
                view!!.findViewById<ConstraintLayout>(R.id.ll_copy_progress).visibility = View.VISIBLE
                view!!.findViewById<ConstraintLayout>(R.id.ll_upload_progress).visibility =
                    View.VISIBLE
                view!!.findViewById<ConstraintLayout>(R.id.ll_process_progress).visibility =
                    View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_copy_msg).text = getString(R.string.photo_upload_msg_coped)
                view!!.findViewById<Button>(R.id.btn_copy).visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.btn_copy).text = getString(R.string.photo_uplaod_recopy)
                view!!.findViewById<TextView>(R.id.tv_upload_msg).text =
                    getString(R.string.photo_uplaod_msg_uploaded)
                view!!.findViewById<Button>(R.id.btn_upload).visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.btn_upload).text =
                    getString(R.string.photo_uplaod_reupload)
                // Fills tv_process_progress later, from a background request, so the text here may
                // briefly be stale.
                updateTaskTime(land.guid)
                showDataPreview()
            }
            else -> {
                view!!.findViewById<ConstraintLayout>(R.id.ll_copy_progress).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_copy_msg).text = getString(R.string.photo_upload_msg_coped)
                view!!.findViewById<Button>(R.id.btn_copy).text = getString(R.string.photo_upload_copy)
                view!!.findViewById<Button>(R.id.btn_copy).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_upload_msg).text =
                    getString(R.string.photo_upload_msg_no_upload)
                view!!.findViewById<Button>(R.id.btn_upload).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.ll_upload_progress).visibility =
                    View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.ll_process_progress).visibility =
                    View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.ll_data_preview).visibility =
                    View.GONE
            }
        }
    }

    override fun initListener() {
        // Replaces this fragment with MapDataFragment for the same land. cameraType takes the
        // project type's enum ordinal, so reordering ProjectTypeEnum changes the value sent.
        view!!.findViewById<Button>(R.id.btn_data_preview).setOnClickListener {
            startWithPop(MapDataFragment().apply {
                taskEntity = TaskEntity().apply {
                    area = JtsUtils.getAreaSizeM2(land.points.map { LatLng(it.latitude, it.longitude) })
                    name = land.name
                    cameraType = land.projectType.ordinal
                    type = 99
                    uuid = land.guid
                }
            })
        }
        // Checks run in order: aircraft present and locally online, camera state,
        // ModuleModel.isXMACBWif, then camera network. The first failing check shows its own toast
        // and nothing is queued.
        view!!.findViewById<Button>(R.id.btn_copy).setOnClickListener {
            val uav = UavManager.currentUav.value
            if (uav != null && uav.isLocalOnline()) {
                if (uav.checkCameraState()) {
                    if (ModuleModel.isXMACBWif()) {
                        val camera = uav.cameraData
                        if (camera.isNetWorkOk()) {
                            val task = CopyTask(land)
                            // Queues the copy, then redraws so copyTask now refers to the new
                            // task.
                            TaskQueueManager.getInstance().addCopyTask(task)
                            refresh()
                        } else {
                            ToastUtils.showErrorToast(getString(R.string.camera_status_network_disconnection))
                        }
                    } else {
                        ToastUtils.showErrorToast(getString(R.string.acb_firmware_update_tip))
                    }
                } else {
                    ToastUtils.showErrorToast(
                        getString(R.string.camera_status_error)
                    )
                }
            } else {
                ToastUtils.showErrorToast(
                    getString(R.string.uav_status_msg_offline)
                )
            }
        }

        view!!.findViewById<Button>(R.id.btn_upload).setOnClickListener {
            // Uploading needs a folder named after the land under AERIAL_PHOTO_DIR; without it
            // only an error toast is shown.
            if (File(TaskQueueManager.AERIAL_PHOTO_DIR,land.name).exists()){
                val record =  AerialPhotoUploadRecord(land.guid, File(TaskQueueManager.AERIAL_PHOTO_DIR,land.name).absolutePath)
                // The record is prepared before checkComplete is asked whether an earlier upload
                // of this folder finished.
                record.prepare()
                // If a complete record exists, the user must confirm; only on yes is the record
                // deleted and a fresh upload queued. Otherwise the upload is queued at once.
                if (record.checkComplete()) {
                    Dialogs.warningYesNo(R.string.photo_upload_alert_reupload)
                        .setOnYesClick {
                            record.deleteRecord()
                            val task = UploadTask(land)
                            TaskQueueManager.getInstance().addUploadTask(task)
                            refresh()
                        }.show(fragmentManager)
                } else {
                    val task = UploadTask(land)
                    TaskQueueManager.getInstance().addUploadTask(task)
                    refresh()
                }
            }else{
                ToastUtils.showErrorToast(getString(R.string.photo_upload_photo_not_exit_error))
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Status is refreshed on every resume, because events posted while paused never reach this
        // fragment.
        updateLandStatus(land.guid)
        // Registered only between resume and pause, so progress and message events arrive only
        // while the screen is in front.
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: String) {
        // Any String posted on the bus is shown as a toast and causes a full redraw on the main
        // thread.
        ToastUtils.showToast(msg)
        refresh()
    }

    /**
     * 收 发 任务进度
     */
    @Subscribe
    fun onUIUpdateEvent(msg: UIUpdateEvent) {
        // Copy progress is drawn before upload progress in the same shared panel, so when both
        // tasks are active the upload's numbers are the ones left showing.
        Timber.d("update progress")
        copyTask?.mProgress?.let { progress ->
            when (progress.status) {
                TaskStatus.WAITING, TaskStatus.RUNNING -> {
                    view!!.findViewById<TextView>(R.id.tv_copy_msg).text = progress.progress
                }
                else -> {}
            }
            // The button is hidden whenever a task has progress, whatever its status. For a
            // finished status, updateProgress calls refresh, which sets the button again.
            view!!.findViewById<Button>(R.id.btn_copy).visibility = View.GONE
            // Type 0 labels the panel as copying; any other value labels it as uploading.
            updateProgress(0, progress)
        }
        uploadTask?.progress?.let { progress ->
            when (progress.status) {
                TaskStatus.WAITING, TaskStatus.RUNNING -> {
                    view!!.findViewById<TextView>(R.id.tv_upload_msg).text = progress.progress
                }
                else -> {}
            }
            view!!.findViewById<Button>(R.id.btn_upload).visibility = View.GONE
            updateProgress(1, progress)
        }
        // Runs on every progress event but acts only every 15 seconds.
        updateProcessingProgress()
    }

    /**
     * While a task waits or runs, all stage panels are hidden and the shared panel shows counts,
     * speed and percent. The percent is integer number*100/total, e.g. 37 of 120 gives 3700/120 =
     * 30. Any other status hides the panel and redraws from land state.
     */
    private fun updateProgress(type: Int, progress: TaskProgress) {
        when (progress.status) {
            TaskStatus.WAITING, TaskStatus.RUNNING -> {
                view!!.findViewById<ConstraintLayout>(R.id.ll_copy_progress).visibility =
                    View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.ll_process_progress).visibility =
                    View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.ll_data_preview).visibility =
                    View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.ll_upload_progress).visibility =
                    View.GONE
                if (type == 0) {
                    view!!.findViewById<TextView>(R.id.tv_progress_type).text =
                        getString(R.string.photo_upload_copy_progress)
                    view!!.findViewById<TextView>(R.id.tv_action_type).text =
                        getString(R.string.photo_uplaod_copied_count)
                } else {
                    view!!.findViewById<TextView>(R.id.tv_progress_type).text =
                        getString(R.string.photo_upload_upload_progress)
                    view!!.findViewById<TextView>(R.id.tv_action_type).text =
                        getString(R.string.photo_upload_upload_count)
                }
                // While waiting, the task's progress text replaces the panel title set just above.
                if (progress.status == TaskStatus.WAITING) {
                    view!!.findViewById<TextView>(R.id.tv_progress_type).text = progress.progress
                }
                view!!.findViewById<LinearLayout>(R.id.ll_progress).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_total_size).text =
                    progress.total.toString()
                view!!.findViewById<TextView>(R.id.tv_current_number).text =
                    progress.number.toString()
                view!!.findViewById<TextView>(R.id.tv_speed).text = getSpeed(progress.speed)
                // Skips the percent when total is 0, so no division by zero happens before the
                // task knows its size.
                if (progress.total > 0)
                    view!!.findViewById<CircleProgressBar>(R.id.upload_progress).progress =
                        progress.number * 100 / progress.total
            }
            else -> {
                view!!.findViewById<LinearLayout>(R.id.ll_progress).visibility = View.GONE
                refresh()
            }
        }
    }

    /**
     * Starts at construction, so events trigger the first processing refresh only once 15 seconds
     * have passed since the fragment was created.
     */
    var updateTime = System.currentTimeMillis()
    /**
     * Treats speed as bytes per second. 3,145,728 is above 1 MiB and becomes 3.0 before the "MB/s"
     * suffix; 512,000 becomes 500 "KB/s". Exactly 1,048,576 is not greater, so it shows as 1024
     * KB/s.
     */
    private fun getSpeed(speed: Long): String {
        return if (speed > 1024 * 1024) {
            "" + FloatFormat.f1(speed.toDouble() / (1024 * 1024)) + "MB/s"
        } else {
            "" + FloatFormat.f0(speed.toDouble() / (1024)) + "KB/s"
        }
    }

    private fun updateProcessingProgress() {
        val now = System.currentTimeMillis()
        // Throttles the calls: for example, events at 16 s and 20 s after the last run lead to one
        // refresh at 16 s, and the next not before 31 s.
        if (now - updateTime > 15 * 1000) {
            // Processing time is fetched only once the land is uploaded locally or the cloud is at
            // or past PROGRESSING; land status is fetched in every case.
            if (LandLocalState.LOCAL_UPLOAD.state == land.localStatus || LandCloudState.PROGRESSING.state <= land.cloudStatus)
                updateTaskTime(land.guid)
            updateLandStatus(land.guid)
            // Reset only when a refresh fires, so skipped events do not push the next one back.
            updateTime = now
        }
    }

    /**
     * The request runs on a worker thread with the user's guid, the land guid as task name and the
     * project type ordinal. It yields the response body's data list, or null when the response is
     * not successful. The result is then shown on the fragment.
     */
    private fun updateTaskTime(taskName: String) {
        object : SimpleTask<List<TaskTimeResult>?>() {
            override fun run(): List<TaskTimeResult>? {
                val result = ImageService.getApi().getTaskTime(
                    AccountManager.getInstance().user.guid,
                    taskName, land.projectType.ordinal
                ).execute()
                if (result.isSuccessful) {
                    return result.body()?.data
                } else {
                    return null
                }
            }

            override fun onSuccess(result: List<TaskTimeResult>?) {
                // The fragment's view may be gone by the time the request returns, so nothing is
                // touched then.
                if (view == null) return
                if (result.isNullOrEmpty()) {
                    Timber.d("null or empty")
                } else {
                    result.forEach {
                        Timber.d(it.toString())
                    }
                    // Only the first entry decides the status text and the warning; further
                    // entries are just logged.
                    val value = result[0]
                    // getString needs an attached fragment, so the status text is set only while
                    // isAdded holds.
                    if (isAdded) {
                        // Types 1 to 6 each map to a status string; any other value shows the idle
                        // text.
                        when (value.type) {
                            1 ->
                                view!!.findViewById<TextView>(R.id.tv_process_progress).text =
                                    Res.getString(R.string.photo_upload_solution_status_queue)
                            2 ->
                                view!!.findViewById<TextView>(R.id.tv_process_progress).text =
                                    String.format(
                                        Res.getString(R.string.photo_upload_solution_status_running),
                                        value.time
                                    )
                            3 ->
                                view!!.findViewById<TextView>(R.id.tv_process_progress).text =
                                    getString(R.string.photo_upload_solution_status_pause)
                            4 ->
                                view!!.findViewById<TextView>(R.id.tv_process_progress).text =
                                    getString(R.string.photo_upload_solution_status_error)
                            5 ->
                                view!!.findViewById<TextView>(R.id.tv_process_progress).text =
                                    getString(R.string.photo_upload_solution_status_complete)
                            6 ->
                                view!!.findViewById<TextView>(R.id.tv_process_progress).text =
                                    getString(R.string.photo_upload_solution_status_timeout)
                            else ->
                                view!!.findViewById<TextView>(R.id.tv_process_progress).text =
                                    getString(R.string.photo_uplaod_solution_status_idle)
                        }
                    }
                    // Type 6 shows the warning panel, and any other type hides it again.
                    if (value.type == 6) {
                        // The threshold of 50 is 5 cm in the units refresh shows (value divided by
                        // 10), so lands finer than 5 cm GSD get the first text.
                        if (this@PhotoCopyFragmentV2.land.config.targetResolution < 50) {
                            view!!.findViewById<TextView>(R.id.tv_timeout_warning).text =
                                "\u5f53\u524d\u4efb\u52a1GSD\u4f4e\u4e8e5cm\uff0c\u7167\u7247\u6570\u91cf\u8f83\u591a\uff0c\u89e3\u7b97\u65f6\u95f4\u8f83\u957f\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85"
                        } else {
                            view!!.findViewById<TextView>(R.id.tv_timeout_warning).text =
                                "\u89e3\u7b97\u65f6\u95f4\u8f83\u957f\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\uff0c\u8bf7\u786e\u8ba4\u5f53\u524d\u4efb\u52a1\u662f\u5426\u5730\u5757\u9762\u79ef\u8f83\u5927\uff0cGSD\u8f83\u4f4e\uff0c\u62cd\u6444\u7167\u7247\u8f83\u591a"
                        }
                        view!!.findViewById<ConstraintLayout>(R.id.cl_timeout_warning).visibility =
                            View.VISIBLE
                    } else {
                        view!!.findViewById<ConstraintLayout>(R.id.cl_timeout_warning).visibility =
                            View.GONE
                    }
                }
                // The spinner is replaced by the status text whether the list was empty or not.
                view!!.findViewById<QMUILoadingView>(R.id.loading).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_process_progress).visibility =
                    View.VISIBLE
            }

            /**
             * Failures are only logged; the spinner is hidden and the status text is shown
             * unchanged.
             */
            override fun onError(error: Throwable) {
                Timber.d(error.message)
                if (view == null) return
                view!!.findViewById<QMUILoadingView>(R.id.loading).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_process_progress).visibility =
                    View.VISIBLE
            }
        }.start()
    }

    @Suppress("unused")
    private fun openAssignFolder(path: String) {
        val file = File(path)
        if (!file.exists()) {
            return
        }
        val contentUri = FileProvider.getUriForFile(
            context!!,
            context!!.applicationContext.packageName
                .toString() + ".provider", file
        )
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(contentUri, "image/*")
        try {
            startActivity(Intent.createChooser(intent, "\u9009\u62e9\u6d4f\u89c8\u5de5\u5177"))
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }
    }

    /**
     * Reads the land's cloud state on a worker thread, then on the main thread brings local and
     * cloud state into line and saves the land whenever it changes. Every comparison relies on the
     * numeric order of the LandCloudState and LandLocalState values.
     */
    private fun updateLandStatus(guid: String) {
        object : SimpleTask<Int?>() {
            override fun run(): Int? {
                return LandUtils.getLandState(guid)
            }

            override fun onSuccess(result: Int?) {
                super.onSuccess(result)
                // The fetched cloud state overwrites the in-memory value before any check below.
                land.cloudStatus = result!!
                // If the cloud still reports SURVEY or FLIGHT but the land has already moved past
                // LOCAL_START, the flight is treated as finished. The cloud state is raised, saved
                // and reported through finishSurvey.
                if ((land.cloudStatus == LandCloudState.SURVEY.state ||
                            land.cloudStatus == LandCloudState.FLIGHT.state
                            ) && land.localStatus > LandLocalState.LOCAL_START.state
                ) {
                    // After this, cloudStatus equals FLIGHT_COMPLETE, so the first branch below is
                    // false. The second branch needs LOCAL_START, which this block already ruled
                    // out, so localStatus is not changed on this pass.
                    land.cloudStatus = LandCloudState.FLIGHT_COMPLETE.state
                    LandUtils.updateLandRawData(land)
                    // finishSurvey runs on the network executor; its exceptions are only printed,
                    // and the saved land keeps FLIGHT_COMPLETE either way.
                    AppExecutors.NETWORK_IO.execute {
                        try {
                            GeoApiHelp.finishSurvey(land.guid, land.photoCount, "")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Any cloud state past FLIGHT_COMPLETE means the photos reached the cloud, so
                // localStatus is raised to at least LOCAL_UPLOAD and never lowered.
                if (land.cloudStatus > LandCloudState.FLIGHT_COMPLETE.state) {
                    if (land.localStatus < LandLocalState.LOCAL_UPLOAD.state) {
                        land.localStatus = LandLocalState.LOCAL_UPLOAD.state
                        LandUtils.updateLandRawData(land)
                    }
                } else if (land.cloudStatus > LandCloudState.FLIGHT.state && land.localStatus == LandLocalState.LOCAL_START.state) {
                    land.localStatus = LandLocalState.LOCAL_SURVEY.state
                    LandUtils.updateLandRawData(land)
                }
            }

            /**
             * Errors are ignored; land keeps its previous states until the next call.
             */
            override fun onError(error: Throwable) {
            }
        }.start()
    }

}
