/*
 * Runs a firmware upgrade page: it builds an UploadTask over the page's upgrade list, and each
 * progress report from that task refreshes the list adapter. UploadTask handles the items one at a
 * time. For each item it downloads the firmware file unless a local file is used, then hands the
 * file to an updater chosen by the item's type, over the local session. Each item's status and
 * progress are written into its UpgradeTask. When the task finishes or fails, a message is spoken
 * and a dialog is shown; dismissing the dialog closes the page through listener.
 */
package com.ralranix.geomatics.survey.component.upgrade.rc

import android.util.Log
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.session.RCSession
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.update.rc.RCFirmwareUpdater
import com.ralranix.agri.operation.session.update.rc.RCXLinkFirmwareUpdater
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradePage2
import com.ralranix.geomatics.survey.component.upgrade.UpgradeTask
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.FileUtils
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.survey.view.OkDialog
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import timber.log.Timber

class RCUpgradeStep2 : BaseUpgradePage2() {

    /**
     * Maps the module key to a display name through Res.
     */
    override fun getModuleName(mtKey: Int): String {
        return Res.getMtKeyName(mtKey)
    }

    /**
     * 判断升级列表中是否包含 HDLS XLink 固件
     */
    private fun checkHdlsXlink(): Boolean {
        // Stops at the first item with type 135, so an empty list gives false.
        list.forEach {
            if (it.type == 135) {
                return true
            }
        }
        return false
    }

    /**
     * Only sets up the task: the callbacks attached here act on whatever the task reports later.
     */
    override fun getTask(): SimpleTask<String, Unit> {
        val uploadTask = UploadTask(list)
        // Each item's status lives in the shared list, so a progress report only has to redraw the
        // adapter.
        uploadTask.onProgress { adapter.notifyDataSetChanged() }.onSuccess {
            // The task outlives the view, so callbacks return early once the fragment is detached,
            // where getString and fragmentManager could not be used.
            if (!isAdded) return@onSuccess
            val msgString = getString(R.string.firmware_upgrade_acb_update_complete)
            KitUtil.speak(msgString)
            val okDialog = OkDialog()
            okDialog.setTitle(getString(R.string.firmware_upgrade_acb_title))
            okDialog.setIconId(R.drawable.base_ic_status_success_large)
            okDialog.setMessage(msgString)
            okDialog.setListener(object : OkDialog.OnDialogResultListener {
                // The page closes only after the user confirms, on success and on error alike.
                override fun onOK(option: Boolean) { okDialog.dismiss();listener?.onClose() }
            })
            okDialog.show(fragmentManager)
        }.onError {
            if (!isAdded) return@onError
            KitUtil.speak(getString(R.string.firmware_upgrade_acb_update_error_transfer))
            val okDialog = OkDialog()
            okDialog.setTitle(getString(R.string.firmware_upgrade_acb_title))
            okDialog.setIconId(R.drawable.base_ic_status_error_large)
            okDialog.setMessage(getString(R.string.firmware_upgrade_acb_update_error_transfer))
            okDialog.setListener(object : OkDialog.OnDialogResultListener {
                override fun onOK(option: Boolean) { okDialog.dismiss();listener?.onClose() }
            })
            okDialog.show(fragmentManager)
        }
        return uploadTask
    }

    /**
     * Walks the shared list of UpgradeTask objects in order, writing each item's status so the
     * page can show it.
     */
    class UploadTask(val list: ArrayList<UpgradeTask>) : SimpleTask<String, Unit>() {

        /**
         * Holds the updater most recently created so cancel() can stop it.
         */
        private var updater: IUpdater? = null
        /**
         * Set true when run starts and false by cancel(); it is only checked at the top of each
         * item, so the current download or transfer is not cut short by it.
         */
        private var running = false

