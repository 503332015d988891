/*
 * Sends a firmware file to a device over an XLink session in packets of up to 2048 bytes and
 * reports status and progress to an OnUpdateListener. start checks the file, works out the packet
 * count, resets progress and sends the file size. It then reads the file packet by packet, sends
 * each one through sendData with retries, and updates the listener after every packet. stop only
 * sets a flag, which is checked before each packet and each send attempt. Each regular packet
 * waits for a Boolean reply. The last packet is sent without waiting for a reply and is followed
 * by a short wait for a separate message.
 */
package com.ralranix.agri.operation.session.update.wg

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.boot.model.UpdateInfo
import com.ralranix.agri.operation.session.protocol.boot.model.UpdatePackage
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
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

/*
 * updater : WG for XLink 烧录器
 */
internal class WGXLinkFirmwareUpdater2(session: ISession, endpoint: IEndPoint, sourceFile: File, listener: OnUpdateListener) :
    BaseUpdater(listener) {

    /**
     * Error codes go into UpdateException and reach the listener through the ERROR status; the
     * retry counts and millisecond timeouts are applied per call.
     */
    companion object {
        const val ERR_SRC_FILE_NOT_FOUND = 4001
        const val ERR_SRC_FILE_IS_ZERO = 4002
        const val ERR_RC_SEND = 5003

        const val DEFAULT_RETRY = 5
        const val DEFAULT_TIMEOUT = 1000L

        /**
         * Used for each regular data packet; the last packet reuses WRITE_TIMEOUT but is sent with
         * zero retries.
         */
        const val WRITE_RETRY = 20
        const val WRITE_TIMEOUT = 3000L

        /**
         * Sets both the read buffer size and the divisor for totalPackNum, so one file read
         * matches one packet.
         */
        const val BUFFER_SIZE = 2048
    }

    val session: ISession
    val endpoint: IEndPoint
    val sourceFile: File
    val progress = UpdateProgress()

    /**
     * Set by stop and read by checkCancelled, which turns it into a CancelledException inside
     * start.
     */
    var cancelled: Boolean = false

    var totalSize = 0L
    var finishSize = 0L
    var totalPackNum = 0
    /**
     * Index of the next packet to send; sendData compares it with totalPackNum to decide whether
     * the packet is the last one.
     */
    var currentPackNum = 0

    /**
     * Built from the endpoint's address; setFileSize and sendData set its packetType and address
     * their commands to it rather than to endpoint.
     */
    private val linkEndPoint = XLinkEndPoint(endpoint.address)


    init {
        this.session = session
        this.endpoint = endpoint
        this.sourceFile = sourceFile
    }

    override fun start() {
        var inProgress = false
        try {
            log("Update '${sourceFile}'")
            // 源文件是否存在和大小校验
            if (!sourceFile.exists()) {
                throw UpdateException(ERR_SRC_FILE_NOT_FOUND, "Source File was Not Found, path=${sourceFile}")
            }

            totalSize = sourceFile.length()
            if (totalSize == 0L) {
                throw UpdateException(ERR_SRC_FILE_IS_ZERO, "Source File Size is Zero")
            }

            // 总包数
            val packNumPlus = if ((totalSize % BUFFER_SIZE) == 0L) 0 else 1
            // Rounds up for a partial final packet, e.g. 5000 bytes gives 5000 / 2048 = 2 with
            // remainder 904, so 3 packets, while 4096 bytes gives exactly 2.
            totalPackNum = (totalSize / BUFFER_SIZE + packNumPlus).toInt()

            // 初始化进度
            progress.reset()
            progress.totalSize = totalSize
            progress.startTime = System.currentTimeMillis()

            inProgress = true

            // 设置文件大小
            setFileSize()

            // 传输文件
            val inputStream = FileInputStream(sourceFile)
            inputStream.use {
                var buffer = ByteArray(BUFFER_SIZE)
                // The loop is bounded by the packet count, not by end of file, so every read is
                // expected to return data.
                while (currentPackNum < totalPackNum) {

                    this@WGXLinkFirmwareUpdater2.checkCancelled()

                    // 读取
                    val len = it.read(buffer)

                    // Only the bytes actually read are copied, so a short last packet (904 bytes
                    // in the 5000-byte case) carries no stale bytes from the previous read.
                    val sendBuffer = ByteArray(len)
                    System.arraycopy(buffer, 0, sendBuffer, 0, len)

                    var sendOk = false

                    // The lambda gets the attempt index i and returns sendOk; the same flag is
                    // checked after retry returns, and cancellation is checked before every
                    // attempt.
                    retry(DEFAULT_RETRY) { i ->
                        this@WGXLinkFirmwareUpdater2.checkCancelled()

                        if (i > 0) {
                            logWarning("Send Data Retry: ${i}")
                        }
                        sendOk = sendData(sendBuffer)

                        sendOk
                    }

                    // The thrown exception is caught below and reported with status ERROR.
                    if (!sendOk) {
                        throw UpdateException(ERR_RC_SEND, "Send Data Fail")
                    }

                    // Send OK
                    currentPackNum++
                    finishSize += len

                    // 更新进度
                    progress.finishSize = finishSize
                    // Speed is sampled with this packet's byte count only, while finishSize
                    // carries the running total.
                    progress.sampleSpeed(len)

                    // Update Listener
                    listener.onUpdateProgress(progress)

                    // Write Log
                    log("Update Progress: ${progress.percent}%, ${finishSize} / ${totalSize}, pack_num=${currentPackNum}/${totalPackNum}")
                }

                inProgress = false

                // Status is UPDATE_OK only when the packet counter has reached the computed total.
                if (currentPackNum == totalPackNum) {
                    listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
                } else {
                    listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
                }

            }

        } catch (e: Throwable) {
            // Cancellation from checkCancelled becomes CANCELLED. Every other Throwable, including
            // the UpdateException cases, becomes ERROR and is passed to the listener.
            if (e is CancelledException) {
                listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
            } else {
                listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
            }
        } finally {
            if (inProgress) {
                inProgress = false
            }
        }
    }

    /**
     * A send call already in progress still finishes; the flag takes effect at the next check.
     */
    override fun stop() {
        this.cancelled = true
    }

    private fun checkCancelled() {
        if (cancelled) {
            throw CancelledException()
        }
    }

    /**
     * Sends command 0x80 with type 2 and an empty payload in a single attempt, throws when no
     * result arrives, and otherwise returns the device's Boolean.
     */
    private fun noticeRecipient(): Boolean {
        log("Notice Recipient")
        val cmd = XLinkHSCommand<Boolean>(0x80, Boolean::class.java)
        cmd.type = 2
        cmd.payload = byteArrayOf()
        val r = session.call(cmd).setTo(endpoint)
            .timeout(DEFAULT_TIMEOUT).retry(0).execute().result
        if (r == null) {
            throw RuntimeException("")
        }

        log("Notice Recipient result: ${r}")
        return r
    }

    /**
     * Writes a 4-byte-length config entry with up to 10 retries, throwing when the call yields no
     * result.
     */
    private fun setLocalConfig() {
        log("Set local config")
        val config = BitConvert.toS32(byteArrayOf(), 0)!!
        val length = 4
        val data = byteArrayOf()
        val cmd = XLinkHSCommands.writeConfig(config, length, data, false)
        cmd.type = 2

        val result = session.call(cmd).timeout(DEFAULT_TIMEOUT).retry(10).execute().result
        if (result == null) {
            throw RuntimeException("设置本地参数失败")
        }
        log("Set local config result: ${result}")
    }

    private fun setFileSize() {
        log("Set file size")

        linkEndPoint.packetType = 1
        // Needs totalSize and totalPackNum, so start computes them before calling this.
        val cmd = CommandManager.xlinkUpdateCommand.setFileSize(UpdateInfo.Param(totalSize, totalPackNum))
        cmd.type = 2

        // Up to 3 retries; the reply is not inspected, and start goes on to the transfer after
        // this returns.
        session.call(cmd).setTo(linkEndPoint).timeout(DEFAULT_TIMEOUT).retry(3).execute()
    }

    private fun setAddress() {
        log("Set address")
        val config = BitConvert.toS32(byteArrayOf(), 0)!!
        val endpoint = this.endpoint
        // The endpoint's own address bytes are the payload, and their size is the written length.
        val data = endpoint.address
        val length = data.size
        val cmd = XLinkHSCommands.writeConfig(config, length, data, true)
        cmd.type = 2

        val result = session.call(cmd).timeout(DEFAULT_TIMEOUT).retry(10).execute().result
        if (result == null) {
            throw RuntimeException("设置IP地址失败")
        }
        log("Set address result: ${result}")
    }

    private fun enterUpgradeMode() {
        log("Enter upgrade mode")
        val config = BitConvert.toS32(byteArrayOf(), 0)!!
        val cmd = XLinkHSCommands.writeConfig(config, 2, byteArrayOf(0x52, 0x59), false)
        cmd.type = 2

        // Sent with noWait and no retries, so it returns without a reply.
        session.call(cmd).noWait(true).timeout(DEFAULT_TIMEOUT).retry(0).execute()
    }

    private fun waitEnterUpgrade() {
        log("Wait enter upgrade mode")
        val cmd = CommandManager.xlinkUpdateCommand.waitEnterUpgrade()
        cmd.type = 2

        // Single attempt waiting up to 10000 ms.
        session.call(cmd).timeout(10000).retry(0).execute()

        log("Wait enter upgrade mode success")
    }

    /**
     * 发送数据
     *
     * @param data
     * @return boolean
     */
    private fun sendData(data: ByteArray): Boolean {
        log("SEND PACK, data={${data.size} bytes}")

        var result: Boolean = false

        // With 3 packets, indexes 0 and 1 take the regular path and index 2 takes the last-packet
        // path. A one-packet file goes straight to the last-packet path.
        if (currentPackNum < (totalPackNum - 1)) {
            //常规包传输
            linkEndPoint.packetType = 1

            val cmd = CommandManager.xlinkUpdateCommand.sendData(UpdatePackage.Param(data))
            cmd.type = 2

            val r = session.call(cmd).setTo(linkEndPoint).timeout(WRITE_TIMEOUT).retry(WRITE_RETRY).execute().notNullResult
            // A missing reply value counts as failure, so the caller's retry loop sends the same
            // packet again.
            result = (r.result ?: false)

        } else {
            //最后一包
            val cmd2 = CommandManager.xlinkUpdateCommand.sendDataNoResponse(UpdatePackage.Param(data))
            cmd2.type = 2
            // Sent without waiting for a reply and without retries.
            session.call(cmd2).setTo(linkEndPoint).noWait(true).timeout(WRITE_TIMEOUT).retry(0).execute()

            try {
                // Waits up to 500 for the waitF3 message. Any exception from the wait is
                // swallowed, so the last packet always counts as sent.
                session.justWait(CommandManager.xlinkUpdateCommand.waitF3().apply { justWait = true })
                    .await(500)
            } catch (e: Exception) {

            }

            result = true
        }

        log("SEND PACK, result=${result}")
        return result
    }

    private fun setUpdateStop() {
        log("Stop upgrade")
        // Sent without waiting for a reply, in a single attempt.
        session.call(CommandManager.xlinkUpdateCommand.stopRcUpgrade()).noWait(true)
            .timeout(DEFAULT_TIMEOUT).retry(0).execute()
    }

}
