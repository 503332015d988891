/*
 * Sends a firmware file to one device module in fixed-size packets over the given session,
 * reporting progress and a final status through the listener. start() runs the whole exchange on
 * the caller's thread: it checks the file, announces the update for moduleType, sends the size and
 * packet count, then streams the packets in order. A packet counts as delivered only when the
 * device replies with the next packet number. stop() only raises a flag, which is polled between
 * steps, so cancellation ends up reported as CANCELLED.
 */
package com.ralranix.agri.operation.session.update.rc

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

class ACS2XRTKFirmwareUpdater(val moduleType: Int, val session: ISession, val endpoint: IEndPoint, val sourceFile: File, listener: OnUpdateListener) : BaseUpdater(listener) {

    companion object {
        const val DEFAULT_RETRY = 5
        const val DEFAULT_TIMEOUT = 1000L

        /**
         * Payload bytes per packet; it sets both the read size and the packet count.
         */
        const val BUFFER_SIZE = 800
        const val WRITE_RETRY = 20
        const val WRITE_TIMEOUT = 3000L

        const val ERR_UNKNOWN = 0
        const val ERR_SRC_FILE_NOT_FOUND = 4001
        const val ERR_SRC_FILE_IS_ZERO = 4002

        const val ERR_XRTK_UPDATE_START = 5000
        const val ERR_XRTK_SET_INFO = 5001
        const val ERR_XRTK_SEND = 5002

        const val ERR_SRC_FILE_SKIP = 4003

        const val MODULE_TYPE_XRTK = 0x00
        const val MODULE_TYPE_DT = 0x01
        const val MODULE_TYPE_4G = 0x02

    }

    /**
     * Set by stop() and read by checkCancelled(), which runs before each packet and each send
     * attempt.
     */
    var cancelled: Boolean = false

    /**
     * Index of the next packet to send; it is also the packNum put on the wire and the loop bound.
     */
    var currentPackNum: Int = 0
    var totalPackNum = 0

    var totalSize = 0L
    var finishSize = 0L
    val progress = UpdateProgress()


