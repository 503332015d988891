/*
 * Pushes a firmware file to a remote controller over the session, in packs of up to BUFFER_SIZE
 * bytes. start() runs everything on the calling thread: it validates the file, works out the pack
 * count, writes a local config, sends the enter-upgrade command, waits for upgrade mode, announces
 * the total size and pack count, then streams the packs with retries while reporting progress to
 * the listener. currentPackNum, finishSize and progress change after each acknowledged pack, and
 * sendData reads currentPackNum to choose the last-pack path. stop() only raises a flag that the
 * send loop checks. Failures and cancellation are reported through the listener, and a
 * stop-upgrade command is sent if the device may already be in upgrade mode.
 */
package com.ralranix.agri.operation.session.update.rc

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.boot.model.UpdateInfo
import com.ralranix.agri.operation.session.protocol.boot.model.UpdatePackage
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

class RCXLinkFirmwareUpdater(
        val session: ISession,
        val sourceFile: File,
        listener: OnUpdateListener
) : BaseUpdater(listener) {
    /**
     * WRITE_TIMEOUT covers the enter command and every data pack, and WRITE_RETRY covers the
     * config write and acknowledged packs. DEFAULT_TIMEOUT covers the size and stop commands, and
     * DEFAULT_RETRY is the outer attempt count per pack in start().
     */
    companion object {
        const val BUFFER_SIZE = 256
        const val WRITE_TIMEOUT = 3000L
        const val WRITE_RETRY = 20
        const val DEFAULT_TIMEOUT = 1000L
        const val DEFAULT_RETRY = 5
    }

    /**
     * One instance is reset on each start() and handed to the listener after every pack, so the
     * listener sees the same object change.
     */
    val progress: UpdateProgress = UpdateProgress()

    // 升级包的总大小，单位为字节
    var totalSize: Long = 0L
    // 总包数，由升级文件大小决定
    var totalPackNum: Int = 0

    // 当前发送包序号，从0开始
    var currentPackNum: Int = 0

    // 已完成升级的字节数
    var finishSize: Long = 0

    /**
     * Set by stop(). It is checked only before reading each pack and before each send attempt, so
     * setup commands and a pack call already in flight are not interrupted.
     */
    var cancelled = false


    override fun start() {
        // True from the moment device commands begin until every pack is sent; while it is true,
        // any exit path sends stopRcUpgrade.
        var isUpdateEnter = false
        try {
            log("Update '${sourceFile}'")

            // 检查文件存在
            if (!this.sourceFile.exists()) {
                throw UpdateException(4001, "Source File was Not Found, path=$sourceFile")
            }

            this.totalSize = sourceFile.length()

            // 检查文件大小
            if (this.totalSize == 0L) {
                throw UpdateException(4002, "Source File Size is Zero")
            }

            // 计算 TOTAL PACK NUM

            this.totalPackNum = (this.totalSize / BUFFER_SIZE).toInt() + (if (this.totalSize % BUFFER_SIZE == 0L) 0 else 1)

            // 重置状态值
            progress.reset()
            progress.totalSize = this.totalSize
            progress.startTime = System.currentTimeMillis()

            // Set before setLocalConfig, so a failure in any setup command also leads to the stop
            // command in the catch block.
            isUpdateEnter = true

            // 设置本地参数
            setLocalConfig()

            // 发进入升级指令

            enterUpgradeMode()

            // 等待进入升级模式

            waitEnterUpgrade()

            // 发升级文件总大小和总帧数

            setFileSize()
            FileInputStream(sourceFile).use {
                val buffer = ByteArray(BUFFER_SIZE)
                var length: Int
                while (currentPackNum < totalPackNum) {
                    checkCancelled()
                    // 读取数据包
                    length = it.read(buffer)
                    // Copied into an exact-length array so the final short pack does not carry
                    // stale bytes from the previous read.
                    val data = ByteArray(length)
                    System.arraycopy(buffer, 0, data, 0, length)
                    // 发送数据包
                    var flag = false
                    // The lambda's boolean tells the helper whether the attempt succeeded; the
                    // argument is the attempt index, so a warning is logged only from the second
                    // attempt on.
                    retry(DEFAULT_RETRY) { retry ->
                        checkCancelled()
                        if (retry > 0) {
                            logWarning("Send Data Retry: ${retry}")
                        }
                        flag = sendData(data)
                        return@retry flag
                    }

                    // currentPackNum advances only after a successful send, so sendData always
                    // sees the index of the pack being sent.
                    if (flag) {
                        // 更新状态
                        currentPackNum++
                        finishSize += length
                    } else {
                        throw UpdateException(5003, "Send Data Fail")
                    }
                    progress.finishSize = finishSize

                    progress.sampleSpeed(length)
                    // 回调
                    listener.onUpdateProgress(progress)

                    log("Update Progress: ${progress.percent}%, ${finishSize} / ${totalSize}, pack_num=$currentPackNum/$totalPackNum")
                }

                // Cleared once every pack is sent, so neither the block below nor the catch block
                // sends a stop command after a finished transfer.
                isUpdateEnter = false
                if (currentPackNum == totalPackNum){
                    // 回调状态
                    listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
                }else{
                    listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
                }
            }
            if (isUpdateEnter) {
                setUpdateStop()
                isUpdateEnter = false
            }
        } catch (e: Throwable) {
            // A CancelledException becomes CANCELLED, and anything else, including the
            // RuntimeException from setLocalConfig and each UpdateException, becomes ERROR. The
            // stop command is sent in finally even if the listener throws.
            try {
                if (e is CancelledException) {
                    listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
                } else {
                    listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
                }
            } finally {
                if (isUpdateEnter) {
                    setUpdateStop()
                    isUpdateEnter = false
                }
            }
        }
    }

    // 设置本地参数
    private fun setLocalConfig() {
        log("set local config")
        val data = BitConvert.toS32(byteArrayOf(), 0)!!
        val command = XLinkHSCommands.writeConfig(data, 4, byteArrayOf(),false)
        command.type = 1
        // Only a null result counts as failure; a non-null result is just logged.
        val response = session.call(command)
                .retry(WRITE_RETRY)
                .execute()
        val rawBuffer = response.result
        if (rawBuffer != null) {
            log("set local config result: ${rawBuffer}")
        } else {
            throw RuntimeException("设置本地参数失败")
        }
    }

    // 发送进入升级模式指令
    private fun enterUpgradeMode() {
        log("Enter upgrade mode")
        val data = BitConvert.toS32(byteArrayOf(), 0)!!
        val command = XLinkHSCommands.writeConfig(data, 2, "RX".toByteArray(), false)
        command.type = 1
        // Sent without waiting for a reply and without retry; waitEnterUpgrade then blocks for up
        // to 10 seconds until the device confirms.
        session.call(command)
                .noWait(true)
                .timeout(WRITE_TIMEOUT)
                .retry(0)
                .execute()
    }

    // 等待进入升级模式
    private fun waitEnterUpgrade() {
        log("Wait enter upgrade mode")
        session.call(CommandManager.xlinkUpdateCommand.waitEnterUpgrade())
                .timeout(10000L)
                .retry(0)
                .execute()

        log("Wait enter upgrade mode success")
    }

    private fun setFileSize() {
        log("Set file size")
        // Not waited on and not retried, so the data loop starts as soon as this is sent.
        session.call(CommandManager.xlinkUpdateCommand.setFileSize(
                UpdateInfo.Param(totalSize, totalPackNum)
        ))
                .noWait(true)
                .timeout(DEFAULT_TIMEOUT)
                .retry(0)
                .execute()
    }

    // 发送停止升级指令
    private fun setUpdateStop() {
        log("Stop upgrade")
        session.call(CommandManager.xlinkUpdateCommand.stopRcUpgrade())
                .noWait(true)
                .timeout(DEFAULT_TIMEOUT)
                .retry(0)
                .execute()
    }

    /**
     * Non-blocking: start() reports CANCELLED the next time the loop checks the flag.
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
     * 发送升级数据包
     */
    private fun sendData(data: ByteArray): Boolean {
        log("SEND PACK, data={${data.size} bytes}")

        // Every pack but the last waits for a boolean reply. With 4 packs, indices 0 to 2 are
        // acknowledged, and index 3 goes out without a response and always counts as sent. A
        // one-pack file takes only the no-response path.
        val result = if (currentPackNum < totalPackNum - 1) {
            val response = session.call(CommandManager.xlinkUpdateCommand.sendData(
                    UpdatePackage.Param(data))
            )
                    .timeout(WRITE_TIMEOUT)
                    .retry(WRITE_RETRY)
                    .execute()

            // A null result field counts as a failed send, which the outer retry in start() may
            // repeat.
            response.notNullResult.result ?: false
        } else {
            session.call(CommandManager.xlinkUpdateCommand.sendDataNoResponse(
                    UpdatePackage.Param(data))
            )
                    .timeout(WRITE_TIMEOUT)
                    .retry(0)
                    .execute()

            true
        }

        log("SEND PACK, result=${result}")

        return result
    }

}
