/*
 * Shows the firmware upgrades for an XRTK device as rows and applies them one by one on a
 * background SimpleTask. setUpgradeList turns DeviceUpgradeInfo entries into UpgradeTask rows.
 * getTask links the UploadTask's progress, success and error callbacks to the adapter, voice
 * prompts and a closing OkDialog. UploadTask walks the rows: it gets each firmware file (copied
 * locally for type 1, downloaded otherwise), checks the local session, picks an updater by task
 * type and starts it. The endpoint field must be set before the task runs, and the adapter redraws
 * the shared UpgradeTask objects on each progress report.
 */
package com.ralranix.geomatics.survey.component.upgrade.xrtk

import android.util.Log
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.update.xrtk.XRTKFirmwareUpdater
import com.ralranix.agri.operation.session.update.xrtk.XRTKXLinkFirmwareUpdater2
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.more.module.FcFirmwareUtils
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradePage2
import com.ralranix.geomatics.survey.component.upgrade.DeviceUpgradeInfo
import com.ralranix.geomatics.survey.component.upgrade.UpgradeTask
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.FileUtils
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.survey.view.OkDialog
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

class XRTKUpgradePage2 : BaseUpgradePage2() {
    /**
     * Read by UploadTask for every row, so it must be assigned before the task runs; a lateinit
     * read before that throws UninitializedPropertyAccessException.
     */
    lateinit var endpoint: IEndPoint

    /**
     * Keeps the input order except for the held-back entry. If several entries have key 258, task
     * is overwritten and only the last one becomes a row. Example: keys [258, 5, 7] give rows [5,
     * 7, 258].
     */
    override fun setUpgradeList(list: List<DeviceUpgradeInfo>) {
        this.list.clear()
        // the entry with key 258 is queued after all others
        var task: UpgradeTask? = null
        list.forEach {
            if (it.key == 258) {
                task = UpgradeTask()
                task!!.setData(it)
            } else {
                this.list.add(UpgradeTask().apply {
                    setData(it)
                })
            }
        }
        if (task != null) {
            this.list.add(task!!)
        }
        adapter.setNewData(this.list)
    }

    override fun getModuleName(type: Int): String = Res.getMtKeyName(type)

    /**
     * Builds a new UploadTask over the page's own list instance on each call. Progress only
     * triggers a redraw because the rows already carry their status. Success and error both show a
     * dialog whose OK closes the page through listener.
     */
    override fun getTask(): SimpleTask<String, Unit> {
        return UploadTask(list).apply {
            onProgress(object : SimpleTask.Action<String> {
                override fun call(t: String) {
                    adapter.notifyDataSetChanged()
                }
            })
            onSuccess(object : SimpleTask.Action<Unit> {
                override fun call(t: Unit) {
                    // The task can finish after the fragment is detached, when getString and
                    // getFragmentManager can no longer be used.
                    if (!isAdded) return
                    val txt = this@XRTKUpgradePage2.getString(R.string.xrtk_frimware_update_complet_restart)
                    KitUtil.speak(txt)
                    OkDialog().apply {
                        setTitle(this@XRTKUpgradePage2.getString(R.string.xrtk_firmware_update_title))
                        setIconId(R.drawable.base_ic_status_success_large)
                        setMessage(txt)
                        setListener(object : OkDialog.OnDialogResultListener {
                            override fun onOK(option: Boolean) {
                                dismiss()
                                this@XRTKUpgradePage2.listener?.onClose()
                            }

                        })
                        show(this@XRTKUpgradePage2.getFragmentManager())
                    }
                }
            })
            // Every exception that leaves run lands here, whether from download, save, session or
            // updater. It shows one generic failure message, while the row status set before the
            // throw keeps the specific reason.
            onError(object : SimpleTask.Action<Throwable> {
                override fun call(t: Throwable) {
                    if (!isAdded) return
                    KitUtil.speak(Res.getString(R.string.firmware_upgrade_transfer_failed))
                    OkDialog().apply {
                        setTitle(this@XRTKUpgradePage2.getString(R.string.xrtk_firmware_update_title))
                        setIconId(R.drawable.base_ic_status_error_large)
                        setMessage(Res.getString(R.string.firmware_upgrade_transfer_failed))
                        setListener(object : OkDialog.OnDialogResultListener {
                            override fun onOK(option: Boolean) {
                                dismiss()
                                this@XRTKUpgradePage2.listener?.onClose()
                            }

                        })
                        show(this@XRTKUpgradePage2.getFragmentManager())
                    }
                }
            })
        }
    }

