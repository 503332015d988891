/*
 * Pushes a firmware file to an RC module over the session in 256-byte packets, reporting progress
 * and the final status through the listener. start() runs the whole sequence in a fixed order:
 * check the file, read the module entry for updateType, ask the module whether it needs the
 * update, switch it into update mode, stream every packet with an index check on each reply, then
 * wait and switch update mode off. Every protocol call goes through the lazily built command proxy
 * and the session's call/timeout/retry/execute chain. stop() only raises a flag, which
 * checkCancelled() turns into a CancelledException at its next checkpoint.
 */
package com.ralranix.agri.operation.session.update.rc

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.rc.RCCommand
import com.ralranix.agri.operation.session.protocol.rc.RCCommands
import com.ralranix.agri.operation.session.protocol.rc.model.CheckUpdate
import com.ralranix.agri.operation.session.protocol.rc.model.RCModuleInfo
import com.ralranix.agri.operation.session.protocol.rc.model.SendUpdatePack
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit
import com.ralranix.agri.operation.session.rover.RCCommandFactory
import com.ralranix.agri.operation.session.update.BaseUpdater
import com.ralranix.agri.operation.session.update.CancelledException
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress

import java.io.File
import java.io.FileInputStream

/**
 * RC升级器
 */
class RCFirmwareUpdater(
        val updateType: Int,
        val session: ISession,
        val sourceFile: File,
        listener: OnUpdateListener)
    : BaseUpdater(listener) {

    /**
     * Codes carried by UpdateException: the 4xxx codes are raised for problems with the source
     * file and the 5xxx codes for failed device steps.
     */
    companion object {
        const val ERR_UNKNOWN = 0

        const val ERR_SRC_FILE_NOT_FOUND = 4001
        const val ERR_SRC_FILE_IS_ZERO = 4002
        const val ERR_SRC_FILE_SKIP = 4003
        const val ERR_RC_GET_VERSION = 5000
        const val ERR_RC_NO_NEED_UPDATE = 5001
        const val ERR_RC_UPDATE_START = 5002
        const val ERR_RC_SEND = 5003
        const val ERR_RC_UPDATE_STOP = 5004

        /**
         * Timeouts are in milliseconds; WRITE_TIMEOUT applies to packet sends. BUFFER_SIZE is both
         * the packet size and the divisor for totalPackNum.
         */
        const val DEFAULT_TIMEOUT = 1000L
        const val WRITE_TIMEOUT = 3000L
        const val DEFAULT_RETRY = 5
        const val WRITE_RETRY = 20
        const val BUFFER_SIZE = 256
    }

    /**
     * The same progress object is handed to the listener on every packet, so the listener sees one
     * object that keeps changing.
     */
    val progress = UpdateProgress()
    var totalSize: Long = 0
    var totalPackNum: Int = 0
    var finishSize: Long = 0
    var currentPackNum: Int = 0
    /**
     * Set by stop() and read only inside checkCancelled(), so cancelling takes effect at the next
     * checkpoint rather than at once.
     */
    var cancelled: Boolean = false

    /**
     * Built on first use, which is the first call in getModuleInfo.
     */
    val fc: RCCommands by lazy { initCommand() }

    override fun start() {
        // True only while the module has been put into update mode and not yet stopped, so that
        // finally sends the stop command after a failure or cancel.
        var stopStatus = false
        try {
            log("Update '$sourceFile'")
            if (!sourceFile.exists()) {
                throw UpdateException(ERR_SRC_FILE_NOT_FOUND, "Source File was Not Found, path=$sourceFile")
            }

            totalSize = sourceFile.length()

            if (totalSize == 0L) {
                throw UpdateException(ERR_SRC_FILE_IS_ZERO, "Source File Size is Zero")
            }

            progress.reset()
            progress.totalSize = totalSize
            progress.startTime = System.currentTimeMillis()

            // Ceiling division: a 1000-byte file gives 3 full packets plus one of 232 bytes, so 4;
            // a 1024-byte file gives exactly 4.
            totalPackNum = (totalSize / BUFFER_SIZE + if (totalSize % BUFFER_SIZE == 0L) 0 else 1).toInt()

            // Null when the call returns no result or the list holds no entry with this type.
            val moduleInfo = getModuleInfo(updateType) ?: throw UpdateException(ERR_RC_GET_VERSION, "Get RC Version Fail")

            // The module's software version is passed as the third value of the check request.
            val needUpdate = checkUpdate(updateType, totalSize, moduleInfo.softwareVersion.toLong())
            if (!needUpdate) {
                throw UpdateException(ERR_RC_NO_NEED_UPDATE, "No need update")
            }

            val startStatus = setUpdateStart()
            if (!startStatus) {
                throw UpdateException(ERR_RC_UPDATE_START, "Start Update Fail")
            }
            stopStatus = true

            FileInputStream(sourceFile).use { fis ->
                val dataWrapper = ByteArray(BUFFER_SIZE)
                // The loop stops after the computed packet count, not at end of file.
                while (currentPackNum < totalPackNum) {
                    checkCancelled()

                    // Every read but the last fills 256 bytes; in the 1000-byte example the fourth
                    // read returns 232, and the copy trims the packet to the bytes actually read.
                    val size = fis.read(dataWrapper)
                    val data = ByteArray(size)
                    System.arraycopy(dataWrapper, 0, data, 0, size)

                    // send data
                    var sendResult = false
                    // The block's Boolean result tells the retry helper whether the attempt
                    // succeeded; index 0 is the first attempt, so only later attempts log a
                    // warning.
                    retry(DEFAULT_RETRY) { idx ->
                        checkCancelled()
                        if (idx > 0) {
                            logWarning("Send Data Retry: $idx")
                        }
                        try {
                            val r = sendData(currentPackNum, totalPackNum, data)
                            // An attempt counts only if the reply echoes this packet index and
                            // total and reports OK; a thrown exception leaves it false, and the
                            // next attempt resends the same packet.
                            sendResult = (r.packageIndex == currentPackNum && r.totalPackage == totalPackNum && r.result == SendUpdatePack.Result.OK)
                        } catch (e: Exception) {
                            log("<<send fail>>")
                            e.printStackTrace()
                        }
                        sendResult
                    }
                    if (!sendResult) {
                        throw UpdateException(ERR_RC_SEND, "Send Data Fail")
                    }

                    // The counters and progress move forward only after a confirmed packet, so
                    // finishSize always equals the bytes the module has acknowledged.
                    currentPackNum++
                    finishSize += size
                    progress.finishSize = finishSize
                    progress.sampleSpeed(size)
                    listener.onUpdateProgress(progress)
                    log("Update Progress: ${progress.percent}%, $finishSize / $totalSize, pack_num=$currentPackNum/$totalPackNum")
                }

                // wait 4s
                Thread.sleep(4 * 1000L)

                // On the normal path a failed stop is only logged, and the result still depends on
                // the packet count.
                val stopResult = setUpdateStop()
                if (!stopResult) {
                    logError("STOP UPDATE Fail") // 不再抛错
                }
                // Cleared here so that finally does not send a second stop command.
                stopStatus = false

                if (currentPackNum == totalPackNum) {
                    listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
                } else {
                    listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
                }
            }
        } catch (e: Throwable) {
            // Cancellation is reported as CANCELLED; any other throwable is reported as ERROR,
            // including the RuntimeException raised when a helper gets a null result.
            if (e is CancelledException) {
                listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
            } else {
                listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
            }
        } finally {
            // Runs only when an exception occurs after update mode was entered, such as a send
            // failure or a cancel during streaming; it waits, sends stop and swallows errors so
            // that finally itself does not throw.
            if (stopStatus) {
                try {
                    Thread.sleep(4 * 1000L)

                    val stopResult = setUpdateStop()
                    if (!stopResult) {
                        logError("STOP UPDATE Fail") // 不再抛错
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    logError("STOP UPDATE Fail")
                }
                stopStatus = false
            }
        }
    }

    override fun stop() {
        cancelled = true
    }

    /**
     * Uses a fixed 500 ms timeout and returns the first list entry whose type matches the
     * requested one.
     */
    private fun getModuleInfo(type: Int): RCModuleInfo.RCModule? {
        checkCancelled()
        log("GET RC MODULE INFO")
        val result = session.call(fc.getModuleList(type))
                .timeout(500L)
                .retry(DEFAULT_RETRY).execute().result
        var pack: RCModuleInfo.RCModule? = null
        result?.let {
            for (e in it.list) {
                if (e.type == type) {
                    pack = e
                    break
                }
            }
        }
        log("GET RC MODULE INFO, result=$pack")
        return pack
    }

    /**
     * A null result throws a RuntimeException, which reaches start()'s catch and is reported as
     * ERROR.
     */
    private fun checkUpdate(type: Int, firmwareSize: Long, softwareSize: Long): Boolean {
        log("CHECK UPDATE, type=$type, size=$firmwareSize, version=$softwareSize")
        val result = session.call(fc.checkUpdate(CheckUpdate.Param(type, firmwareSize, softwareSize)))
                .timeout(DEFAULT_TIMEOUT)
                .retry(DEFAULT_RETRY).execute().result
        val ret = (result ?: throw RuntimeException("close result is null"))
        log("CHECK UPDATE, result=$ret")
        return ret
    }

    /**
     * Same null handling as checkUpdate; start() turns a false result into ERR_RC_UPDATE_START.
     */
    private fun setUpdateStart(): Boolean {
        log("START UPDATE")
        val result = session.call(fc.setUpdate(0 /*start*/))
                .timeout(DEFAULT_TIMEOUT)
                .retry(DEFAULT_RETRY).execute().result
        val ret = (result ?: throw RuntimeException("start update result is null"))
        log("START UPDATE, result=$ret")
        return ret
    }

    private fun setUpdateStop(): Boolean {
        log("STOP UPDATE")
        val result = session.call(fc.setUpdate(1 /*stop*/))
                .timeout(DEFAULT_TIMEOUT)
                .retry(DEFAULT_RETRY).execute().result
        val ret = (result ?: throw RuntimeException("stop update result is null"))
        log("STOP UPDATE, result=$ret")
        return ret
    }

    /**
     * The session call is made with no retries of its own, because start() retries each packet
     * around this method with the longer write timeout.
     */
    private fun sendData(packageIndex: Int, totalPackage: Int, data: ByteArray): SendUpdatePack.Result {
        log("SEND PACK, packageIndex=$packageIndex, totalPackage=$totalPackage, data={${data.size} bytes}")
        val result = session.call(fc.sendUpdatePack(SendUpdatePack.Param(packageIndex, totalPackage, data)))
                .timeout(WRITE_TIMEOUT)
                .retry(0).execute().result
        val ret = (result ?: throw RuntimeException("send data result is null"))
        log("SEND PACK OK, result=$ret")
        return ret
    }

    private fun checkCancelled() {
        if (cancelled) {
            throw CancelledException()
        }
    }

    /**
     * Registers RCCommandFactory for RCCommand and creates the RCCommands implementation that
     * every protocol call goes through.
     */
    private fun initCommand(): RCCommands {
        val retrofit: ProtocolRetrofit = ProtocolRetrofit.Builder()
                .addCommandFactory(RCCommand::class.java, RCCommandFactory())
                .build()
        return retrofit.create(RCCommands::class.java)
    }
}
