/*
 * Uploads a local firmware file to a remote endpoint through a session. It does this as a fixed
 * sequence of file commands: ping, delete any old copy, open, write in 256-byte packs, then check
 * and reopen the file. start runs the whole sequence on the calling thread and reports UPDATE_OK,
 * CANCELLED or ERROR through the listener, while stop only raises a flag that the sequence polls
 * between steps. start sets the counters totalSize, totalPackNum, currentPackNum and finishSize,
 * and transferFile advances them. taskIndex, taken from the open reply, ties every later write and
 * close to the same remote file.
 */
package com.ralranix.agri.operation.session.update.fc

import android.content.Context
import android.util.Log

import com.ralranix.agri.operation.session.R
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.FCCommands
import com.ralranix.agri.operation.session.protocol.fc.model.FCFile
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileCheck
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileClose
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileDelete
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileOpen
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileWrite
import com.ralranix.agri.operation.session.update.BaseUpdater
import com.ralranix.agri.operation.session.update.CancelledException
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.util.HexString

import java.io.File

class FCFirmwareUpdater(
    val context: Context?,
    val session: ISession,
    val endpoint: IEndPoint,
    val sourceFile: File,
    val destPath: String,
    listener: OnUpdateListener
) : BaseUpdater(listener) {

    /**
     * Put into dlsTimeout on every file command request (open, delete, check, write and close);
     * the ping request does not set it.
     */
    val DLS_TIMEOUT = 1 * 1000

    companion object {
        const val ERR_UNKNOWN = 0
        /**
         * Codes carried by UpdateException: the 4000s are for the local source file and the 5000s
         * for remote file commands, with ERR_FC_OPEN_INVALID_FILE_NAME one above ERR_FC_OPEN.
         */
        const val ERR_SRC_FILE_NOT_FOUND = 4001
        const val ERR_SRC_FILE_IS_ZERO = 4002
        const val ERR_SRC_FILE_SKIP = 4003
        const val ERR_FC_OPEN = 5000
        const val ERR_FC_OPEN_INVALID_FILE_NAME = ERR_FC_OPEN + 1
        const val ERR_FC_CLOSE = 5100
        const val ERR_FC_WRITE = 5200
        const val ERR_FC_CHECK = 5300

        /**
         * Bytes per write pack. It sizes the read buffer and sets both the pack count and each
         * write address, so changing it moves every address sent to the remote side.
         */
        const val BUFFER_SIZE = 256
        const val WRITE_TIMEOUT = 1000L

        /**
         * Writes use WRITE_TIMEOUT and WRITE_RETRY, while open, delete, check and close share
         * DEFAULT_TIMEOUT and DEFAULT_RETRY.
         */
        const val WRITE_RETRY = 30
        const val DEFAULT_TIMEOUT = 1000L
        const val DEFAULT_RETRY = 5
    }

    /**
     * finishSize grows only by the sizes of acknowledged packs, so it reaches totalSize exactly
     * when currentPackNum reaches totalPackNum.
     */
    var totalSize = 0L
    var totalPackNum = 0
    var currentPackNum = 0
    var finishSize = 0L

    /**
     * The byte sum computed by checksum over the whole source file; checkFile sends it to the
     * remote side together with totalSize.
     */
    var sourceFileCheckSum = 0L
    /**
     * Remote task handle from a successful open; writes and the final close use it, and zero
     * counts as a failed open.
     */
    var taskIndex = 0
    /**
     * Set by stop and never cleared in this class, so once stop has run, a later start ends as
     * CANCELLED at its first cancel check.
     */
    var cancelled: Boolean = false

    /**
     * Reset at every start and handed to the listener after each acknowledged pack.
     */
    val progress: UpdateProgress = UpdateProgress()

    /**
     * Taken from CommandManager on first use, so the command set is looked up only when the first
     * request is built.
     */
    val fc: FCCommands by lazy {
        initCommand()
    }

    override fun start() {
        try {
            log("Update '$sourceFile' to '$destPath'")

            // A missing file and an empty file are rejected before any remote command is sent, so
            // the remote side stays untouched.
            if (!sourceFile.exists()) {
                throw UpdateException(
                    ERR_SRC_FILE_NOT_FOUND,
                    "Source File was Not Found, path=$sourceFile"
                )
            }

            totalSize = sourceFile.length()

            if (totalSize == 0L) {
                throw UpdateException(ERR_SRC_FILE_IS_ZERO, "Source File Size is Zero")
            }

            log("Update File Size: '$totalSize'")

            progress.reset()
            progress.totalSize = totalSize
            progress.startTime = System.currentTimeMillis()

            // Reads the whole file into memory once; the checksum starts at 0L.
            sourceFileCheckSum = checksum(0L, sourceFile.readBytes())

            log("Source File Checksum: ${HexString.valueOf(sourceFileCheckSum)}")

            // Rounds up to whole packs, e.g. 1000 bytes gives 1000/256 = 3 with remainder 232, so
            // there are 4 packs and the last one holds 232 bytes.
            totalPackNum = (totalSize / BUFFER_SIZE + if (totalSize % BUFFER_SIZE == 0L) 0 else 1).toInt()
            currentPackNum = 0
            finishSize = 0L

            // Five getFCData round trips, each with a 100 ms timeout, run before any file command.
            ping(5)

            // Removes any leftover remote file before the new upload opens it; the pause that
            // follows comes before the first open.
            deleteFile()

            Thread.sleep(1000L)

            // A stop during the ping, delete or pause takes effect here, before the file is
            // opened.
            checkCancelled()

            transferFile()

            // Sent whenever transferFile returns without throwing; its Boolean result is not
            // looked at.
            listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)

        } catch (e: Throwable) {

            // On any failure, cancellation included, a delete is attempted so no partial file is
            // left behind; deleteFile swallows its own errors, so the status below is still
            // reported.
            deleteFile()

            if (e is CancelledException) {
                listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
            } else {
                e.printStackTrace()
                listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
            }
        }
    }

    override fun stop() {
        this.cancelled = true
    }

    /**
     * Each round checks for cancellation first, so stop can end the ping early.
     */
    private fun ping(times: Int) {
        for (i in 0 until times) {
            checkCancelled()
            log("Ping...")

            session.call(fc.getFCData())
                .timeout(100)
                .retry(DEFAULT_RETRY)
                .setTo(endpoint)
                .execute()

            log("Ping ok")
        }
    }

    /**
     * Returns true only when the check-mode reopen replies result 1 with fsResult 4; any other
     * reply from that reopen throws ERR_FC_CHECK.
     */
    private fun transferFile():Boolean {
        log("Transfer File Start")

        var isFileOpened = false

        var checkFileResult: FCFileOpen.Result? = null

        sourceFile.inputStream().use { inputStream ->
            try {
                // Moves the stream to the byte offset of currentPackNum, which start sets to 0, so
                // the stream and the write address stay in step.
                val skip = inputStream.skip(getSizeByPackNum(currentPackNum))

                if (skip != getSizeByPackNum(currentPackNum)) {
                    throw UpdateException(ERR_SRC_FILE_SKIP, "Failed to Skip over Source File")
                }

                var openResult: FCFileOpen.Result? = null

                // The lambda returns true when open replies RESULT_OK and records taskIndex and
                // isFileOpened, so the finally block knows a close is owed.
                retry(20, 50) {
                    openResult = openFile()
                    if (openResult!!.result == FCFile.RESULT_OK) {
                        isFileOpened = true
                        taskIndex = openResult!!.taskIndex
                        true
                    } else {
                        false
                    }
                }

                if (openResult == null) {
                    throw UpdateException(
                        ERR_FC_OPEN,
                        "Unknown Error " + context?.getString(R.string.operation_session_open_fc_file_fail)
                    )
                }

                Log.d("FCFirmwareUpdater", "Open FC Result: $openResult")

                // taskIndex keeps its earlier value unless an open succeeded, so zero here means
                // no usable task was opened.
                if (taskIndex == 0) {
                    throw UpdateException(
                        ERR_FC_OPEN,
                        FCFile.getResultString(
                            context!!,
                            openResult!!.fsResult
                        ) + context?.getString(R.string.operation_session_open_fc_file_fail)
                    )
                }

                val buffer = ByteArray(BUFFER_SIZE)

                while (currentPackNum < totalPackNum) {

                    checkCancelled()

                    // Reads at most BUFFER_SIZE bytes, which gives 256 for every pack but the last
                    // one, whose size is totalSize minus the bytes already sent.
                    val cloumns = inputStream.read(buffer)

                    val writeBuffer = ByteArray(cloumns)
                    System.arraycopy(buffer, 0, writeBuffer, 0, cloumns)

                    logWarning(HexString.valueOf(writeBuffer))

                    var writeOk = false

                    var writeResult: FCFileWrite.Result? = null

                    // The lambda receives the attempt number, so only attempts after the first one
                    // log a warning.
                    retry(16) {
                        checkCancelled()
                        if (it > 0) {
                            logWarning("Write FC File Retry: $it")
                        }

                        val address = getSizeByPackNum(currentPackNum)

                        writeResult = writeFile(address, cloumns, writeBuffer)

                        // Success also requires the remote sync address to equal the end of this
                        // pack, e.g. address 768 with 232 bytes must report 1000.
                        writeOk =
                            writeResult != null && writeResult!!.result == FCFile.RESULT_OK && writeResult!!.syncAddress == address + cloumns

                        writeOk
                    }

                    // Counters move only after an acknowledged write, so a retried pack is resent
                    // at the same address.
                    if (writeOk) {
                        currentPackNum += 1
                        finishSize += cloumns

                        progress.finishSize = finishSize
                        progress.sampleSpeed(cloumns)


                        listener.onUpdateProgress(progress)

                        log("Update Progress: ${progress.percent}%, $finishSize / $totalSize, pack_num=$currentPackNum/$totalPackNum, speed=${progress.speed}B/s, time=${progress.timeUsed}")

                    } else {
                        throw UpdateException(
                            ERR_FC_WRITE,
                            "Write File Error: ${writeResult?.result}-${writeResult?.fsResult}"
                        )
                    }
                }

                if (currentPackNum == totalPackNum) {
                    // 检查FC文件
                    try {
                        // Errors from the check command are only printed, so the upload goes on to
                        // the reopen step either way.
                        checkFile(taskIndex)
                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                    // Cleared so the finally block does not send a close for the written task
                    // after the check.
                    isFileOpened = false

                    Thread.sleep(4000L)

                    checkFileResult = openCheckFile()

                    // A RESULT_OK reopen is closed straight away and then treated as a failed
                    // check.
                    if (checkFileResult!!.result == FCFile.RESULT_OK) {
                        closeFile(checkFileResult!!.taskIndex)
                        throw UpdateException(
                            ERR_FC_CHECK,
                            "Check FC File Error"
                        )
                    }

                }

            } finally {
                // Runs on success and on failure; a failed close is only logged, so it never
                // replaces the exception being thrown.
                if (isFileOpened) {
                    var closeResult = closeFile(taskIndex)

                    if (closeResult.result != FCFile.RESULT_OK) {
                        logError("Close FC File Error(${closeResult.result}-${closeResult.fsResult})")
                    }

                    isFileOpened = false
                }
                log("Transfer File End")
            }

            // Stays null if the reopen step was never reached; in that case the method returns
            // false.
            if (checkFileResult != null) {
                return if (checkFileResult!!.result == 1 && checkFileResult!!.fsResult == 4) {
                    true
                } else {
                    throw UpdateException(
                        ERR_FC_CHECK,
                        "Check FC File Error"
                    )
                }
            }
            return false
        }
    }

    /**
     * Called between steps and inside write retries; CancelledException is what start reports as
     * CANCELLED.
     */
    private fun checkCancelled() {
        if (cancelled) throw CancelledException()
    }

    /**
     * Sends the total size and the destination path as bytes; a reply without a result throws.
     */
    private fun openFile(): FCFileOpen.Result {
        log("OPEN FC FILE, path=$destPath, total_size=$totalSize) ")
        val result: FCFileOpen.Result =
            session.call(fc.fileOpen(FCFileOpen.Param(totalSize, destPath.toByteArray()))
                .apply { dlsTimeout = DLS_TIMEOUT })
                .setTo(endpoint)
                .timeout(DEFAULT_TIMEOUT)
                .retry(DEFAULT_RETRY)
                .execute()
                .result ?: throw RuntimeException("open result is null")

        log("OPEN FC FILE, result=$result")

        return result
    }

    /**
     * Same request as openFile, except that it sets mode to 3 on the parameter.
     */
    private fun openCheckFile(): FCFileOpen.Result {
        log("OPEN FC FILE(CHECK), path=$destPath, total_size=$totalSize) ")
        val result: FCFileOpen.Result =
            session.call(
                fc.fileOpen(FCFileOpen.Param(totalSize, destPath.toByteArray())
                    .apply { mode = 3 })
                    .apply { dlsTimeout = DLS_TIMEOUT }
            )
                .setTo(endpoint)
                .timeout(DEFAULT_TIMEOUT)
                .retry(DEFAULT_RETRY)
                .execute()
                .result ?: throw RuntimeException("open result is null")

        log("OPEN FC FILE(CHECK), result=$result")

        return result
    }

    /**
     * Two independent attempts, one for destPath and one for the same path with each '.' replaced
     * by '@'; each attempt catches its own exception, so a failure in the first does not skip the
     * second.
     */
    private fun deleteFile() {


        try {
            log("Delete File, path=$destPath")
            val result: FCFileDelete.Result =
                session.call(fc.fileDelete(FCFileDelete.Param(destPath))
                    .apply { dlsTimeout = DLS_TIMEOUT })
                    .timeout(DEFAULT_TIMEOUT)
                    .retry(DEFAULT_RETRY)
                    .setTo(endpoint)
                    .execute()
                    .result
                    ?: throw RuntimeException("delete result is null")
            log("Delete File, result=$result")
        }catch (e:Exception){
            e.printStackTrace()
        }

        try {
            log("Delete File, path=$destPath")
            val result: FCFileDelete.Result =
                session.call(fc.fileDelete(FCFileDelete.Param(destPath.replace('.', '@')))
                    .apply { dlsTimeout = DLS_TIMEOUT })
                    .timeout(DEFAULT_TIMEOUT)
                    .retry(DEFAULT_RETRY)
                    .setTo(endpoint)
                    .execute()
                    .result
                    ?: throw RuntimeException("delete result is null")
            log("Delete File, result=$result")
        }catch (e:Exception){
            e.printStackTrace()
        }


    }

    /**
     * 检查文件
     */
    private fun checkFile(taskIndex: Int): FCFileCheck.Result {
        logWarning("CHECK FC FILE, task=$taskIndex, checksum=${HexString.valueOf(sourceFileCheckSum)}, cloumns=$totalSize}")
        // Sent with no retries, unlike the other file commands.
        val result: FCFileCheck.Result =
            session.call(
                fc.fileCheck(
                    FCFileCheck.Param(
                        taskIndex,
                        sourceFileCheckSum,
                        totalSize
                    )
                ).apply { dlsTimeout = DLS_TIMEOUT }
            )
                .setTo(endpoint)
                .timeout(DEFAULT_TIMEOUT)
                .retry(0)
                .execute()
                .result
                ?: throw RuntimeException("check result is null")
        log("CHECK FC FILE, result=$result")
        return result
    }

    private fun checkFile2(taskIndex: Int): FCFileCheck.Result {
        logWarning("CHECK FC FILE, task=$taskIndex, checksum=${HexString.valueOf(sourceFileCheckSum)}, cloumns=$totalSize}")
        val result: FCFileCheck.Result =
            session.call(
                fc.fileCheck(
                    FCFileCheck.Param(
                        taskIndex,
                        sourceFileCheckSum,
                        totalSize
                    )
                ).apply { dlsTimeout = DLS_TIMEOUT }
            )
                .setTo(endpoint)
                .timeout(DEFAULT_TIMEOUT)
                .retry(0)
                .execute()
                .result
                ?: throw RuntimeException("check result is null")
        log("CHECK FC FILE, result=$result")
        return result
    }

    /**
     * address is the byte offset of the pack and cloumns its length; both go in the request with
     * taskIndex.
     */
    private fun writeFile(address: Long, cloumns: Int, buffer: ByteArray): FCFileWrite.Result {
        log("WRITE FC FILE, task=$taskIndex, address=$address, cloumns=$cloumns")
        val result: FCFileWrite.Result =
            session.call(fc.fileWrite(FCFileWrite.Param(taskIndex, address, cloumns, buffer))
                .apply { dlsTimeout = DLS_TIMEOUT })
                .setTo(endpoint)
                .timeout(WRITE_TIMEOUT)
                .retry(WRITE_RETRY)
                .execute()
                .result
                ?: throw RuntimeException("write result is null")
        log("WRITE FC FILE, result=$result")
        return result
    }

    /**
     * Takes the task index as a parameter, so it can close either the written task or the one
     * returned by the check-mode reopen.
     */
    private fun closeFile(taskIndex: Int): FCFileClose.Result {
        logWarning("CLOSE FC FILE, task=$taskIndex")
        val result: FCFileClose.Result =
            session.call(fc.fileClose(FCFileClose.Param(taskIndex))
                .apply { dlsTimeout = DLS_TIMEOUT })
                .setTo(endpoint)
                .timeout(DEFAULT_TIMEOUT)
                .retry(DEFAULT_RETRY)
                .execute()
                .result
                ?: throw RuntimeException("close result is null")
        log("CLOSE FC FILE, result=$result")
        return result
    }

    /**
     * Adds each byte as unsigned 0..255 onto the starting value, e.g. bytes 0xFF and 0x01 starting
     * from 0 give 256.
     */
    private fun checksum(number: Long, buffer: ByteArray): Long {
        var checksum: Long = number
        buffer.forEach {
            checksum += (it).toInt() and 0xff
        }
        return checksum
    }

    /**
     * Byte offset of a pack, e.g. pack 3 starts at 3 * 256 = 768.
     */
    private fun getSizeByPackNum(num: Int): Long {
        return (num * BUFFER_SIZE).toLong()
    }

    private fun initCommand(): FCCommands {
        return CommandManager.fcCommand
    }
}
