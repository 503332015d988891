/*
 * Downloads or extracts firmware for each queued upgrade task, sends it to the current drone's
 * flight-controller link, and then shows the result or hands camera items to their own dialogs.
 * setUpgradeList fills the shared `list` and moves items keyed 258, 14 and 145 to the end, keeping
 * their camera entries in cameraFW and cameraPatch. getTask wraps that same list in an UploadTask,
 * which walks the list in order on its worker and updates each task's status. Its progress
 * callback redraws the adapter. Its success callback picks one of three endings: the camera
 * firmware dialog, the camera patch dialog, or a plain completion dialog.
 */
package com.ralranix.geomatics.survey.component.upgrade.fc

import android.util.Log
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.update.fc.FCFirmwareUpdater
import com.ralranix.agri.operation.session.update.fc.FCXLinkFirmwareUpdater
import com.ralranix.agri.operation.session.util.FilePathUtils
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.more.camera.DialogCameraFirmwareUpdate
import com.ralranix.geomatics.survey.component.more.module.FcFirmwareUtils
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradePage2
import com.ralranix.geomatics.survey.component.upgrade.DeviceUpgradeInfo
import com.ralranix.geomatics.survey.component.upgrade.UpgradeTask
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.FileUtils
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.survey.view.OkDialog
import com.dorravia.support.design.dialog.Interface.OnDismissOrCancelListener
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

class UavUpgradePage2 : BaseUpgradePage2() {
    /**
     * Handed to UploadTask and to both camera dialogs, so it must be set before getTask or
     * showCameraPatch runs.
     */
    lateinit var uav: Uav
    /**
     * Set by setUpgradeList from the item keyed 14. In getTask's success handler, a non-null value
     * together with a type 14 task opens the camera firmware dialog.
     */
    var cameraFW: DeviceUpgradeInfo? = null
    /**
     * Set by setUpgradeList from the item keyed 145. showCameraPatch reads it with `!!`, so each
     * caller checks it first.
     */
    var cameraPatch: DeviceUpgradeInfo? = null
    override fun getModuleName(type: Int): String {
        return Res.getMtKeyName(type)
    }

    //判断hdls 是否是xlink升级
    private fun checkHdlsXlink(): Boolean {
        // Returns true at the first task of type 258. An empty list gives false.
        list.forEach {
            if (it.type == 258) {
                return true
            }
        }
        return false
    }


