/*
 * Sends a firmware file from the task's path to one remote endpoint over a session, in packets of
 * BUFFER_SIZE bytes, and reports progress and final status to the listener. start() checks the
 * file and works out the packet count. It announces the size through setFileSize, then reads each
 * packet and passes it to sendData inside a retry block. After the last packet it marks the task
 * as running and shows a timed 60 s progress ramp, then reports UPDATE_OK or FAIL. stop() only
 * raises the cancelled flag, which checkCancelled turns into a CancelledException that start
 * reports as CANCELLED.
 */
package com.ralranix.geomatics.survey.component.upgrade.rc

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.boot.XLinkUpdateResult
import com.ralranix.agri.operation.session.protocol.boot.model.UpdateInfo
import com.ralranix.agri.operation.session.protocol.boot.model.UpdatePackage
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.update.BaseUpdater
import com.ralranix.agri.operation.session.update.CancelledException
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.upgrade.UpgradeTask
import java.io.File

class RCXLinkFirmwareUpdater3(val session: ISession, val endpoint:IEndPoint, val task: UpgradeTask, listener: OnUpdateListener): BaseUpdater(listener){
    companion object {
        /**
         * Timeout and retry count used for every data packet except the last, which is sent once
         * with no retries.
         */
        const val WRITE_TIMEOUT = 3000L
        const val WRITE_RETRY = 20
        const val DEFAULT_TIMEOUT = 1000L
        const val DEFAULT_RETRY = 5

        /**
         * Error codes carried by the UpdateException that start throws and reports to the listener
         * with ERROR status.
         */
        const val ERR_SRC_FILE_NOT_FOUND = 4001
        const val ERR_SRC_FILE_IS_ZERO = 4002
        const val ERR_RC_SEND = 5003

        /**
         * Payload size of one packet; only the last packet can be shorter.
         */
        const val BUFFER_SIZE = 1024
    }


    /**
     * Byte and packet counters that start fills in and sendData reads; currentPackNum is the
     * zero-based index of the packet being sent until it is incremented after a successful send.
     */
    var totalSize = 0L
    var finishSize = 0L
    var totalPackNum = 0
    var currentPackNum = 0
    val progress = UpdateProgress()
    var cancelled = false

    /**
     * Runs the whole transfer on the calling thread and blocks it for at least 60 s after the data
     * is sent; every outcome reaches the listener through onUpdateStatusChanged rather than being
     * thrown.
     */
    override fun start() {
        var updateStarted = false
        try {
            val file = File(task.filePath)
            if (!file.exists()) {
                throw UpdateException(ERR_SRC_FILE_NOT_FOUND, "Source File was Not Found, path=$file")
            }
            totalSize = file.length()
            if (totalSize == 0L) {
                throw UpdateException(ERR_SRC_FILE_IS_ZERO, "Source File Size is Zero")
            }
            // Ceiling division, for example 2500 bytes gives 2500 / 1024 = 2 with remainder 452,
            // so 3 packets.
            totalPackNum = (totalSize / BUFFER_SIZE.toLong() + if ((totalSize % BUFFER_SIZE.toLong()) == 0L) 0 else 1).toInt()
            progress.reset()
            progress.totalSize = totalSize
            progress.startTime = System.currentTimeMillis()
            updateStarted = true

            // The size and packet count must reach the endpoint before the first data packet is
            // sent.
            setFileSize()

            file.inputStream().use { ins ->
                val buffer = ByteArray(BUFFER_SIZE)
                while (currentPackNum < totalPackNum) {
                    // Cancellation is checked before each packet and before each send attempt, so
                    // a packet already in flight still completes.
                    checkCancelled()

                    val num = ins.read(buffer)
                    // The read is copied into an exactly sized array so the short final packet
                    // carries only the bytes actually read.
                    val writeBuffer = ByteArray(num)
                    System.arraycopy(buffer, 0, writeBuffer, 0, num)
                    var sendOk = false
                    // The block hands sendOk back to retry as the outcome of each attempt; sendOk
                    // is kept outside the block so it can be checked once retries end.
                    retry(DEFAULT_RETRY) { i ->
                        checkCancelled()
                        if (i > 0) {
                            logWarning("Send Data Retry: $i")
                        }
                        sendOk = sendData(writeBuffer)
                        sendOk
                    }
                    // Sending is abandoned after the retries, and no later packet is sent.
                    if (!sendOk) {
                        throw UpdateException(ERR_RC_SEND, "Send Data Fail")
                    }
                    currentPackNum++
                    finishSize += num
                    progress.finishSize = finishSize
                    progress.sampleSpeed(num)
                    listener.onUpdateProgress(progress)
                    log("Update Progress: ${progress.percent}%, $finishSize / $totalSize, pack_num=$currentPackNum/$totalPackNum")
                }
            }

            updateStarted = false
            // The loop only ends normally when currentPackNum reaches totalPackNum, because a
            // failed packet throws first.
            val success = currentPackNum == totalPackNum

            task.setStatus(UpgradeTask.STATUS_UPGRADE_RUNNING, Res.getString(R.string.surveymain_updating))
            progress.reset()
            // From here on, progress is shown as a percentage out of 100 rather than as bytes.
            progress.totalSize = 100L
            val startTime = System.currentTimeMillis()
            // Report progress over a fixed 60 s wait
            while (true){
                if(System.currentTimeMillis() - startTime >=60 * 1000){
                    break
                }

                // Whole elapsed seconds plus one, times 100/60, for example 0 s gives 1, 30 s
                // gives 51 and 59 s gives 100.
                val p = 100.0f / 60 * ((System.currentTimeMillis() - startTime)/1000 + 1)
                // Clamps the value so the reported percentage never goes above 100.
                progress.finishSize = if(p < progress.totalSize) p.toLong() else progress.totalSize
                listener.onUpdateProgress(progress)
                Thread.sleep(500)
            }

            if(success){
                listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
            }else{
                listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
            }
        }catch (e: Throwable){
            if(e is CancelledException){
                listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
            }else {
                listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
            }
        }finally {
            if(updateStarted){
                updateStarted = false
            }
        }
    }

