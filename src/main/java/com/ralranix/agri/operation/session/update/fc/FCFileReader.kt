/*
 * Downloads a file from a remote endpoint through a session, saves it under external storage and
 * reports progress and a final status to the listener. start pings the endpoint and waits, then
 * readFile opens the remote file, reads it in fixed-size chunks at computed offsets, appends each
 * chunk to the local file and closes the remote handle in a finally block once it was opened. The
 * mutable fields carry state from open to read to progress reporting: taskIndex and totalSize come
 * from a successful open, and currentPackNum drives the read offsets. stop only sets a flag, which
 * checkCancelled turns into a CancelledException at the next check.
 */
package com.ralranix.agri.operation.session.update.fc

import android.os.Environment
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.FCCommands
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileClose
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileOpen
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileRead
import com.ralranix.agri.operation.session.update.BaseUpdater
import com.ralranix.agri.operation.session.update.CancelledException
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.util.FilePathUtils
import com.ralranix.agri.operation.session.util.HexString
import java.io.File
import java.io.FileOutputStream

class FCFileReader(
    val session: ISession,
    val endpoint: IEndPoint,
    val destPath: String,
    listener: OnUpdateListener
) : BaseUpdater(listener) {

    companion object {
        const val DEFAULT_TIMEOUT = 1000L
        const val DEFAULT_RETRY = 5

        const val READ_TIMEOUT = 1000L
        const val READ_RETRY = 100

        /**
         * Chunk size of 480 bytes: it sets both the requested read length and the stride between
         * read offsets.
         */
        const val BUFFER_SIZE = 0x01E0
    }

    val fc: FCCommands by lazy { initCommand() }

    /**
     * Set by stop and read by checkCancelled; a cancel takes effect only at the next check, not
     * during an in-flight call.
     */
    var cancelled: Boolean = false

    var currentPackNum = 0
    var totalPackNum = 0
    var taskIndex = 0
    var finishSize = 0L
    var totalSize = 0L

    val progress = UpdateProgress()

    /**
     * Outcomes: UPDATE_OK when readFile returns, FAIL with readFile's exception, CANCELLED for a
     * CancelledException from any step, and ERROR for anything else thrown outside readFile, such
     * as from ping or the sleep.
     */
    override fun start() {
        try {
            this.log("Read '$destPath'")

            this.ping(5)
            var complete = false
            var failure: Exception? = null
            currentPackNum = 0
            finishSize = 0L

            Thread.sleep(DEFAULT_TIMEOUT)
            this.checkCancelled()
            try {
                this.readFile()
                complete = true
            } catch (e: Exception) {
                // Rethrown so the outer catch reports CANCELLED rather than FAIL.
                if (e is CancelledException) throw e
                this.logError("Transfer File Error: ${e.message}")
                failure = e
            }
            if (complete) {
                listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
            } else {
                listener.onUpdateStatusChanged(IUpdater.Status.FAIL, failure)
            }
        } catch (e: Throwable) {
            when (e) {
                is CancelledException -> {
                    listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
                }
                else -> {
                    listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
                }
            }
        }
    }

    override fun stop() {
        cancelled = true
    }

    private fun initCommand(): FCCommands {
        return CommandManager.fcCommand
    }

    private fun ping(times: Int) {
        for (i in 0 until times) {
            this.checkCancelled()
            this.log("Ping...")
            // Each ping uses a 100 ms timeout and DEFAULT_RETRY retries; anything it throws is not
            // caught by the inner try, so start reports ERROR.
            session.call(fc.getFCData()).timeout(100).retry(DEFAULT_RETRY).setTo(endpoint).execute()
            this.log("Ping ok")
        }
    }

    private fun checkCancelled() {
        if (cancelled) {
            throw CancelledException()
        }
    }

    private fun readFile() {
        log("Read File Start")
        var isFileOpened = false
        try {
            var openResult: FCFileOpen.Result? = null
            // The block returns true only when the open result code is 0, and only then are
            // taskIndex, totalSize and the progress counters set.
            retry(20) {
                openResult = openFile()
                if (openResult?.result == 0) {
                    isFileOpened = true
                    taskIndex = openResult?.taskIndex!!
                    totalSize = openResult?.fileLength!!

                    progress.reset()
                    progress.totalSize = totalSize
                    progress.startTime = System.currentTimeMillis()

                    // Ceiling division: totalSize 1000 gives 1000 / 480 = 2 with remainder 40, so
                    // 3 packs at offsets 0, 480 and 960; totalSize 0 gives 0 packs and an empty
                    // local file.
                    totalPackNum = ((totalSize / BUFFER_SIZE) + if (totalSize % BUFFER_SIZE != 0L) 1 else 0).toInt()
                    return@retry true
                }
                return@retry false
            }
            if (openResult == null) {
                throw UpdateException(5000, "Open FC File Fail: Unknown Error")
            }

            // Besides a zero index returned by the device, this also fires when no attempt
            // returned code 0 while taskIndex was still 0.
            if (taskIndex == 0) {
                throw UpdateException(5000, "Open FC File Fail: ${openResult}")
            }

            // destPath names both the remote file and the local file under this directory, so any
            // separators in it also become local subpaths.
            val path = Environment.getExternalStorageDirectory().absolutePath + File.separator + "xag" + File.separator + "download"
            FilePathUtils.makeDirectory(path)

            val filename = "$path${File.separator}$destPath"
            var saveFile = File(filename)
            if (!saveFile.exists()) {
                saveFile.createNewFile()
            }
            // FileOutputStream truncates an existing file, so a rerun overwrites rather than
            // appends.
            val fos = FileOutputStream(saveFile)

            while (currentPackNum < totalPackNum) {
                this.checkCancelled()
                // The full chunk size is requested even for the last pack; finishSize grows by the
                // length the device actually returned.
                val fileSize = BUFFER_SIZE

                var result: FCFileRead.Result? = null
                var success = false
                retry(50) {
                    this.checkCancelled()
                    if (it > 0) {
                        logWarning("Read FC File Retry: $it")
                    }
                    // Offset is pack number times chunk size, e.g. pack 2 reads from byte 960.
                    result = this.read(getSizeByPackNum(currentPackNum), fileSize)
                    success = (result?.result == 0)
                    return@retry success
                }

                if (!success) {
                    throw UpdateException(5200, "Read File Error: ${result?.result}-${result?.fsResult}")
                }
                var data = HexString.valueOf(result!!.data)
                logWarning(data)
                fos.write(result!!.data)
                currentPackNum++
                finishSize += result!!.length

                progress.finishSize = finishSize
                progress.sampleSpeed(result!!.length)
                listener.onUpdateProgress(progress)
                log("Update Progress: ${progress.percent}%, ${finishSize} / ${totalSize}, pack_num=${currentPackNum}/${totalPackNum}, speed=${progress.speed}B/s, time=${progress.timeUsed}")
            }
            // sync forces the written data to storage before the stream is closed; this runs only
            // after every pack was written.
            if (currentPackNum == totalPackNum) {
                fos.fd.sync()
                fos.flush()
                fos.close()
                log("Read File Completed")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            throw e
        } finally {
            // The remote task is closed on success, failure and cancel alike; a non-zero close
            // code is only logged, so it does not change the outcome.
            if (isFileOpened) {
                var result = closeFile(taskIndex)
                if (result.result != 0) {
                    logError("Close FC File Error(${result.result}-${result.fsResult})")
                }
                isFileOpened = false
                log("Read File End")
            } else {
                log("Read File End")
            }
        }
    }

    private fun openFile(): FCFileOpen.Result {
        this.log("OPEN FC FILE, path=${destPath} ")
        // The path is sent as bytes of Kotlin's default UTF-8 encoding.
        val p = FCFileOpen.Param(0L, destPath.toByteArray())
        p.mode = 1
        var result = session.call(fc.fileOpen(p)).setTo(endpoint).timeout(DEFAULT_TIMEOUT).retry(DEFAULT_RETRY).execute().result
        // A null response becomes an exception, so callers only ever see a non-null result.
        if (result == null) throw RuntimeException("open result is null")
        this.log("OPEN FC FILE, result=$result")
        return result
    }

    private fun read(address: Long, readLen: Int): FCFileRead.Result {
        this.log("READ FC FILE, task=$taskIndex, address=$address, cloumns=$readLen")
        var p = FCFileRead.Param(taskIndex, address, readLen)
        // Reads use READ_RETRY (100) retries per call, on top of the 50 attempts in readFile's
        // loop.
        var result = session.call(fc.fileRead(p)).setTo(endpoint).timeout(READ_TIMEOUT).retry(READ_RETRY).execute().result
        if (result == null) throw RuntimeException("read result is null")
        this.log("READ FC FILE, result=$result")
        return result
    }

    private fun closeFile(taskIndex: Int): FCFileClose.Result {
        this.logWarning("CLOSE FC FILE, task=$taskIndex")
        val p = FCFileClose.Param(taskIndex)
        var result = session.call(fc.fileClose(p)).setTo(endpoint).timeout(DEFAULT_TIMEOUT).retry(DEFAULT_RETRY).execute().result
        if (result == null) throw RuntimeException("close result is null")
        this.log("CLOSE FC FILE, result=$result")
        return result
    }

    private fun getSizeByPackNum(num: Int): Long {
        // The multiplication is done in Int and then widened, e.g. pack 3 gives 1440.
        return (num * BUFFER_SIZE).toLong()
    }
}
