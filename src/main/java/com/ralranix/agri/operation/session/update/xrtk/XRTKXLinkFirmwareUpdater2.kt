/*
 * Streams a firmware file to one device endpoint over an ISession in fixed-size packs, and reports
 * progress and the final status through the OnUpdateListener. start() checks the file and works
 * out the pack count. It then sends the file size and pack count, and after that reads and sends
 * each pack with retries. sendData uses an acknowledged command for every pack except the last;
 * the last is sent without waiting, followed by a short waitF3 wait. stop() only raises a flag,
 * which checkCancelled turns into a CancelledException before each pack and each retry attempt, so
 * cancelling takes effect between sends.
 */
package com.ralranix.agri.operation.session.update.xrtk

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.boot.model.UpdateInfo
import com.ralranix.agri.operation.session.protocol.boot.model.UpdatePackage
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSWriteCommand
import com.ralranix.agri.operation.session.update.BaseUpdater
import com.ralranix.agri.operation.session.update.CancelledException
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.util.BitConvert
import java.io.File
import java.io.FileInputStream

class XRTKXLinkFirmwareUpdater2(val session: ISession, val endpoint: IEndPoint, val sourceFile: File, listener: OnUpdateListener) : BaseUpdater(listener) {
    /**
     * A single progress object is updated in place and handed to the listener after every pack, so
     * listeners see the same instance each time.
     */
    val progress = UpdateProgress()
    /**
     * Set by stop() and polled by checkCancelled(); nothing else clears it, so once it is set
     * every later check in this run throws.
     */
    var cancelled: Boolean = false
    /**
     * Counts packs already sent. sendData compares it with totalPackNum - 1 to recognise the final
     * pack, so it must only be incremented after a pack has gone out.
     */
    var currentPackNum: Int = 0
    var totalPackNum: Int = 0
    var finishSize: Long = 0
    var totalSize: Long = 0

