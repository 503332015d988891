/*
 * Downloads one URL into a file in an external download directory, running as a Runnable on
 * DownloadManager's pool, with pause, resume from a byte offset and cancel. The control methods
 * set the state and the volatile cancel flag from the caller's thread, while run streams the body
 * through okio and checks the flag after each chunk. Each state change or chunk posts the state's
 * ordinal to a main-looper handler, which turns it into listener calls and unregisters tasks that
 * have ended.
 */
package com.ralranix.cloud.util.download

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.ralranix.cloud.util.download.util.FileUtil
import com.ralranix.cloud.util.download.util.StringUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import okio.Buffer
import okio.Sink
import okio.Source
import okio.sink
import okio.source

class DownloadTask(private val urlPath: String) : IDownloadTask {
    override val id: String
    private var errorCode: Int = 0
    /**
     * -1 means not yet known; run fills it from Content-Length only while it is still unknown and
     * keeps it across resumes.
     */
    private var totalSize = -1
    /**
     * Bytes already in the file, which also serve as the Range start offset for the next run.
     */
    private var completedSize = 0L
    private var progress = 0
    private val maxBuffSize: Long = 64 * 1024// 指定缓冲区大小 64K
    private var state //下载状态
            : DownloadStateEnum
    private var speed // 下载速度
            = 0.0
    private var fileName // 下载文件名称
            = ""
    private var downloadLength: Long = 0
    private var startTime: Long = 0
    /**
     * Written by the control calls on other threads and polled by the worker loop after each
     * chunk, hence volatile.
     */
    @Volatile
    private var cancel = false // 是否停止下载（暂停或取消时为true）
    private var downLoadFile: RandomAccessFile? = null
    private val downloadManager: DownloadManager
    override fun setListener(listener: IDownloadListener?) {
        downloadListener = listener
    }

    override fun setDownloadFileName(name: String) {
        fileName = name
    }

    /**
     * start zeroes completedSize, so an offset set here only takes effect when the task is
     * launched with resume.
     */
    override fun setBreakpoint(size: Long) {
        completedSize = size
    }

