/*
 * Mutable state for one firmware download and upgrade job. setData fills the source URL, type key,
 * target version and a derived file name from either a DeviceUpgradeInfo or a cloud FirmwareBean
 * entry. setProgress copies counters from an UpdateProgress, and setStatus records one of the
 * companion status codes with a message.
 */
package com.ralranix.geomatics.survey.component.upgrade

import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.geomatics.cloud.model.firmware.FirmwareBean

import timber.log.Timber

class UpgradeTask {

    var status = 0
    var msg = ""
    var speed: Long = 0
    var progress: Long = 0
    var max: Long = 0
    var percent = 0
    var timeUsed: Long = 0

    var rawData: DeviceUpgradeInfo? = null
    var latestVersion = ""
    var fileUrl = ""
    var fileName = ""
    var filePath = ""
    var useLocalFile = false

    var type: Int = 0

    /**
     * Only this overload keeps rawData and can switch to a local file; then filePath holds the
     * same value as fileUrl.
     */
    fun setData(data: DeviceUpgradeInfo) {
        rawData = data
        fileUrl = data.fileUrl
        type = data.key
        latestVersion = data.newVersion
        fileName = createFileName(type)
        if (data.useLocalFile) {
            useLocalFile = true
            filePath = data.fileUrl
        }
    }

    /**
     * Leaves rawData, useLocalFile and filePath as they were.
     */
    fun setData(data: FirmwareBean.DataBean) {
        fileUrl = data.link
        type = data.mt_key
        latestVersion = data.version
        fileName = createFileName(type)
    }

    /**
     * Type 1 gives "m1.xfw", and any other type, such as 3, gives "m3.fw".
     */
    private fun createFileName(type: Int): String {
        return if (type == 1) {
            "m$type.xfw"
        } else {
            "m$type.fw"
        }
    }

    var successful = false

    /** With no message given, the current one is kept (status 2 only marks the file as saved). */
    fun setStatus(status: Int, msg: String = this.msg) {
        this.status = status
        this.msg = msg

        Timber.d("task status [${status}], msg [${msg}]")
    }

    fun setProgress(progress: UpdateProgress) {
        speed = progress.speed
        max = progress.totalSize
        this.progress = progress.finishSize
        percent = progress.percent
        // Elapsed whole seconds, assuming startTime is in milliseconds; a start 5,500 ms ago
        // yields 5.
        timeUsed = (System.currentTimeMillis() - progress.startTime) / 1000
    }

    /**
     * Only the three download states have labels; any other code, including the upgrade codes,
     * gets the unknown-state text.
     */
    fun getStatusString(status: Int): String {
        return when (status) {
            STATUS_DOWNLOADING -> {
                "下载中"
            }
            STATUS_DOWNLOADED -> {
                "下载成功"
            }
            STATUS_DOWNLOAD_ERROR -> {
                "下载失败"
            }
            else -> {
                "未知状态"
            }
        }
    }

    /**
     * The codes are not in name order; for example, cancel is 12 while running is 15.
     */
    companion object {
        const val STATUS_DOWNLOADING = 1
        const val STATUS_DOWNLOADED = 2
        const val STATUS_DOWNLOAD_ERROR = 3
        const val STATUS_ENDPOINT_NULL = 6
        const val STATUS_UAV_NULL = 4
        const val STATUS_SESSION_UNOPEN = 5
        const val STATUS_SESSION_NO_RCSESSION = 7
        const val STATUS_UPGRADE_START = 8
        const val STATUS_UPGRADE_SUCCESS = 9
        const val STATUS_UPGRADE_FAIL = 10
        const val STATUS_UPGRADE_ERROR = 11
        const val STATUS_UPGRADE_RUNNING = 15
        const val STATUS_UPGRADE_CANCEL = 12
    }

}
