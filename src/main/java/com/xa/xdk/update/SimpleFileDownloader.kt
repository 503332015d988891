/*
 * Downloads a URL into a file on a background progress task and reports progress, errors and
 * completion through a Callback. startDownload sends the request first, keeps an existing file
 * only if the FileVerify accepts it, and otherwise streams the body into a new file. While copying
 * it publishes a Progress snapshot at most about every 500 ms. After the copy it checks the size
 * against the declared length and runs the verifier again. Builder requires a url and a target
 * file, and MD5FileVerify compares MD5 hex strings without regard to case.
 */
package com.xa.xdk.update

import com.xa.xdk.common.utils.HashCheckUtils
import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.common.executor.Task
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.Request

class SimpleFileDownloader(
        val url: String,
        private val outputFile: File,
        private val fileVerify: FileVerify?
) {

    interface Callback {
        fun onProgress(progress: Progress)
        fun onError(e: Throwable)
        fun onCompleted(downloadedFile: File)
    }

    private val PROGRESS_NOTIFY_INTERVAL = 500     //progress update interval
    /**
     * Holds the most recently started task so that cancelDownload can cancel it; calling
     * startDownload again replaces the reference.
     */
    private var task: ProgressTask<*, *>? = null

    fun startDownload(callback: Callback) {
        task = Task.progressTask<Progress, File> { task ->
            val verify = fileVerify

            val response = OkHttpClient
                    .Builder()
                    .build()
                    .newCall(Request.Builder().url(this.url).build())
                    .execute()

            if (!response.isSuccessful) {
                throw IOException("Http ${response.code}")
            }

            val body = response.body ?: throw IOException("No Body")
            // OkHttp reports -1 when the length is unknown, so length is treated as known only
            // when it is positive.
            var length = body.contentLength()

            // This check runs after the request has already been sent. A file the verifier accepts
            // is returned without reading the body, and with no verifier an existing file is
            // always deleted.
            if (outputFile.exists()) {
                if (verify == null || !verify.onCheckFile(outputFile)) {
                    outputFile.delete()
                } else {
                    return@progressTask outputFile
                }
            }

            if (!outputFile.parentFile.exists() && !outputFile.parentFile.mkdirs()) {
                throw IOException("Failed to make directory")
            }

            if (!outputFile.createNewFile()) {
                throw IOException("Failed to create file")
            }

            body.byteStream().use { stream ->
                if (length == 0L) {
                    // With no declared length, this falls back to the number of bytes readable
                    // without blocking, which is only a partial figure.
                    length = stream.available().toLong()
                }
                FileOutputStream(outputFile).use {
                    val progress = Progress()
                    var current = 0L
                    var lastNotifyTime = System.currentTimeMillis()
                    val buffer = ByteArray(16384)
                    var count: Int
                    // The loop ends on a read of zero or fewer bytes, or once current reaches a
                    // known positive length.
                    do {
                        count = stream.read(buffer)
                        // end of stream or nothing read
                        if (count <= 0) {
                            break
                        }
                        it.write(buffer, 0, count)
                        current += count.toLong()
                        progress.sample(count)
                        // Progress is published only when more than 500 ms have passed since the
                        // last publish, so the final chunk may never be published; onCompleted
                        // signals the end instead.
                        if (System.currentTimeMillis() - lastNotifyTime > PROGRESS_NOTIFY_INTERVAL) {
                            progress.downloadedSize = current
                            progress.totalSize = length
                            // The same Progress instance is published every time and keeps
                            // changing after it is sent.
                            task.publishProgress(progress)
                            lastNotifyTime = System.currentTimeMillis()
                        }
                    } while ((length <= 0L || current < length) && stream.available() > -1)
                }
            }

            // For example, a declared 1000 bytes with only 800 written throws here; an unknown
            // length skips this check.
            if (length > 0L && outputFile.length() != length) {
                throw IOException("Invalid file length")
            }

            // The newly written file must pass the same verifier that was applied to a
            // pre-existing file.
            if (verify != null && !verify.onCheckFile(outputFile)) {
                throw IOException("file integrity check failure")
            }

            // This file becomes the task's success value and is handed to onCompleted.
            outputFile
        }
                .progress { callback.onProgress(it) }
                .success { callback.onCompleted(it) }
                .error { callback.onError(it) }
                .start()
    }

    fun cancelDownload() {
        task?.cancel()
    }

    interface FileVerify {
        @Throws(IOException::class, NoSuchAlgorithmException::class)
        fun onCheckFile(file: File): Boolean
    }

    class Builder {
        private var url: String? = null
        private var outputFile: File? = null
        private var fileVerify: FileVerify? = null

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        fun saveTo(file: File): Builder {
            this.outputFile = file
            return this
        }

        fun checker(verify: FileVerify): Builder {
            this.fileVerify = verify
            return this
        }

        /**
         * The url and the file are required and throw IllegalArgumentException when missing; the
         * verifier is optional.
         */
        fun build(): SimpleFileDownloader {
            val url = this.url
            val file = this.outputFile
            val verify = this.fileVerify

            return if (url == null) {
                throw IllegalArgumentException("Need url")
            } else if (file == null) {
                throw IllegalArgumentException("Need file")
            } else {
                SimpleFileDownloader(url, file, verify)
            }
        }
    }

    class Progress {
        private var startTime = 0L
        var downloadedSize = 0L
        var totalSize = 0L
        var speed = 0L
            private set
        private var sampleStartTime = 0L
        private var sampleCounter = 0L
        private var sampleInterval = 3000

        val timeUsed get() = System.currentTimeMillis() - startTime

        /**
         * Adds bytes to the current window, and once more than 3000 ms have elapsed it sets speed
         * in bytes per second and starts a new window. For example, 6,000,000 bytes over 3,001 ms
         * gives about 1,999,333. Because sampleStartTime starts at 0, the first call closes a
         * window measured from the epoch.
         */
        fun sample(sliceSize: Int) {
            sampleCounter += sliceSize.toLong()
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - sampleStartTime > sampleInterval) {
                val interval = currentTimeMillis - sampleStartTime
                speed = if (interval == 0L) {
                    0
                } else {
                    (sampleCounter.toDouble() * 1000.toDouble() / interval).toLong()
                }
                sampleCounter = 0L
                sampleStartTime = currentTimeMillis
            }
        }

        val percent: Double
            get() {
                if (totalSize == 0L) {
                    return 0.0
                }
                // For example, 250 of 1000 bytes gives 25.0, and a total of zero gives 0.0 instead
                // of dividing by zero.
                return downloadedSize.toDouble() * 100.toDouble() / totalSize
            }

        val percentInt: Int
            get() {
                if (totalSize == 0L) {
                    return 0
                }
                // Integer division truncates, so 999 of 1000 bytes gives 99.
                return (downloadedSize * 100 / totalSize).toInt()
            }
    }

    class MD5FileVerify(val md5: String) : FileVerify {

        @Throws(IOException::class, NoSuchAlgorithmException::class)
        override fun onCheckFile(file: File): Boolean {
            // Both sides are lowercased, so the expected hash can be given in either case.
            val fileMd5 = HashCheckUtils.md5(file).toLowerCase(Locale.getDefault())
            return fileMd5 == md5.toLowerCase(Locale.getDefault())
        }

    }

}
