/*
 * Sends the DEM file at DEMUtil.HGOFilePath to the endpoint through FCFirmwareUpdater. It first
 * requires a session, an endpoint and a non-empty file. The updater's callbacks log status changes
 * and turn byte counts into ProgressMessageEvent objects published on the UploadContext. The
 * cancellation flag is checked only when a progress callback arrives, and the running updater is
 * kept in task so it can be stopped from there.
 */
package com.ralranix.geomatics.survey.utils.route.deploy

import android.util.Log
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.update.fc.FCFirmwareUpdater
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.exception.UploadException
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.route.DEMUtil
import com.ralranix.geomatics.survey.utils.route.ProgressMessageEvent
import com.ralranix.geomatics.survey.utils.route.UploadContext
import java.io.File

class DSMFileUploadDeployer : BaseDeployer() {
    private var task: FCFirmwareUpdater? = null
    override fun deploy(uc: UploadContext) {
        // Missing connection state fails before any file access.
        val session = uc.session ?: throw NullPointerException("session is null")
        val endPoint = uc.endPoint ?: throw NullPointerException("endpoint is null")

        val file = File(DEMUtil.HGOFilePath)
        // An absent or zero-length file throws RuntimeException, not UploadException.
        if (!file.exists()) throw RuntimeException("dem文件不存在")
        if (file.length() == 0L) throw RuntimeException("dem文件长度为0")

        // The file is passed together with DEMUtil.HGOFileName, the name given to the updater for
        // this upload.
        task = FCFirmwareUpdater(Res.getContext(), session, endPoint, file, DEMUtil.HGOFileName, object : OnUpdateListener {
            override fun onUpdateStatusChanged(status: Int, e: Throwable?) {
                if (status == IUpdater.Status.UPDATE_OK) {   //升级完成
                    Log.d("Updater", "UPDATE SUCCESS")
                } else if (status == IUpdater.Status.FAIL) {
                    Log.d("Updater", "UPDATE FAIL")
                } else if (status == IUpdater.Status.ERROR) {
                    Log.e("Updater", "UPDATE ERROR", e)
                    // On ERROR the cause is rethrown from inside the callback, so it surfaces
                    // wherever the updater invokes the listener, not from deploy itself.
                    if (e != null) {
                        throw e
                    }
                } else if (status == IUpdater.Status.CANCELLED) {
                    Log.d("Updater", "UPDATE CANCELLED")
                }
            }

            override fun onUpdateProgress(progress: UpdateProgress) {
                // Stopping happens on the first progress event after the flag is set, and that
                // event is still published.
                if (uc.isCancelled) task?.stop()
                publishProgress(uc, progress.finishSize, progress.totalSize)
            }
        })
        task?.start()

    }

    private fun error(code: Int, e: Throwable): UploadException {
        return UploadException("上传DEM文件失败", e).code(code)
    }

    private fun publishProgress(uc: UploadContext, progress: Long, total: Long) {
        // Both sizes are narrowed to Int, and the detail text shows the raw longs, for example
        // "2048 / 10240".
        uc.publishProgress(ProgressMessageEvent(progress.toInt(), total.toInt(), uc.getString(R.string.main_route_uploading), "$progress / $total"))
    }

}