    override fun run() {
        println("start downloading")
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var source: Source? = null
        var outputStream: FileOutputStream? = null
        var sink: Sink? = null
        try {
            val filePath = downLoadFilePath?.absolutePath
            if (filePath == null) {
                error()
                return
            }
            // Opening in a read-write mode creates the file if it is absent; the bytes themselves
            // are written through the FileOutputStream below.
            val file =
                RandomAccessFile(filePath, FILE_MODE)
            downLoadFile = file
            file.seek(completedSize)
            // 设置文件下载地址
            connection = URL(urlPath).openConnection() as HttpURLConnection
            // 设置从指定位置开始下载
            connection.setRequestProperty("RANGE", "bytes=$completedSize-")

            connection.connect()
            // A full response to a ranged request carries the whole body, so start again from byte 0.
            if (connection.responseCode == HttpURLConnection.HTTP_OK && completedSize > 0) {
                completedSize = 0
            }
            // Example: resuming at 1000 with Content-Length 4000 gives 5000, while a missing
            // length (-1) stays -1 and later makes isDownloadFinish report failure.
            if (totalSize <= 0) {
                val length = connection.contentLength
                totalSize = if (length >= 0) (length + completedSize).toInt() else length
            }
            val logInfo = "下载文件长度=$totalSize"
            println(logInfo)
            // Statuses from 199 through 300 pass; any other status posts ERROR and throws, and the
            // catch below turns that into another ERROR post.
            if (connection.responseCode !in 300 downTo 199) {
                error()
                throw RuntimeException("download server return fail")
            }
            inputStream = connection.inputStream
            source = inputStream.source()
            // 断点续传时追加写入，保留已下载的部分
            outputStream = FileOutputStream(downLoadFilePath, completedSize > 0)
            sink = outputStream.sink()
            val byteBuff = Buffer()
            var readLength: Long = 0
            downloadLength = 0
            startTime = System.currentTimeMillis()
            // read returns -1 at end of stream; each pass moves up to 64K into the buffer, and
            // sink.write drains exactly that count.
            while (source.read(byteBuff, maxBuffSize)
                    .also { readLength = it } > -1
            ) { // 每次读取缓冲区大小不一样
                sink.write(byteBuff, readLength)
                completedSize += readLength
                downloadLength += readLength
                // The chunk just read is written and counted before the flag is checked, so the
                // offset kept for resume includes it.
                if (cancel) {
                    break
                } else {
                    onCallBack()
                }
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            error()
        } finally {
            // isDownloadFinish is called for its side effect: it sets SUCCESS when the counts
            // match and otherwise sets ERROR unless the task was paused or cancelled, and either
            // branch then posts that state. Example: pausing leaves PAUSE, so the listener gets
            // onDownloadPause a second time.
            if (isDownloadFinish()) {
                onCallBack()
            } else {
                onCallBack()
            }
            try {
                connection?.disconnect()
                inputStream?.close()
                source?.close()
                outputStream?.close()
                sink?.close()
                downLoadFile?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // 下载状态
    override val downloadState: DownloadStateEnum
        get() = state

    // 根据下载文件长度和文件大小判断是不是下载完成
    private fun isDownloadFinish(): Boolean {
        if (totalSize < 0) {
            if ( !cancel) {
                state = DownloadStateEnum.ERROR
            }
            println("下载失败长度为零")
            return false
        }
        var logInfo = "totalSize=$totalSize"
        println(logInfo)
        logInfo = "completedSize=$completedSize"
        println(logInfo)

        if (totalSize == completedSize.toInt()) {
            state = DownloadStateEnum.SUCCESS
            println("下载完成")
            return true
        } else if ( !cancel) {
            state = DownloadStateEnum.ERROR
        }
        return false
    }

    // 继续（恢复）下载
    override fun resume() {
        // Keeps completedSize, so the next run requests only the remainder and appends it to the
        // file.
        cancel = false
        state = DownloadStateEnum.DOWNLOADING
        downloadManager.addDownloadTask(this)
        onCallBack()
    }

    override fun start() {
        // A fresh start discards any partial file and restarts from byte 0.
        downLoadFilePath?.delete()
        cancel = false
        completedSize = 0
        state = DownloadStateEnum.DOWNLOADING
        downloadManager.addDownloadTask(this)
        onCallBack()
    }

    // 暂停下载
    override fun pause() {
        // This only raises the flag; the worker stops after its current chunk, and its finally
        // block posts again.
        cancel = true // 暂停下载
        state = DownloadStateEnum.PAUSE
        onCallBack()
    }

    // 取消下载
    override fun cancel() {
        cancel = true
        state = DownloadStateEnum.CANCEL
        // Deletes the file and unregisters the task at once, while the worker may still be
        // finishing its current chunk.
        doCancelClear()
        onCallBack()
    }

    // 发生了error
    private fun error() {
        state = DownloadStateEnum.ERROR
        onCallBack()
    }

    // 取消下载后做的清理动作，比如删除文件
    private fun doCancelClear() {
        downloadManager.removeDownloadTaskById(urlPath)
        val file = downLoadFilePath
        if (file != null && file.exists()) {
            val flag = file.delete()
            if (flag) {
                Log.d("TAG", "下载文件删除成功")
            } else {
                Log.d("TAG", "下载文件删除失败")
            }
        }
    }

    // 任务回调比如进度操作等等
    private fun onCallBack() {
        // Only the ordinal crosses threads, and onDownloadListener reads the other fields when the
        // main looper handles the message, so the progress it reports may already include later
        // chunks.
        mHandler.sendEmptyMessage(state.ordinal)
    }

    private fun onDownloadListener(downloadStateCode: Int) {
        if (downloadStateCode == DownloadStateEnum.INIT.ordinal && downloadListener != null) { // 下载开始
            downloadListener!!.onDownloadStart(urlPath)
        } else if (downloadStateCode == DownloadStateEnum.DOWNLOADING.ordinal) { // 下载中
            // Example: 512000 of 1024000 bytes gives 50.
            progress = (completedSize.toDouble() / totalSize * 100).toInt()
            val duration = System.currentTimeMillis() - startTime
            if (duration > 2000) { // 每2秒计算一次下载速度
                // Example: 3000000 bytes over 2500 ms gives 1200.0 bytes per millisecond, about
                // 1200 KB/s; between samples the previous speed is reported again.
                speed = downloadLength.toDouble() / duration // 字节每毫秒k/S
                startTime = System.currentTimeMillis()
                downloadLength = 0
            }
            if (downloadListener != null) { // 下载中
                downloadListener!!.onDownloadProgress(urlPath, progress, completedSize, speed)
            }
        } else if (downloadStateCode == DownloadStateEnum.CANCEL.ordinal) { // 下载取消
            if (downloadListener != null) {
                downloadListener!!.onDownloadCancel(urlPath)
            }
            downloadManager.removeDownloadTaskById(urlPath) // 任务结束，移除任务管理器中的任务。
        } else if (downloadStateCode == DownloadStateEnum.SUCCESS.ordinal) { //  下载成功
            if (downloadListener != null) {
                downloadListener!!.onDownloadSuccess(
                    urlPath,
                    downLoadFilePath ?: throw  NullPointerException(),
                    totalSize.toLong(),
                    completedSize
                )
            }
            downloadManager.removeDownloadTaskById(urlPath) // 任务下载成功或者失败，移除任务管理器中的任务。
        } else if (downloadStateCode == DownloadStateEnum.PAUSE.ordinal) { // 下载暂停
            if (downloadListener != null) {
                downloadListener!!.onDownloadPause(urlPath)
            }
        } else if ( downloadStateCode== DownloadStateEnum.ERROR.ordinal) { // 下载失败
            if (downloadListener != null) {
                downloadListener!!.onDownloadError(
                    urlPath,
                    DownloadException(errorCode.toString())
                )
            }
            downloadManager.removeDownloadTaskById(urlPath) // 任务下载成功或者失败，移除任务管理器中的任务。
        }
    }

    /**
     * Runs on the main looper and holds the task weakly, so a message that arrives after the task
     * has been collected is dropped.
     */
    class DownloadHandler(downloadTask: DownloadTask) : Handler(Looper.getMainLooper()) {
        private val ref: WeakReference<DownloadTask>

        override fun handleMessage(msg: Message) {
            val what = msg.what
            val downloadTask: DownloadTask? = ref.get()
            downloadTask?.onDownloadListener(what)
        }

        init {
            ref = WeakReference<DownloadTask>(downloadTask)
        }
    }

    // 下载文件路径
    private val downLoadFilePath: File?
        private get() {
            // Recomputed on every access, so a name set after start or a changed EX_DOWNLOAD
            // points later reads and deletes at a different file.
            var file: File? = null
            try {
                // If this lookup throws IOException the getter yields null, which run treats as an
                // error.
                val downLoadPath: String = FileUtil.getExternalFileDir(EX_DOWNLOAD).absolutePath
                val downLoadFileName = if (!TextUtils.isEmpty(fileName)) {
                    fileName
                } else {
                    StringUtil.getFileNameFromUrl(urlPath)
                }
                file = File(downLoadPath, downLoadFileName)
            } catch (e: IOException) {
                // 无法获取下载目录时返回 null
            }
            return file
        }

    override fun equals(other: Any?): Boolean {
        return if (other is DownloadTask) other.id == id else super.equals(other)
    }

    override fun hashCode(): Int {
        var result = urlPath.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + (downLoadFile?.hashCode() ?: 0)
        result = 31 * result + completedSize.hashCode()
        result = 31 * result + progress
        result = 31 * result + errorCode
        result = 31 * result + maxBuffSize.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + speed.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + (downloadListener?.hashCode() ?: 0)
        result = 31 * result + mHandler.hashCode()
        return result
    }

    private var downloadListener: IDownloadListener? = null
    private val mHandler: Handler = DownloadHandler(this)

    companion object {
        private const val FILE_MODE = "rwd" // 随机读写文件
        // Mutable and shared by every task; the path getter reads it on each access.
        var EX_DOWNLOAD = "xag/download/"
    }

    init {
        // The url doubles as the id, so the manager holds at most one task per url.
        id = urlPath
        state = DownloadStateEnum.INIT
        downloadManager = DownloadManager.instance
    }
}
