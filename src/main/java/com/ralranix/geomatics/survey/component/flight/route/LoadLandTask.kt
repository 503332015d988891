/*
 * Loads the fragment's current land from the private database by guid, parses its stored JSON into
 * a Land, and installs it on the fragment. If the land has no reference lines, config defaults are
 * applied and the lines are generated first. When progress is incomplete and no photo deletion is
 * flagged, the fragment only refreshes its values. Otherwise a non-cancelable yes/no dialog offers
 * to clear photos. Yes starts a nested task that sends a delete command to the aircraft camera and
 * polls its status, and on success resets and saves the land; no quits the fragment.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.view.View
import android.widget.Button
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.DeleteDirData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetCameraStatusData
import com.ralranix.agri.operation.session.util.AppExecutors
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.route.ReferenceLineBuilder
import com.ralranix.geomatics.survey.view.IconView
import com.ralranix.geomatics.survey.view.LoadingFrameLayout
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask
import timber.log.Timber

class LoadLandTask(val fragment: RouteSettingsFragment) : SimpleTask<Land?>() {

    /**
     * Looks up the row by the guid of the land the fragment already holds and returns null when no
     * row matches.
     */
    override fun run(): Land? {
        fragment.apply {
            return PrivateDB.getDatabase().landDataDao().queryByGuid(land.guid)?.let{
                JsonUtils.gson.fromJson(it.data,Land::class.java)
            }
        }
    }

    override fun onSuccess(result: Land?) {
        super.onSuccess(result)
        // The parsed land replaces the fragment's copy before any later step reads fragment.land,
        // so reference-line checks, progress checks and the reset all act on the freshly loaded
        // data.
        fragment.land = result!!
        // 检查参考线是否存在, 不存在则生成
        if(fragment.land.refLine1.isNullOrEmpty()){
            // Config defaults are applied only on this path, when no reference line exists yet.
            fragment.land.config.setDefaultValues()
            ReferenceLineBuilder.generateReferenceLines(fragment.land)
        }
        // The dialog path is taken if either progress is complete or needDeletePhotos is set.
        if(!fragment.land.checkProgressCompleted() && !fragment.needDeletePhotos){
            Timber.d("land progress incompletely")
            fragment.updateValues()
        }else{
            Timber.d("land progress completed")
            // 进度已完成或切换了任务模式时, 提示删除照片缓存

            val warningMsg = fragment.getString(R.string.uav_route_resurvey_alert)

            // The mode-switch message takes priority over the resurvey warning whenever
            // needDeletePhotos is true.
            val dialog = Dialogs.warningYesNo(if(fragment.needDeletePhotos) "切换了任务模式，清除照片缓存" else warningMsg).setOnYesClick {
                val loadingDialog = QMUITipDialog.Builder(fragment.context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(fragment.getString(R.string.uav_route_deleting_land_photo))
                    .create()
                // The loading dialog cannot be dismissed, so it stays up until the polling task
                // reports success or error.
                loadingDialog.setCancelable(false)
                loadingDialog.show()
                object : SimpleTask<Boolean>() {

                    override fun run(): Boolean {
                        // success stays true unless the 20 s timeout below fires; a status reply
                        // with the bit cleared ends the loop with true.
                        var success: Boolean = true
                        val localSession = SessionManager.localSession
                        // 删除飞机存储的照片
                        localSession!!.call(CommandManager.cameraCommand.deleteCameraDir(
                            DeleteDirData().apply { projectName = fragment.land.name!!.toByteArray() }))
                            .setTo(fragment.uav.localEndpoint!!).noWait(true).execute()

                        // The delete command is sent with noWait, so this pause gives the camera
                        // time to start before polling.
                        try {
                            // 等待3s
                            Thread.sleep(3000)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        // 轮询检查相机状态
                        var startTime = System.currentTimeMillis()
                        while (true) {
                            //超时不再等待
                            var timeout = System.currentTimeMillis() - startTime > 20000
                            // The timeout counts from the start of polling, after the 3 s pause,
                            // so the whole wait can exceed 23 s once call times are added.
                            if (timeout) {
                                success = false
                                break
                            }

                            try {
                                //获取相机状态
                                try {
                                    // Each poll allows 500 ms and no retries; a null result throws
                                    // FailureException, and the inner catch sleeps 1 s before the
                                    // next try.
                                    var statusData = CommandManager.cameraCommand.getCameraStatus(GetCameraStatusData().apply { wp_current_status =128})
                                    var cameraState = localSession.call(statusData)
                                        .setTo(fragment.uav.localEndpoint!!).timeout(500)
                                        .retry(0).execute().getResult()
                                        ?: throw FailureException()

                                    Timber.d("recv num:" + cameraState.netState)
                                    // netState 第2位为0时结束轮询
                                    if(cameraState.netState and 2 == 0){
                                        // For example, netState 6 gives 6 and 2 = 2 and polling
                                        // continues, while 5 gives 0 and ends it.
                                        break
                                    }
                                    Thread.sleep(1000)
                                } catch (e: java.lang.Exception) {
                                    Thread.sleep(1000)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        return success
                    }

                    override fun onSuccess(result: Boolean) {
                        // On success the local state, cloud state, progress and photo count are
                        // reset and then persisted through UpdateLandRawDataTask; on failure a
                        // toast is shown and the fragment pops.
                        if(result){
                                fragment.land.localStatus = LandLocalState.LOCAL_START.state
                                fragment.land.cloudStatus = LandCloudState.SURVEY.state
                                fragment.land.initProgress()
                                fragment.land.photoCount =0
                                // 更新Land到数据库
                                AppExecutors.DISK_IO.execute(UpdateLandRawDataTask(fragment))
                        }else{
                            ToastUtils.showToast(R.string.common_failure)
                            fragment.pop()
                        }
                        loadingDialog.dismiss()
                        // Values are refreshed on both outcomes, after the loading dialog is
                        // dismissed.
                        this@LoadLandTask.fragment.updateValues()
                    }

                    override fun onError(error: Throwable) {
                        loadingDialog.dismiss()
                        ToastUtils.showErrorToast(Res.getString(R.string.common_failure)+", "+error.message)
                        this@LoadLandTask.fragment.updateValues()
                    }
                }.start()
            }.setOnNoClick {
                // Declining the photo deletion quits the fragment, and cancelling does the same
                // through QuitOnDismissListener.
                fragment.quit()
            }
            dialog.isCancelable=false

            dialog.onCancelListener = QuitOnDismissListener(fragment)
            dialog.show(fragment.parentFragmentManager)
        }
        // The loading overlay is hidden as soon as the branch above finishes, which is while the
        // dialog may still be open and before any photo task has completed.
        fragment.view!!.findViewById<LoadingFrameLayout>(R.id.loading).hideLoading()
    }

    /**
     * If the land fails to load, its error message is shown in the warning view and the start
     * button is disabled, so no task can begin.
     */
    override fun onError(error: Throwable) {
        super.onError(error)
        fragment.view!!.findViewById<LoadingFrameLayout>(R.id.loading).hideLoading()
        fragment.view!!.findViewById<IconView>(R.id.tv_warning).apply {
            visibility = View.VISIBLE
        }
        fragment.view!!.findViewById<IconView>(R.id.tv_warning).apply {
            text = error.message
        }
        fragment.view!!.findViewById<Button>(R.id.btn_start_task).apply {
            isEnabled = false
        }
    }
}
