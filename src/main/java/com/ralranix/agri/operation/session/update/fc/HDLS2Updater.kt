/*
 * Streams a firmware file to a remote endpoint over the session in 1024-byte packs, then polls the
 * target until it reports a result. start() first validates the file and computes the pack count.
 * It then announces the size with setFileSize and reads the file chunk by chunk, passing each
 * chunk through sendData inside a retry block. packSequence and currentPackNum are shared between
 * start() and sendData; sendData reads them to pick the acknowledged path or the final-pack path.
 * Progress and status changes go to the listener. stop() only raises a flag that is checked before
 * each pack and each retry.
 */
package com.ralranix.agri.operation.session.update.fc

import android.util.Log
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.boot.model.UpdateInfo
import com.ralranix.agri.operation.session.protocol.boot.model.UpdatePackage
import com.ralranix.agri.operation.session.protocol.rc.RCPack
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

/**
 * start() blocks on sleeps and synchronous session calls, so it occupies the calling thread until
 * a final status has been reported.
 */
class HDLS2Updater(
    val session: ISession,
    val endpoint: IEndPoint,
    val sourceFile: File,
    val version: Int,
    listener: OnUpdateListener
) : BaseUpdater(listener) {

    companion object {
        /**
         * DEFAULT_TIMEOUT is in milliseconds and is used for the control calls; BUFFER_SIZE is the
         * payload size of every pack except possibly the last.
         */
        const val DEFAULT_TIMEOUT = 1000L
        const val DEFAULT_RETRY = 5
        const val SEND_DATA_TIMEOUT = 1000L
        const val WRITE_RETRY = 20
        const val BUFFER_SIZE = 1024

        /**
         * Error codes carried by the UpdateException thrown from start() and reported with
         * Status.ERROR.
         */
        const val ERR_SRC_FILE_NOT_FOUND = 4001
        const val ERR_SRC_FILE_IS_ZERO = 4002

        const val ERR_RC_SEND = 5003
    }

    /**
     * totalSize is the file length in bytes, and totalPackNum is that length divided by
     * BUFFER_SIZE, rounded up.
     */
    var totalSize = 0L
    var totalPackNum = 0
    var finishSize = 0L
    var currentPackNum = 0

    /**
     * This is the one-byte sequence stamped on each pack; it wraps after 255, so the pack after
     * 255 is sent as 0.
     */
    var packSequence = 0

    val progress = UpdateProgress()

    /**
     * Set by stop() and read by checkCancelled(), which converts it into a CancelledException.
     */
    var cancelled = false

    override fun start() {
        var updateStarted = false
        try {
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
            // This is ceiling division: 2500 bytes gives 2 + 1 = 3 packs, while 2048 bytes gives
            // exactly 2.
            totalPackNum = (totalSize / BUFFER_SIZE + if (totalSize % BUFFER_SIZE == 0L) 0 else 1).toInt()
            Log.d("HDLSUpdater", "Source File: ${sourceFile}")
            Log.d("HDLSUpdater", " Total Size: ${totalSize}")
            Log.d("HDLSUpdater", "   Pack Num: ${totalPackNum}")
            progress.reset()
            progress.totalSize = totalSize
            progress.startTime = System.currentTimeMillis()
            updateStarted = true
            // The size and pack count are sent before any data, so the target knows in advance how
            // many packs to expect.
            setFileSize()
            FileInputStream(sourceFile).use {
                val buffer = ByteArray(BUFFER_SIZE)
                while (currentPackNum < totalPackNum) {
                    checkCancelled()
                    // Only len bytes are copied, so a short final chunk is not padded; for 2500
                    // bytes the third pack carries 452 bytes.
                    val len = it.read(buffer)
                    val writeBuffer = ByteArray(len)
                    System.arraycopy(buffer, 0, writeBuffer, 0, len)
                    var sendOk = false
                    // The block returns sendOk, and sendOk is checked again after the retries, so
                    // a pack that never succeeds ends the transfer with ERR_RC_SEND.
                    retry(DEFAULT_RETRY) {
                        checkCancelled()
                        sendOk = sendData(writeBuffer)
                        sendOk
                    }
                    // When version is 0, a 50 ms pause follows every pack.
                    if (version == 0) {
                        Thread.sleep(50)
                    }
                    if (!sendOk) {
                        throw UpdateException(ERR_RC_SEND, "Send Data Fail")
                    }
                    // The sequence and counters advance only after a successful send, so retries
                    // resend the same pack number.
                    packSequence = (packSequence + 1) % 256
                    currentPackNum++
                    finishSize += len
                    progress.finishSize = finishSize
                    progress.sampleSpeed(len)
                    listener.onUpdateProgress(progress)
                    Log.d(
                        "HDLSUpdater",
                        "Update Progress: ${progress.percent}%, $finishSize / $totalSize, pack_num=$currentPackNum/$totalPackNum"
                    )
                }
                updateStarted = false
                // The transfer counts as complete only when every pack has been sent; the status
                // sequence is TRANSFER_OK, then UPDATING, then polling.
                if (currentPackNum == totalPackNum) {
                    listener.onUpdateStatusChanged(IUpdater.Status.TRANSFER_OK, null)
                    Thread.sleep(2000)
                    listener.onUpdateStatusChanged(IUpdater.Status.UPDATING, null)
                    Thread.sleep(3000)
                    // 检测是否升级成功
                    var status: Int = -999
                    // Polls at most 300 times with 500 ms sleeps, which adds up to roughly 150
                    // seconds plus call time before giving up.
                    for (i in 0 until 300) {
                        status = checkUpdateStatus()
                        Log.d("Updater", buildString {
                            when (status) {
                                0 -> {
                                }
                                1 -> {
                                }
                                2 -> {
                                }
                                else -> {
                                    append(status)
                                    append(")")
                                }
                            }
                        })
                        // Only statuses 1 and 2 stop the polling early. After the loop, only 2
                        // counts as success; 1, -999 (a failed query) or any other value leads to
                        // FAIL.
                        when (status) {
                            1 -> {
                                break
                            }
                            2 -> {
                                break
                            }
                            else -> {
                            }
                        }
                        Thread.sleep(500)
                    }

                    if (status == 2) {
                        listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
                    } else {
                        listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
                    }
                } else {
                    listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            // A CancelledException from checkCancelled maps to CANCELLED; everything else,
            // including UpdateException and exceptions from session calls, maps to ERROR.
            when (e) {
                is CancelledException -> {
                    listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
                }
                else -> {
                    listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
                }
            }
        } finally {
            if (updateStarted) {
                updateStarted = false
            }
        }
    }


    /**
     * Cancellation is cooperative: a pack already in flight completes, and the flag takes effect
     * at the next checkCancelled().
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
     * Sends command 128 with an empty payload and no retry; a null result is turned into a
     * RuntimeException instead of false.
     */
    private fun noticeRecipient(): Boolean {
        Log.d("HDLSUpdater", "Notice Recipient")
        val command = XLinkHSCommand<Boolean>(128, Boolean::class.java)
        command.type = 2
        command.payload = byteArrayOf()
        val result = session.call(command)
            .setTo(endpoint)
            .timeout(DEFAULT_TIMEOUT)
            .retry(0)
            .execute()
            .result ?: throw RuntimeException("")
        Log.d("HDLSUpdater", "Notice Recipient result: ${result}")
        return result
    }

    /**
     * Writes a config block via writeConfig with retry 10; a null result throws.
     */
    private fun setLocalConfig() {
        Log.d("HDLSUpdater", "Set local config")
        val appIndex: Int = BitConvert.toS32(byteArrayOf(), 0)!!
        val config = byteArrayOf()
        val command = XLinkHSCommands.writeConfig(appIndex, 4, config, false)
        command.type = 2
        val result = session.call(command)
            .timeout(DEFAULT_TIMEOUT)
            .retry(10)
            .execute()
            .result ?: throw RuntimeException("\u8bbe\u7f6e\u672c\u5730\u53c2\u6570\u5931\u8d25")
        Log.d("HDLSUpdater", "Set local config result: ${result}")
    }

    /**
     * Uses RCPack.v2 with 30 retries; the call's result is not inspected.
     */
    private fun setFileSize() {
        Log.d("HDLSUpdater", "Set file size")
        val command = CommandManager.xlinkUpdateCommand.setFileSize(
            UpdateInfo.Param(
                totalSize,
                totalPackNum
            )
        )
        command.type = 2
        command.version = RCPack.v2
        session.call(command)
            .setTo(endpoint)
            .timeout(DEFAULT_TIMEOUT)
            .retry(30)
            .execute()
    }

    /**
     * Writes the endpoint's address bytes as the config, with the final writeConfig flag set to
     * true; a null result throws.
     */
    private fun setAddress() {
        Log.d("HDLSUpdater", "Set address")
        val appIndex: Int = BitConvert.toS32(byteArrayOf(), 0)!!
        val config = endpoint.address
        val command = XLinkHSCommands.writeConfig(appIndex, config.size, config, true)
        command.type = 2
        val result = session.call(command)
            .timeout(DEFAULT_TIMEOUT)
            .retry(10)
            .execute()
            .result ?: throw RuntimeException("\u8bbe\u7f6eIP\u5730\u5740\u5931\u8d25")
        Log.d("HDLSUpdater", "Set address result: ${result}")
    }

    /**
     * Sends the "RY" bytes with noWait and no retry, so no reply is expected.
     */
    private fun enterUpgradeMode() {
        Log.d("HDLSUpdater", "Enter upgrade mode")

        val appIndex: Int = BitConvert.toS32(byteArrayOf(), 0)!!
        val cmdBuffer = "RY".toByteArray()
        val command = XLinkHSCommands.writeConfig(appIndex, cmdBuffer.size, cmdBuffer, false)
        command.type = 2
        session.call(command)
            .noWait(true)
            .timeout(DEFAULT_TIMEOUT)
            .retry(0)
            .execute()
    }

    /**
     * Waits up to 10 seconds, with no retry, for the target to report that it has entered upgrade
     * mode.
     */
    private fun waitEnterUpgrade() {
        Log.d("HDLSUpdater", "Wait enter upgrade mode")
        val command = CommandManager.xlinkUpdateCommand.waitEnterUpgrade()
        command.type = 2
        session.call(command)
            .timeout(10_000).retry(0)
            .execute()

        Log.d("HDLSUpdater", "Wait enter upgrade mode success")
    }

    /**
     * Any exception, including a missing result from notNullResult, becomes -999, which lets the
     * polling loop continue instead of aborting.
     */
    private fun checkUpdateStatus(): Int {
        return try {
            val command = CommandManager.xlinkUpdateCommand.checkUpdateStatus()
            command.type = 2
            val result = session.call(command)
                .setTo(endpoint)
                .timeout(DEFAULT_TIMEOUT)
                .retry(1)
                .execute()
                .notNullResult
                .data.status
            result
        } catch (e: Exception) {
            e.printStackTrace()
            -999
        }
    }

    private fun sendData(data: ByteArray): Boolean {
        Log.d("HDLSUpdater", "SEND PACK, seq=$packSequence data={${data.size} bytes}")
        // Every pack except the last goes through the acknowledged path; with 3 packs, packs 0 and
        // 1 wait for an acknowledgement and pack 2 takes the final-pack path.
        if (currentPackNum < (totalPackNum - 1)) {
            try {
                val command = CommandManager.xlinkUpdateCommand.sendData(UpdatePackage.Param(data))
                val sendSeq = packSequence
                command.type = 2
                command.version = RCPack.v2
                command.sequence = sendSeq
                // The pack is sent without waiting, and the same command is then reused with
                // justWait so that each reply is matched to it.
                session.call(command)
                    .setTo(endpoint)
                    .noWait(true)
                    .execute()

                // Up to five replies are read, each with a 200 ms timeout.
                for (i in 0 until 5) {
                    command.justWait = true
                    val result = session.call(command).timeout(200).execute()
                        .notNullResult
                    // A false data flag rejects the pack immediately. A reply whose version is not
                    // 1 is accepted without a sequence check, while a version-1 reply must echo
                    // sendSeq.
                    if (!result.data) {
                        return false
                    } else {
                        if (result.version != 1) {
                            return true
                        }
                        if (result.packNum == sendSeq) {
                            Log.d("HDLSUpdater", "SEND PACK OK")
                            return true
                        } else {
                            Log.w(
                                "HDLSUpdater",
                                "invalid sequence, local=${sendSeq}, remote=${result.packNum}"
                            )
                        }
                    }
                }
                // Reached after five replies that carried a different sequence; the caller's retry
                // block then resends the pack.
                return false
            } catch (e: Exception) {
                Log.w("HDLSUpdater", "")
                e.printStackTrace()
                return false
            }
        } else {
            try {
                // The last pack uses a command that gets no per-pack reply; completion is
                // confirmed by the waitF3 wait that follows.
                val command =
                    CommandManager.xlinkUpdateCommand.sendDataNoResponse(UpdatePackage.Param(data))
                val sendSeq = packSequence
                command.type = 2
                command.version = RCPack.v2
                command.sequence = sendSeq

                session.call(command)
                    .setTo(endpoint)
                    .noWait(true)
                    .execute()

                val waitCommand = CommandManager.xlinkUpdateCommand.waitF3()
                waitCommand.justWait = true
                // notNullResult throws when there is no result, and that exception lands in the
                // catch below, making the last pack count as failed and eligible for retry.
                session.call(waitCommand)
                    .timeout(DEFAULT_TIMEOUT)
                    .execute()
                    .notNullResult

                Log.d("HDLSUpdater", "SEND LAST PACK")

                return true

            } catch (e: Exception) {
                Log.w("HDLSUpdater", "\u7b49F3\u8d85\u65f6\uff5e\uff5e\uff5e")
                e.printStackTrace()
                return false
            }
        }
    }

    /**
     * Sends a stop command without waiting for a reply and without retrying.
     */
    private fun setUpdateStop() {
        Log.d("HDLSUpdater", "Stop upgrade")
        val param = CommandManager.xlinkUpdateCommand.stopRcUpgrade()
        session.call(param)
            .noWait(true)
            .timeout(DEFAULT_TIMEOUT)
            .retry(0)
            .execute()
    }

}
