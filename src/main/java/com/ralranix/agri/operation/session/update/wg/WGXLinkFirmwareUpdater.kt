/*
 * Streams a firmware file to a device over an ISession in packs of BUFFER_SIZE bytes. start checks
 * the file and computes the pack count. It then writes a local config, asks the device to enter
 * upgrade mode, waits for it to do so, and announces the file size and pack count. Each pack is
 * then read and sent with retries, and progress goes to the listener after every acknowledged
 * pack. Errors and cancellation are reported as listener statuses, and once the upgrade sequence
 * has begun, a failure also sends a stop-upgrade command.
 */
package com.ralranix.agri.operation.session.update.wg

import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.boot.model.UpdateInfo
import com.ralranix.agri.operation.session.protocol.boot.model.UpdatePackage
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.update.BaseUpdater
import com.ralranix.agri.operation.session.update.CancelledException
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.core.ISession
import java.io.File
import java.io.FileInputStream

class WGXLinkFirmwareUpdater(
    val session: ISession,
    val sourceFile: File,
    listener: OnUpdateListener
) : BaseUpdater(listener) {
    /**
     * Set by stop and polled by checkCancelled before each pack and before each retry attempt.
     */
    var cancelled = false
    val progress = UpdateProgress()
    var totalSize: Long = 0
    var totalPackNum: Int = 0
    var finishSize: Long = 0
    /**
     * Counts packs already sent; sendData compares it with totalPackNum to spot the last pack, and
     * start compares it to choose UPDATE_OK or FAIL.
     */
    var currentPackNum: Int = 0

    override fun start() {
        var enterUpgrade = false
        try {
            log("Update '$sourceFile'")
            if (!sourceFile.exists()) {
                throw UpdateException(4001, "Source File was Not Found, path=$sourceFile")
            }
            totalSize = sourceFile.length()
            if (totalSize == 0L) {
                throw UpdateException(4002, "Source File Size is Zero")
            }
            // Ceiling division: a 1000-byte file gives 1000 / 256 = 3 remainder 232, so 4 packs,
            // while a 512-byte file gives exactly 2.
            totalPackNum = (totalSize / BUFFER_SIZE + if (totalSize % BUFFER_SIZE == 0L) 0 else 1).toInt()
            progress.reset()
            progress.totalSize = totalSize
            progress.startTime = System.currentTimeMillis()
            // Set before the first device command, so a failure in any later step makes the catch
            // block send setUpdateStop.
            enterUpgrade = true
            setLocalConfig()
            enterUpgradeMode()
            waitEnterUpgrade()

            setFileSize()
            FileInputStream(sourceFile).use { fis ->
                val buffer = ByteArray(BUFFER_SIZE)
                var readLen: Int
                while (currentPackNum < totalPackNum) {
                    checkCancelled()
                    // The final read may be shorter than the buffer, e.g. 232 bytes for a
                    // 1000-byte file.
                    readLen = fis.read(buffer)
                    // Copied to the exact read length so a short last pack carries no stale bytes
                    // from the previous read.
                    val temp = ByteArray(readLen)
                    System.arraycopy(buffer, 0, temp, 0, temp.size)
                    // Kept outside the retry lambda so the check after retry sees the outcome of
                    // the last attempt.
                    var result = false
                    retry(DEFAULT_RETRY) {
                        checkCancelled()
                        if (it > 0) {
                            logWarning("Send Data Retry: $it")
                        }
                        result = sendData(temp)
                        result
                    }
                    if (!result) {
                        throw UpdateException(5003, "Send Data Fail")
                    }
                    // Counters and progress advance only after the pack was sent successfully.
                    currentPackNum++
                    finishSize += readLen
                    progress.finishSize = finishSize
                    progress.sampleSpeed(readLen)
                    listener.onUpdateProgress(progress)
                    log("Update Progress: ${progress.percent}%, $finishSize / $totalSize, pack_num=$currentPackNum/$totalPackNum")
                }
            }
            // Cleared before reporting, so an exception thrown by the listener below does not
            // trigger setUpdateStop.
            enterUpgrade = false
            if (currentPackNum == totalPackNum) {
                listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
            } else {
                listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
            }
        } catch (e: Throwable) {
            // The finally makes sure the stop command is still sent even if the listener throws
            // while being notified.
            try {
                if (e is CancelledException) {
                    listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
                } else {
                    listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
                }
            } finally {
                if (enterUpgrade) {
                    setUpdateStop()
                    enterUpgrade = false
                }
            }
        }
    }

    /**
     * 设置本地参数
     */
    private fun setLocalConfig() {
        log("set local config")
        val key = BitConvert.toS32(byteArrayOf(), 0)!!
        val value = byteArrayOf()
        val cmd = XLinkHSCommands.writeConfig(key, 0x04, value, false)
        cmd.apply {
            type = 0x01
        }
        // This step waits for a reply and retries up to WRITE_RETRY times; a null result aborts
        // start through the catch, which also sends stop because enterUpgrade is already true.
        val result = session.call(cmd).retry(WRITE_RETRY).execute().result
        if (result != null) {
            log("set local config result: $result")
        } else {
            throw RuntimeException("设置本地参数失败")
        }
    }

    /**
     * 进入升级模式
     */
    private fun enterUpgradeMode() {
        log("Enter upgrade mode")
        val key = BitConvert.toS32(byteArrayOf(), 0)!!
        val value = byteArrayOf(0x52, 0x58)
        val cmd = XLinkHSCommands.writeConfig(key, 0x02, value, false)
        cmd.apply {
            type = 0x01
        }
        // Sent once with noWait set; whether the device actually switched modes is confirmed
        // separately by waitEnterUpgrade.
        session.call(cmd).noWait(true).timeout(WRITE_TIMEOUT).retry(0).execute()
    }

    /**
     * 等待进入升级模式
     */
    private fun waitEnterUpgrade() {
        log("Wait enter upgrade mode")
        // Allows 10 seconds with no retry for the device to confirm upgrade mode before any data
        // is sent.
        session.call(CommandManager.xlinkUpdateCommand.waitEnterUpgrade()).timeout(10000L).retry(0).execute()
        log("Wait enter upgrade mode success")
    }

    /**
     * 设置文件大小
     */
    private fun setFileSize() {
        log("Set file size")
        val call = session.call(
            CommandManager.xlinkUpdateCommand.setFileSize(
                UpdateInfo.Param(totalSize, totalPackNum)
            )
        )
        // Uses the totalSize and totalPackNum computed in start, so it must run after they are
        // set.
        call.noWait(true).timeout(DEFAULT_TIMEOUT).retry(0).execute()
    }

    /**
     * 停止升级
     */
    private fun setUpdateStop() {
        log("Stop upgrade")
        // Sent once without retry, since it only runs on the failure path.
        session.call(CommandManager.xlinkUpdateCommand.stopRcUpgrade()).noWait(true).timeout(DEFAULT_TIMEOUT)
            .retry(0).execute()
    }

    /**
     * Does not interrupt a call in progress; it takes effect at the next checkCancelled, either
     * before a pack or before a retry.
     */
    override fun stop() {
        cancelled = true
    }

    private fun checkCancelled() {
        if (cancelled) throw CancelledException()
    }

    private fun sendData(data: ByteArray): Boolean {
        log("SEND PACK, data={${data.size} bytes}")
        // The last pack has index totalPackNum - 1. With 4 packs, indexes 0 to 2 wait for a
        // Boolean reply, where null counts as failure. Index 3 uses the no-response command and
        // counts as sent once execute returns.
        val result = if (currentPackNum < totalPackNum - 1) {
            session.call(
                CommandManager.xlinkUpdateCommand.sendData(
                    UpdatePackage.Param(data)
                )
            ).timeout(WRITE_TIMEOUT).retry(WRITE_RETRY).execute().notNullResult.result ?: false
        } else {
            // The last pack gets no response from the device
            val call = session.call(
                CommandManager.xlinkUpdateCommand.sendDataNoResponse(
                    UpdatePackage.Param(data)
                )
            )
            call.timeout(WRITE_TIMEOUT).retry(0).execute()
            true
        }
        log("SEND PACK, result=$result")
        return result
    }

    companion object {
        const val DEFAULT_TIMEOUT: Long = 1000
        const val WRITE_TIMEOUT: Long = 3000
        /**
         * Sets both the read size per pack and the divisor for totalPackNum.
         */
        const val BUFFER_SIZE = 256
        const val DEFAULT_RETRY = 5
        const val WRITE_RETRY = 20
    }
}