    override fun start() {
        var updateStarted: Boolean = false
        try {
            log("Update '${sourceFile}" + "${endpoint}")

            if (!sourceFile.exists()) {
                throw UpdateException(ERR_SRC_FILE_NOT_FOUND, "Source File was Not Found, path=$sourceFile")
            }

            totalSize = sourceFile.length()
            if (totalSize == 0L) {
                throw UpdateException(ERR_SRC_FILE_IS_ZERO, "Source File Size is Zero")
            }
            // Ceiling division: a 5000-byte file gives 5000 / 2048 = 2 with remainder 904, so 3
            // packs; a 4096-byte file gives exactly 2.
            totalPackNum = (totalSize / BUFFER_SIZE + if (totalSize % BUFFER_SIZE == 0L) 0 else 1).toInt()


            progress.reset()
            progress.totalSize = totalSize
            progress.startTime = System.currentTimeMillis()
            updateStarted = true

            // Sent once, before any data, so the endpoint learns the total bytes and pack count
            // first.
            setFileSize()

            FileInputStream(sourceFile).use {
                val buffer = ByteArray(BUFFER_SIZE)
                while (currentPackNum < totalPackNum) {
                    checkCancelled()
                    // Each read fills at most BUFFER_SIZE bytes; for the 5000-byte example the
                    // third read returns 904.
                    val length = it.read(buffer)
                    // Copying to the exact length keeps a short final pack from carrying stale
                    // bytes left in the buffer by the previous read.
                    val writeBuffer = ByteArray(length)
                    System.arraycopy(buffer, 0, writeBuffer, 0, length)
                    var sendOk: Boolean = false
                    // The block's Boolean result tells retry whether to try again. sendOk lives
                    // outside the block so the outcome of the last attempt is still known after
                    // retry returns.
                    retry(DEFAULT_RETRY) {
                        checkCancelled()
                        // it is the attempt index passed in by retry; any value above zero is
                        // logged as a repeat.
                        if (it > 0) {
                            logWarning("Send Data Retry: $it")
                        }

                        sendOk = sendData(writeBuffer)
                        sendOk
                    }
                    // Thrown after retries run out; the catch below reports it as ERROR with this
                    // exception attached.
                    if (!sendOk) {
                        throw UpdateException(ERR_RC_SEND, "Send Data Fail")
                    }
                    // The counter moves before progress is published, so the next sendData call
                    // sees the right pack index.
                    ++currentPackNum
                    finishSize += length
                    progress.finishSize = finishSize
                    // Only the bytes of this pack feed the speed sample, so the last, shorter pack
                    // weighs less.
                    progress.sampleSpeed(length)
                    listener.onUpdateProgress(progress)
                    log("Update Progress: ${progress.percent}%, ${finishSize} / ${totalSize}, pack_num=$currentPackNum/$totalPackNum")

                }
                updateStarted = false
                //如果数据更新完成，更新成功
                if (currentPackNum == totalPackNum) {
                    listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
                } else {
                    listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
                }
            }
        } catch (e: Throwable) {
            // Cancellation from checkCancelled becomes CANCELLED; any other Throwable, including a
            // failed source-file check, becomes ERROR.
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
     * This does not interrupt a call already in progress; the update stops at the next
     * checkCancelled, either before the next pack or before the next retry attempt.
     */
    override fun stop() {
        cancelled = true
    }

    private fun checkCancelled() {
        if (cancelled) {
            throw CancelledException()
        }
    }

    private fun noticeRecipient(): Boolean {
        log("Notice Recipient")
        val cmd: XLinkHSCommand<Boolean> = XLinkHSCommand(0x80, Boolean::class.java)
        cmd.type = 2
        cmd.payload = byteArrayOf()
        return (session.call(cmd)
            .setTo(endpoint)
            .timeout(DEFAULT_TIMEOUT)
            .retry(0)
            .execute()
            .result ?: throw RuntimeException(""))
            .apply {
                log("Notice Recipient result: $this")
            }
    }

    private fun setLocalConfig() {
        log("Set local config")
        val reg = 4
        val buf = byteArrayOf()
        val offset: Int = BitConvert.toS32(byteArrayOf(), 0)!!
        val cmd: XLinkHSWriteCommand<RawBuffer> = XLinkHSCommands.writeConfig(offset, reg, buf, false)
        cmd.type = 2
        (session.call(cmd)
            .timeout(DEFAULT_TIMEOUT)
            .retry(10)
            .execute()
            .result ?: throw RuntimeException("\u8bbe\u7f6e\u672c\u5730\u53c2\u6570\u5931\u8d25"))
            .apply {
                log("Set local config result: $this")
            }
    }

    /**
     * Sends total bytes and pack count with up to 3 retries. Its result is not inspected, so only
     * an exception raised by the call stops start().
     */
    private fun setFileSize() {
        log("Set file size")

        val cmd = CommandManager.xlinkUpdateCommand.setFileSize(UpdateInfo.Param(totalSize, totalPackNum))
        cmd.type = 2
        session.call(cmd)
            .setTo(endpoint)
            .timeout(DEFAULT_TIMEOUT)
            .retry(3)
            .execute()
    }

    private fun setAddress() {
        log("Set address")
        val offset = BitConvert.toS32(byteArrayOf(), 0)!!
        val buf = endpoint.address
        val reg = buf.size
        val cmd: XLinkHSWriteCommand<RawBuffer> = XLinkHSCommands.writeConfig(offset, reg, buf, true)
        cmd.type = 2
        (session.call(cmd)
            .timeout(DEFAULT_TIMEOUT)
            .retry(10)
            .execute()
            .result ?: throw RuntimeException("\u8bbe\u7f6eIP\u5730\u5740\u5931\u8d25"))
            .apply {
                log("Set address result: $this")
            }
    }

    private fun enterUpgradeMode() {
        log("Enter upgrade mode")
        val offset = BitConvert.toS32(byteArrayOf(), 0)!!
        val configReg = 2
        val configData = byteArrayOf(0x52, 0x59)
        val cmd: XLinkHSWriteCommand<RawBuffer> = XLinkHSCommands.writeConfig(offset, configReg, configData, false)
        cmd.type = 2
        session.call(cmd)
            .noWait(true)
            .timeout(DEFAULT_TIMEOUT)
            .retry(0)
            .execute()
    }

    private fun waitEnterUpgrade() {
        log("Wait enter upgrade mode")
        val cmd = CommandManager.xlinkUpdateCommand.waitEnterUpgrade()
        cmd.type = 2
        session.call(cmd)
            .timeout(10 * DEFAULT_TIMEOUT)
            .retry(0)
            .execute()
        log("Wait enter upgrade mode success")

    }


    /**
     * Returns whether the pack should count as sent. Non-final packs take the endpoint's Boolean
     * reply, and a null reply counts as false. The final pack leaves result at true.
     */
    private fun sendData(data: ByteArray): Boolean {
        log("SEND PACK, data={${data.size} bytes}")
        var result: Boolean = true
        // With 3 packs, indices 0 and 1 go through the acknowledged command and index 2 through
        // the no-response path.
        if (currentPackNum < totalPackNum - 1) {
            val cmd = CommandManager.xlinkUpdateCommand.sendData(UpdatePackage.Param(data))
            cmd.type = 2
            result = session.call(cmd)
                .setTo(endpoint)
                .timeout(WRITE_TIMEOUT)
                .retry(WRITE_RETRY)
                .execute()
                .notNullResult
                .let {
                    it.result ?: false
                }
        } else {
            val cmd = CommandManager.xlinkUpdateCommand.sendDataNoResponse(UpdatePackage.Param(data))
            cmd.type = 2
            session.call(cmd)
                .setTo(endpoint)
                .noWait(true)
                .timeout(WRITE_TIMEOUT)
                .retry(0)
                .execute()
            // After the final pack it waits up to 2000 ms for waitF3. Any exception from that wait
            // is ignored, so the last pack is reported as sent whether or not the wait succeeds.
            try {
                session.call(CommandManager.xlinkUpdateCommand.waitF3().also { it.justWait = true })
                    .retry(0)
                    .timeout(2000)
                    .execute()
            } catch (e: Exception) {
            }
        }


        log("SEND PACK, result=${result}")
        return result
    }

    private fun setUpdateStop() {
        log("Stop upgrade")
        session.call(CommandManager.xlinkUpdateCommand.stopRcUpgrade())
            .noWait(true)
            .timeout(DEFAULT_TIMEOUT)
            .retry(0)
            .execute()
    }

    companion object {
        /**
         * Used both as the read-buffer size and as the divisor for the pack count, so changing it
         * changes both together.
         */
        const val BUFFER_SIZE = 2048

        const val ERR_SRC_FILE_NOT_FOUND = 4001
        const val ERR_SRC_FILE_IS_ZERO = 4002
        const val ERR_RC_SEND = 5003

        /**
         * Passed to retry for each data pack in start(). Each attempt may itself retry the
         * transport call up to WRITE_RETRY times.
         */
        const val DEFAULT_RETRY = 5
        /**
         * Timeouts are in milliseconds and go to the session call's timeout().
         */
        const val DEFAULT_TIMEOUT = 1 * 1000L
        const val WRITE_TIMEOUT = 3 * 1000L
        const val WRITE_RETRY = 20
    }
}