    override fun start() {
        var shouldShutdown = false
        try {
            log("Update '$sourceFile'")
            if (!sourceFile.exists()) throw UpdateException(ERR_SRC_FILE_NOT_FOUND, "Source File was Not Found, path=$sourceFile")
            totalSize = sourceFile.length()
            if (totalSize == 0L) throw UpdateException(ERR_SRC_FILE_IS_ZERO, "Source File Size is Zero")
            progress.reset()
            progress.setTotalSize(totalSize)
            progress.setStartTime(System.currentTimeMillis())
            // Ceiling division: a 2000-byte file gives 2 full packets plus 1 for the 400-byte
            // remainder, so 3, while 1600 bytes gives exactly 2.
            totalPackNum = (totalSize / BUFFER_SIZE + if (totalSize % BUFFER_SIZE == 0L) 0 else 1).toInt()
            // 1. device level update start
            if (!setUpdateStart(moduleType)) throw UpdateException(ERR_XRTK_UPDATE_START, "Start Update Fail")
            // 2. set firmware info
            val firmwareInfo = FirmwareInfo()
            firmwareInfo.size = totalSize.toInt()
            firmwareInfo.totalPackage = totalPackNum
            println("升级包信息:$firmwareInfo")
            if (!setFirmwareInfo(firmwareInfo)) throw UpdateException(ERR_XRTK_SET_INFO, "Set Firmware Info Fail")
            // 3. update firmware
            shouldShutdown = true
            sourceFile.inputStream().use {
                val buffer = ByteArray(BUFFER_SIZE)
                while (currentPackNum < totalPackNum) {
                    // check cancel
                    checkCancelled()
                    // read a package data
                    val size = it.read(buffer)
                    // The last read can return fewer bytes than the buffer holds, so the copy
                    // trims the packet to what was read, for example 400 bytes for a 2000-byte
                    // file.
                    val data = ByteArray(size)
                    System.arraycopy(buffer, 0, data, 0, size)
                    // try to write package stream
                    var writeSuccess = false
                    // Each attempt rebuilds the package and yields writeSuccess, which the check
                    // below reads once retry returns.
                    retry(DEFAULT_RETRY) { retryCount ->
                        checkCancelled()
                        if (retryCount > 0) logWarning("Send Data Retry: $retryCount")
                        // send update package
                        val pkg = UpdatePackage()
                        pkg.packNum = currentPackNum
                        pkg.data = data
                        pkg.size = data.size
                        // The final packet is sent without waiting for a reply and is counted as
                        // delivered right away, because no next packet number can follow it.
                        if (currentPackNum == (totalPackNum - 1)) {
                            (session as? BaseSession)?.getResponse(0xF3)
                            session.call(xrtkProtocol.update(pkg)).noWait(true).setTo(endpoint).execute()
                            writeSuccess = true
                        } else {
                            // Middle packets wait up to 5000 ms, with session-level retries of
                            // their own inside each outer attempt.
                            val result = session.call(xrtkProtocol.update(pkg)).timeout(DEFAULT_TIMEOUT * 5).retry(DEFAULT_RETRY).setTo(endpoint).execute()
                            // this package was sent successfully, if server responed with next package num
                            val nextPkgNum = result.result?.packNum ?: 0
                            // A missing result becomes 0, which never equals currentPackNum + 1,
                            // so an empty reply counts as a failed attempt.
                            writeSuccess = nextPkgNum == (currentPackNum + 1)
                        }
                        writeSuccess
                    }
                    // fail?
                    if (!writeSuccess) {
                        // Reached once the retry attempts end without an acknowledged packet.
                        throw UpdateException(ERR_XRTK_SEND, "Send Data Fail")
                    }
                    // send success
                    currentPackNum++
                    finishSize += size
                    progress.setFinishSize(finishSize)
                    // Speed is sampled with this packet's byte count, not the running total.
                    progress.sampleSpeed(size)
                    listener.onUpdateProgress(progress)
                    log("Update Progress: ${progress.getPercent()}%, $finishSize / $totalSize, pack_num=$currentPackNum/$totalPackNum")
                }
                shouldShutdown = false
                // The loop exits normally only when currentPackNum is no longer below
                // totalPackNum, so FAIL is reported only if the counter started past the total.
                if (currentPackNum == totalPackNum) {
                    listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
                } else {
                    listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
                }
            }
        } catch (e: Throwable) {
            // Every other throwable, including UpdateException and I/O errors, is reported as
            // ERROR with the cause attached.
            if (e is CancelledException) {
                listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
            } else {
                listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
            }
        }
    }

    override fun stop() {
        // A call that is already in flight is not interrupted; the flag takes effect at the next
        // checkCancelled().
        cancelled = true
    }


    private fun setUpdateStart(moduleType: Int): Boolean {
        log("START UPDATE(F0): module=$moduleType")
        // Up to 10 retries with a 5000 ms timeout; a null result counts as refusal.
        val response = session.call(xrtkProtocol.sendUpdateNotification(UpdateNotification(moduleType))).retry(10).timeout(5000).setTo(endpoint).execute()
        val resp = response.result ?: false
        log("START UPDATE, result=$resp")
        return resp
    }

    private fun setFirmwareInfo(firmwareInfo: FirmwareInfo): Boolean {
        log("SET FW INFO (F1)")
        // Same retry and timeout policy as the start notification; the device's Boolean reply
        // decides success.
        val response = session.call(xrtkProtocol.sendFirmwareInfo(firmwareInfo)).retry(10).timeout(5000).setTo(endpoint).execute()
        val resp = response.result ?: false
        log("SET FW INFO, result=$resp")
        return resp
    }

    private fun checkCancelled() {
        if (cancelled) throw CancelledException()
    }

    /**
     * Created on first use, which is the start notification in start().
     */
    private val xrtkProtocol: XRTKProtocol by lazy {
        initCommand()
    }

    private fun initCommand(): XRTKProtocol {
        val commandFactory = XRTKProtocolRetrofit()
        return commandFactory.create(XRTKProtocol::class.java)
    }

}
