/*
 * Handles files for the app: creating directories, streaming a downloaded firmware body to app
 * storage while reporting progress, deleting files and directory trees, and handing a file to a
 * viewer through a content URI. writeFileToSDCard relies on makeDirectory for its target folder.
 * It records the final path and progress on the UpgradeTask it is given, so callers can watch that
 * task during the download. deleteDir and deleteFile call each other for recursive removal, and
 * the two open methods share the same FileProvider authority and intent setup.
 */
package com.ralranix.geomatics.survey.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import com.ralranix.geomatics.survey.component.upgrade.UpgradeTask
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody
import timber.log.Timber

object FileUtils {

    /**
     * 创建新的文件夹
     * @param filePath String
     */
    fun makeDirectory(filePath: String) {
        // Any exception is only logged, and the result of mkdirs is not checked, so callers cannot
        // tell from this method whether the folder exists afterwards.
        try {
            val file = File(filePath)
            if (!file.exists()) {
                file.mkdirs()
            }
        } catch (e: Exception) {
            Log.i("error:", e.toString() + "")
        }

    }

    /**
     * 写入到SD卡中
     * @param body ResponseBody
     * @param task UpgradeTask
     * @return Boolean
     */
    fun writeFileToSDCard(body: ResponseBody?, task: UpgradeTask): Boolean {
        if (body == null) {
            return false
        }
        val file: File
        file = try {
            val baseDir =
                com.xa.xdk.common.Res.context.getExternalFilesDir("")?.absolutePath + File.separator + "xag" + File.separator + "firmware"
            Timber.d("baseDir: $baseDir")
            makeDirectory(baseDir)
            // The path is stored on the task before any bytes arrive, so the task points at the
            // file even when the download later fails part way.
            val filePath = baseDir + File.separator + task.fileName.toString()
            task.filePath = filePath
            Timber.d("filePath: $filePath")
            val file = File(filePath)
            // An existing file is kept here, but FileOutputStream below truncates it, so a
            // repeated download replaces the old contents.
            if (!file.exists()) {
                file.createNewFile()
            }
            file
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            val fileReader = ByteArray(4096)
            // OkHttp reports -1 when the length is unknown, and that value is copied to task.max
            // unchanged.
            val fileSize = body.contentLength()
            var fileSizeDownloaded: Long = 0
            inputStream = body.byteStream()
            outputStream = FileOutputStream(file)
            // Copies in 4096-byte chunks and updates progress after each chunk; for example, a
            // 10000-byte body gives progress 4096, then 8192, then 10000.
            while (true) {
                val read = inputStream!!.read(fileReader)
                if (read == -1) {
                    break
                }
                outputStream.write(fileReader, 0, read)
                fileSizeDownloaded += read.toLong()
                task.max = fileSize
                task.progress = fileSizeDownloaded
                Timber.d("file download: $fileSizeDownloaded of $fileSize")
            }
            outputStream.flush()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            // A return inside finally overrides the try's result, so a failure closing either
            // stream turns a completed write into false.
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }
        }
    }

    /**
     *  删除文件夹
     * @param dir String
     * @return Boolean
     */
    fun deleteDir(dir: String): Boolean {
        val dirFile = File(dir)
        // 如果dir对应的文件不存在，则退出
        if (!dirFile.exists()) {
            return false
        }

        // 获取dir下的文件
        var flag = false
        // Entries are removed depth first. flag holds the result of the latest entry, and the loop
        // stops at the first failure, leaving the remaining entries in place.
        val files = dirFile.listFiles()!!
        // 如果dir目录下无文件
        if (files.isEmpty()) {
            // An empty directory reports success without checking the result of delete.
            dirFile.delete()
            return true
        } else {
            for (i in files.indices) {
                // 下面的文件既有文件又有目录，递归删除目录下的文件
                if (files[i].isDirectory) {
                    val subDir = files[i].absolutePath
                    flag = deleteDir(subDir)
                } else if (files[i].isFile) {
                    // 如果files[i]是文件则直接删除文件
                    flag = deleteFile(files[i].absolutePath)
                }
                // flag为false是表示删除文件或目录失败
                if (!flag) {
                    break
                }
            }
        }
        // The directory itself is removed only when the last processed entry succeeded, which
        // after the early break means every entry did.
        if (flag) {
            dirFile.delete()
        }
        return flag
    }

    /**
     * 删除文件
     * @param path String
     * @return Boolean
     */
    fun deleteFile(path: String?): Boolean {
        if (path != null) {
            val fileItem = File(path)
            if (fileItem.exists()) {
                try {
                    // Returns true once delete() runs without throwing, whatever delete() itself
                    // returns; a missing file or a null path gives false.
                    fileItem.delete()
                    return true
                } catch (e: Exception) {
                    return false
                }
            } else {
                return false
            }
        } else {
            return false
        }
    }

    /**
     * 打开文件夹
     * @param context Context
     * @param path String
     */
    fun openAssignFolder(context: Context, path: String) {
        val file = File(path)
        if (!file.exists()) {
            return
        }
        // The authority has to match a FileProvider declared for the app, and the file must lie
        // under that provider's configured paths, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "xag.export.provider", file)
        Timber.d(uri.path)
        Timber.d(uri.toString())
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The read grant lets the receiving viewer open the content URI. NEW_TASK allows starting
        // from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(uri, "image/*")
        // When no installed app can view images, the exception is only printed and nothing else
        // happens.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * 打开图片
     * @param context Context
     * @param path String
     */
    fun openImage(context: Context, path: String) {
        val file: File = File(path)
        if (!file.exists()) {
            return
        }

        val uri = FileProvider.getUriForFile(context, "xag.export.provider", file)

        Timber.d(uri.path)
        Timber.d(uri.toString())
        // Builds the same intent as openAssignFolder except that no DEFAULT category is added.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(uri, "image/*")
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
