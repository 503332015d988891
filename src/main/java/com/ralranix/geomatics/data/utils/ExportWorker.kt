/*
 * WorkManager worker that waits for a server-side picture export to finish and then downloads the
 * picture. doWork polls ImageService every five seconds for the task named by TASK_UUID, using the
 * NDVI endpoint when EXPORT_NDVI is true, until the status yields a picture URL, reports failure,
 * or five minutes pass. The URL is then handed to FileDownloader, and doWork blocks on a
 * one-permit semaphore that the download listener releases on completion or error. Progress goes
 * out under EXPORT_PROGRESS: polling fills 0–50 and downloading fills 50–100.
 */
package com.ralranix.geomatics.data.utils

import android.content.Context
import android.os.Environment
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.ralranix.geomatics.cloud.ImageService
import com.ralranix.geomatics.cloud.model.geo.GeoApiResult
import com.ralranix.geomatics.cloud.model.image.ExportTaskPicture
import com.ralranix.geomatics.utils.UnixTime
import java.io.File
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 *
 *     desc   : DEFAULT FileDownloader USED.
 *
 */

class ExportWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        /**
         * 1000 × 60 × 5 = 300000 ms, used both as the polling window and, separately, as the wait
         * for the download to finish.
         */
        private const val TIMEOUT = 1000 * 60 * 5
        const val TASK_UUID = "EXPORT_TASK_UUID"

        /**
         * When this input is absent, getExportDir uses "unknown" as the subfolder.
         */
        const val TASK_NAME = "EXPORT_TASK_NAME"//dir name
        const val EXPORT_FILE_PATH = "EXPORT_FILE_PATH"
        const val EXPORT_PROGRESS = "EXPORT_PROGRESS"
        const val EXPORT_NDVI = "EXPORT_NDVI"
        /**
         * Phase codes for getProgress: EXPORT_TYPE maps into the lower half of the range and
         * DOWNLOAD_TYPE into the upper half.
         */
        private const val EXPORT_TYPE = 1
        private const val DOWNLOAD_TYPE = 2


        val BASE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + File.separator + "xag"

    }

    init {
        // FileDownloader is set up with the context here so that getImpl can be used in doWork.
        FileDownloader.setup(context)
    }

    /**
     * doWork takes the one permit before starting the download and then waits to take it again;
     * that second take succeeds only after the listener's completed or error callback releases it.
     */
    private val mSemaphore = Semaphore(1)

    /**
     * Written on the downloader's callback thread and read in doWork after the wait, so it is
     * volatile.
     */
    @Volatile
    private var mDownloadFailed = false

    override fun doWork(): Result {
        val startTime = System.currentTimeMillis()
        try {
            //-------------------export picture---------------------------//
            //the main task uuid
            val taskUid: String? = inputData.getString(TASK_UUID)
            //true for export ndvi
            val exportNdvi = inputData.getBoolean(EXPORT_NDVI, false)
            // Stays null when polling times out, and that leads to failure.
            var address: String? = null
            //while loop wait file created
            //TIMEOUT 5 min
            while ((System.currentTimeMillis() - startTime) < TIMEOUT) {
                LogUtils.d("exportNdvi==$exportNdvi taskUid is $taskUid")
                // The call is synchronous; a null body skips this round, and polling resumes after
                // the sleep.
                val resp: GeoApiResult<ExportTaskPicture>? = (if (exportNdvi) {
                    ImageService.getApi().getNdviAddress(taskUid).execute().body()
                } else {
                    ImageService.getApi().getAddress(taskUid).execute().body()
                })
                if (resp != null) {
                    val picture: ExportTaskPicture = resp.data
                    LogUtils.d("ExportTaskPicture==$picture")
                    if (picture.stage != null) {
                        // progressRate, expected in 0–100, is halved, so a rate of 60 reports 30;
                        // a null rate makes !! throw, and the catch then returns failure.
                        setProgressAsync(Data.Builder().putFloat(EXPORT_PROGRESS, getProgress(EXPORT_TYPE, picture.stage!!.progressRate!!)).build())
                    } else {
                        setProgressAsync(Data.Builder().putFloat(EXPORT_PROGRESS, 0f).build())
                    }
                    // Status 5 ends polling with pictureUrl as the download address, status 4
                    // fails the work at once, and any other status keeps polling.
                    if (picture.status == 5) {
                        address = picture.pictureUrl
                        break
                    } else if (picture.status == 4) {
                        return Result.failure()
                    }
                }
                // With a five-second pause, about 60 polls fit in the timeout.
                Thread.sleep(5000)
            }
            //download file
            if (address != null) {
                LogUtils.d(address)
                // Takes the permit without blocking.
                val tryAcquire = mSemaphore.tryAcquire()
                if (tryAcquire) {
                    val filePath: String = buildFilePath(exportNdvi)
                    FileDownloader.getImpl().create(address)
                            .setPath(filePath)
                            .setCallbackProgressTimes(300)
                            .setMinIntervalUpdateSpeed(400)//min interval for updating the speed
                            .setListener(object : FileDownloadListener() {
                                override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                                }

                                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                                    //set progress
                                    setProgressAsync(Data.Builder().putFloat(EXPORT_PROGRESS, getProgress(DOWNLOAD_TYPE, soFarBytes.toFloat() * 100 / totalBytes)).build())
                                    LogUtils.d("progress====soFarBytes=$soFarBytes,totalBytes=$totalBytes,progress==" + soFarBytes * 100.0 / totalBytes + "%")
                                }

                                override fun completed(task: BaseDownloadTask) {
                                    LogUtils.e("completed")
                                    setProgressAsync(Data.Builder().putFloat(EXPORT_PROGRESS, 100f).build())
                                    mSemaphore.release()
                                }

                                override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                                    LogUtils.d("paused====soFarBytes is $soFarBytes and totalBytes is $totalBytes")
                                }

                                override fun error(task: BaseDownloadTask, e: Throwable) {
                                    LogUtils.e("error=====${e.message}")
                                    // Removes partial .temp files from this task's export
                                    // directory so that no half-written download stays behind.
                                    FileUtils.deleteFilesInDirWithFilter(getExportDir()) { file -> file.isFile && file.name.endsWith(".temp") }
                                    // Set before the release so that doWork sees the failure once
                                    // its wait returns.
                                    mDownloadFailed = true
                                    mSemaphore.release()
                                }

                                override fun warn(task: BaseDownloadTask) {
                                }
                            }).start()

                    // Blocks for up to five minutes until the listener gives the permit back; on a
                    // timeout tryAcquire1 is false.
                    val tryAcquire1 = mSemaphore.tryAcquire(TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                    // The work succeeds only when the permit came back and no error was flagged;
                    // the saved path is returned under EXPORT_FILE_PATH.
                    return if (tryAcquire1 && !mDownloadFailed) {
                        Result.success(Data.Builder().putString(EXPORT_FILE_PATH, filePath).build())
                    } else {
                        mSemaphore.release()
                        Result.failure()
                    }
                }
                // Reached only when the first tryAcquire failed.
                mSemaphore.release()
                return Result.failure()
            } else {
                return Result.failure()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Result.failure()
        }
    }

    /**
     * directory of file to export
     */
    private fun getExportDir(): String {
        val taskName: String? = inputData.getString(TASK_NAME)
        val nameTemp = taskName ?: "unknown"
        return BASE_DIR + File.separator + "export" + File.separator + nameTemp
    }

    /**
     * buildPath
     */
    private fun buildFilePath(exportNdvi: Boolean): String {
        // The name is an optional NDVI_ prefix plus UnixTime.now() and .png, giving for example
        // BASE_DIR/export/<task name>/NDVI_<time>.png.
        val fileName = (if (exportNdvi) "NDVI_" else "") + UnixTime.now().toString() + ".png"
        val dir: String = getExportDir()
        return dir + File.separator + fileName
    }

    /**
     * @param type: integer
     * @param pro: float,range is 0~100
     * @return progress between 0 and 100
     */
    private fun getProgress(type: Int, pro: Float): Float {
        return when (type) {
            EXPORT_TYPE -> {
                pro / 2
            }
            DOWNLOAD_TYPE -> {
                pro / 2 + 50
            }
            else -> {
                0f
            }
        }
    }

}
