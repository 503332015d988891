/*
 * Streams a firmware file to an endpoint over XLinkHS commands on the given session, and reports
 * progress and final status through the listener. start() runs a fixed sequence: it notifies the
 * recipient, writes local config and the endpoint address, asks for and waits for upgrade mode,
 * announces the file size and pack count, then sends the file in 256-byte packs. stop() only sets
 * a flag. That flag is checked before each pack and each retry, so cancellation takes effect at
 * the next check as a CancelledException.
 */
package com.ralranix.agri.operation.session.update.fc

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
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

class FCXLinkFirmwareUpdater(
    val session: ISession,
    val endpoint: IEndPoint,
    val sourceFile: File,
    listener: OnUpdateListener
) : BaseUpdater(listener) {

    val progress = UpdateProgress()
    /**
     * Byte counters for progress: totalSize comes from the file length and finishSize grows by
     * each pack's length after a successful send.
     */
    var totalSize = 0L
    var finishSize = 0L
    var totalPackNum = 0
    /**
     * Besides counting progress, currentPackNum tells sendData whether the pack being sent is the
     * last one.
     */
    var currentPackNum = 0
    /**
     * Set by stop() and read only by checkCancelled().
     */
    var cancelled = false


    companion object {
        /**
         * Pack size in bytes; every pack is full except possibly the last.
         */
        const val BUFFER_SIZE = 256
        const val DEFAULT_RETRY  = 5
        const val DEFAULT_TIMEOUT = 1000L
        /**
         * Used for every data pack but the last, which gets the write timeout with no
         * session-level retry.
         */
        const val WRITE_RETRY = 20
        const val WRITE_TIMEOUT = 3000L
    }

    override fun start() {
        var updateStarted = false
        try {
            log("Update '$sourceFile'")
            if (!sourceFile.exists()) {
                throw UpdateException(4001, "Source File was Not Found, path=$sourceFile")
            }
            totalSize = sourceFile.length()
            if (totalSize == 0L) {
                throw UpdateException(4002, "Source File Size is Zero")
            }
            // Ceiling division into packs, e.g. 1000 bytes gives 3 full packs plus a 232-byte
            // remainder, so 4 packs.
            totalPackNum = (totalSize / BUFFER_SIZE + if (totalSize % BUFFER_SIZE == 0L) { 0 } else {1}).toInt()

            progress.reset()
            progress.setTotalSize(totalSize)
            progress.setStartTime(System.currentTimeMillis())
            // Set only after validation passes, so a missing or empty file reports ERROR without
            // sending the stop command in finally.
            updateStarted = true

            // Steps run in this order; any step that throws skips the rest and the transfer, and
            // lands in the catch as ERROR.
            noticeRecipient()
            setLocalConfig()
            setAddress()
            enterUpgradeMode()
            waitEnterUpgrade()
            setFileSize()
            sourceFile.inputStream().use { stream->
                val buffer = ByteArray(BUFFER_SIZE)
                while (currentPackNum < totalPackNum) {
                    checkCancelled()
                    val len = stream.read(buffer)
                    // Trims the reused buffer to the bytes actually read, so a short final pack
                    // carries no leftover bytes from the previous pack.
                    val writeBuffer = buffer.copyOf(len)
                    var sendOk = false
                    // sendOk keeps the outcome of the last attempt made; if it is still false
                    // afterwards, the update aborts with code 5003.
                    retry(DEFAULT_RETRY) { retryCount->
                        checkCancelled()
                        if (retryCount > 0) {
                            logWarning("Send Data Retry: $retryCount")
                        }
                        sendOk = sendData(writeBuffer)
                        sendOk
                    }
                    if (!sendOk) {
                        throw UpdateException(5003, "Send Data Fail")
                    }
                    // Counters and progress advance only after the pack succeeds, so a retried
                    // pack is counted once.
                    currentPackNum++
                    finishSize += len

                    progress.setFinishSize(finishSize)
                    progress.sampleSpeed(len)
                    listener.onUpdateProgress(progress)
                    log("Update Progress: ${progress.percent}%, $finishSize / $totalSize, pack_num=$currentPackNum/$totalPackNum")
                }
                // Cleared before reporting so that finally does not send a stop command after the
                // loop has finished.
                updateStarted = false
                if (currentPackNum == totalPackNum) {
                    listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
                } else {
                    listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
                }
            }
        } catch (e: Throwable) {
            // Cancellation reports CANCELLED; every other throwable, including failed command
            // calls and file errors, reports ERROR with the cause.
            if (e is CancelledException) {
                listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
            } else {
                listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
            }
        } finally {
            // Runs for any failure or cancellation after progress was initialised, telling the
            // device to stop upgrading.
            if (updateStarted) {
                setUpdateStop()
                updateStarted = false
            }
        }
    }

    override fun stop() {
        // Does not interrupt a command in flight; the flag is seen at the next checkCancelled().
        cancelled = true
    }

    private fun checkCancelled() {
        if (cancelled) {
            throw CancelledException()
        }
    }

    /**
     * 通知接收方
     */
    private fun noticeRecipient() : Boolean {
        log("Notice Recipient")
        // Sent with an empty payload. A null result throws, while a false result is only logged
        // and returned, and start() ignores the return value.
        val command = XLinkHSCommand<Boolean>(128, Boolean::class.java)
        command.type = 2
        command.payload = byteArrayOf()
        val result = session.call(command).setTo(endpoint).timeout(DEFAULT_TIMEOUT).retry(0).execute().result ?: throw RuntimeException("")
        log("Notice Recipient result: $result")
        return result
    }

    /**
     * 设置参数
     */
    private fun setLocalConfig() {
        log("Set local config")
        val localIP = BitConvert.toS32(byteArrayOf(), 0x00)!!
        val parameterData = ByteArray(0)
        val command = XLinkHSCommands.writeConfig(localIP, 4, parameterData, false)
        command.type = 2
        // The session retries up to 10 times; a null result aborts the update through the
        // exception.
        val result = session.call(command).timeout(DEFAULT_TIMEOUT).retry(10).execute().result ?: throw RuntimeException("设置本地参数失败")
        log("Set local config result: $result")
    }

    /**
     * 设置文件大小
     */
    private fun setFileSize() {
        log("Set file size")
        val command = CommandManager.xlinkUpdateCommand.setFileSize(UpdateInfo.Param(totalSize, totalPackNum))
        command.type = 2
        // Sent with noWait, so no reply is checked; the device learns the byte size and the pack
        // count used by the transfer loop.
        session.call(command).noWait(true).timeout(DEFAULT_TIMEOUT).retry(0).execute()
    }

    /**
     * 设置IP地址
     */
    @Suppress("SameParameterValue")
    private fun setAddress() {
        log("Set address")
        val paramId = BitConvert.toS32(byteArrayOf(), 0x00)!!
        val addressParam = endpoint.address
        // The endpoint's address bytes are the payload, and their length is passed as the size.
        val command = XLinkHSCommands.writeConfig(paramId, addressParam.size, addressParam, true)
        command.type = 2

        val result = session.call(command).timeout(DEFAULT_TIMEOUT).retry(10).execute().result ?: throw RuntimeException("设置IP地址失败")
        log("Set address result: $result")
    }

    private fun enterUpgradeMode() {
        log("Enter upgrade mode")
        val paramId = BitConvert.toS32(byteArrayOf(), 0x00)!!
        val data = byteArrayOf('R'.toByte(), 'Y'.toByte())
        val command = XLinkHSCommands.writeConfig(paramId, data.size, data, false)
        command.type = 2
        // Sent with noWait, so confirmation is left to waitEnterUpgrade().
        session.call(command).noWait(true).timeout(DEFAULT_TIMEOUT).retry(0).execute()
    }

    private fun waitEnterUpgrade() {
        log("Wait enter upgrade mode")
        val command = CommandManager.xlinkUpdateCommand.waitEnterUpgrade()
        command.type = 2
        // Waits up to 10 seconds with no retry; the result is not inspected.
        session.call(command).timeout(10000L).retry(0).execute()
        log("Wait enter upgrade mode success")
    }

    private fun sendData(data: ByteArray): Boolean{

        log("SEND PACK, data={${data.size} bytes}")
        // With 4 packs, indices 0–2 take this branch and wait for a reply, and a null reply counts
        // as false.
        val result = if (currentPackNum < totalPackNum - 1) {
            val xlinkUpdateCommand = CommandManager.xlinkUpdateCommand.sendData(UpdatePackage.Param(data))
            xlinkUpdateCommand.type = 2
            session.call(xlinkUpdateCommand).timeout(WRITE_TIMEOUT).retry(WRITE_RETRY).execute().notNullResult.result ?: false
        } else { //最后一包
            // The last pack waits for no reply and always reports true, so a final pack never
            // triggers the send retry.
            val xlinkUpdateCommand = CommandManager.xlinkUpdateCommand.sendDataNoResponse(UpdatePackage.Param(data))
            xlinkUpdateCommand.type = 2
            session.call(xlinkUpdateCommand).timeout(WRITE_TIMEOUT).retry(0).execute()
            true
        }
        log("SEND PACK, result=$result")
        return result
    }

    private fun setUpdateStop() {
        log("Stop upgrade")
        val command = CommandManager.xlinkUpdateCommand.stopRcUpgrade()
        // Fire-and-forget with noWait; nothing is checked, so the finally block cannot fail on a
        // missing reply.
        session.call(command).noWait(true).timeout(DEFAULT_TIMEOUT).retry(0).execute()
    }

}
