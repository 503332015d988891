/*
 * Streams a firmware file to one endpoint over the session in fixed-size packs, reporting progress
 * and the final status through the listener. start checks the file, derives the pack count,
 * announces size and count with setFileSize, then reads, copies and sends each chunk with a retry
 * loop. stop only raises a flag that checkCancelled polls before each read and each send attempt,
 * so cancelling ends as a CancelledException and a CANCELLED status. Every pack before the last
 * waits for a Boolean reply, while the last is sent without one and followed by a bounded wait.
 */
package com.ralranix.agri.operation.session.update.fc

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.boot.XLinkUpdateResult
import com.ralranix.agri.operation.session.protocol.boot.model.UpdateInfo
import com.ralranix.agri.operation.session.protocol.boot.model.UpdatePackage
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.update.BaseUpdater
import com.ralranix.agri.operation.session.update.CancelledException
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.util.BitConvert
import java.io.File
import java.io.FileInputStream

class FCXLinkFirmwareUpdater2(
    val session: ISession, val endpoint: IEndPoint,
    val sourceFile: File,
    listener: OnUpdateListener
) : BaseUpdater(listener) {
    companion object {
        /**
         * Serves both as the read chunk size and as the divisor for the pack count in start.
         */
        const val BUFFER_SIZE = 2048
        const val DEFAULT_TIMEOUT = 1000L
        const val WRITE_TIMEOUT = 3000L
        /**
         * DEFAULT_RETRY bounds the outer retry loop in start per pack, while WRITE_RETRY is handed
         * to each acknowledged session call inside sendData.
         */
        const val DEFAULT_RETRY = 5
        const val WRITE_RETRY = 20

        const val ERR_SRC_FILE_NOT_FOUND = 4001
        const val ERR_SRC_FILE_IS_ZERO = 4002
        const val ERR_RC_SEND = 5003
    }

    val progress = UpdateProgress()
    /**
     * Set by stop and read only by checkCancelled.
     */
    var cancelled = false
    /**
     * Zero-based index of the pack being sent; it is incremented only after a successful send, so
     * sendData sees the index of the current pack.
     */
    var currentPackNum = 0
    var totalPackNum = 0
    var totalSize = 0L
    var finishSize = 0L

    override fun start() {
        var updateStarted = false
        try {
            log("Update '${sourceFile}'")
            if (!sourceFile.exists()) {
                throw UpdateException(
                    ERR_SRC_FILE_NOT_FOUND,
                    "Source File was Not Found, path=${sourceFile}"
                )
            }
            totalSize = sourceFile.length()
            if (totalSize == 0L) {
                throw UpdateException(ERR_SRC_FILE_IS_ZERO, "Source File Size is Zero")
            }
            // Ceiling division: 5000 bytes gives 5000 / 2048 = 2 with remainder 904, so 3 packs,
            // while 4096 bytes gives exactly 2.
            totalPackNum = (totalSize / BUFFER_SIZE + if (totalSize % BUFFER_SIZE == 0L) 0 else 1).toInt()
            progress.reset()
            progress.totalSize = totalSize
            progress.startTime = System.currentTimeMillis()
            updateStarted = true

            // Sends totalSize and totalPackNum to the endpoint before any data, so both must
            // already be computed; its result is not checked.
            setFileSize()
            FileInputStream(sourceFile).use { `is` ->
                val buffer = ByteArray(BUFFER_SIZE)
                while (currentPackNum < totalPackNum) {
                    checkCancelled()
                    // bytesRead sizes the copy so a short final chunk carries no leftover bytes
                    // from the previous read; a 5000-byte file ends with a 904-byte pack.
                    val bytesRead = `is`.read(buffer)
                    val writeBuffer = ByteArray(bytesRead)
                    System.arraycopy(buffer, 0, writeBuffer, 0, bytesRead)
                    var sendOk = false
                    // The block returns whether the send succeeded, and `it` is the attempt index,
                    // so only repeat attempts log a warning; checking cancellation inside lets
                    // stop take effect between retries.
                    retry(DEFAULT_RETRY) {
                        checkCancelled()
                        if (it > 0) {
                            logWarning("Send Data Retry: ${it}")
                        }
                        sendOk = sendData(writeBuffer)
                        sendOk
                    }
                    if (!sendOk) {
                        throw UpdateException(ERR_RC_SEND, "Send Data Fail")
                    }
                    // Progress and the listener are updated once per acknowledged pack, using the
                    // real byte count rather than BUFFER_SIZE.
                    currentPackNum++
                    finishSize += bytesRead
                    progress.finishSize = finishSize
                    progress.sampleSpeed(bytesRead)
                    listener.onUpdateProgress(progress)

                    log(
                        "Update Progress: ${progress.getPercent()}%, ${finishSize} / ${totalSize}, " +
                                "pack_num=${currentPackNum}/${totalPackNum}"
                    )
                }

                // Clearing the flag before reporting keeps the finally block from treating a
                // finished run as interrupted.
                updateStarted = false
                if (currentPackNum == totalPackNum) {
                    listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
                } else {
                    listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
                }
            }
        } catch (e: Throwable) {
            // Cancellation maps to CANCELLED; any other throwable, including UpdateException with
            // its error code, maps to ERROR with the cause attached.
            if (e is CancelledException) {
                listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
            } else {
                listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
            }
        } finally {
            if (updateStarted) {
                updateStarted = false

            }
        }
    }

    /**
     * Does not interrupt a call in progress; the flag is seen at the next checkCancelled, after
     * the current call returns or times out.
     */
    override fun stop() {
        cancelled = true
    }

    private fun checkCancelled() {
        if (cancelled) throw CancelledException()
    }

    private fun noticeRecipient(): Boolean {
        log("Notice Recipient")
        // Sends command code 0x80 with an empty payload to the endpoint without retry; a null
        // result raises a RuntimeException instead of returning false.
        val cmd = XLinkHSCommand<Boolean>(0x80, Boolean::class.java)
        cmd.type = 2
        cmd.payload = byteArrayOf()
        val result =
            session.call(cmd).setTo(endpoint).timeout(DEFAULT_TIMEOUT).retry(0).execute().result
        if (result != null) {
            log("Notice Recipient result: ${result}")
            return result
        } else {
            throw RuntimeException("")
        }
    }

    private fun setLocalConfig() {
        log("Set local config")
        val cmd = XLinkHSCommands.writeConfig(BitConvert.toS32(byteArrayOf(), 0)!!, 0x04, byteArrayOf(), false)
        cmd.type = 2
        // No setTo here, so the command goes to the session's default destination, retried up to
        // 10 times.
        val result =
            session.call(cmd).timeout(DEFAULT_TIMEOUT).retry(10).execute().result
        if (result != null) {
            log("Set local config result: ${result}")
        } else {
            throw RuntimeException("设置本地参数失败")
        }
    }

    private fun setFileSize() {
        log("Set file size")
        val cmd = CommandManager.xlinkUpdateCommand
            .setFileSize(UpdateInfo.Param(totalSize, totalPackNum))
        cmd.type = 2
        session.call(cmd).setTo(endpoint).timeout(DEFAULT_TIMEOUT).retry(3).execute()
    }

    private fun setAddress() {
        log("Set address")
        // Writes the endpoint's address bytes, using their length as the size argument.
        val data = endpoint.address
        val cmd = XLinkHSCommands.writeConfig(
            BitConvert.toS32(byteArrayOf(), 0)!!, data.size, data, true
        )
        cmd.type = 2
        val result = session.call(cmd).timeout(DEFAULT_TIMEOUT).retry(10).execute().result
        if (result != null) {
            log("Set address result: ${result}")
        } else {
            throw RuntimeException("设置IP地址失败")
        }
    }

    private fun enterUpgradeMode() {
        log("Enter upgrade mode")
        val cmd =
            XLinkHSCommands.writeConfig(BitConvert.toS32(byteArrayOf(), 0)!!, 0x02, byteArrayOf('R'.toByte(), 'Y'.toByte()), false)
        cmd.type = 2
        // noWait with no retry means no reply is awaited.
        session.call(cmd).noWait(true).timeout(DEFAULT_TIMEOUT).retry(0).execute()
    }

    private fun waitEnterUpgrade() {
        log("Wait enter upgrade mode")
        val cmd = CommandManager.xlinkUpdateCommand.waitEnterUpgrade()
        cmd.type = 2
        // Blocks up to 10000 ms for the endpoint to report it entered upgrade mode.
        session.call(cmd).timeout(10000L).retry(0).execute()
        log("Wait enter upgrade mode success")
    }

    private fun sendData(data: ByteArray): Boolean {
        log("SEND PACK, data={${data.size} bytes}")
        var result = true
        // With 3 packs, indices 0 and 1 take the acknowledged path and index 2 takes the final
        // path.
        if (currentPackNum < totalPackNum - 1) {
            val cmd = CommandManager.xlinkUpdateCommand.sendData(UpdatePackage.Param(data))
            cmd.type = 2
            val ret = session.call(cmd).setTo(endpoint)
                .timeout(WRITE_TIMEOUT).retry(WRITE_RETRY)
                .execute().getNotNullResult().result
            if (ret != null) {
                // A null reply counts as failure, so the retry loop in start resends the same
                // pack.
                result = ret
            } else {
                result = false
            }
        } else {
            // The last pack gets no response; wait for the device to finish instead
            val cmd = CommandManager.xlinkUpdateCommand.sendDataNoResponse(UpdatePackage.Param(data))
            cmd.type = 2
            // The last pack is sent without waiting and with no retry, because no reply is
            // expected.
            session.call(cmd).setTo(endpoint)
                .noWait(true).timeout(WRITE_TIMEOUT).retry(0)
                .execute()
            // Waits up to 5000 ms; any exception is only printed, so result stays true and the
            // last pack always counts as sent.
            try {
                val waitCmd = CommandManager.xlinkUpdateCommand.waitF3()
                waitCmd.justWait = true
                session.call(waitCmd).timeout(5000L).execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        log("SEND PACK, result=${result}")
        return result
    }

    private fun setUpdateStop() {
        log("Stop upgrade")
        val cmd = CommandManager.xlinkUpdateCommand.stopRcUpgrade()
        // Sends the stop command without waiting for a reply and without retry.
        session.call(cmd).noWait(true).timeout(DEFAULT_TIMEOUT).retry(0).execute()
    }

}