    /**
     * Both the page and the task share `list`, so status changes made on the worker show up here
     * when the adapter redraws. The three callbacks below turn the task's outcome into dialogs,
     * each ending with listener?.onClose once the user confirms.
     */
    override fun getTask(): SimpleTask<String, Unit> {
        val uploadTask = UploadTask(this.uav, this.list)
        uploadTask.onProgress(object : SimpleTask.Action<String> {
            override fun call(t: String?) {
                // The published string is ignored: every progress event redraws the whole list
                // from the tasks' own status and progress fields.
                adapter.notifyDataSetChanged()
            }
        })
        uploadTask.onSuccess(object : SimpleTask.Action<Unit?> {
            override fun call(t: Unit?) {
                // Returns early if the fragment is detached, so no dialog is shown without a
                // fragment manager.
                if (!isAdded) return
                // The camera firmware dialog runs when a type 14 task is in the list, and a
                // parameter file follows it. Otherwise the patch branch below runs when a parameter
                // file is present.
                if (cameraFW != null && list.isNotEmpty() && list.any { it.type == 14 }) {
                        val cameraFirmwareUpdate = DialogCameraFirmwareUpdate()
                        cameraFirmwareUpdate.firmwareBean = cameraFW!!
                        cameraFirmwareUpdate.mUav = uav
                        cameraFirmwareUpdate.show(fragmentManager)
                        cameraFirmwareUpdate.setOnDismissOrCancelListener(object :
                            OnDismissOrCancelListener {
                            override fun onDismissOrCancel() {
                                // If the camera dialog closes without success, nothing further is
                                // shown and listener?.onClose is not called from here.
                                if (cameraFirmwareUpdate.successful) {
                                    // When a parameter file is also queued, the completion dialog
                                    // is left to showCameraPatch, so the user sees it only after
                                    // both camera steps.
                                    if (cameraPatch != null) {
                                        if (isAdded) showCameraPatch()
                                        return
                                    }
                                    val msg =
                                        getString(R.string.devices_uav_firmware_upgrade_complete_with_camera)
                                    KitUtil.speak(msg)
                                    val dialog = OkDialog()
                                    dialog.setTitle(Res.getString(R.string.devices_uav_firmware_upgrade_title))
                                    dialog.setIconId(R.drawable.base_ic_status_success_large)
                                    dialog.setMessage(msg)
                                    dialog.setListener(object : OkDialog.OnDialogResultListener {
                                        override fun onOK(option: Boolean) {
                                            dialog.dismiss()
                                            listener?.onClose()
                                        }
                                    })
                                    if (isAdded)
                                        dialog.show(fragmentManager)
                                }
                            }
                        })
                    }
                else if (cameraPatch != null && list.isNotEmpty()) {
                        showCameraPatch()
                } else {
                    // No camera work is pending, so the transfer result alone completes the
                    // upgrade.
                    val msg = getString(R.string.devices_uav_firmware_upgrade_complete_msg)
                    KitUtil.speak(msg)
                    val dialog = OkDialog()
                    dialog.setTitle(Res.getString(R.string.devices_uav_firmware_upgrade_title))
                    dialog.setIconId(R.drawable.base_ic_status_success_large)
                    dialog.setMessage(msg)
                    dialog.setListener(object : OkDialog.OnDialogResultListener {
                        override fun onOK(option: Boolean) {
                            dialog.dismiss()
                            listener?.onClose()
                        }
                    })
                    if (isAdded)
                        dialog.show(fragmentManager)
                }
            }
        })
        uploadTask.onError(object : SimpleTask.Action<Throwable> {
            override fun call(t: Throwable?) {
                // Any exception the task reports, such as a failure the update listener throws,
                // ends here with one generic transfer-failed dialog.
                if (!isAdded) return
                KitUtil.speak(Res.getString(R.string.firmware_upgrade_transfer_failed))
                val dialog = OkDialog()
                dialog.setTitle(getString(R.string.devices_uav_firmware_upgrade_title))
                dialog.setIconId(R.drawable.base_ic_status_error_large)
                dialog.setMessage(Res.getString(R.string.firmware_upgrade_transfer_failed))
                dialog.setListener(object : OkDialog.OnDialogResultListener {
                    override fun onOK(option: Boolean) {
                        dialog.dismiss()
                        listener?.onClose()
                    }
                })
                dialog.show(fragmentManager)
            }
        })
        return uploadTask
    }

    /**
     * Sends the camera parameter file through its dialog, after the camera firmware if both are
     * listed.
     */
    private fun showCameraPatch() {
        val cameraFirmwareUpdate = DialogCameraFirmwareUpdate()
        // The `!!` holds because both call sites check cameraPatch for null before calling.
        cameraFirmwareUpdate.firmwareBean = cameraPatch!!
        cameraFirmwareUpdate.mUav = uav
        cameraFirmwareUpdate.show(fragmentManager)
        cameraFirmwareUpdate.setOnDismissOrCancelListener(object :
            OnDismissOrCancelListener {
            override fun onDismissOrCancel() {
                // Only a successful patch shows the completion dialog. A failed or cancelled one
                // closes silently.
                if (cameraFirmwareUpdate.successful) {
                    val msg =
                        getString(R.string.devices_uav_firmware_upgrade_complete_with_camera)
                    KitUtil.speak(msg)
                    val dialog = OkDialog()
                    dialog.setTitle(Res.getString(R.string.devices_uav_firmware_upgrade_title))
                    dialog.setIconId(R.drawable.base_ic_status_success_large)
                    dialog.setMessage(msg)
                    dialog.setListener(object : OkDialog.OnDialogResultListener {
                        override fun onOK(option: Boolean) {
                            dialog.dismiss()
                            listener?.onClose()
                        }
                    })
                    if (isAdded)
                        dialog.show(fragmentManager)
                }
            }
        })
    }