    /**
     * Receives the same list the adapter shows, so status and progress changes made here appear on
     * the next notifyDataSetChanged.
     */
    inner class UploadTask(val list: ArrayList<UpgradeTask>) :
        SimpleTask<String, Unit>() {
        /**
         * Cleared by cancel. Checked at the start of each row and again just before an updater is
         * built.
         */
        private var running = false
        private lateinit var updater: IUpdater
        override fun cancel() {
            running = false
            // cancel can arrive before any row has built an updater. Without this check, reading
            // the lateinit field would throw.
            if (::updater.isInitialized) {
                updater.stop()
            }
            super.cancel()
        }

        @Throws(IOException::class, InterruptedException::class)
        override fun run() {
            running = true
            // Rows are handled strictly in list order. Any throw ends run, so later rows are never
            // tried.
            list.forEach { task ->
                if (!running) {
                    // return@forEach only ends this lambda call, so after cancel each remaining
                    // row is visited and skipped in turn.
                    return@forEach
                }
                // Type 1 rows copy the firmware from rawData into the app's external files
                // directory under xag/firmware, named by task.fileName. If firmware is null,
                // nothing is written and filePath keeps its earlier value.
                if (task.type == 1) {
                    val firmware = task.rawData?.firmware
                    if (firmware != null) {
                        val path =
                            "${com.xa.xdk.common.Res.getContext().getExternalFilesDir("")?.absolutePath}${File.separator}xag${File.separator}firmware"
                        FileUtils.makeDirectory(path)
                        val filePath = "$path${File.separator}${task.fileName}"
                        task.filePath = filePath
                        FcFirmwareUtils.transferFcFirmware(firmware, filePath)
                    }
                } else {
                    task.setStatus(
                        UpgradeTask.STATUS_DOWNLOADING,
                        Res.getString(R.string.firmware_upgrade_progress_downing)
                    )
                    val response =
                        MobileAPI.getFirmwareService().downloadFirmware(task.fileUrl).execute()
                    // A non-successful response marks the row as a download error and throws,
                    // which ends the whole run.
                    if (!response.isSuccessful) {
                        task.setStatus(
                            UpgradeTask.STATUS_DOWNLOAD_ERROR,
                            Res.getString(R.string.firmware_upgrade_progress_downing_error)
                        )
                        throw IOException(Res.getString(R.string.firmware_upgrade_progress_downing_error))
                    }

                    // The row is passed in, and later steps open the file through task.filePath. A
                    // false result marks a save failure and throws.
                    if (FileUtils.writeFileToSDCard(response.body(), task)) {
                        task.setStatus(
                            3,
                            Res.getString(R.string.firmware_upgrade_progress_downing_success)
                        )
                        task.setStatus(UpgradeTask.STATUS_DOWNLOADED)
                    } else {
                        task.setStatus(
                            UpgradeTask.STATUS_DOWNLOAD_ERROR,
                            Res.getString(R.string.firmware_upgrade_progress_save_failed)
                        )
                        throw IOException(Res.getString(R.string.firmware_upgrade_progress_save_failed))
                    }
                }
                task.setStatus(
                    UpgradeTask.STATUS_UPGRADE_START,
                    Res.getString(R.string.firmware_upgrade_progress_transferring)
                )
                // The session is checked only once the file is ready. A missing or closed session
                // aborts the run with IOException.
                val session = SessionManager.getLocalSession()
                if (session == null || !session.isOpened) {
                    task.setStatus(
                        UpgradeTask.STATUS_SESSION_UNOPEN,
                        Res.getString(R.string.firmware_upgrade_progress_connection_close)
                    )
                    throw IOException(Res.getString(R.string.firmware_upgrade_progress_connection_close))
                }
                // Takes a local copy of the outer field for the updaters below.
                val endpoint = endpoint
                // A second cancel check, so no transfer starts if cancel came in during the
                // download or copy.
                if (!running) return@forEach
                // Turns updater callbacks into row status and progress, then publishes so the page
                // redraws.
                val listener = object : OnUpdateListener {
                    override fun onUpdateProgress(progress: UpdateProgress) {
                        task.setProgress(progress)
                        publishProgress("")
                    }

                    override fun onUpdateStatusChanged(status: Int, exception: Throwable?) {
                        when (status) {
                            IUpdater.Status.UPDATE_OK -> {
                                Log.d("Updater", "UPDATE SUCCESS")
                                task.setStatus(
                                    UpgradeTask.STATUS_UPGRADE_SUCCESS,
                                    Res.getString(R.string.firmware_upgrade_transfer_success)
                                )
                                task.successful = true
                            }
                            IUpdater.Status.FAIL -> {
                                Log.d("Updater", "UPDATE FAIL")
                                task.setStatus(
                                    UpgradeTask.STATUS_UPGRADE_FAIL,
                                    Res.getString(R.string.firmware_upgrade_transfer_failed)
                                )
                            }
                            IUpdater.Status.ERROR -> {
                                Log.e("Updater", "UPDATE ERROR", exception)
                                task.setStatus(
                                    UpgradeTask.STATUS_UPGRADE_ERROR,
                                    "${Res.getString(R.string.firmware_upgrade_transfer_error)} ${exception?.message}"
                                )
                            }
                            // Throws before publishProgress, so this callback does not push a
                            // redraw for the cancel status.
                            IUpdater.Status.CANCELLED -> {
                                Log.d("Updater", "UPDATE CANCELLED")
                                task.setStatus(
                                    UpgradeTask.STATUS_UPGRADE_CANCEL,
                                    Res.getString(R.string.common_btn_cancel)
                                )
                                throw CancellationException()
                            }
                        }
                        // Runs before the FAIL and ERROR throws, so the failed status is shown
                        // before the exception leaves the callback.
                        publishProgress("")
                        if (status == IUpdater.Status.FAIL) {
                            throw RuntimeException(Res.getString(R.string.firmware_upgrade_transfer_failed))
                        }
                        if (status == IUpdater.Status.ERROR) {
                            // The message is one of two fixed texts, chosen by whether the cause
                            // is a TimeoutException. A null exception gives the second text.
                            throw RuntimeException(
                                if (exception?.cause is TimeoutException) {
                                    "通信超时"
                                } else {
                                    "通信失败"
                                }
                            )
                        }
                    }
                }
                // Type 116 uses XRTKXLinkFirmwareUpdater2. Type 114 uses XRTKFirmwareUpdater with
                // first argument 2. Every other type uses XRTKFirmwareUpdater with 0.
                if (task.type == 116) {
                    if (SessionManager.getLocalSession() is WiFiSession) {
                        val file = File(task.filePath)
                        // A new endpoint built from the shared one's address, so the fixed port
                        // and packet settings below do not change the shared endpoint.
                        val endPoint = XLinkEndPoint(endpoint.getAddress())
                        endPoint.localPort = 0
                        endPoint.hwPort = XLinkHSPack.hwPort(2, 2)
                        endPoint.fromPort = 2
                        endPoint.toPort = 2
                        endPoint.packetType = 1
                        // Storing the updater in the field lets cancel stop the transfer that is
                        // in progress.
                        updater = XRTKXLinkFirmwareUpdater2(
                            session,
                            endPoint,
                            file,
                            listener
                        )
                    } else {
                        updater = XRTKXLinkFirmwareUpdater2(
                            session,
                            endpoint,
                            File(task.filePath),
                            listener
                        )
                    }
                } else {
                    if (task.type == 114) {
                        updater = XRTKFirmwareUpdater(
                            2,
                            session,
                            endpoint,
                            File(task.filePath),
                            listener
                        )
                    } else {
                        updater = XRTKFirmwareUpdater(
                            0,
                            session,
                            endpoint,
                            File(task.filePath),
                            listener
                        )
                    }
                }
                updater.start()
            }
            // Logged only when the loop finishes without a throw, including when cancel made every
            // row skip.
            Log.d("Updater", "Update Thread Exit")
        }
    }
}
