/*
 * Shows and drives the three-step pipeline for one land: copying aerial photos off the UAV,
 * uploading them to the cloud, then cloud processing. The land arrives through LandViewModel, and
 * refresh() looks up this land's copy and upload tasks in TaskQueueManager, then renders the step
 * that matches land.localStatus. Bus events then keep it current: each UIUpdateEvent redraws copy
 * and upload progress from the looked-up tasks, polls processing status at most every 10 s, and
 * rebuilds the queue list. The Bus subscription lives only between onResume and onPause, and land
 * must be assigned before initSubscribe or onResume run.
 */
package com.ralranix.geomatics.survey.component.photo

import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.session.util.AppExecutors
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.cloud.GeoApiHelp
import com.ralranix.geomatics.cloud.ImageService
import com.ralranix.geomatics.cloud.model.geo.GeoApiResult
import com.ralranix.geomatics.cloud.model.image.TaskTimeResult
import com.ralranix.geomatics.cloud.model.image.UserTaskResult
import com.ralranix.geomatics.data.ui.MapDataFragment
import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity
import com.ralranix.geomatics.repository.database.task.entity.LandDataEntity
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.PhotosDealFailedFragment
import com.ralranix.geomatics.survey.component.photo.copy.CopyTask
import com.ralranix.geomatics.survey.component.photo.upload.AerialPhotoUploadRecord
import com.ralranix.geomatics.survey.component.photo.upload.ProgressItemView
import com.ralranix.geomatics.survey.component.photo.upload.TaskProgress
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager
import com.ralranix.geomatics.survey.component.photo.upload.TaskStatus
import com.ralranix.geomatics.survey.component.photo.upload.UploadTask
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.land.LandUtils
import com.ralranix.geomatics.survey.utils.ModuleModel
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.JtsUtils
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import java.io.File
import kotlinx.android.synthetic.main.fragment_photo_copy_v5.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class PhotosCopyFragment : BaseFragment() {
    /**
     * Must be set before the fragment reaches initSubscribe or onResume. The observer replaces it
     * whole, but only with a record whose guid matches.
     */
    lateinit var land: Land
    /**
     * Time in milliseconds of the last processing-status poll window. Starting at 0 makes the
     * first UIUpdateEvent pass the 10 s check.
     */
    var updateTime: Long = 0

    /**
     * Both task references are looked up again on every refresh() and are null when the queue
     * holds no task for this land. onUIUpdateEvent and isOnCopyingOrUploading read only these
     * cached values.
     */
    var copyTask: CopyTask? = null
    var uploadTask: UploadTask? = null
    val viewModel = LandViewModel()

    override fun getLayoutId(): Int {
        return R.layout.fragment_photo_copy_v5
    }

    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    /**
     * All three steps are first reset to UNDO, then stateSurvey() draws the survey state. It reads
     * nothing from land, so it can run before any land data arrives.
     */
    override fun initView(savedInstanceState: Bundle?) {
        topbar.addLeftBackImageButton().setOnClickListener { pop() }
        topbar.setTitle(getString(R.string.photo_copy_upload_title))
        progress_copy.setTvIndex(STEP_COPY, ProgressItemView.PROGRESS_UNDO)
        progress_upload.setTvIndex(STEP_UPLOAD, ProgressItemView.PROGRESS_UNDO)
        progress_data.setTvIndex(STEP_DEAL, ProgressItemView.PROGRESS_UNDO)

        lv_waitting_tasks.layoutManager = LinearLayoutManager(activity)
        lv_waitting_tasks.adapter = waittingTasksAdapter

        lv_waitting_tasks.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        waittingTasksAdapter.addNewData(waittingTasksList)

        cv_currtask.maxCardElevation = 0f

        stateSurvey()
    }

    fun setTvLeftTipsVisibility(visibility: Int) {
        tv_left_tips!!.visibility = visibility
    }

    fun setTvLeftTipsText(text: String) {
        tv_left_tips!!.text = text
    }

    fun setTvRightTipsText(text: Spanned) {
        tv_right_tips!!.text = text
    }

    fun setTvRightTipsText(text: String) {
        tv_right_tips!!.text = text
    }

    fun setIvWarningVisibility(visibility: Int) {
        iv_waring!!.visibility = visibility
    }

    /**
     * The redo button and its tip are always shown or hidden together.
     */
    fun setVgReDoVisibility(visibility: Int) {
        btn_redo!!.visibility = visibility
        tv_redo_tip!!.visibility = visibility
    }

    private val waittingTasksAdapter = WaittingTasksAdapter()
    private val waittingTasksList = ArrayList<WaittingTasksAdapter.WaittingTasksItem>()
    /**
     * Step numbers shown as the index of each ProgressItemView. Every state renderer passes the
     * same number with a new progress flag.
     */
    private val STEP_COPY = 1
    private val STEP_UPLOAD = 2
    internal val STEP_DEAL = 3

    override fun initSubscribe() {
        // The entity's JSON data is parsed with Gson into a fresh Land. Null emissions are
        // ignored, and so is any record whose guid differs from the current land, so land keeps
        // the same guid for the fragment's life.
        viewModel.getLand(land.guid).observe(this, Observer<LandDataEntity> {
            it?.let {
                val tempLand = JsonUtils.gson.fromJson(it.data, Land::class.java)
                if (this.land.guid == tempLand.guid) {
                    val lastStatus = this.land.localStatus
                    this.land = tempLand
                    Timber.d("refresh Subscribe")
                    refresh()
                }
            }
        })
    }

    /**
     * The area is computed from the land's points, converted to LatLng, as square metres and
     * formatted in the default area unit. GSD is targetResolution divided by 10 with one decimal,
     * so 25 shows as "2.5cm".
     */
    private fun refresh() {
        tv_land_area.text = AreaUnits.getDefault().formatFromStandard(JtsUtils.getAreaSizeM2(land.points.map {  LatLng(it.latitude,it.longitude)}.toMutableList() as List<ILatLng>))
        tv_gsd.text = FloatFormat.f1(land.config.targetResolution / 10.toDouble()) + "cm"
        tv_land_name.text = land.name

        // The tasks are re-fetched here so that a task queued by startCopy or startUplod is picked
        // up by the refresh() that follows it.
        copyTask = TaskQueueManager.getInstance().findCopyTask(land.guid)
        uploadTask = TaskQueueManager.getInstance().findUploadTask(land.guid)

        val status = land.localStatus
        // Only the survey, copy and upload local states are handled. For any other value the step
        // views keep whatever they last showed.
        when (status) {
            LandLocalState.LOCAL_SURVEY.state ->
                stateSurvey()
            LandLocalState.LOCAL_COPY.state ->
                stateCopy()
            LandLocalState.LOCAL_UPLOAD.state ->
                stateUpload()
        }
    }

    /**
     * Survey state: step 1 is in progress with a visible start-copy button, and the other two
     * steps wait. The UAV warning stays visible and the queue card is hidden.
     */
    private fun stateSurvey() {
        progress_copy.setTvIndex(STEP_COPY, ProgressItemView.PROGRESS_DOING)
        progress_upload.setTvIndex(STEP_UPLOAD, ProgressItemView.PROGRESS_UNDO)
        progress_data.setTvIndex(STEP_DEAL, ProgressItemView.PROGRESS_UNDO)

        progress_copy.setTvProgressTitle(getString(R.string.photo_uplaod_msg_no_copy), ProgressItemView.PROGRESS_DOING)
        progress_upload.setTvProgressTitle(getString(R.string.surveymain_upload_to_cloud), ProgressItemView.PROGRESS_UNDO)
        progress_data.setTvProgressTitle(getString(R.string.surveymain_process_data), ProgressItemView.PROGRESS_UNDO)

        progress_copy.setBtnActionVisibility(View.VISIBLE)
        progress_upload.setBtnActionVisibility(View.GONE)
        progress_data.setBtnActionVisibility(View.GONE)

        progress_copy.setBtnActionText(getString(R.string.surveymain_start_copy))
        progress_copy.setBtnActionBackground(R.color.white)
        progress_copy.setBtnActionStrokeData(1, R.color.base_color_text_light_99)
        progress_copy.setBtnActionTextColor(R.color.base_color_text)

        progress_data.setTvProgressValueVisibility(View.GONE)
        progress_upload.setTvProgressValueVisibility(View.GONE)
        progress_copy.setTvProgressValueVisibility(View.GONE)

        setTvLeftTipsVisibility(View.GONE)
        setTvRightTipsText(getString(R.string.surveymain_dont_turn_off_uav))
        setIvWarningVisibility(View.VISIBLE)

        setVgReDoVisibility(View.GONE)
        tv_right_tips!!.isClickable = false
        cv_waitting_tasks.visibility = View.GONE
    }

    /**
     * Copy-finished state: step 1 is complete and step 2 offers the start-upload button. The
     * warning icon is hidden.
     */
    private fun stateCopy() {
        progress_copy.setTvIndex(STEP_COPY, ProgressItemView.PROGRESS_COMPLETE)
        progress_upload.setTvIndex(STEP_UPLOAD, ProgressItemView.PROGRESS_DOING)
        progress_data.setTvIndex(STEP_DEAL, ProgressItemView.PROGRESS_UNDO)

        progress_copy.setTvProgressTitle(getString(R.string.photo_upload_msg_coped), ProgressItemView.PROGRESS_COMPLETE)
        progress_upload.setTvProgressTitle(getString(R.string.surveymain_upload_to_cloud), ProgressItemView.PROGRESS_DOING)
        progress_data.setTvProgressTitle(getString(R.string.surveymain_process_data), ProgressItemView.PROGRESS_UNDO)

        progress_upload.setBtnActionVisibility(View.VISIBLE)

        progress_copy.setBtnActionVisibility(View.GONE)
        progress_data.setBtnActionVisibility(View.GONE)

        progress_upload.setBtnActionText(getString(R.string.surveymain_start_upload))
        progress_upload.setBtnActionBackground(R.color.white)
        progress_upload.setBtnActionStrokeData(1, R.color.base_color_text_light_99)
        progress_upload.setBtnActionTextColor(R.color.base_color_text)

        progress_data.setTvProgressValueVisibility(View.GONE)
        progress_upload.setTvProgressValueVisibility(View.GONE)
        progress_copy.setTvProgressValueVisibility(View.GONE)

        setTvLeftTipsVisibility(View.GONE)
        setTvRightTipsText(getString(R.string.surveymain_upload_please))
        setIvWarningVisibility(View.GONE)
        tv_right_tips!!.isClickable = false

        setVgReDoVisibility(View.GONE)
        cv_waitting_tasks.visibility = View.GONE
    }

    /**
     * Uploaded state: steps 1 and 2 are complete and step 3 shows that processing status is being
     * queried. No action button is shown. Unlike the two earlier states, this one leaves the queue
     * card's visibility unchanged.
     */
    private fun stateUpload() {
        progress_copy.setTvIndex(STEP_COPY, ProgressItemView.PROGRESS_COMPLETE)
        progress_upload.setTvIndex(STEP_UPLOAD, ProgressItemView.PROGRESS_COMPLETE)
        progress_data.setTvIndex(STEP_DEAL, ProgressItemView.PROGRESS_DOING)

        progress_copy.setTvProgressTitle(getString(R.string.photo_upload_msg_coped), ProgressItemView.PROGRESS_COMPLETE)
        progress_upload.setTvProgressTitle(getString(R.string.surveymain_data_uploaded), ProgressItemView.PROGRESS_COMPLETE)
        progress_data.setTvProgressTitle(getString(R.string.surveymain_querying_data_processing_status), ProgressItemView.PROGRESS_DOING)

        progress_copy.setBtnActionVisibility(View.GONE)
        progress_upload.setBtnActionVisibility(View.GONE)
        progress_data.setBtnActionVisibility(View.GONE)

        progress_data.setTvProgressValueVisibility(View.GONE)
        progress_upload.setTvProgressValueVisibility(View.GONE)
        progress_copy.setTvProgressValueVisibility(View.GONE)

        setTvLeftTipsVisibility(View.GONE)
        setTvRightTipsText(getString(R.string.surveymain_can_leave))
        setIvWarningVisibility(View.GONE)
        setVgReDoVisibility(View.GONE)
        tv_right_tips!!.isClickable = false
    }

    /**
     * Processing-finished state: step 3's button becomes a green preview button that opens
     * previewData(). Redo is offered too.
     */
    internal fun dealSuccess() {
        progress_copy.setTvIndex(STEP_COPY, ProgressItemView.PROGRESS_COMPLETE)
        progress_upload.setTvIndex(STEP_UPLOAD, ProgressItemView.PROGRESS_COMPLETE)
        progress_data.setTvIndex(STEP_DEAL, ProgressItemView.PROGRESS_DOING)

        progress_copy.setTvProgressTitle(getString(R.string.photo_upload_msg_coped), ProgressItemView.PROGRESS_COMPLETE)
        progress_upload.setTvProgressTitle(getString(R.string.surveymain_data_uploaded), ProgressItemView.PROGRESS_COMPLETE)
        progress_data.setTvProgressTitle(getString(R.string.surveymain_data_deal_success), ProgressItemView.PROGRESS_DOING)

        progress_upload.setBtnActionVisibility(View.GONE)
        progress_copy.setBtnActionVisibility(View.GONE)
        progress_data.setBtnActionVisibility(View.VISIBLE)

        progress_data.setBtnActionText(getString(R.string.surveymain_preview_data))
        progress_data.setBtnActionBackground(R.color.base_color_green)
        progress_data.setBtnActionStrokeData(1, R.color.base_color_green)
        progress_data.setBtnActionTextColor(R.color.white)
        progress_data.setBtnActionClickListener {
            previewData()
        }

        progress_data.setTvProgressValueVisibility(View.GONE)
        progress_upload.setTvProgressValueVisibility(View.GONE)
        progress_copy.setTvProgressValueVisibility(View.GONE)

        setTvLeftTipsVisibility(View.GONE)
        setIvWarningVisibility(View.GONE)
        setVgReDoVisibility(View.VISIBLE)
        cv_waitting_tasks.visibility = View.GONE
    }

    /**
     * Tapping any step's wait count opens the queue card. Only the processing step sets the card's
     * title here; the copy and upload titles come from updateWaitingList.
     */
    override fun initListener() {
        progress_copy.setBtnActionClickListener {
            startCopy()
        }

        progress_upload.setBtnActionClickListener {
            startUplod()
        }

        btn_close_waitting_tasks.setOnClickListener {
            cv_waitting_tasks.visibility = View.GONE
        }

        progress_copy.setTvTasksWaitClickListener {
            cv_waitting_tasks.visibility = View.VISIBLE
        }

        progress_upload.setTvTasksWaitClickListener {
            cv_waitting_tasks.visibility = View.VISIBLE
        }

        progress_data.setTvTasksWaitClickListener {
            cv_waitting_tasks.visibility = View.VISIBLE
            tv_wait_tasks_title.text = getString(R.string.surveymain_processing_queue)
        }

        // Opens the failure-details page. dealError() makes this tip clickable, and each state
        // renderer turns clicking off again.
        tv_right_tips!!.setOnClickListener {
            start(PhotosDealFailedFragment())
        }

        btn_redo!!.setOnClickListener(RecopyClickListener(this))
    }

    /**
     * A cloud status past FLIGHT_COMPLETE is first reset on the server, on the NETWORK_IO
     * executor. The local status then returns to survey, is persisted through LandUtils and
     * redrawn. The local reset runs at once on the calling thread and does not wait for the
     * network call.
     */
    internal fun recopy() {
        if (land.cloudStatus > LandCloudState.FLIGHT_COMPLETE.state) {
            try {
                AppExecutors.NETWORK_IO.execute {
                    GeoApiHelp.resetTask(land.name, AccountManager.getInstance().user.guid, land.guid, LandCloudState.FLIGHT_COMPLETE.state)
                    land.cloudStatus = LandCloudState.FLIGHT_COMPLETE.state
                }
            } catch (e: Exception) {
                Timber.d("重置云端任务状态失败")
                e.printStackTrace()
            }
        }
        land.localStatus = LandLocalState.LOCAL_SURVEY.state
        LandUtils.updateLandRawData(land)
        stateSurvey()
    }

    /**
     * Builds the TaskEntity that MapDataFragment needs from the land: area in m², name, guid as
     * uuid, and the project type's ordinal as camera type. startWithPop then replaces this page
     * with the preview.
     */
    private fun previewData() {
        val taskEntity = TaskEntity()
        taskEntity.area = JtsUtils.getAreaSizeM2(land.points.map {  LatLng(it.latitude,it.longitude)}.toMutableList() as List<ILatLng>)
        taskEntity.name = land.name
        taskEntity.cameraType = land.projectType.ordinal
        taskEntity.type = 99
        taskEntity.uuid = land.guid
        val mapDataFragment = MapDataFragment()
        mapDataFragment.taskEntity = taskEntity
        startWithPop(mapDataFragment)
    }

    /**
     * Photos are expected in AERIAL_PHOTO_DIR/<land name>. If that folder is missing, step 2 is
     * marked as an error, its button is hidden and redo is offered, and no task is queued.
     */
    private fun startUplod() {
        val path = File(TaskQueueManager.AERIAL_PHOTO_DIR, land.name)
        if (!path.exists()) {
            val err = getString(R.string.photo_upload_photo_not_exit_error)
            ToastUtils.showErrorToast(err)

            progress_upload.setTvIndex(STEP_UPLOAD, ProgressItemView.PROGRESS_ERROR)
            progress_upload.setBtnActionVisibility(View.GONE)
            setTvRightTipsText(getString(R.string.photo_upload_photo_not_exit_error))
            setIvWarningVisibility(View.VISIBLE)
            setVgReDoVisibility(View.VISIBLE)
            return
        }
        // A complete upload record means these photos were already uploaded. Only after the user
        // confirms is the record deleted and a new UploadTask queued; declining queues nothing.
        val record = AerialPhotoUploadRecord(land.guid, path.absolutePath)
        record.prepare()
        if (record.checkComplete()) {
            Dialogs.warningYesNo(R.string.photo_upload_alert_reupload)
                    .setOnYesClick {
                        record.deleteRecord()
                        UploadTask(land).let {
                            TaskQueueManager.getInstance().addUploadTask(it)
                        }
                        // refresh() runs after queuing so that uploadTask points at the new task
                        // before the next UIUpdateEvent.
                        refresh()
                    }.show(fragmentManager)
            return
        }
        UploadTask(land).let {
            TaskQueueManager.getInstance().addUploadTask(it)
        }
        refresh()
    }

    /**
     * Preconditions are checked in order: the UAV is present and locally online, the camera state
     * is good, and the module check passes with the camera network up. If the module check fails,
     * the firmware-update tip is shown instead. Each failure toasts and calls recopy(), which also
     * returns the land to the survey state.
     */
    private fun startCopy() {
        val uav = UavManager.currentUav.value
        if (uav == null || !uav.isLocalOnline()) {
            val err = getString(R.string.uav_status_msg_offline)
            ToastUtils.showErrorToast(err)
            recopy()
            return
        }

        if (!uav.checkCameraState()) {
            val err = getString(R.string.camera_status_error)
            ToastUtils.showErrorToast(err)
            recopy()
            return
        }
        if (ModuleModel.isXMACBWif()) {
            if (!uav.cameraData.isNetWorkOk()) {
                val err = getString(R.string.camera_status_network_disconnection)
                ToastUtils.showErrorToast(err)
                recopy()
                return
            }
        } else {
            val err = getString(R.string.acb_firmware_update_tip)
            ToastUtils.showErrorToast(err)
            recopy()
            return
        }
        // Once queued, the task is found by refresh() through TaskQueueManager.findCopyTask and
        // its progress is drawn by later UIUpdateEvents.
        CopyTask(land).let {
            TaskQueueManager.getInstance().addCopyTask(it)
        }

        refresh()
    }

    override fun onResume() {
        super.onResume()
        // Land status is requested before subscribing. Unregistering in onPause means no Bus
        // events reach a paused fragment.
        updateLandStatus(land.guid)
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    /**
     * Any String posted on the Bus is shown as a toast and triggers a full refresh on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: String) {
        ToastUtils.showToast(event)
        refresh()
    }

    /**
     * With no thread mode set, EventBus delivers this on the thread that posted the event. Copy
     * and upload progress are drawn first because updateWaitingList reads the wait-count
     * visibility that copyWait and uploadWait set.
     */
    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        Timber.d("update progress land.localStatus=${land.localStatus}")

        val copyProgress = copyTask?.mProgress
        if (copyProgress != null) {
            if (copyProgress.status == TaskStatus.WAITING) {
                copyWait()
            } else if (copyProgress.status == TaskStatus.RUNNING) {
                copyRunning(copyProgress)
            }
        }

        val uploadProgress = uploadTask?.progress
        if (uploadProgress != null) {
            if (uploadProgress.status == TaskStatus.WAITING) {
                uploadWait()
            } else if (uploadProgress.status == TaskStatus.RUNNING) {
                uploadRunning(uploadProgress)
            }
        }

        updateProcessingProgress()
        updateWaitingList()
    }

    private fun updateLandStatus(landUuid: String) {
        LandStatusTask(this, landUuid).start()
    }

    /**
     * The copy queue wins if the copy step shows a wait count; otherwise the upload queue is used
     * if its count is visible; otherwise the list is left unchanged. Each list has the queue's
     * current task first, then one "waiting" row per queued task.
     */
    private fun updateWaitingList() {
        if (progress_copy.getTvTasksWaitNumVisibility() == View.VISIBLE) {
            tv_wait_tasks_title.text = getString(R.string.surveymain_copy_queue)
            waittingTasksAdapter.currTaskName = land.name ?: ""

            waittingTasksList.clear()

            val copyTaskQueue = TaskQueueManager.getInstance().getmCopyTaskQueue()
            val currWaitItem = WaittingTasksAdapter.WaittingTasksItem()
            currWaitItem.name = copyTaskQueue.currentTask.mLand.name
            val currtentProgress = copyTaskQueue.currentTask.mProgress
            if (currtentProgress != null) {
                // The current copy task shows number/total progress whenever it has a progress
                // object, whatever its status.
                currWaitItem.status = Html.fromHtml(getString(R.string.survveymain_data_progress, currtentProgress.number, currtentProgress.total))
            }
            waittingTasksList.add(currWaitItem)

            for (task in copyTaskQueue.waitingQueue) {
                val item = WaittingTasksAdapter.WaittingTasksItem()
                item.name = task.mLand.name
                item.status = getString(R.string.surveymain_waiting)
                waittingTasksList.add(item)
            }
            waittingTasksAdapter.setData(waittingTasksList)
            waittingTasksAdapter.notifyDataSetChanged()
            return
        }

        if (progress_upload.getTvTasksWaitNumVisibility() == View.VISIBLE) {
            tv_wait_tasks_title.text = getString(R.string.surveymain_upload_queue)
            waittingTasksAdapter.currTaskName = land.name ?: ""

            waittingTasksList.clear()

            val uploadTaskQueue = TaskQueueManager.getInstance().uploadTaskQueue
            val currWaitItem = WaittingTasksAdapter.WaittingTasksItem()
            currWaitItem.name = uploadTaskQueue.currentTask.mLand.name
            val currProgress = uploadTaskQueue.currentTask.progress
            // The current upload task shows number/total only while RUNNING, and "preparing"
            // otherwise.
            if (currProgress != null) {
                if (currProgress.status == TaskStatus.RUNNING) {
                    currWaitItem.status = Html.fromHtml(getString(R.string.survveymain_data_progress, currProgress.number, currProgress.total))
                } else {
                    currWaitItem.status = getString(R.string.photo_upload_solution_status_preparing)
                }
            }
            waittingTasksList.add(currWaitItem)

            for (task in uploadTaskQueue.waitingQueue) {
                val item = WaittingTasksAdapter.WaittingTasksItem()
                item.name = task.mLand.name
                item.status = getString(R.string.surveymain_waiting)
                waittingTasksList.add(item)
            }
            waittingTasksAdapter.setData(waittingTasksList)
            waittingTasksAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Redraws the survey state with the copy button hidden, because the task is already queued.
     */
    private fun copyWait() {
        progress_copy.setTvIndex(STEP_COPY, ProgressItemView.PROGRESS_DOING)
        progress_upload.setTvIndex(STEP_UPLOAD, ProgressItemView.PROGRESS_UNDO)
        progress_data.setTvIndex(STEP_DEAL, ProgressItemView.PROGRESS_UNDO)

        progress_copy.setTvProgressTitle(getString(R.string.photo_uplaod_msg_no_copy), ProgressItemView.PROGRESS_DOING)
        progress_upload.setTvProgressTitle(getString(R.string.surveymain_upload_to_cloud), ProgressItemView.PROGRESS_UNDO)
        progress_data.setTvProgressTitle(getString(R.string.surveymain_process_data), ProgressItemView.PROGRESS_UNDO)

        progress_copy.setBtnActionVisibility(View.GONE)
        progress_upload.setBtnActionVisibility(View.GONE)
        progress_data.setBtnActionVisibility(View.GONE)

        progress_data.setTvProgressValueVisibility(View.GONE)
        progress_upload.setTvProgressValueVisibility(View.GONE)
        progress_copy.setTvProgressValueVisibility(View.GONE)

        setTvLeftTipsVisibility(View.GONE)
        setTvRightTipsText(getString(R.string.surveymain_dont_turn_off_uav))
        setIvWarningVisibility(View.VISIBLE)

        setVgReDoVisibility(View.GONE)
        tv_right_tips!!.isClickable = false

        progress_copy.setBtnActionVisibility(View.GONE)

        // A count of 0 or less hides the position line. For example, 3 shows the third place in
        // the queue.
        val number = TaskQueueManager.getInstance().getCopyWaitingNumByUid(land.guid)
        if (number <= 0) {
            progress_copy.setTvTasksWaitNumVisibility(View.GONE)
            return
        }
        progress_copy.setTvTasksWaitNumVisibility(View.VISIBLE)
        progress_copy.setTvTasksWaitNumText(getString(R.string.surveymain_position_in_queue, number))
    }

    /**
     * Shows number/total for the copy and the transfer speed in the left tip. The warning stays
     * visible while photos are read off the UAV.
     */
    private fun copyRunning(progress: TaskProgress) {
        progress_copy.setBtnActionVisibility(View.GONE)
        progress_copy.setTvTasksWaitNumVisibility(View.GONE)
        progress_copy.setTvProgressValueVisibility(View.VISIBLE)

        progress_copy.setTvProgressValueText(Html.fromHtml(getString(R.string.survveymain_data_progress, progress.number, progress.total)))
        progress_copy.setTvProgressTitle(getString(R.string.surveymain_copying_data), ProgressItemView.PROGRESS_DOING)

        setIvWarningVisibility(View.VISIBLE)
        setTvLeftTipsVisibility(View.VISIBLE)
        setTvLeftTipsText(getSpeed(progress.speed))
    }

    /**
     * The waiting count from TaskQueueManager decides what step 2 shows; a positive count is shown
     * as the queue position.
     */
    private fun uploadWait() {
        progress_upload.setBtnActionVisibility(View.GONE)
        val uploadTaskQueue = TaskQueueManager.getInstance()
        val number = uploadTaskQueue.getUploadWaitingNumByUid(land.guid)
        //0：即将开始，显示准备中；负数：启动任务失败
        if (number == 0) {
            progress_upload.setTvProgressValueVisibility(View.VISIBLE)
            progress_upload.setTvProgressValueText(getString(R.string.photo_upload_solution_status_preparing))
            progress_upload.setTvTasksWaitNumVisibility(View.GONE)
            return
        }
        if (number < 0) {
            progress_upload.setTvProgressValueVisibility(View.VISIBLE)
            progress_upload.setTvProgressValueText("启动任务失败，请重启APP重试")
            progress_upload.setTvTasksWaitNumVisibility(View.GONE)
            return
        }

        progress_upload.setTvTasksWaitNumVisibility(View.VISIBLE)
        progress_upload.setTvTasksWaitNumText(getString(R.string.surveymain_position_in_queue, number))
    }

    /**
     * Upload speed goes into the right tip, not the left one used by copyRunning.
     */
    private fun uploadRunning(progress: TaskProgress) {
        progress_upload.setBtnActionVisibility(View.GONE)
        progress_upload.setTvTasksWaitNumVisibility(View.GONE)
        progress_upload.setTvProgressValueVisibility(View.VISIBLE)
        progress_upload.setTvProgressValueText(Html.fromHtml(getString(R.string.survveymain_data_progress, progress.number, progress.total)))

        Timber.d("uploadRunning getSpeed(progress.speed)=${getSpeed(progress.speed)}")
        setTvRightTipsText(getSpeed(progress.speed))
    }

    /**
     * Treats speed as bytes per second. 2,621,440 is above 1,048,576, so it shows "2.5MB/s".
     * 51,200 shows "50KB/s", and exactly 1,048,576 falls to the KB branch as "1024KB/s".
     */
    private fun getSpeed(speed: Long): String {
        return if (speed > 1024 * 1024) {
            FloatFormat.f1(speed.toDouble() / (1024 * 1024)) + "MB/s"
        } else {
            FloatFormat.f0(speed.toDouble() / 1024) + "KB/s"
        }
    }

    private fun updateProcessingProgress() {
        //每10s最多更新一次处理进度
        val time = System.currentTimeMillis()
        // updateTime moves forward even when the land is not in the upload state. The next poll
        // therefore always waits a full 10 000 ms from the last passing event.
        if (time - updateTime > 10000) {
            if (LandLocalState.LOCAL_UPLOAD.state == land.localStatus) {
                updateTaskTime(land.guid)
            }
            updateTime = time
        }
    }

    /**
     * Callers here pass the land guid as taskName. No query starts while this land's copy or
     * upload task is waiting or running.
     */
    internal fun updateTaskTime(taskName: String) {
        if (isOnCopyingOrUploading()) {
            return
        }
        TaskTimeTask(this, taskName).start()
    }

    /**
     * Shows the given processing info under step 3 and hides both the queue card and the step's
     * wait count.
     */
    internal fun dealing(info: CharSequence) {
        cv_waitting_tasks.visibility = View.GONE

        progress_data.setTvTasksWaitNumVisibility(View.GONE)
        progress_data.setTvProgressValueVisibility(View.VISIBLE)
        progress_data.setTvProgressValueText(info)
        setIvWarningVisibility(View.GONE)
        setTvRightTipsText(getString(R.string.surveymain_can_leave))
    }

    /**
     * Marks step 3 as failed. The right tip becomes a clickable HTML reason that leads to
     * PhotosDealFailedFragment, and redo is offered.
     */
    internal fun dealError() {
        progress_data.setTvIndex(STEP_DEAL, ProgressItemView.PROGRESS_ERROR)
        progress_data.setTvProgressTitle(getString(R.string.surveymain_data_deal_dailed), ProgressItemView.PROGRESS_ERROR)

        progress_data.setTvProgressValueVisibility(View.GONE)
        progress_data.setBtnActionVisibility(View.GONE)
        progress_data.setTvProgressValueVisibility(View.VISIBLE)
        progress_data.setTvProgressValueText(getString(R.string.survey_process_failed))
        tv_right_tips!!.text = Html.fromHtml(getString(R.string.surveymain_deal_failed_reasion))
        tv_right_tips!!.isClickable = true
        setVgReDoVisibility(View.VISIBLE)
    }

    /**
     * A time of exactly 0 is shown as a processing error that needs a re-flight, and redo is
     * offered. A waitingIndex above 0 shows the queue position and loads the user's server queue.
     * Any other result leaves the views unchanged.
     */
    internal fun dealWaiting(state: TaskTimeResult) {
        if (state.time != null && state.time == 0) {
            progress_data.setTvIndex(STEP_DEAL, ProgressItemView.PROGRESS_ERROR)
            progress_data.setTvProgressTitle(getString(R.string.surveymain_error_refly), ProgressItemView.PROGRESS_ERROR)
            progress_data.setTvProgressValueVisibility(View.GONE)
            setVgReDoVisibility(View.VISIBLE)
            return
        }

        if (state.waitingIndex != null && state.waitingIndex!! > 0) {
            progress_data.setTvTasksWaitNumVisibility(View.VISIBLE)
            progress_data.setTvTasksWaitNumText(getString(R.string.surveymain_position_in_queue, state.waitingIndex))
            setTvRightTipsText(getString(R.string.surveymain_can_leave))
            updateTaskQueue(AccountManager.getInstance().user.guid, land.name ?: "")
        }
    }

    /**
     * The request runs inside run(). A failed response or a null body yields null, which onSuccess
     * treats as an empty list, so every row is cleared.
     */
    private fun updateTaskQueue(userGuid: String, currTaskName: String) {
        waittingTasksAdapter.currTaskName = currTaskName
        object : SimpleTask<List<UserTaskResult>?>() {
            override fun run(): List<UserTaskResult>? {
                val call = ImageService.getApi().getUserTaskQueue(userGuid)
                val response = call.execute()
                Timber.d("getUserTaskQueue result=${response}")
                if (response.isSuccessful) {
                    val result = response.body() as GeoApiResult<List<UserTaskResult>>?
                    if (result != null) {
                        return result.data
                    }
                }
                return null
            }

            override fun onSuccess(resultList: List<UserTaskResult>?) {
                Timber.d("getUserTaskQueue onSuccess result=${resultList}")
                // This check reads the list before it is cleared, so it uses the previous rows.
                // The card is hidden when fewer than two rows were shown and step 3 has no visible
                // wait count.
                if (waittingTasksList.size < 2 && progress_data.getTvTasksWaitNumVisibility() != View.VISIBLE) {
                    cv_waitting_tasks.visibility = View.GONE
                }
                waittingTasksList.clear()
                for (task in resultList.orEmpty()) {
                    val item = WaittingTasksAdapter.WaittingTasksItem()
                    item.name = task.name
                    val status = task.status
                    // Any status other than STATUS_RUNNING, including null, counts as waiting. A
                    // running task also gets an ETA row, or "calculating" when time is null.
                    if (status == null || status != UserTaskResult.STATUS_RUNNING) {
                        item.status = getString(R.string.surveymain_waiting)
                    } else {
                        item.status = getString(R.string.surveymain_processing)
                        item.time = if (task.time == null)
                            getString(R.string.surveymain_calculating_estimated_time)
                        else
                            Html.fromHtml(getString(R.string.surveymian_eta_time, task.time)).toString()
                    }
                    waittingTasksList.add(item)
                }
                waittingTasksAdapter.setData(waittingTasksList)
                waittingTasksAdapter.notifyDataSetChanged()
            }

            /**
             * Errors are only logged, and the previous queue rows stay on screen.
             */
            override fun onError(error: Throwable) {
                Timber.d("getUserTaskQueue error")
                Timber.d(error.message)
            }
        }.start()
    }

    /**
     * Returns true when the cached copy task or upload task is WAITING or RUNNING. Null tasks and
     * tasks in any other status count as idle.
     */
    private fun isOnCopyingOrUploading(): Boolean {
        if (copyTask != null) {
            val copyTaskProgress = copyTask?.mProgress
            if (copyTaskProgress?.status == TaskStatus.WAITING || copyTaskProgress?.status == TaskStatus.RUNNING) {
                return true
            }
        }
        if (uploadTask != null) {
            val uploadTaskProgress = uploadTask?.progress
            if (uploadTaskProgress?.status == TaskStatus.WAITING || uploadTaskProgress?.status == TaskStatus.RUNNING) {
                return true
            }
        }
        return false
    }
}
