/*
 * Pushes a firmware file to a remote endpoint in packets of at most 256 bytes, and reports the
 * outcome through an OnUpdateListener. start() checks the file, asks the device whether it accepts
 * an update of that size, and switches the device into update mode with setUpdate(0). It then
 * sends each packet in order with per-packet retries and closes update mode with setUpdate(1).
 * stop() only sets a flag, which checkCancelled reads before each packet and each retry. The
 * packet counters and byte totals are instance fields shared by start and the progress reporting.
 */
package com.ralranix.agri.operation.session.update.wg

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.rc.model.CheckUpdate
import com.ralranix.agri.operation.session.protocol.rc.model.SendUpdatePack
import com.ralranix.agri.operation.session.protocol.wg.WGRCCommands
import com.ralranix.agri.operation.session.update.BaseUpdater
import com.ralranix.agri.operation.session.update.CancelledException
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress

import java.io.File
import java.io.FileInputStream

class WGRCFirmwareUpdater(
    val updateType: Int,
    val session: ISession,
    val endpoint: IEndPoint,
    val sourceFile: File,
    listener: OnUpdateListener
) : BaseUpdater(listener) {

    /**
     * Error codes passed to UpdateException: the 4xxx codes are for source-file checks and the
     * 5xxx codes are for steps on the device.
     */
    companion object {
        const val ERR_UNKNOWN                = 0
        const val ERR_SRC_FILE_NOT_FOUND     = 4001
        const val ERR_SRC_FILE_IS_ZERO       = 4002
        const val ERR_SRC_FILE_SKIP          = 4003
        const val ERR_RC_GET_VERSION         = 5000
        const val ERR_RC_NO_NEED_UPDATE      = 5001
        const val ERR_RC_UPDATE_START        = 5002
        const val ERR_RC_SEND                = 5003
        const val ERR_RC_UPDATE_STOP         = 5004

        /**
         * Timeouts are in milliseconds. DEFAULT_TIMEOUT applies to control commands and
         * WRITE_TIMEOUT to each packet send; BUFFER_SIZE is the payload size of a packet.
         */
        const val DEFAULT_RETRY = 5
        const val WRITE_RETRY = 20
        const val DEFAULT_TIMEOUT = 1000L
        const val WRITE_TIMEOUT = 3000L
        const val BUFFER_SIZE = 256
    }

    val progress = UpdateProgress()
    /**
     * The command factory is fetched from CommandManager on first use rather than at construction.
     */
    val fc: WGRCCommands by lazy {
        CommandManager.wgrcCommand
    }

    var cancelled = false

    var currentPackNum = 0
    var totalPackNum = 0
    var finishSize = 0L
    var totalSize = 0L

    override fun start() {

        // This flag is true only while the device is in update mode, so the finally block sends
        // the stop command only when a start succeeded and no normal stop followed.
        var updateStart = false

        try {
            log("Update '${sourceFile}'")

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

            // This is ceiling division. For example, a 1000-byte file gives 1000/256 = 3 plus 1
            // for the remainder, which makes 4 packets, and the last packet holds 232 bytes.
            totalPackNum = (totalSize / BUFFER_SIZE +
                    if (totalSize % BUFFER_SIZE == 0L) 0 else 1).toInt()

            // The software version is always sent as 0. A false reply means the device declines
            // the update, and this aborts before update mode is entered.
            if (!checkUpdate(updateType, totalSize, 0)) {
                throw UpdateException(ERR_RC_NO_NEED_UPDATE, "No need update")
            }

            if (!setUpdateStart()) {
                throw UpdateException(ERR_RC_UPDATE_START, "Start Update Fail")
            }
            updateStart = true

            val inputStream = FileInputStream(sourceFile)
            inputStream.use { inputStream ->
                val data = ByteArray(BUFFER_SIZE)
                while (currentPackNum < totalPackNum) {

                    checkCancelled()

                    // Each read returns up to 256 bytes, and only that count is copied. The final
                    // packet is therefore sent at its true length without padding; in the
                    // 1000-byte example the fourth read yields 232 bytes.
                    val sendSize = inputStream.read(data)
                    val sendData = ByteArray(sendSize)
                    System.arraycopy(data, 0, sendData, 0, sendSize)

                    var success = false
                    // The block's boolean is what retry receives for each attempt. The outer
                    // success variable keeps the last outcome, so the code after retry can decide
                    // whether to advance or fail.
                    retry(DEFAULT_RETRY) { count ->
                        checkCancelled()
                        if (count > 0) {
                            logWarning("Send Data Retry: $count")
                        }
                        try {
                            val result = sendData(currentPackNum, totalPackNum, sendData)
                            // An attempt counts only if the device echoes the same index and total
                            // and reports OK. A stale or mismatched acknowledgement is treated
                            // like a failure.
                            success = result.packageIndex == currentPackNum
                                    && result.totalPackage == totalPackNum
                                    && result.result == SendUpdatePack.Result.OK
                        } catch (e: Exception) {
                            if (e is CommandTimeoutException) {
                                logWarning("SEND TIMEOUT")
                            }
                            e.printStackTrace()
                        }
                        success
                    }
                    if (success) {
                        // Progress advances only after an acknowledged packet, so finishSize
                        // counts only bytes the device accepted.
                        currentPackNum++
                        finishSize += sendSize
                        progress.finishSize = finishSize
                        progress.sampleSpeed(sendSize)
                        listener.onUpdateProgress(progress)
                        log("Update Progress: ${progress.percent}%, $finishSize / $totalSize, pack_num=$currentPackNum/$totalPackNum")
                    } else {
                        throw UpdateException(ERR_RC_SEND, "Send Data Fail")
                    }
                }

                // The code waits 4 seconds after the last packet before closing update mode. A
                // stop that returns false is only logged and does not turn the result into a
                // failure.
                Thread.sleep(4000)
                if (!setUpdateStop()) {
                    logError("STOP UPDATE Fail")
                }
                // This is cleared so the finally block does not send a second stop command.
                updateStart = false

                // The loop exits without throwing only once currentPackNum reaches totalPackNum.
                if (currentPackNum == totalPackNum) {
                    listener.onUpdateStatusChanged(
                        IUpdater.Status.UPDATE_OK,
                        null
                    )
                } else {
                    listener.onUpdateStatusChanged(
                        IUpdater.Status.FAIL,
                        null
                    )
                }
            }


        } catch (e: Throwable) {
            e.printStackTrace()
            // Every other throwable is reported as ERROR with the cause attached. This includes
            // the UpdateExceptions above and the RuntimeExceptions raised when a command result is
            // null.
            if (e is CancelledException) {
                this@WGRCFirmwareUpdater.listener.onUpdateStatusChanged(
                    IUpdater.Status.CANCELLED,
                    e
                )
            } else {
                this@WGRCFirmwareUpdater.listener.onUpdateStatusChanged(
                    IUpdater.Status.ERROR,
                    e
                )
            }
        } finally {
            // This runs only when an exception left the device in update mode. Errors from the
            // wait or the stop command are logged, not rethrown, so the status already reported
            // stays as it is; an interrupt is re-flagged on the thread.
            if (updateStart) {
                try {
                    Thread.sleep(4000)
                    if (!setUpdateStop()) {
                        logError("STOP UPDATE Fail")
                    }
                } catch (e: Exception) {
                    if (e is InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                    e.printStackTrace()
                }
                updateStart = false
            }
        }
    }

    /**
     * This does not interrupt an in-flight command. The running start() notices the flag at its
     * next checkCancelled call.
     */
    override fun stop() {
        cancelled = true
    }

    private fun checkUpdate(type: Int, firmwareSize: Long, softwareVersion: Long): Boolean {
        log("CHECK UPDATE, type=$type, size=$firmwareSize, version=$softwareVersion")
        // A null command result becomes a RuntimeException, which start reports as ERROR.
        val result = session.call(fc.checkUpdate(CheckUpdate.Param(type, firmwareSize, softwareVersion)))
            .setTo(endpoint)
            .timeout(DEFAULT_TIMEOUT)
            .retry(DEFAULT_RETRY)
            .execute()
            .result ?: throw RuntimeException("close result is null")
        log("CHECK UPDATE, result=$result")
        return result
    }

    private fun setUpdateStart(): Boolean {
        log("START UPDATE")
        // setUpdate(0) opens update mode and setUpdate(1) in setUpdateStop closes it. Both use the
        // session's own retry of DEFAULT_RETRY.
        val result = session.call(fc.setUpdate(0))
            .setTo(endpoint)
            .timeout(DEFAULT_TIMEOUT)
            .retry(DEFAULT_RETRY)
            .execute()
            .result ?: throw RuntimeException("start update result is null")
        log("START UPDATE, result=$result")
        return result
    }

    private fun setUpdateStop(): Boolean {
        log("STOP UPDATE")
        val result = session.call(fc.setUpdate(1))
            .setTo(endpoint)
            .timeout(DEFAULT_TIMEOUT)
            .retry(DEFAULT_RETRY)
            .execute()
            .result ?: throw RuntimeException("stop update result is null")
        log("STOP UPDATE, result=$result")
        return result
    }

    /**
     * packageIndex is zero-based. The session-level retry is 0 because start() retries each packet
     * itself, and the longer WRITE_TIMEOUT allows for a data packet.
     */
    internal fun sendData(packageIndex: Int/*start with zero*/, totalPackage: Int, data: ByteArray): SendUpdatePack.Result {
        log("SEND PACK, packageIndex=$packageIndex, totalPackage=$totalPackage, data={${data.size} bytes}")
        val result = session.call(
            fc.sendUpdatePack(
                SendUpdatePack.Param(
                    packageIndex,
                    totalPackage,
                    data
                )
            )
        )
            .setTo(endpoint)
            .timeout(WRITE_TIMEOUT)
            .retry(0)
            .execute()
            .result ?: throw RuntimeException("send data result is null")
        log("SEND PACK OK, result=$result")
        return result
    }

    /**
     * The thrown CancelledException is caught in start and reported as CANCELLED.
     */
    internal fun checkCancelled() {
        if (cancelled) {
            throw CancelledException()
        }
    }
}
