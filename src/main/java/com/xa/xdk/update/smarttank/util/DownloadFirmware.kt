package com.xa.xdk.update.smarttank.util

import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.common.executor.Task

import java.io.File

class DownloadFirmware {
    companion object {
        /**
         * Built once; if external storage is unavailable the path starts with "null".
         */
        private val filePath = "${Res.context.getExternalFilesDir("")?.absolutePath}/xag/firmware/"
        /**
         *
         * 下载固件
         * @param saveFileName String
         * @param url String
         * @return ProgressTask<Progress, Boolean>
         */
        fun download(
            saveFileName: String,
            url: String
        ): ProgressTask<Progress, Boolean> {
            // Wraps the blocking overload so each chunk is published as task progress.
            return Task.progressTask { task ->
                download(saveFileName, url) {
                    task.publishProgress(it)
                }
            }
        }

        fun download(
            saveFileName: String,
            url: String,
            progressCall: ((progress: Progress) -> Unit)?
        ): Boolean {
            val progress = Progress()
            // -1 marks "nothing read yet" until the response size is known.
            progress.finishSize = -1
            progress.status = Progress.Status.NOTSTART
            val file = File(filePath + "/" + saveFileName)
            val parentFile = file.parentFile
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    throw  RuntimeException("create derisory was error")
                }
            }

            progressCall?.invoke(progress)
            // A call that runs and returns no body throws here, before any byte reaches the file.
            val body = NetClient.NetClientSingleManager.getNetClientManager()
                .getNetClient()
                .createApiObject(BluetoothFirmwareApi::class.java)
                .downloadFirmwareFile(url)
                .execute().body() ?: throw  RuntimeException("download file error")
            val contentLength = body.contentLength()
            progress.status = Progress.Status.DOING
            progressCall?.invoke(progress)
            progress.totalSize = contentLength
            var finishSize:Long = 0
            progress.finishSize = finishSize
            // Any leftover file of the same name is emptied first, then the new bytes are appended.
            file.writeBytes(ByteArray(0))
            body.byteStream().use { inputStream ->

                val buf = ByteArray(4096)

                // Stops once contentLength bytes are read; with a length of -1 it reads until the
                // end of the stream.
                while (inputStream.available() > -1 && (contentLength < 0 || finishSize < contentLength)) {
                    // read returns -1 at end of stream, which ends the loop.
                    val length = inputStream.read(buf)
                    if (length < 0) break
                    val bufEnd = buf.copyOf(length)
                    file.appendBytes(bufEnd)
                    finishSize += length
                    progress.finishSize = finishSize
                    progressCall?.invoke(progress)
                }

            }
            return true

        }
    }
}
