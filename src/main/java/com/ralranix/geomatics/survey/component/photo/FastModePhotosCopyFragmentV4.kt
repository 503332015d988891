/*
 * Runs a three-step screen for one Land: copy the photos off the drone camera, upload them, then
 * follow the cloud processing. Step icons, a progress panel and one action button change with the
 * land's local state. refresh() reads land.localStatus to choose the step icons and the button
 * action. The button listener dispatches on actionType to queue a CopyTask or UploadTask with
 * TaskQueueManager, or to open a preview. Progress arrives as Bus UIUpdateEvents while the
 * fragment is resumed, and processing status is polled from ImageService through updateTaskTime.
 * land is lateinit, so it must be assigned before initSubscribe or refresh runs.
 */
package com.ralranix.geomatics.survey.component.photo

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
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
import com.ralranix.geomatics.cloud.model.image.TaskTimeResult
import com.ralranix.geomatics.cloud.model.image.UserTaskResult
import com.ralranix.geomatics.data.ui.MapDataFragment
import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.PhotosDealFailedFragment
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
import kotlinx.android.synthetic.main.fragment_photo_copy_v4.*
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class FastModePhotosCopyFragmentV4:BaseFragment() {
    /**
     * Cached result of TaskQueueManager.findCopyTask for this land's guid, or null when the queue
     * holds none. refresh() and onUIUpdateEvent re-read it, and isOnCopyingOrUploading inspects
     * its progress.
     */
    var copyTask: CopyTask? = null
    /**
     * Same as copyTask, but for the upload queue. It is looked up after copyTask, so its progress
     * is drawn last and wins on the shared views when both tasks are active.
     */
    var uploadTask: UploadTask? = null
    private val waittingTasksAdapter = WaittingTasksAdapter()
    /**
     * Backing list for the waiting-queue card. Each successful updateTaskQueue clears and refills
     * it, then hands it to the adapter.
     */
    private val waittingTasksList = arrayListOf<WaittingTasksAdapter.WaittingTasksItem>()
    lateinit var land: Land
    private val viewModel = LandViewModel()
    /**
     * Time of the last processing-status poll window. It starts at construction, so event-driven
     * polling waits at least 15 s after the fragment is created.
     */
    var updateTime=System.currentTimeMillis()
    override fun getLayoutId(): Int {
        return R.layout.fragment_photo_copy_v4
    }

    /**
     * Pops this fragment and returns true, so the back press is consumed here.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    /**
     * Sets the initial icons (copy in progress, upload and processing not started) and binds the
     * list to its adapter with the still-empty backing list. The final refresh() then corrects the
     * icons and the button from the land's real state.
     */
    override fun initView(savedInstanceState: Bundle?) {
        topbar.addLeftBackImageButton().setOnClickListener { pop() }
        topbar.setTitle(getString(R.string.photo_copy_upload_title))
        stepViewStatus(view_copy,STEP_DOING)
        stepViewStatus(view_upload,STEP_UNDO)
        stepViewStatus(view_deal_data,STEP_UNDO)
        lv_waitting_tasks.layoutManager = LinearLayoutManager(activity)
        lv_waitting_tasks.adapter = waittingTasksAdapter
        lv_waitting_tasks.addItemDecoration(DividerItemDecoration(activity,DividerItemDecoration.VERTICAL))
        waittingTasksAdapter.addNewData(waittingTasksList)
        cv_currtask.maxCardElevation=0.0f
        refresh()
    }

    private fun showDataPreview(){
        btn_action.visibility=View.VISIBLE
        fl_progress.visibility=View.GONE
        tv_right_tips.visibility=View.GONE
        setAction(ActionEnum.PREVIEW)
    }

    override fun initSubscribe() {
        // Watches the stored record for land.guid. The row's JSON data is parsed into a Land and
        // accepted only when its guid matches the current land, so a record for another land never
        // replaces the field.
        viewModel.getLand(land.guid).observe(this, Observer {it->
            it?.let {
                val l=JsonUtils.gson.fromJson(it.data, Land::class.java)
                if(land.guid==l.guid){
                    this.land=l
                    refresh()
                }
            }
        })
    }

    /**
     * Re-derives the screen from land.localStatus. LOCAL_SURVEY or any unmatched state offers
     * COPY. LOCAL_COPY marks copy complete and offers UPLOAD. LOCAL_UPLOAD hides the button and
     * starts a processing-status query.
     */
    internal fun refresh(){
        tv_land_area.text = AreaUnits.getDefault().formatFromStandard(JtsUtils.getAreaSizeM2(land.points.map { LatLng(it.latitude, it.longitude) }))
        // targetResolution is divided by 10 before formatting; a value of 25 gives 2.5, which goes
        // through FloatFormat.f1 and is followed by "cm".
        tv_gsd.text = FloatFormat.f1(land.config.targetResolution.toDouble()/10) + "cm"
        tv_land_name.text = land.name
        // The task lookups happen before the branches, so updateTaskTime in the LOCAL_UPLOAD
        // branch sees current tasks when it checks isOnCopyingOrUploading.
        copyTask = TaskQueueManager.getInstance().findCopyTask(land.guid)
        uploadTask = TaskQueueManager.getInstance().findUploadTask(land.guid)
        if(land.localStatus ==LandLocalState.LOCAL_SURVEY.state){
            tv_progress_message.text=getString(R.string.photo_uplaod_msg_no_copy)
            btn_action.text= getString( R.string.photo_upload_copy)
            btn_action.visibility=View.VISIBLE
            setAction(ActionEnum.COPY)
            fl_progress.visibility=View.GONE
        }else if (land.localStatus == LandLocalState.LOCAL_COPY.state){
            tv_progress_message.text=getString(R.string.photo_upload_msg_coped)
            btn_action.visibility=View.VISIBLE
            setAction(ActionEnum.UPLOAD)
            btn_action.text=getString(R.string.photo_upload_upload)
            fl_progress.visibility=View.GONE
            stepViewStatus(view_copy,STEP_COMPLETE)
            stepViewStatus(view_upload,STEP_DOING)
            tv_right_tips.text=getString(R.string.surveymain_please_wait)

        }else if (land.localStatus == LandLocalState.LOCAL_UPLOAD.state) {
            tv_progress_message.text = getString(R.string.surveymain_querying_data_processing_status)
            btn_action.visibility = View.GONE
            // The query does nothing while a copy or upload is still waiting or running, because
            // those tasks own the progress views.
            updateTaskTime(land.guid)
            tv_right_tips.text = getString(R.string.surveymain_please_wait)
            stepViewStatus(view_copy,STEP_COMPLETE)
            stepViewStatus(view_upload,STEP_COMPLETE)
        } else{
            tv_progress_message.text = getString(R.string.photo_uplaod_msg_no_copy)
            btn_action.text = getString(R.string.photo_upload_copy)
            btn_action.visibility = View.VISIBLE
            setAction(ActionEnum.COPY)
            fl_progress.visibility = View.GONE
        }
    }

    override fun initListener() {
        // The action comes from actionType, which only setAction changes. So the same button
        // copies, uploads or previews depending on the last refresh or status result.
        btn_action.setOnClickListener {
            Timber.d("current action:${actionType.description}")
            when(actionType){
                ActionEnum.COPY->{
                    // COPY needs all of these, checked in order: a current drone that is locally
                    // online, a good camera state, ModuleModel.isXMACBWif() returning true, and a
                    // working camera network. The first failed check shows its own toast and marks
                    // the copy step as an error. Only when all pass is a CopyTask queued and the
                    // screen refreshed.
                    val uav = UavManager.currentUav.value
                    if(uav!=null&&uav.isLocalOnline()){
                        if(uav.checkCameraState()){
                            if(ModuleModel.isXMACBWif()){
                                if (uav.cameraData.isNetWorkOk) {
                                    stepViewStatus(view_copy,STEP_DOING)
                                    TaskQueueManager.getInstance().addCopyTask(CopyTask(land))
                                    refresh()
                                } else {
                                    ToastUtils.showErrorToast(getString(R.string.camera_status_network_disconnection))
                                    stepViewStatus(view_copy,STEP_ERR)
                                }
                            }else{
                                ToastUtils.showErrorToast(getString(R.string.acb_firmware_update_tip))
                                stepViewStatus(view_copy,STEP_ERR)
                            }
                        }else{
                            ToastUtils.showErrorToast(getString(R.string.camera_status_error))
                            stepViewStatus(view_copy,STEP_ERR)
                        }
                    }else{
                        ToastUtils.showErrorToast(getString(R.string.uav_status_msg_offline))
                        stepViewStatus(view_copy,STEP_ERR)
                    }
                }
                ActionEnum.UPLOAD->{
                    // Photos are expected in a folder named after the land under AERIAL_PHOTO_DIR.
                    // If that folder is missing, only an error toast appears and nothing is
                    // queued.
                    val f=File(TaskQueueManager.AERIAL_PHOTO_DIR,land.name)
                    if(f.exists()){
                        // The record is prepared before checkComplete is asked. If it reports
                        // complete, the user must confirm; "yes" deletes the record and then
                        // queues a fresh UploadTask, and declining queues nothing.
                        val record=AerialPhotoUploadRecord(land.guid,f.absolutePath)
                        record.prepare()
                        if(record.checkComplete()){
                            Dialogs.warningYesNo(R.string.photo_upload_alert_reupload)
                                    .setOnYesClick {
                                        record.deleteRecord()
                                        TaskQueueManager.getInstance().addUploadTask(UploadTask(land))
                                        refresh()
                                    }
                                    .show(fragmentManager)
                        }else{
                            TaskQueueManager.getInstance().addUploadTask(UploadTask(land))
                            refresh()
                        }
                    }else{
                        ToastUtils.showErrorToast(getString(R.string.photo_upload_photo_not_exit_error))
                    }
                }
                ActionEnum.PREVIEW->{
                    // Builds a TaskEntity from the land: area in m² from its points, project type
                    // ordinal as cameraType, type set to 99 and the land guid as uuid.
                    // startWithPop then replaces this fragment with MapDataFragment.
                    val taskEntity=TaskEntity()
                    taskEntity.area=JtsUtils.getAreaSizeM2(land.points.map { LatLng(it.latitude, it.longitude) })
                    taskEntity.name = land.name
                    taskEntity.cameraType = land.projectType.ordinal
                    taskEntity.type = 99
                    taskEntity.uuid =land.guid
                    startWithPop(MapDataFragment().apply { this.taskEntity=taskEntity })
                }
            }
        }
        // Tapping the queue-position text opens the waiting-tasks card; the close button below
        // hides it again.
        tv_tasks_wait_num.setOnClickListener {
            cv_waitting_tasks.visibility=View.VISIBLE
        }
        btn_close_waitting_tasks.setOnClickListener {
            cv_waitting_tasks.visibility=View.GONE
        }
        tv_help_number.setOnClickListener {
            HelpNumberSheetDialog().show(childFragmentManager)
        }

        // This link opens the failure-reasons page. It starts unclickable, and only processing
        // status 4 in updateTaskTime enables it.
        tv_right_tips.setOnClickListener {
            start(PhotosDealFailedFragment())
        }
        tv_right_tips.isClickable=false
    }

    /**
     * Bus registration follows resume and pause, so neither onMessage nor onUIUpdateEvent receives
     * events while the fragment is paused.
     */
    override fun onResume() {
        super.onResume()
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    /**
     * Any String posted on the Bus is shown as a toast on the main thread, and the screen is then
     * rebuilt from the land's state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg:String){
        ToastUtils.showToast(msg)
        refresh()
    }

    /**
     * Re-reads both tasks and, for each one that is WAITING or RUNNING, shows its progress text,
     * hides the button and passes it to updateProgress: 0 for copy, 1 for upload. An active upload
     * also marks copy complete. It ends by letting updateProcessingProgress decide whether to poll
     * the server.
     */
    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        Timber.d("update progress")
        copyTask=TaskQueueManager.getInstance().findCopyTask(land.guid)
        uploadTask=TaskQueueManager.getInstance().findUploadTask(land.guid)
        copyTask?.let {
            it.mProgress?.let {progress->
                if(progress.status == TaskStatus.WAITING||progress.status==TaskStatus.RUNNING){
                    tv_progress_message.text=progress.progress
                    btn_action.visibility=View.GONE
                    stepViewStatus(view_copy,STEP_DOING)
                    updateProgress(0,progress)
                }
            }
        }

        uploadTask?.let {
            it.progress?.let {progress->
                if(progress.status==TaskStatus.WAITING||progress.status==TaskStatus.RUNNING){
                    stepViewStatus(view_copy,STEP_COMPLETE)
                    stepViewStatus(view_upload,STEP_DOING)
                    tv_progress_message.text=progress.progress
                    btn_action.visibility=View.GONE
                    updateProgress(1,progress)
                }
            }
        }
        updateProcessingProgress()
    }

    /**
     * Uses binary units. 2,621,440 is above 1,048,576, so it is divided twice by 1024 to 2.5,
     * formatted with FloatFormat.f1 and given "MB/s". 512,000 becomes 500 through FloatFormat.f0
     * with "KB/s". Exactly 1,048,576 is not above the limit, so it shows as 1024 KB/s.
     */
    private fun getSpeed(size:Long):String{
        return if (size > 1024 * 1024) FloatFormat.f1(size.toDouble() / 1024 / 1024) + "MB/s" else FloatFormat.f0(size.toDouble() / 1024) + "KB/s"
    }

    /**
     * For an active task with a known total, it shows number/total, the speed and the bar
     * position. A total of zero or less hides the panel and falls back to refresh().
     */
    private fun updateProgress(type:Int,progress:TaskProgress){
        if(progress.status==TaskStatus.WAITING||progress.status==TaskStatus.RUNNING){
            btn_action.visibility=View.GONE
            if(progress.total>0){
                fl_progress.visibility=View.VISIBLE
                tv_scale.text=Html.fromHtml(getString(R.string.survveymain_data_progress,progress.number,progress.total))
                tv_speed.text=getSpeed(progress.speed)
                progressBar.progress=progress.number
                progressBar.max=progress.total
            }else{
                fl_progress.visibility=View.GONE
                refresh()
            }
        }
    }

    /**
     * Throttles polling to events that arrive more than 15,000 ms after the last window. For
     * example, an event 16 s after the last window polls only if the land is in LOCAL_UPLOAD, yet
     * updateTime is reset either way, so the next chance comes another 15 s later.
     */
    private fun updateProcessingProgress(){
        val time=System.currentTimeMillis()
        if(time-updateTime>15*1000){
            if(LandLocalState.LOCAL_UPLOAD.state==land.localStatus){
                updateTaskTime(land.guid)
            }
            updateTime=time
        }
    }
    /**
     * Returns early while a copy or upload is active. Otherwise it marks upload complete and
     * processing in progress. run() makes a blocking Retrofit execute() call, and onSuccess and
     * onError then update the views from the result.
     */
    private fun updateTaskTime(taskName: String) {
        if(isOnCopyingOrUploading()){
            return
        }
        stepViewStatus(view_upload,STEP_COMPLETE)
        stepViewStatus(view_deal_data,STEP_DOING)
        object : SimpleTask<List<TaskTimeResult>?>() {
            override fun run(): List<TaskTimeResult>? {
                // The request uses the current user's guid, taskName (the land guid at both call
                // sites) and the project type ordinal. A non-successful HTTP response or an empty
                // body gives null.
                val result = ImageService.getApi().getTaskTime(AccountManager.instance.user.guid, taskName,land.projectType.ordinal).execute()
                if (result.isSuccessful) {
                    result.body()?.let {
                        return it.data
                    }
                    return null
                }
                return null
            }

            override fun onSuccess(result: List<TaskTimeResult>?) {
                // The response can arrive after the fragment is detached or its view destroyed;
                // touching the synthetic views then would fail, so nothing is updated.
                if (!isAdded || view == null) return
                fl_progress.visibility=View.GONE
                tv_progress_value.visibility=View.VISIBLE
                iv_waring.visibility=View.GONE
                // A null or empty result is only logged; the panel has already been hidden and the
                // value text shown.
                if (result.isNullOrEmpty()) {
                    Timber.d("null or empty")
                } else {
                    result.forEach {
                        Timber.d(it.toString())
                    }
                    // Only the first entry decides the displayed status; the others are only
                    // logged.
                    val state = result[0]
                    if (isAdded) {
                        // First pass, status text only: 1 preparing, 2 running with an ETA or
                        // "calculating", 3 pause, 4 error, 5 complete, 6 timeout, and any other
                        // value idle.
                        when (state.type) {
                            1 -> tv_progress_value.text = getString(R.string.photo_upload_solution_status_preparing)
                            2 -> {
                                if (state.time == null) {
                                    tv_progress_value.text = getString(R.string.surveymain_calculating_estimated_time)
                                } else {
                                    tv_progress_value.text = Html.fromHtml(getString(R.string.surveymian_eta_time, state.time))
                                }
                            }
                            3 -> tv_progress_value.text = getString(R.string.photo_upload_solution_status_pause)
                            4 -> tv_progress_value.text = getString(R.string.photo_upload_solution_status_error)
                            5 -> tv_progress_value.text = getString(R.string.photo_upload_solution_status_complete)
                            6 -> tv_progress_value.text = getString(R.string.photo_upload_solution_status_timeout)
                            else -> tv_progress_value.text = getString(R.string.photo_uplaod_solution_status_idle)
                        }

                        // Second pass, layout and step icons. Types 3, 6 and unknown types keep
                        // only the text set above, with the queue count hidden.
                        tv_tasks_wait_num.visibility = View.GONE
                        when (state.type) {
                            1->{
                                tv_progress_value.visibility=View.GONE
                                tv_tasks_wait_num.visibility = View.VISIBLE
                                stepViewStatus(view_deal_data,STEP_DOING)
                                // Type 1 with time equal to 0 counts as a processing failure. A
                                // literal message replaces the status, and the processing step
                                // shows an error.
                                if(state.time==0){
                                    tv_tasks_wait_num.visibility=View.GONE
                                    tv_progress_message.text="数据处理异常,请重飞"
                                    stepViewStatus(view_deal_data,STEP_ERR)
                                }else{
                                    // A null waitingIndex leaves the queue count visible with
                                    // whatever text it had. A positive index shows the position
                                    // and loads the user's queue; zero or below shows the status
                                    // text instead.
                                    if (null != state.waitingIndex) {
                                        // This parses as (waitingIndex ?: 0) > 0, because Elvis
                                        // binds tighter than the comparison.
                                        if (state.waitingIndex ?: 0 > 0) {
                                            tv_tasks_wait_num.text = getString(R.string.surveymain_position_in_queue, state.waitingIndex)
                                            tv_right_tips.text=getString(R.string.surveymain_can_leave)
                                            updateTaskQueue(AccountManager.instance.user.guid, land.name?:"")
                                        } else {
                                            tv_tasks_wait_num.visibility = View.GONE
                                            tv_progress_value.visibility = View.VISIBLE
                                        }
                                    }
                                }
                            }
                            2->{
                                // Type 2 means the server is processing. The bar is hidden and the
                                // user is told they may leave the screen.
                                progressBar.visibility=View.GONE
                                tv_progress_message.text=getString(R.string.surveymain_processing_data)
                                stepViewStatus(view_deal_data,STEP_DOING)
                                tv_right_tips.text=getString(R.string.surveymain_can_leave)
                            }
                            // Type 4 means processing failed. The reasons link is shown and made
                            // clickable, leading to PhotosDealFailedFragment.
                            4->{
                                tv_progress_message.text=getString(R.string.surveymain_fastmode_deal_failed)
                                btn_action.visibility=View.GONE
                                tv_right_tips.visibility=View.VISIBLE
                                tv_right_tips.text=Html.fromHtml(getString(R.string.surveymain_deal_failed_reasion))
                                tv_right_tips.isClickable=true
                                stepViewStatus(view_deal_data,STEP_ERR)
                            }
                            // Type 5 means processing succeeded. showDataPreview turns the button
                            // into PREVIEW, and the processing step is marked complete.
                            5->{
                                tv_progress_value.visibility=View.GONE
                                tv_progress_message.text = getString(R.string.surveymain_data_deal_success)
                                tv_right_tips.visibility=View.GONE
                                showDataPreview()
                                stepViewStatus(view_deal_data,STEP_COMPLETE)
                            }
                        }
                    }

                }
            }

            // The failure is logged before the attachment check, so it is recorded even when the
            // views can no longer be updated.
            override fun onError(error: Throwable) {
                Timber.d(error.message)
                if (!isAdded || view == null) return
                tv_progress_message.text = getString(R.string.surveymain_get_process_status_failed)
                iv_waring.visibility=View.VISIBLE
                tv_right_tips.text=getString(R.string.surveymain_verify_internet_connectivity)
                stepViewStatus(view_deal_data,STEP_ERR)
            }
        }.start()
    }

    /**
     * The adapter is given the land name before the fetch, and the request covers every task
     * queued for this user, not just this land.
     */
    private fun updateTaskQueue(userGuid: String, taskName: String) {
        waittingTasksAdapter.currTaskName = taskName
        object : SimpleTask<List<UserTaskResult>?>() {
            override fun run(): List<UserTaskResult>? {
                val result = ImageService.getApi().getUserTaskQueue(userGuid).execute()
                Timber.d("getUserTaskQueue result=$result")
                if (result.isSuccessful) {
                    result.body()?.let {
                        return it.data
                    }
                    return null
                }
                return null

            }

            override fun onSuccess(resultList: List<UserTaskResult>?) {
                Timber.d("getUserTaskQueue onSuccess result=$resultList")
                // The size checked here is from the previous fetch, since the list is cleared only
                // afterwards. The card is hidden when that earlier list had fewer than 2 entries
                // and the queue position is not shown.
                if (waittingTasksList.size < 2) {
                    val isTasksNumVisible = tv_tasks_wait_num.visibility == View.VISIBLE
                    if (!isTasksNumVisible) {
                        cv_waitting_tasks.visibility = View.GONE
                    }
                }
                waittingTasksList.clear()
                // Entries that are not running are labelled as waiting. The running entry gets an
                // ETA, or "calculating" when time is null. The ETA passes through Html.fromHtml
                // and toString, so the stored text is plain, without markup.
                resultList!!.forEach {
                    waittingTasksList.add(WaittingTasksAdapter.WaittingTasksItem().apply {
                        this.name = it.name
                        if (it.status != UserTaskResult.STATUS_RUNNING) {
                            this.status = getString(R.string.surveymain_waiting)
                        } else {
                            this.status = getString(R.string.surveymain_processing)
                            this.time = if (it.time == null) {
                                getString(R.string.surveymain_calculating_estimated_time)
                            } else {
                                Html.fromHtml(getString(R.string.surveymian_eta_time, it.time)).toString()
                            }
                        }
                    })
                }
                // The whole list is replaced, so the full-refresh notifyDataSetChanged is used
                // rather than item-level updates.
                waittingTasksAdapter.setData(waittingTasksList)
                waittingTasksAdapter.notifyDataSetChanged()

            }

            /**
             * A queue fetch failure marks the processing step as an error but leaves the status
             * text from updateTaskTime.
             */
            override fun onError(error: Throwable) {
                Timber.d("getUserTaskQueue error")
                Timber.d(error.message)
                stepViewStatus(view_deal_data,STEP_ERR)
            }
        }.start()
    }

    /**
     * Reads the land's cloud state through LandUtils.getLandState and reconciles it with the local
     * state. The comparisons depend on the numeric order of the LandCloudState and LandLocalState
     * values.
     */
    private fun updateLandStatus(guid:String){
        object:SimpleTask<Int>(){
            override fun run(): Int {
                return LandUtils.getLandState(guid)
            }

            override fun onSuccess(result: Int) {
                super.onSuccess(result)
                land.cloudStatus=result
                // Cloud state SURVEY or FLIGHT with local progress past LOCAL_START is promoted to
                // FLIGHT_COMPLETE and saved. finishSurvey is then reported on NETWORK_IO, where
                // exceptions are only printed.
                if((land.cloudStatus ==LandCloudState.SURVEY.state||land.cloudStatus ==LandCloudState.FLIGHT.state)&&land.localStatus>LandLocalState.LOCAL_START.state){
                    land.cloudStatus =LandCloudState.FLIGHT_COMPLETE.state
                    LandUtils.updateLandRawData(land)
                    AppExecutors.NETWORK_IO.execute {
                        try {
                            GeoApiHelp.finishSurvey(land.guid, land.photoCount,"")
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                }

                // A cloud state beyond FLIGHT_COMPLETE lifts local state to at least LOCAL_UPLOAD.
                // One beyond FLIGHT only moves LOCAL_START up to LOCAL_SURVEY; other local states
                // are left alone.
                if (land.cloudStatus > LandCloudState.FLIGHT_COMPLETE.state) {
                    if(land.localStatus<LandLocalState.LOCAL_UPLOAD.state){
                        land.localStatus=LandLocalState.LOCAL_UPLOAD.state
                        LandUtils.updateLandRawData(land)
                    }
                } else if (land.cloudStatus >LandCloudState.FLIGHT.state ) {
                    if(land.localStatus==LandLocalState.LOCAL_START.state) {
                        land.localStatus = LandLocalState.LOCAL_SURVEY.state
                        LandUtils.updateLandRawData(land)
                    }
                }
            }

            /**
             * Errors are ignored, so land keeps its previous cloud and local state.
             */
            override fun onError(error: Throwable) {
            }
        }.start()
    }

    /**
     * Each description is resolved through Res.getString when the enum class is first initialized,
     * and setAction copies it onto the button.
     */
    enum class ActionEnum(val type:Int,val description:String){
        COPY(1,Res.getString(R.string.photo_upload_copy)),
        UPLOAD(2,Res.getString(R.string.photo_upload_upload)),
        PREVIEW(3,Res.getString(R.string.surveymain_preview_data))
    }

    /**
     * Keeps the button label and actionType together. Some refresh branches overwrite the text
     * again afterwards with a different string.
     */
    private fun setAction(action:ActionEnum){
        btn_action.text=action.description
        actionType=action
    }

    /**
     * Stays COPY until refresh or a status result calls setAction.
     */
    var actionType= ActionEnum.COPY

    /**
     * True when either cached task's progress is WAITING or RUNNING. A missing task or null
     * progress counts as idle.
     */
    private fun isOnCopyingOrUploading():Boolean{
        copyTask?.let {
            if(it.mProgress?.status==TaskStatus.WAITING||it.mProgress?.status==TaskStatus.RUNNING){
                return true
            }
        }
        uploadTask?.let {
            if(it.progress?.status==TaskStatus.WAITING||it.progress?.status==TaskStatus.RUNNING){
                return true
            }
        }
        return false
    }

    /**
     * Status codes passed to stepViewStatus.
     */
    private val STEP_DOING = 1
    private val STEP_COMPLETE = 2
    private val STEP_ERR = 3
    private val STEP_UNDO = 0
    /**
     * Matches the given view by id against the three step views and sets its background.
     * In-progress, complete and error use shared icons. The not-started code gives upload and
     * processing their numbered icons, but leaves the copy step's background as it is.
     */
    internal fun stepViewStatus(step:ImageView,status:Int){
        if(step.id==view_copy.id){
            if(status==STEP_UNDO){

            }else if (status==STEP_DOING){
                step.background= Res.getDrawable(R.mipmap.ic_step_now)
            }else if (status==STEP_COMPLETE){
                step.background= Res.getDrawable(R.mipmap.ic_step_complete)
            }else if (status==STEP_ERR){
                step.background= Res.getDrawable(R.mipmap.ic_step_warning)
            }
        }

        if(step.id==view_upload.id){
            if(status==STEP_UNDO){
                step.background= Res.getDrawable(R.mipmap.ic_step_2)
            }else if (status==STEP_DOING){
                step.background= Res.getDrawable(R.mipmap.ic_step_now)
            }else if (status==STEP_COMPLETE){
                step.background= Res.getDrawable(R.mipmap.ic_step_complete)
            }else if (status==STEP_ERR){
                step.background= Res.getDrawable(R.mipmap.ic_step_warning)
            }
        }

        if(step.id==view_deal_data.id){
            if(status==STEP_UNDO){
                step.background= Res.getDrawable(R.mipmap.ic_step_3)
            }else if (status==STEP_DOING){
                step.background= Res.getDrawable(R.mipmap.ic_step_now)
            }else if (status==STEP_COMPLETE){
                step.background= Res.getDrawable(R.mipmap.ic_step_complete)
            }else if (status==STEP_ERR){
                step.background= Res.getDrawable(R.mipmap.ic_step_warning)
            }
        }

    }


}