        override fun run() {
            running = true
            for (info in list) {
                if (!running) break
                // Items marked useLocalFile skip the download and go straight to transfer using
                // their existing filePath.
                if (info.useLocalFile) {
                    Timber.d("本地固件文件")
                } else {
                    info.setStatus(UpgradeTask.STATUS_DOWNLOADING, Res.getString(R.string.firmware_upgrade_progress_downing))
                    val response = MobileAPI.getFirmwareService().downloadFirmware(info.fileUrl).execute()
                    // A failed download only marks this item and moves on to the next; the rest of
                    // the list is still processed.
                    if (!response.isSuccessful) {
                        info.setStatus(UpgradeTask.STATUS_DOWNLOAD_ERROR, Res.getString(R.string.firmware_upgrade_progress_downing_error))
                        continue
                    }
                    // Writing the body to storage is what gives info the file that the updater
                    // later opens; if the write fails, the item is skipped like a failed download.
                    if (FileUtils.writeFileToSDCard(response.body(), info)) {
                        // Two status calls: the first carries the success message, the second sets
                        // STATUS_DOWNLOADED without a message.
                        info.setStatus(3, Res.getString(R.string.firmware_upgrade_progress_downing_success))
                        info.setStatus(UpgradeTask.STATUS_DOWNLOADED)
                    } else {
                        info.setStatus(UpgradeTask.STATUS_DOWNLOAD_ERROR, Res.getString(R.string.firmware_upgrade_progress_save_failed))
                        continue
                    }
                }
                info.setStatus(UpgradeTask.STATUS_UPGRADE_START, Res.getString(R.string.firmware_upgrade_progress_transferring))
                val session = SessionManager.getLocalSession()
                // Without an open local session nothing is transferred; the item is marked
                // STATUS_SESSION_UNOPEN and the loop continues.
                if (null != session && session.isOpened) {
                    val listener = object : OnUpdateListener {

                        override fun onUpdateProgress(progress: UpdateProgress) {
                            // Stores the updater's progress on the item, then publishes an empty
                            // value only to trigger the adapter refresh in getTask.
                            info.setProgress(progress)
                            publishProgress("")
                        }

                        override fun onUpdateStatusChanged(status: Int, e: Throwable?) {
                            // FAIL and ERROR set their status and then throw RuntimeException, and
                            // CANCELLED throws CancellationException, so only the other statuses
                            // reach the publishProgress below.
                            if (status == IUpdater.Status.UPDATE_OK) {
                                Log.d("Updater", "UPDATE SUCCESS")
                                info.setStatus(UpgradeTask.STATUS_UPGRADE_SUCCESS,Res.getString(R.string.firmware_upgrade_transfer_success))
                            } else if (status == IUpdater.Status.FAIL) {
                                Log.d("Updater", "UPDATE FAIL")
                                info.setStatus(UpgradeTask.STATUS_UPGRADE_FAIL, Res.getString(R.string.firmware_upgrade_transfer_failed))
                                throw RuntimeException()
                            } else if (status == IUpdater.Status.ERROR) {
                                Log.e("Updater", "UPDATE ERROR", e)
                                // The error message is the localized text followed by the
                                // exception's message, or by "null" when e or its message is null.
                                info.setStatus(UpgradeTask.STATUS_UPGRADE_ERROR, "${Res.getString(R.string.firmware_upgrade_transfer_error)}${e?.message}")
                                throw RuntimeException()
                            } else if (status == IUpdater.Status.CANCELLED) {
                                Log.d("Updater", "UPDATE CANCELLED")
                                info.setStatus(UpgradeTask.STATUS_UPGRADE_CANCEL, Res.getString(R.string.common_btn_cancel))
                                throw CancellationException()
                            }
                            publishProgress("")
                            if (status == IUpdater.Status.FAIL) {
                                throw RuntimeException("传输失败")
                            } else if (status == IUpdater.Status.ERROR) {
                                throw RuntimeException(if (e?.cause is TimeoutException) "通信超时" else "通信失败")
                            }
                        }
                    }
                    // The item type selects the updater: 131, 133 and 137 use RCFirmwareUpdater
                    // with 1; 132, 134 and 138 use it with 6; 135, 141 and 143 use an XLink
                    // updater.
                    updater = if (info.type == 131 || info.type == 133 || info.type == 137) {
                        RCFirmwareUpdater(1, session, File(info.filePath), listener)
                    } else if (info.type == 132 || info.type == 134 || info.type == 138) {
                        RCFirmwareUpdater(6, session, File(info.filePath), listener)
                    } else if (info.type == 135 || info.type == 141 || info.type == 143) {
                        // An RCSession gets RCXLinkFirmwareUpdater directly. Any other session
                        // uses RCXLinkFirmwareUpdater3 with XLinkEndPoint.local, after packetType
                        // is set to 1 and localPort to 2.
                        if (session is RCSession) {
                            RCXLinkFirmwareUpdater(session, File(info.filePath), listener)
                        } else {
                            val remoteEndPoint = XLinkEndPoint.local
                            remoteEndPoint.packetType = 1
                            remoteEndPoint.localPort = 2
                            RCXLinkFirmwareUpdater3(session, remoteEndPoint, info, listener)
                        }
                    } else {
                        // 其他类型不创建新的 updater，沿用当前的
                        updater
                    }
                    updater?.start()
                } else {
                    info.setStatus(UpgradeTask.STATUS_SESSION_UNOPEN, Res.getString(R.string.firmware_upgrade_progress_connection_close))
                }
            }
            Log.d("Updater", "Update Thread Exit")
        }

        /**
         * Clears running so no further items start, stops the updater currently held, and then
         * lets the base class cancel the task.
         */
        override fun cancel() {
            running = false
            updater?.stop()
            super.cancel()
        }
    }
}