    /**
     * Sets the flag only; start notices it at its next checkCancelled call.
     */
    override fun stop() {
        cancelled = true
    }

    private fun checkCancelled(){
        if(cancelled){
            throw CancelledException()
        }
    }

    /**
     * Sends command 128 to the endpoint once with no retries and returns its Boolean reply; a
     * missing reply becomes a RuntimeException.
     */
    private fun noticeRecipient():Boolean {
        log("Notice Recipient")
        val cmd = XLinkHSCommand<Boolean>(128, Boolean::class.java)
        cmd.type = 2
        cmd.payload = byteArrayOf()
        return session.call(cmd)
                .setTo(endpoint)
                .timeout(DEFAULT_TIMEOUT)
                .retry(0)
                .execute()
                .getResult()
                ?.run {
                    log("Notice Recipient result: $this")
                    this
                }
                ?: throw RuntimeException("")
    }

    /**
     * Writes an empty payload with config code 0x04, retrying up to 10 times, and throws if no
     * result comes back.
     */
    private fun setLocalConfig(){
        log("Set local config")
        val id = BitConvert.toS32(byteArrayOf(), 0)!!
        val payload = byteArrayOf()
        val cmd = XLinkHSCommands.writeConfig(id, 0x04, payload, false)
        cmd.type = 2
        session.call(cmd)
                .timeout(DEFAULT_TIMEOUT)
                .retry(10)
                .execute()
                .getResult()
                ?.run {
                    log("Set local config result: $this")
                }
                ?:throw RuntimeException("设置本地参数失败")
    }

    private fun setFileSize() {
        log("Set file size")
        // The parameters pair the byte length with the packet count worked out in start.
        val cmd = CommandManager.xlinkUpdateCommand.setFileSize(UpdateInfo.Param(totalSize, totalPackNum))
        cmd.type = 2
        session.call(cmd)
                .setTo(endpoint)
                .timeout(DEFAULT_TIMEOUT)
                .retry(3)
                .execute()
    }

    /**
     * Writes the endpoint's own address bytes, with their length as the size field, and throws if
     * no result comes back.
     */
    private fun setAddress() {
        log("Set address")
        val id = BitConvert.toS32(byteArrayOf(), 0)!!
        val address = endpoint.address
        val cmd = XLinkHSCommands.writeConfig(id, address.size, address, true)
        cmd.type = 2
        session.call(cmd)
                .timeout(DEFAULT_TIMEOUT)
                .retry(10)
                .execute()
                .getResult()
                ?.run {
                    log("Set address result: $this")
                }
                ?:throw RuntimeException("设置IP地址失败")
    }

    /**
     * Sent with noWait and no retries, so it returns without waiting for any reply.
     */
    private fun enterUpgradeMode() {
        log("Enter upgrade mode")
        val id = BitConvert.toS32(byteArrayOf(), 0)!!
        val payload = byteArrayOf(0x52, 0x59)
        val cmd = XLinkHSCommands.writeConfig(id, 0x02, payload, false)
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
        // Waits up to ten times the default timeout, which is 10 s, for the endpoint to confirm.
        session.call(cmd)
                .timeout(DEFAULT_TIMEOUT * 10)
                .retry(0)
                .execute()
        log("Wait enter upgrade mode success")
    }

    private fun sendData(data: ByteArray): Boolean{
        log("SEND PACK, data={${data.size} bytes}")
        val success: Boolean
        // With 3 packets, indexes 0 and 1 take the acknowledged path and index 2 takes the final
        // path.
        if(currentPackNum < totalPackNum - 1){
            val cmd = CommandManager.xlinkUpdateCommand.sendData(UpdatePackage.Param(data))
            cmd.type = 2
            val ret = session.call(cmd)
                    .setTo(endpoint)
                    .timeout(WRITE_TIMEOUT)
                    .retry(WRITE_RETRY)
                    .execute()
                    .getNotNullResult()
            // A reply whose result is null counts as a failed send, so the caller's retry block
            // tries again.
            success= ret.result ?: false
        }else{
            // The final packet is sent without waiting for a reply. The method then waits up to
            // 500 ms for a separate notification and ignores any exception from that wait, so this
            // path always reports success.
            val cmd = CommandManager.xlinkUpdateCommand.sendDataNoResponse(UpdatePackage.Param(data))
            cmd.type = 2
            session.call(cmd)
                    .setTo(endpoint)
                    .noWait(true)
                    .timeout(WRITE_TIMEOUT)
                    .retry(0)
                    .execute()
            try {
                val cmdNotify = CommandManager.xlinkUpdateCommand.waitF3()
                cmdNotify.justWait = true
                session.justWait(cmdNotify).await(500)
            }catch (e: Exception){

            }
            success = true
        }
        log("SEND PACK, result=$success")
        return success
    }

    /**
     * Sends the stop command once with noWait, so any reply is not awaited.
     */
    private fun setUpdateStop() {
        log("Stop upgrade")
        val cmd = CommandManager.xlinkUpdateCommand.stopRcUpgrade()
        session.call(cmd)
                .noWait(true)
                .timeout(DEFAULT_TIMEOUT)
                .retry(0)
                .execute()
    }
}
