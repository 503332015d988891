/*
 * Streams a firmware file to a device endpoint in packs of up to 2048 bytes and reports progress
 * to an OnUpdateListener. start checks the file, computes the pack count and announces size and
 * count through setFileSize. It then loops: read a chunk, send it through sendData under an outer
 * retry, and update progress. stop only raises a flag that checkCancelled turns into a
 * CancelledException at the next check. After the last pack a fixed 30-second progress ramp runs
 * before UPDATE_OK is reported. Any exception is reported as CANCELLED or ERROR instead of being
 * rethrown.
 */
package com.ralranix.geomatics.survey.component.upgrade.fc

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
import com.ralranix.geomatics.survey.utils.Res
import java.io.File
import java.io.FileInputStream

class FCXLinkFirmwareUpdater3(
    session: ISession,
    endpoint: IEndPoint,
    task: UpgradeTask,
    listener: OnUpdateListener
) : BaseUpdater(listener){
    companion object {
        /**
         * Size of the read buffer, so each pack holds at most this many bytes and the pack count
         * is derived from it.
         */
        const val BUFFER_SIZE = 2048

        /**
         * Control-command defaults; DEFAULT_RETRY also bounds the outer retry around each sendData
         * call in start.
         */
        const val DEFAULT_RETRY = 5
        const val DEFAULT_TIMEOUT = 1000L

        /**
         * WRITE_RETRY applies only to non-final data packs, while WRITE_TIMEOUT is used for every
         * data pack.
         */
        const val WRITE_RETRY = 20
        const val WRITE_TIMEOUT = 3000L

        /**
         * Thrown by start before anything is sent to the device.
         */
        const val ERR_SRC_FILE_NOT_FOUND = 4001
        const val ERR_SRC_FILE_IS_ZERO = 4002

        /**
         * Thrown once a pack still fails after all outer retries.
         */
        const val ERR_RC_SEND = 5003
    }

    val task: UpgradeTask = task
    val endpoint: IEndPoint
    val session: ISession
    val progress = UpdateProgress()

    /**
     * start checks this before each read and before each send attempt, so a stop takes effect
     * between sends, never inside one.
     */
    var cancelled = false

    var totalSize: Long = 0
    var totalPackNum = 0
    /**
     * Besides progress, currentPackNum tells sendData whether the pack it is sending is the final
     * one.
     */
    var currentPackNum = 0
    var finishSize: Long = 0
    init {
        this.endpoint = endpoint
        this.session = session
    }

    override fun start() {
        var updateStarted = false
        try {
            val src = File(task.filePath)
            if (!src.exists()) {
                throw UpdateException(ERR_SRC_FILE_NOT_FOUND, "Source File was Not Found, path=$src")
            }
            totalSize = src.length()
            if (totalSize == 0L) {
                throw UpdateException(ERR_SRC_FILE_IS_ZERO, "Source File Size is Zero")
            }
            // Ceiling division: 5000 bytes gives 5000/2048 = 2 with 904 left over, so 3 packs,
            // while 4096 bytes gives exactly 2.
            totalPackNum = (totalSize / BUFFER_SIZE + if (totalSize % BUFFER_SIZE == 0L) 0 else 1).toInt()

            progress.reset()
            progress.totalSize = totalSize
            progress.startTime = System.currentTimeMillis()
            updateStarted = true

            // Sent before any data, and its result is not inspected here.
            setFileSize()

            FileInputStream(src).use { fis ->
                val buffer = ByteArray(BUFFER_SIZE)
                while (currentPackNum < totalPackNum) {
                     checkCancelled()
                    // length can be below BUFFER_SIZE on the final chunk, so the bytes are copied
                    // into an exactly sized array before sending.
                    val length = fis.read(buffer)
                    // Fill sender buffer
                    val data = ByteArray(length)
                    System.arraycopy(buffer, 0, data, 0, length)
                    // Send package
                    var result = false
                    // The block's Boolean is the attempt's success; result keeps the last
                    // attempt's value and is checked after the retry.
                    retry(DEFAULT_RETRY) {
                         checkCancelled()


                        if (it > 0) {
                            logWarning("Send Data Retry: $it")
                        }
                        result = sendData(data)

                        result
                    }

                    if (!result) {
                        throw UpdateException(ERR_RC_SEND, "Send Data Fail")
                    }

                    // Counters advance only after a pack succeeded, so progress reflects delivered
                    // packs.
                    currentPackNum++
                    finishSize += length

                    progress.finishSize = finishSize
                    progress.sampleSpeed(length)
                    listener.onUpdateProgress(progress)
                    log("Update Progress: ${progress.percent}%, " +
                            "$finishSize / $totalSize, pack_num=${currentPackNum}/${totalPackNum}")
                }
                updateStarted = false

                if (currentPackNum == totalPackNum) {
                    task.setStatus(UpgradeTask.STATUS_UPGRADE_RUNNING,
                        Res.getString(R.string.devices_uav_firmware_upgrading))

                    // progress is reused as a percentage scale, with totalSize set to 100.
                    progress.reset()
                    progress.totalSize=100

                    val runTime=System.currentTimeMillis()
                    while (System.currentTimeMillis()- runTime<30*1000){
                        // Each step is worth 100/30 percent: at 0 s (0+1)*3.33 gives 3, at 14.6 s
                        // (14+1)*3.33 gives 50, and from 29 s on 30*3.33 reaches 100, where it is
                        // capped at totalSize.
                        val temp=(((System.currentTimeMillis()-runTime)/1000)+1).toFloat()*(100f/30)
                        progress.finishSize = if (temp<progress.totalSize){
                            temp.toLong()
                        }else{
                            progress.totalSize
                        }
                        listener.onUpdateProgress(progress)
                        // Polling every 500 ms gives about 60 progress reports over the 30 s; the
                        // device is not queried during this wait.
                        Thread.sleep(500)
                    }

                    listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
                }else{
                    listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
                }
            }
        } catch (e: Throwable) {
            // File errors, send failures and runtime errors all become ERROR, and the throwable is
            // passed to the listener.
            if (e is CancelledException) {
                listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
            } else{
                listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
            }
        } finally {
            if (updateStarted) {
                updateStarted = false
            }
        }
    }

    override fun stop() {
        this.cancelled = true
    }

    private fun checkCancelled() {
        if (cancelled) {
            throw CancelledException()
        }
    }

    /**
     * Sends command 0x80 of type 2 to the endpoint once, with no retries, and returns the Boolean
     * reply. A missing reply raises a RuntimeException.
     */
    private fun noticeRecipient() :Boolean{
        // Handle message config
        log("Notice Recipient")
        val command = XLinkHSCommand<Boolean>(0x80, Boolean::class.java)
        command.type = 2
        command.payload = byteArrayOf()
        val result = session.call(command)
            .setTo(endpoint)
            .timeout(DEFAULT_TIMEOUT)
            .retry(0)
            .execute()
            .result
        if(result==null){
            throw RuntimeException("")
        }
        log("Notice Recipient result: $result")
        return result!!
    }

    /**
     * Writes 4 bytes of config through writeConfig with the last flag false, retries up to 10
     * times, and throws if no result comes back.
     */
    private fun setLocalConfig() {

        // Handle message config
        log("Set local config")
        val configAddress = BitConvert.toS32(byteArrayOf(), 0)!!
        val payload = byteArrayOf()

        // Create config request command
        val config = XLinkHSCommands.writeConfig(configAddress, 4, payload, false)
        config.type = 2

        val result = session.call(config)
            .timeout(DEFAULT_TIMEOUT)
            .retry(10)
            .execute()
            .result

        if(result==null){
            throw RuntimeException("设置本地参数失败")
        }
        log("Set local config result: ${result}")
    }

    private fun setFileSize(){
        // Handle message config
        log("Set file size")
        // Create command and send
        val command = CommandManager.xlinkUpdateCommand.setFileSize(UpdateInfo.Param(totalSize, totalPackNum))
        command.type = 2
        session.call(command)
            .setTo(endpoint)
            .timeout(DEFAULT_TIMEOUT)
            .retry(3)
            .execute()

    }

    /**
     * Writes the endpoint's own address bytes as config, with the length taken from the address
     * array and the last flag true. It retries up to 10 times and throws if no result comes back.
     */
    private fun setAddress() {
        // Handle message config
        log("Set address")
        // Set destination address
        val configAddress = BitConvert.toS32(byteArrayOf(), 0)!!
        val localAddress = endpoint.address
        val config = XLinkHSCommands.writeConfig(configAddress, localAddress.size, localAddress, true)
        config.type = 2

        // Send command
        val result = session.call(config)
            .timeout(DEFAULT_TIMEOUT)
            .retry(10)
            .execute()
            .result
        if(result==null){
            throw RuntimeException("设置IP地址失败")
        }
        log("Set address result: $result")
    }

    /**
     * Sends a two-byte config message with noWait and no retries, so no reply is awaited.
     */
    private fun enterUpgradeMode() {
        // Handle message config
        log("Enter upgrade mode")
        // Prepare message enter-upgrade-mode
        val configAddress = BitConvert.toS32(byteArrayOf(), 0)!!
        val msg = byteArrayOf(0x52, 0x59)

        // Create command config request
        val config = XLinkHSCommands.writeConfig(configAddress, msg.size, msg, false)
        config.type = 2

        // Send command
        session.call(config)
            .noWait(true)
            .timeout(DEFAULT_TIMEOUT)
            .retry(0)
            .execute()

    }

    /**
     * Waits up to 10 * DEFAULT_TIMEOUT = 10000 ms with no retry; the reply itself is not read.
     */
    private fun waitEnterUpgrade() {
        // Handle message config
        log("Wait enter upgrade mode")
        val command = CommandManager.xlinkUpdateCommand.waitEnterUpgrade()
        command.type = 2
        session.call(command)
            .timeout(10 * DEFAULT_TIMEOUT)
            .retry(0)
            .execute()
        log("Wait enter upgrade mode success")
    }

    /**
     * For a non-final pack, success is the device's Boolean reply after up to WRITE_RETRY session
     * retries, and a null inner result counts as false. The final pack is sent without waiting,
     * followed by a waitF3 wait of up to 5000 ms. Any exception from that wait is printed and
     * ignored, and true is returned either way.
     */
    private fun sendData(data: ByteArray): Boolean {
        // Handle message config
        log("SEND PACK, data={${data.size} bytes}")
        val result: Boolean
        // With totalPackNum = 3, packs 0 and 1 take this branch and pack 2 takes the final-pack
        // branch.
        if (currentPackNum < (this@FCXLinkFirmwareUpdater3.totalPackNum - 1)) {
            // send runtime-data-pack
            val command = CommandManager.xlinkUpdateCommand.sendData(UpdatePackage.Param(data))
            command.type = 2
            result = session.call(command)
                .setTo(endpoint)
                .timeout(WRITE_TIMEOUT)
                .retry(WRITE_RETRY)
                .execute()
                .getNotNullResult().result?: false
        } else {
            // the last pack is sent without waiting for a response
            val command = CommandManager.xlinkUpdateCommand.sendDataNoResponse(UpdatePackage.Param(data))
            command.type = 2
            session.call(command)
                .setTo(endpoint)
                .noWait(true)
                .timeout(WRITE_TIMEOUT)
                .retry(0)
                .execute()

            try {
                val waitCommand = CommandManager.xlinkUpdateCommand.waitF3()
                waitCommand.justWait = true
                session.call(waitCommand)
                    .timeout(5 * DEFAULT_TIMEOUT)
                    .execute() }catch (e:Exception){
                    e.printStackTrace()
                }
            result = true
        }

        log("SEND PACK, result=$result")
        return result
    }

    /**
     * Sends stopRcUpgrade with noWait and no retries, so the call does not wait for a reply.
     */
    private fun setUpdateStop() {
        this.log("Stop upgrade")

        session.call(
            CommandManager.xlinkUpdateCommand.stopRcUpgrade()
        )
            .noWait(true)
            .timeout(DEFAULT_TIMEOUT)
            .retry(0)
            .execute()
    }
}
