/*
 * Sends a firmware file to an XRTK device over a session in fixed-size packets, reporting progress
 * and a final status to the listener. start runs the whole flow on the calling thread. It checks
 * the file, sends an update-start notification for moduleType, then sends the firmware size and
 * packet count. It then streams the packets in order, and each one must be acknowledged before the
 * next is sent. stop only sets the cancelled flag, which start checks before each packet and each
 * send attempt, and every outcome, including errors thrown inside, ends as one
 * onUpdateStatusChanged call rather than an exception to the caller.
 */
package com.ralranix.agri.operation.session.update.xrtk

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit
import com.ralranix.agri.operation.session.protocol.xrtk.model.FirmwareInfo
import com.ralranix.agri.operation.session.protocol.xrtk.model.UpdateNotification
import com.ralranix.agri.operation.session.protocol.xrtk.model.UpdatePackage
import com.ralranix.agri.operation.session.session.BaseSession
import com.ralranix.agri.operation.session.update.BaseUpdater
import com.ralranix.agri.operation.session.update.CancelledException
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import java.io.File
import java.io.FileInputStream

/**
 * 标准 XRTK 升级协议
 */
class XRTKFirmwareUpdater(
        val moduleType: Int,
        val session: ISession,
        val endpoint: IEndPoint,
        val sourceFile: File,
        listener: OnUpdateListener) : BaseUpdater(listener) {

    companion object {
        const val DEFAULT_TIMEOUT = 1000L
        const val WRITE_TIMEOUT = 3000L
        const val WRITE_RETRY = 20
        const val DEFAULT_RETRY = 5

        const val MODULE_TYPE_XRTK = 0
        const val MODULE_TYPE_DT = 0x1
        const val MODULE_TYPE_4G = 0x2

        /**
         * Bytes per packet; also the divisor for totalPackNum, so changing it changes the packet
         * count announced to the device.
         */
        const val BUFFER_SIZE = 800

        const val ERR_SRC_FILE_IS_ZERO = 4002
        const val ERR_SRC_FILE_SKIP = 4003
        const val ERR_SRC_FILE_NOT_FOUND = 4001


        const val ERR_XRTK_UPDATE_START = 5000
        const val ERR_XRTK_SET_INFO = 5001
        const val ERR_XRTK_SEND = 5002

        const val ERR_UNKNOWN = 0
    }


    /**
     * Reused across runs; start resets it before filling in the total size and start time.
     */
    val progress = UpdateProgress()

    /**
     * Written by stop and read by checkCancelled, with no synchronization between them.
     */
    var cancelled = false

    var totalSize: Long = 0L
    var finishSize: Long = 0L
    var totalPackNum: Int = 0
    var currentPackNum: Int = 0

    /**
     * Built on first use, which is the update-start call made by start.
     */
    internal val xrtkProtocol: XRTKProtocol by lazy {
        initCommand()
    }


    override fun start() {
        var isUpdating = false
        try {
            log("Update '$sourceFile'")
            //check source
            kotlin.run {
                if (!sourceFile.exists()) {
                    throw UpdateException(ERR_SRC_FILE_NOT_FOUND, "Source File was Not Found, path=${sourceFile}")
                }

                totalSize = sourceFile.length()
                if (totalSize == 0L) {
                    throw UpdateException(ERR_SRC_FILE_IS_ZERO, "Source File Size is Zero")
                }
                progress.reset()
                progress.totalSize = totalSize
                progress.startTime = System.currentTimeMillis()
                // Ceiling division: a 1700-byte file gives 1700/800 = 2 with remainder 100, so 3
                // packets, the last holding 100 bytes.
                totalPackNum = (this.totalSize / BUFFER_SIZE + if ((this.totalSize % BUFFER_SIZE) == 0L) {
                    0
                } else {
                    1
                }).toInt()
            }

            //XRTK Init begin
            //to set update start
            kotlin.run {
                // The device must accept the start notification before firmware info is sent; a
                // false result aborts with ERR_XRTK_UPDATE_START.
                if (!setUpdateStart(moduleType)) {
                    throw UpdateException(ERR_XRTK_UPDATE_START, "Start Update Fail")
                }
            }
            kotlin.run {
                //set firmware info
                val info = FirmwareInfo()
                info.size = totalSize.toInt()
                info.totalPackage = this.totalPackNum
                println("升级包信息:$info")
                if (!setFirmwareInfo(info)) {
                    throw UpdateException(ERR_XRTK_SET_INFO, "Set Firmware Info Fail")
                }
            }
            isUpdating = true
            FileInputStream(sourceFile).use { targetInputStream ->
                var readSize: Int
                val buffer = ByteArray(BUFFER_SIZE)

                // Packets are read sequentially from the stream, so packet n carries the bytes
                // from n*800 onward.
                while (currentPackNum < totalPackNum) {

                    checkCancelled()
                    readSize = targetInputStream.read(buffer)
                    // Copies only the bytes actually read, so the final short packet is not padded
                    // with stale buffer contents.
                    val data = ByteArray(readSize)
                    System.arraycopy(buffer, 0, data, 0, readSize)
                    var sendOk = false
                    // The lambda's return value reports success; sendOk is also kept outside the
                    // lambda so the check after retry sees the last attempt's result.
                    retry(DEFAULT_RETRY) { time ->
                        checkCancelled()
                        if (time > 0) {
                            logWarning("Send Data Retry: $time")
                        }
                        val pack = UpdatePackage()
                        pack.packNum = currentPackNum
                        pack.data = data
                        pack.size = data.size
                        //最后一个包,则不需要用命令的方式获取回复
                        if (currentPackNum == totalPackNum - 1) {
                            (session as? BaseSession)?.getResponse(0xF3)
                            // The final packet is sent without waiting for a reply and counts as
                            // sent as soon as execute returns.
                            session.call(xrtkProtocol.update(pack)).noWait(true).setTo(endpoint).execute()
                            sendOk = true
                        } else {
                            val r = session.call(xrtkProtocol.update(pack)).timeout(5000).retry(DEFAULT_RETRY).setTo(endpoint).execute()
                                    .result
                            // The device acknowledges by returning the next expected packet
                            // number, so sending packet 0 succeeds only when the reply carries 1;
                            // a null reply or any other number fails this attempt.
                            sendOk = r != null && r.packNum == currentPackNum + 1
                        }
                        sendOk
                    }
                    if (!sendOk) {
                        throw UpdateException(ERR_XRTK_SEND, "Send Data Fail")
                    }
                    // Advances only after a confirmed send, so progress counts only acknowledged
                    // bytes.
                    currentPackNum++
                    finishSize += readSize
                    progress.finishSize = finishSize
                    progress.sampleSpeed(readSize)
                    listener.onUpdateProgress(progress)
                    log("Update Progress: ${progress.percent}%, $finishSize / $totalSize, pack_num=$currentPackNum/$totalPackNum")

                }
                isUpdating = false
                if (currentPackNum == totalPackNum) {
                    listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
                } else {
                    listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
                }
            }
        } catch (e: Throwable) {
            // CancelledException from checkCancelled maps to CANCELLED; UpdateException and any
            // other error map to ERROR with the cause attached.
            if (e is CancelledException) {
                listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
            } else {
                listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
            }
        }
    }

    /**
     * Takes effect at the next checkCancelled in start, not in the middle of a send.
     */
    override fun stop() {
        this.cancelled = true
    }


    /**
     * @param moduleType module type
     */
    private fun setUpdateStart(moduleType: Int): Boolean {
        log("START UPDATE(F0): module=$moduleType")
        // A null result is treated as false below, so a missing reply fails the start step.
        val result = session.call(xrtkProtocol.sendUpdateNotification(UpdateNotification(moduleType))).retry(10).timeout(5000).setTo(endpoint).execute()
                .result
        val booleanValue = result ?: false
        log("START UPDATE, result=$booleanValue")
        return booleanValue
    }

    /**
     * @param firmwareInfo firmware info
     */
    private fun setFirmwareInfo(firmwareInfo: FirmwareInfo): Boolean {
        log("SET FW INFO (F1)")
        val result = session.call(xrtkProtocol.sendFirmwareInfo(firmwareInfo)).retry(10).timeout(5000).setTo(endpoint).execute()
                .result
        val booleanValue = result ?: false
        log("SET FW INFO, result=$booleanValue")
        return booleanValue
    }

    /**
     * Called before each packet and before each send attempt, so a stop is noticed between network
     * calls.
     */
    internal fun checkCancelled() {
        if (cancelled) {
            throw CancelledException()
        }
    }

    /**
     * Builds the protocol proxy through XRTKProtocolRetrofit; each updater instance holds its own.
     */
    private fun initCommand(): XRTKProtocol {
        return XRTKProtocolRetrofit().create(XRTKProtocol::class.java) as XRTKProtocol
    }
}
