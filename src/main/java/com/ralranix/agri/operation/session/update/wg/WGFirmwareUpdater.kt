/*
 * Sends a firmware file to one device endpoint in fixed-size packs over a session, and reports
 * progress and the final status to a listener. start() runs the whole update on the calling
 * thread. It checks the file and asks the device whether an update is needed. It then switches the
 * device into update mode, sends every pack with retries for each pack, and switches update mode
 * off. stop() only raises a flag, which the send loop checks before each pack and each attempt, so
 * a cancel ends start() through a CancelledException. Every device request is built through the
 * lazily created command interface fc.
 */
package com.ralranix.agri.operation.session.update.wg

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.protocol.rc.model.CheckUpdate
import com.ralranix.agri.operation.session.protocol.rc.model.SendUpdatePack
import com.ralranix.agri.operation.session.protocol.wg.WGCommand
import com.ralranix.agri.operation.session.protocol.wg.WGCommandFactory
import com.ralranix.agri.operation.session.protocol.wg.WGCommands
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit
import com.ralranix.agri.operation.session.update.BaseUpdater
import com.ralranix.agri.operation.session.update.CancelledException
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress

import java.io.File

class WGFirmwareUpdater(
    val updateType: Int,
    val session: ISession,
    val endpoint: IEndPoint,
    val sourceFile: File,
    listener: OnUpdateListener) : BaseUpdater(listener) {
    /**
     * A single instance is reset for each run and passed to the listener again after every pack,
     * so the listener sees the same object change over time.
     */
    val progress = UpdateProgress()
    /**
     * Used both as the loop counter and as the pack index sent to the device; it stays at zero
     * until the first pack is confirmed.
     */
    var currentPackNum = 0
    var totalPackNum = 0
    var totalSize = 0L
    var finishSize = 0L
    /**
     * Written by stop() and read only by checkCancelled().
     */
    var cancelled = false

    /**
     * 升级流程：
     * 1. CHECK UPDATE
     * 2. SET UPDATE START
     * 3. SEND UPDATE PACK
     * 4. SET UPDATE STOP
     */
    override fun start() {
        // True only while the device has accepted update mode and no stop has yet completed on the
        // normal path, so the finally block sends a stop only when one is still owed.
        var updateStarted = false
        try {
            log("Update '$sourceFile'")
            if (!sourceFile.exists()) {
                throw UpdateException(ERR_SRC_FILE_NOT_FOUND, "Source File was Not Found, path=$sourceFile")
            }
            totalSize = sourceFile.length()
            if (totalSize == 0L) {
                throw UpdateException(ERR_SRC_FILE_IS_ZERO, "Source File Size is Zero")
            }
            progress.reset()
            progress.totalSize = totalSize
            progress.startTime = System.currentTimeMillis()
            // Ceiling division by BUFFER_SIZE: a 1000-byte file gives 3 + 1 = 4 packs, and a
            // 512-byte file gives exactly 2.
            totalPackNum = (totalSize / BUFFER_SIZE).toInt() + if (totalSize % BUFFER_SIZE == 0L) 0 else 1
            // 1. CHECK UPDATE
            if (!checkUpdate(updateType, totalSize, 0)) {
                throw UpdateException(ERR_RC_NO_NEED_UPDATE, "No need update")
            }
            // 2. SETUPDATE START
            if (!setUpdateStart()) {
                throw UpdateException(ERR_RC_UPDATE_START, "Start Update Fail")
            }
            // Set only after the device accepted the start, so failures in the earlier steps never
            // trigger a stop request.
            updateStarted = true
            // 3. SEND UPDATE PACK
            sourceFile.inputStream().use {
                val fileBuffer = ByteArray(BUFFER_SIZE)
                while (currentPackNum < totalPackNum) {
                    checkCancelled()
                    val n = it.read(fileBuffer)
                    // Trims the buffer to the bytes actually read, so in the 1000-byte example the
                    // fourth pack carries 232 bytes.
                    val buffer: ByteArray = fileBuffer.copyOf(n)
                    var isSendOk = false
                    // An attempt counts as sent only if the device echoes the same pack index and
                    // total and reports OK. Exceptions, timeouts included, are caught so that a
                    // failed attempt just leaves isSendOk false, and the flag is read again after
                    // the retries.
                    retry(DEFAULT_RETRY) { times ->
                        checkCancelled()
                        if (times > 0) logWarning("Send Data Retry: $times")
                        try {
                            val ret = sendData(currentPackNum, totalPackNum, buffer)
                            isSendOk = ret.packageIndex == currentPackNum
                                    && ret.totalPackage == totalPackNum
                                    && ret.result == SendUpdatePack.Result.OK
                        } catch (e: Exception) {
                            if (e is CommandTimeoutException) {
                                logWarning("SEND TIMEOUT")
                            }
                            e.printStackTrace()
                        }
                        isSendOk
                    }
                    if (isSendOk) {
                        currentPackNum += 1
                        // Adds the real byte count n, so finishSize ends exactly at totalSize even
                        // when the last pack is short.
                        finishSize += n
                        progress.finishSize = finishSize
                        progress.sampleSpeed(n)
                        listener.onUpdateProgress(progress)
                        log("Update Progress: ${progress.percent}%, $finishSize / $totalSize, pack_num=$currentPackNum/$totalPackNum")
                    } else {
                        // TODO 连续发包失败，退出
                        throw UpdateException(ERR_RC_SEND, "Send Data Fail")
                    }
                }
                // 4. SET UPDATE STOP
                Thread.sleep(4000)
                // A failed stop is only logged here, and the final status is then decided by the
                // pack count alone.
                if (!setUpdateStop()) {
                    logError("STOP UPDATE Fail")
                }
                // Cleared only after setUpdateStop returns. If it throws, the flag stays true and
                // the finally block tries the stop once more.
                updateStarted = false
                if (currentPackNum == totalPackNum) {
                    listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
                } else {
                    listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is CancelledException) {
                listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
            } else {
                listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
            }
        } finally {
            // Errors here are caught and logged, so a failing stop cannot replace the status
            // already sent to the listener.
            if (updateStarted) {
                try {
                    Thread.sleep(4000)
                    if (!setUpdateStop()) {
                        logError("STOP UPDATE Fail")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    logError("STOP UPDATE Fail")
                }
                updateStarted = false
            }
        }
    }

    override fun stop() {
        // Takes effect only at the next checkCancelled call, so a pack already in flight still
        // waits for its reply or its timeout.
        cancelled = true
    }

    private fun checkUpdate(type: Int, firmware_size: Long, software_version: Long): Boolean {
        log("CHECK UPDATE, type=$type, size=$firmware_size, version=$software_version")
        // Uses a one-second timeout and DEFAULT_RETRY retries. A null result becomes a
        // RuntimeException that start() reports as ERROR.
        val ret = session.call(
            fc.checkUpdate(CheckUpdate.Param(type, firmware_size, software_version)))
                .setTo(endpoint)
                .timeout(DEFAULT_TIMEOUT)
                .retry(DEFAULT_RETRY)
                .execute()
                .result
                ?: throw RuntimeException("close result is null")
        log("CHECK UPDATE, result=$ret")
        return ret
    }

    private fun setUpdateStart(): Boolean {
        log("START UPDATE")
        // Argument 0 enters update mode, and setUpdateStop sends 1 to leave it.
        val ret = session.call(fc.setUpdate(0))
            .setTo(endpoint)
            .timeout(DEFAULT_TIMEOUT)
            .retry(DEFAULT_RETRY)
            .execute()
            .result
            ?: throw RuntimeException("start update result is null")
        log("START UPDATE, result=$ret")
        return ret
    }

    private fun setUpdateStop(): Boolean {
        log("STOP UPDATE")
        val ret = session.call(fc.setUpdate(1))
            .setTo(endpoint)
            .timeout(DEFAULT_TIMEOUT)
            .retry(DEFAULT_RETRY)
            .execute()
            .result
            ?: throw RuntimeException("stop update result is null")
        log("STOP UPDATE, result=$ret")
        return ret
    }

    private fun sendData(packageIndex: Int, totalPackage: Int, data: ByteArray): SendUpdatePack.Result {
        log("SEND PACK, packageIndex=$packageIndex, totalPackage=$totalPackage, data={${data.size} bytes}")
        // Disables retries at the session level because start() already retries each pack. It
        // waits longer than the other commands because each call carries a data payload.
        val ret = session.call(
            fc.sendUpdatePack(SendUpdatePack.Param(packageIndex, totalPackage, data)))
                .setTo(endpoint)
                .timeout(WRITE_TIMEOUT)
                .retry(0)
                .execute()
                .result
                ?: throw RuntimeException("send data result is null")
        log("SEND PACK OK, result=$ret")
        return ret
    }

    private fun checkCancelled() {
        if (cancelled) {
            throw CancelledException()
        }
    }

    /**
     * Built on first use and then reused for every command this updater sends.
     */
    internal val fc: WGCommands by lazy<WGCommands> {
        initCommand()
    }

    private fun initCommand(): WGCommands {
        return ProtocolRetrofit.Builder()
            .addCommandFactory(WGCommand::class.java, WGCommandFactory())
            .build().create(WGCommands::class.java)
    }

    companion object {
        /**
         * Pack size in bytes; changing it changes totalPackNum, which is reported to the device
         * with every pack.
         */
        const val BUFFER_SIZE = 256
        const val DEFAULT_TIMEOUT = 1000L

        const val WRITE_TIMEOUT = 3000L
        const val WRITE_RETRY = 20

        const val DEFAULT_RETRY = 5


        const val ERR_UNKNOWN = 0
        const val ERR_SRC_FILE_NOT_FOUND = 4001
        const val ERR_SRC_FILE_IS_ZERO = 4002
        const val ERR_SRC_FILE_SKIP = 4003
        const val ERR_RC_GET_VERSION = 5000
        const val ERR_RC_NO_NEED_UPDATE = 5001
        const val ERR_RC_UPDATE_START = 5002
        const val ERR_RC_SEND = 5003
        const val ERR_RC_UPDATE_STOP = 5004
    }
}
