/*
 * Streams a firmware file to one endpoint over a session in fixed-size packs, reporting progress
 * and a final status through the listener. start checks the file, works out the pack count, sends
 * the total size and pack count, then reads the file one buffer at a time and passes each pack to
 * sendData inside a retry loop. sendData waits for a reply on every pack but the last, which is
 * sent without waiting and followed by a short wait. stop only raises a flag, which checkCancelled
 * reads before each pack and each retry.
 */
package com.ralranix.agri.operation.session.update.rc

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
import java.io.FileInputStream

class RCXLinkFirmwareUpdater2(
    val session: ISession,
    val endpoint: IEndPoint,
    val sourceFile: File,
    listener: OnUpdateListener,
) : BaseUpdater(listener) {
    companion object {
        const val ERR_SRC_FILE_NOT_FOUND = 4001
        const val ERR_SRC_FILE_IS_ZERO = 4002
        const val ERR_RC_SEND = 5003

        /**
         * Each pack holds up to 2048 bytes; only the final pack can be shorter.
         */
        const val BUFFER_SIZE = 1024 * 2
        /**
         * Attempts per pack at the loop level in start; sendData also passes WRITE_RETRY to the
         * session call, so a non-final pack can be retried at both layers.
         */
        const val DEFAULT_RETRY = 5

        const val DEFAULT_TIMEOUT: Long = 1000
        const val WRITE_RETRY = 20
        const val WRITE_TIMEOUT: Long = 3000
    }

    /**
     * Set by stop and read by checkCancelled; nothing shown clears it, so a stopped instance
     * cancels again on its next pack.
     */
    var cancelled = false
    var totalSize: Long = 0
    var finishSize: Long = 0
    var totalPackNum: Int = 0
    var currentPackNum: Int = 0

    val progress = UpdateProgress()

    override fun start() {
        var updateStarted = false
        try {
            log("Update '$sourceFile'")
            if (!sourceFile.exists()) {
                throw UpdateException(
                    ERR_SRC_FILE_NOT_FOUND, "Source File was Not Found, path=$sourceFile"
                )
            }
            totalSize = sourceFile.length()
            if (totalSize == 0L) {
                throw UpdateException(ERR_SRC_FILE_IS_ZERO, "Source File Size is Zero")
            }
            // Ceiling division: 5000 bytes gives 5000 / 2048 = 2 with remainder 904, so 3 packs;
            // 4096 bytes gives exactly 2.
            totalPackNum = (totalSize / BUFFER_SIZE + if (totalSize % BUFFER_SIZE == 0L) 0 else 1).toInt()

            progress.reset()
            progress.totalSize = totalSize
            progress.startTime = System.currentTimeMillis()

            updateStarted = true
            // Runs before any data and after totalSize and totalPackNum are set, because both
            // values go into the command.
            setFileSize()

            FileInputStream(sourceFile).use { input ->
                val buffer = ByteArray(BUFFER_SIZE)
                // The loop is bounded by the pack count computed from the file length, not by end
                // of stream.
                while (currentPackNum < totalPackNum) {
                    checkCancelled()
                    val length = input.read(buffer)
                    // Copying only the bytes read trims the last pack: for a 5000-byte file the
                    // third pack carries 904 bytes, and finishSize grows by that amount.
                    val data = ByteArray(length)
                    buffer.copyInto(data, 0, 0, length)

                    var sendOk = false
                    // The block gets an attempt index and returns the send outcome; the outcome is
                    // also kept in sendOk so the check below can fail the update after the last
                    // attempt.
                    retry(DEFAULT_RETRY) { i ->
                        checkCancelled()
                        if (i > 0) logWarning("Send Data Retry: $i")

                        sendOk = sendData(data)
                        sendOk
                    }
                    if (!sendOk) throw UpdateException(ERR_RC_SEND, "Send Data Fail")
                    // Counters and progress advance only after a successful send, so
                    // currentPackNum is still the zero-based index of the pack during sendData.
                    currentPackNum++
                    finishSize += length
                    progress.finishSize = finishSize
                    progress.sampleSpeed(length)
                    listener.onUpdateProgress(progress)
                    log("Update Progress: ${progress.percent}%, ${finishSize} / ${totalSize}, pack_num=${currentPackNum}/${totalPackNum}")
                }
                updateStarted = false
                // The loop ends normally once currentPackNum reaches totalPackNum; file, send and
                // cancel failures leave earlier as exceptions.
                if (currentPackNum == totalPackNum) {
                    listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
                } else {
                    listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
                }
            }
        } catch (e: Throwable) {
            // Cancellation is reported as CANCELLED. Every other throwable, including
            // UpdateException with its code and RuntimeException from a session call, is reported
            // as ERROR.
            if (e is CancelledException) listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
            else listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
        } finally {
            if (updateStarted) {
                updateStarted = false
            }
        }
    }

    /**
     * An in-flight session call is not interrupted; the flag takes effect at the next
     * checkCancelled.
     */
    override fun stop() {
        cancelled = true
    }

    @Throws(CancelledException::class)
    private fun checkCancelled() {
        if (cancelled) throw CancelledException()
    }

    private fun noticeRecipient(): Boolean {
        log("Notice Recipient")
        val cmd = XLinkHSCommand<Boolean>(0x80, Boolean::class.java)
        cmd.type = 2
        cmd.payload = ByteArray(0)
        // A null result becomes an exception instead of a false return.
        val result = session.call(cmd).setTo(endpoint).timeout(DEFAULT_TIMEOUT).retry(0).execute().result
            ?: throw RuntimeException("")
        log("Notice Recipient result: $result")
        return result
    }

    private fun setLocalConfig() {
        log("Set local config")
        val key = BitConvert.toS32(ByteArray(0), 0)!!
        val value = ByteArray(0)
        val cmd = XLinkHSCommands.writeConfig(key, 4, value, false)
        cmd.type = 2
        val result =
            session.call(cmd).timeout(DEFAULT_TIMEOUT).retry(10).execute().result ?: throw RuntimeException("设置本地参数失败")
        log("Set local config result: $result")
    }

    private fun setFileSize() {
        log("Set file size")
        val cmd = CommandManager.xlinkUpdateCommand.setFileSize(UpdateInfo.Param(totalSize, totalPackNum))
        cmd.type = 2
        session.call(cmd).setTo(endpoint).timeout(DEFAULT_TIMEOUT).retry(3).execute()
    }

    // 发送写参数命令
    private fun setAddress() {
        log("Set address")
        val key = BitConvert.toS32(ByteArray(0), 0)!!// Type (配置参数类型key)
        // The value is the endpoint's own address bytes, and its length is taken from the array
        // size.
        val value = endpoint.address
        val cmd = XLinkHSCommands.writeConfig(key, value.size, value, true)
        cmd.type = 2
        val result =
            session.call(cmd).timeout(DEFAULT_TIMEOUT).retry(10).execute().result ?: throw RuntimeException("设置IP地址失败")
        log("Set address result: $result")
    }

    private fun enterUpgradeMode() {
        log("Enter upgrade mode")
        val key = BitConvert.toS32(ByteArray(0), 0)!!// Type (配置参数类型key)
        val value = "RY".toByteArray()
        val cmd = XLinkHSCommands.writeConfig(key, value.size, value, false)
        cmd.type = 2
        // noWait(true) with no retries sends the command once without waiting for a reply.
        session.call(cmd).noWait(true).timeout(DEFAULT_TIMEOUT).retry(0).execute()
    }

    private fun waitEnterUpgrade() {
        log("Wait enter upgrade mode")
        val cmd = CommandManager.xlinkUpdateCommand.waitEnterUpgrade()
        cmd.type = 2
        // Allows up to 10 seconds, far longer than DEFAULT_TIMEOUT.
        session.call(cmd).timeout(10_000).retry(0).execute()
        log("Wait enter upgrade mode success")
    }

    private fun sendData(data: ByteArray): Boolean {
        log("SEND PACK, data={${data.size} bytes}")
        val result: Boolean
        // True for every pack index except the last one, totalPackNum - 1; a single-pack file goes
        // straight to the else branch.
        if (currentPackNum < totalPackNum - 1) {
            val cmd = CommandManager.xlinkUpdateCommand.sendData(UpdatePackage.Param(data))
            cmd.type = 2
            result = session.call(cmd)
                .setTo(endpoint)
                .timeout(WRITE_TIMEOUT)
                .retry(WRITE_RETRY)
                .execute()
                .notNullResult.result ?: false
        } else {
            // 最后一包不等ack，只短暂等待F3
            val cmd = CommandManager.xlinkUpdateCommand.sendDataNoResponse(UpdatePackage.Param(data))
            cmd.type = 2
            // The last pack is sent once without waiting for a reply.
            session.call(cmd).setTo(endpoint).noWait(true).timeout(WRITE_TIMEOUT).retry(0).execute()
            try {
                val cmd2 = CommandManager.xlinkUpdateCommand.waitF3()
                cmd2.justWait = true
                // Waits at most 500 ms; any exception, such as a timeout, is swallowed, so the
                // last pack always reports success.
                session.justWait(cmd2).await(500)
            } catch (e: Exception) {}
            result = true
        }

        log("SEND PACK, result=${result}")
        return result
    }

    private fun setUpdateStop() {
        log("Stop upgrade")
        val cmd = CommandManager.xlinkUpdateCommand.stopRcUpgrade()
        // Sent once without waiting and, unlike the data commands, without setTo(endpoint).
        session.call(cmd).noWait(true).timeout(DEFAULT_TIMEOUT).retry(0).execute()
    }
}