    /**
     * HDLS、相机固件和相机参数文件排在列表最后
     */
    override fun setUpgradeList(list: List<DeviceUpgradeInfo>) {
        // Rebuilds the list from scratch. For example, input keys [258, 5, 14, 7, 145] become [5,
        // 7, 258, 14, 145].
        this.list.clear()
        var hdlsUgpradeTask: UpgradeTask? = null
        var cameraUgpradeTask: UpgradeTask? = null
        var cameraUgpradePatchTask: UpgradeTask? = null
        list.forEach {
            if (it.key == 258) {
                // If several items share key 258, each assignment replaces the previous one, so
                // only the last is appended. Keys 14 and 145 behave the same way.
                hdlsUgpradeTask = UpgradeTask()
                hdlsUgpradeTask!!.setData(it)
            } else if (it.key == 14) {//相机需要在控制器升级之后升级
                cameraUgpradeTask = UpgradeTask()
                cameraUgpradeTask!!.setData(it)
                cameraFW = it
            } else if (it.key == 145) {//相机参数文件需要在相机升级之后升级
                cameraUgpradePatchTask = UpgradeTask()
                cameraUgpradePatchTask!!.setData(it)
                cameraPatch = it
            } else {
                // Every other key keeps its input order, ahead of the three held-back items.
                this.list.add(UpgradeTask().apply { setData(it) })
            }
        }
        // The append order here sets the run order in UploadTask.
        hdlsUgpradeTask?.let { this.list.add(it) }
        cameraUgpradeTask?.let { this.list.add(it) }
        cameraUgpradePatchTask?.let { this.list.add(it) }
        // Hands the reordered list to the adapter, which displays each task's status.
        adapter.setNewData(this.list)
    }

    /**
     * Runs the uploads one after another on SimpleTask's worker. Each task is either extracted
     * locally or downloaded, and then sent through an updater chosen by its type.
     */
    class UploadTask(val uav: Uav, val list: ArrayList<UpgradeTask>) :
        SimpleTask<String, Unit>() {

        /**
         * Holds only the updater for the task now being sent. Each loop pass replaces it, so
         * cancel can stop only that one.
         */
        private var updater: IUpdater? = null
        /**
         * Cleared by cancel. It is checked at the top of each pass and again just before an
         * updater is built.
         */
        private var running = false

        override fun run() {
            runUpload()
        }

        protected fun runUpload() {
            // Set here so that a cancel arriving during the loop stops it at the next check.
            running = true
            for (task in list) {
                if (!running) break
                // Type 1 firmware comes with the task data instead of a URL. It is written to the
                // app's external files folder under xag/firmware, named after the task's fileName.
                if (task.type == 1) {
                    val data = task.rawData
                    val fc = data?.firmware
                    if (fc != null) {
                        val folderPath =
                            com.xa.xdk.common.Res.getContext().getExternalFilesDir("")?.absolutePath + File.separator + "xag" + File.separator + "firmware"
                        FilePathUtils.makeDirectory(folderPath)
                        val tmpPath = folderPath + File.separator + task.fileName
                        // filePath is set before the transfer call, so the updater below reads
                        // this path even if the transfer wrote nothing.
                        task.filePath = tmpPath
                        FcFirmwareUtils.transferFcFirmware(fc, tmpPath)
                    }
                } else {
                    if (task.type == 14 || task.type == 145) {// 相机固件单独处理
                        // These are left for the camera dialogs that getTask's success handler
                        // opens after the loop ends.
                        continue
                    }
                    task.setStatus(UpgradeTask.STATUS_DOWNLOADING, Res.getString(R.string.firmware_upgrade_progress_downing))
                    // This is a blocking call on the worker thread. A non-2xx response marks the
                    // task as failed and moves on to the next task.
                    val response = MobileAPI.getFirmwareService().downloadFirmware(task.fileUrl).execute()
                    if (!response.isSuccessful) {
                        task.setStatus(UpgradeTask.STATUS_DOWNLOAD_ERROR, Res.getString(R.string.firmware_upgrade_progress_downing_error))
                        continue
                    }
                    // A failed save also skips the transfer, so the next task starts at once.
                    if (FileUtils.writeFileToSDCard(response.body(), task)) {
                        task.setStatus(3, Res.getString(R.string.firmware_upgrade_progress_downing_success))
                        task.setStatus(UpgradeTask.STATUS_DOWNLOADED)
                    } else {
                        task.setStatus(UpgradeTask.STATUS_DOWNLOAD_ERROR, Res.getString(R.string.firmware_upgrade_progress_save_failed))
                        continue
                    }
                }
                task.setStatus(UpgradeTask.STATUS_UPGRADE_START, Res.getString(R.string.firmware_upgrade_progress_transferring))
                // Reads the drone that UavManager currently holds, not the uav given to the
                // constructor. With no drone, no open local session, or no endpoint, the task is
                // marked and skipped.
                val mUav = UavManager.currentUav.value
                if (null == mUav) {
                    task.setStatus(UpgradeTask.STATUS_UAV_NULL, "无人机不存在")
                    continue
                }

                val session = SessionManager.getLocalSession()
                if (null == session || !session.isOpened) {
                    task.setStatus(UpgradeTask.STATUS_SESSION_UNOPEN, Res.getString(R.string.firmware_upgrade_progress_connection_close))
                    continue
                }
                val endPoint = mUav.localEndpoint
                if (null == endPoint) {
                    task.setStatus(UpgradeTask.STATUS_ENDPOINT_NULL, "endpoint不存在")
                    continue
                }
                // Checked again because the download above may have taken long enough for cancel
                // to run.
                if (!running) break
                // Maps updater callbacks onto this task's status. Throwing from here is how FAIL,
                // ERROR and CANCELLED outcomes leave the callback.
                val listener = object : OnUpdateListener {
                    override fun onUpdateProgress(progress: UpdateProgress) {
                        task.setProgress(progress)
                        // Triggers the page's progress callback, which redraws the list.
                        publishProgress("")
                    }

                    override fun onUpdateStatusChanged(status: Int, e: Throwable?) {
                        if (status == IUpdater.Status.UPDATE_OK) {
                            Log.d("Updater", "UPDATE SUCCESS")
                            task.setStatus(UpgradeTask.STATUS_UPGRADE_SUCCESS, Res.getString(R.string.firmware_upgrade_transfer_success))
                            task.successful = true
                        } else if (status == IUpdater.Status.FAIL) {
                            Log.d("Updater", "UPDATE FAIL")
                            task.setStatus(UpgradeTask.STATUS_UPGRADE_FAIL, Res.getString(R.string.firmware_upgrade_transfer_failed))
                        } else if (status == IUpdater.Status.ERROR) {
                            Log.e("Updater", "UPDATE ERROR", e)
                            task.setStatus(
                                UpgradeTask.STATUS_UPGRADE_ERROR,
                                "${Res.getString(R.string.firmware_upgrade_transfer_failed)}${e?.message}"
                            )
                        } else if (status == IUpdater.Status.CANCELLED) {
                            Log.d("Updater", "UPDATE CANCELLED")
                            task.setStatus(UpgradeTask.STATUS_UPGRADE_CANCEL, Res.getString(R.string.common_btn_cancel))
                            // Thrown before publishProgress, so the cancel status is not pushed to
                            // the list by this call.
                            throw CancellationException()
                        }
                        publishProgress("")

                        // FAIL and ERROR publish their status first and then throw, so the list
                        // shows the failure before the exception leaves the callback.
                        if (status == IUpdater.Status.FAIL)
                            throw RuntimeException(Res.getString(R.string.firmware_upgrade_transfer_failed))
                        if (status == IUpdater.Status.ERROR) {
                            // A cause of TimeoutException picks the communication-timeout text.
                            // Any other cause, or a null error, picks the generic
                            // communication-failure text.
                            val msg = if (e?.cause is TimeoutException) "通信超时" else "通信失败"
                            throw RuntimeException(msg)
                        }
                    }
                }
                // Type 258 uses an XLink updater. Over Wi-Fi it gets a rebuilt endpoint and the
                // task itself, and otherwise the original endpoint and a File. All other types use
                // FCFirmwareUpdater.
                if (task.type == 258) {
                    if (SessionManager.getLocalSession() is WiFiSession) {
                        val filePath = task.filePath
                        val file = File(filePath)
                        val address = endPoint.address
                        // Only the address is carried over from the drone's endpoint. The port and
                        // packet fields are then set to the fixed values below.
                        val xlinkEndPoint = XLinkEndPoint(address)
                        xlinkEndPoint.localPort = 0
                        xlinkEndPoint.hwPort = XLinkHSPack.hwPort(
                            2,
                            2
                        )
                        xlinkEndPoint.fromPort = 2
                        xlinkEndPoint.toPort = 2
                        xlinkEndPoint.packetType = 1
                        updater = FCXLinkFirmwareUpdater3(
                            session, xlinkEndPoint,
                            task, listener
                        )
                    } else {
                        // This covers type 258 on a non-Wi-Fi local session, using the drone
                        // endpoint as it is.
                        updater = FCXLinkFirmwareUpdater(
                            session, endPoint,
                            File(task.filePath), listener
                        )
                    }
                } else {
                    // FCFirmwareUpdater also receives the file name and an app context, unlike the
                    // XLink updaters.
                    updater = FCFirmwareUpdater(
                        Res.getContext(), session, endPoint,
                        File(task.filePath), task.fileName, listener
                    )
                }
                // start update
                updater?.start()
            }
            // Logged once the loop ends, whether it finished every task or stopped because running
            // was cleared.
            Log.d("Updater", "Update Thread Exit")
        }

        override fun cancel() {
            // Clearing the flag first stops the loop from starting another task after the current
            // updater is stopped.
            running = false
            updater?.stop()
            super.cancel()
        }
    }
}
