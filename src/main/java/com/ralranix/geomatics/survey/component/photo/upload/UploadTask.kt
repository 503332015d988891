/*
 * Uploads one land's aerial photo directory to cloud storage, one photo at a time, and then
 * notifies the server that the upload is finished. start() runs on a single background thread
 * shared by every task, validates the photos, prepares the upload record and then loops: it
 * acquires mSemaphore before each uploadPhoto call. The upload's completion callback releases the
 * semaphore so that the loop can poll the next photo, which keeps only one put in flight per task.
 * When the queue is empty and the record reports completion, reportToServer sends the notice and
 * marks the land uploaded. Failures go through errorQuite, and stop() cancels the task and wakes
 * the loop.
 */
package com.ralranix.geomatics.survey.component.photo.upload

import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.Gson
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCancellationSignal
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadOptions
import com.qiniu.android.utils.Etag as QiniuEtag
import com.tencent.bugly.crashreport.CrashReport
import com.ralranix.geomatics.cloud.GeoApiHelp
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.photo.upload.AerialPhotoUploadRecord.AerialPhoto
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.land.LandUtils
import com.ralranix.geomatics.survey.utils.FileUtils
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.executor.SimpleTask

import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore

import org.json.JSONObject

import timber.log.Timber

class UploadTask(var mLand: Land){

    val landUid = mLand.guid
    /**
     * Photo directory named after the land under the aerial photo root. checkPhotos validates it,
     * and it is deleted after a successful completion notice.
     */
    val photoPath = TaskQueueManager.AERIAL_PHOTO_DIR + File.separator + mLand.name
    /**
     * Shared progress snapshot, created lazily by updateProgress. uploadPhoto fills total and
     * number, and the success callback fills speed. It is volatile because both the worker thread
     * and the upload callbacks write it.
     */
    @Volatile
    var progress: TaskProgress? = null

    /**
     * endTime is set in the success callback and startTime just before each put; their difference
     * gives the per-photo upload speed.
     */
    var endTime: Long = 0
    var startTime: Long = 0
    /**
     * Built from the listed file names in checkPhotos and sent with the completion notice.
     */
    private var fileName = ""

    //重试次数
    var retry = 0

    /**
     * Moves from WAITING to RUNNING in start, then to COMPLETE or CANCEL. It is volatile because
     * the worker thread, the callbacks and stop() all read or write it.
     */
    @Volatile
    var state = TaskStatus.WAITING
        private set

    /**
     * Publishes an initial progress entry that carries the WAITING state.
     */
    init {
        updateProgress(Res.getString(R.string.land_task_action_wait_for_upload))
        Timber.d("new upload task")
    }

    fun isRunning(): Boolean {
        return state == TaskStatus.RUNNING
    }

    /**
     * True until the task has completed or been cancelled.
     */
    fun isStart(): Boolean {
        return state == TaskStatus.WAITING || state == TaskStatus.RUNNING
    }

    fun isComplete(): Boolean {
        return state == TaskStatus.COMPLETE
    }

    fun isCancel(): Boolean {
        return state == TaskStatus.CANCEL
    }

    /**
     * Sum of the byte sizes of files whose names end in the exact uppercase suffix "JPG". It is
     * reported in MB by reportToServer.
     */
    var totalFileSize: Long = 0

    /**
     * Only a task already in RUNNING is rejected, so a WAITING or cancelled task can be started.
     */
    @Throws(InterruptedException::class)
    fun start() {
        if (isRunning()) {
            throw InterruptedException("TaskEntity is running")
        }

        // The executor has one thread shared by all tasks, so tasks run in submission order, and a
        // task waiting in its loop holds that thread.
        threadPool.execute(object : Runnable {
            override fun run() {
                //check network
                try {
                    //start
                    Timber.d("start")
                    state = TaskStatus.RUNNING
                    if (!NetworkUtils.isConnected()) {
                        throw RuntimeException("service error no network")
                    }

                    // Survey start is requested up front only in UAV mode when the cloud status
                    // equals SURVEY; a missing surveyTask aborts the task with an error.
                    if (mLand.config.imageUploadingMode == ImageUploadingMode.UAV) {
                        if (mLand.cloudStatus == LandCloudState.SURVEY.state) {
                            //start survey
                            val surveyTask = mLand.surveyTask ?: throw RuntimeException("缺少航测配置信息，请通过PC工具上传")
                          GeoApiHelp.startSurvey(surveyTask)
                        }
                    }

                    //获取本地Uri
                    var album = photoPath
                    Timber.d("path:$album")
                    // Throws if the directory is missing or has fewer than 10 entries; the count
                    // includes every file, not only JPGs.
                    checkPhotos(album)

                    mRecord.prepare()
                    if (mRecord.fileSize < 1) {
                        throw RuntimeException("The number of photos is 0, please re-copy")
                    }

                    // Only photos not yet marked done are queued, so a restarted task resumes
                    // where the saved record left off.
                    val mPhotos = LinkedList<AerialPhoto>()
                    mPhotos.addAll(mRecord.uncompletedPhotos)
                    Timber.d("queue size:" + mPhotos.size)
                    // With nothing to upload and a record whose photos are all done, the land is
                    // marked locally uploaded and completed without calling the server.
                    if (mPhotos.size <= 0) {
                        if (mRecord.aerialPhotos.size > 0 && mRecord.uncompletedPhotos.size == 0) {
                            mLand.localStatus = LandLocalState.LOCAL_UPLOAD.state
                            LandUtils.updateLandRawData(mLand)
                            state = TaskStatus.COMPLETE
                            updateProgress(Res.getString(R.string.land_task_action_upload_complete))
                            Timber.d("complete")
                            return
                        }
                        return
                    }

                    // The semaphore starts with one permit, so the first acquire passes at once;
                    // later acquires wait for the success callback or stop() to release a permit.
                    while (isRunning()) {
                        mSemaphore.acquire()
                        //防止暂停后刚好信号量加1，导致改变状态失败
                        if (!isRunning()) {
                            return
                        }
                        uploadPhoto(mPhotos)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    errorQuite(e)
                } finally {
                    // Releases a permit on every exit path, including the early returns, so that
                    // the count is not left at zero.
                    mSemaphore.release()
                }
            }

        })
    }

    private fun checkPhotos(path: String) {
        val dir = File(path)
        if (!dir.exists() || !dir.isDirectory) {
            throw RuntimeException("Invalid file, please re-copy")
        }
        val files = dir.listFiles()
        if (files == null || files.size == 0) {
            throw RuntimeException("no photos, please re-copy")
        }
        val photoNames = ArrayList<String>()
        for (file in files) {
            photoNames.add(file.name)
            val name = file.name
            if (name.endsWith("JPG")) {
                totalFileSize += file.length()
            }
        }
        if (photoNames.isEmpty()) {
            throw RuntimeException("no photos, please re-copy")
        }
        if (photoNames.size < 10) {
            throw RuntimeException("照片数量不足10张，无法解算，请重新测绘")
        }
        fileName = LandUtils.buildFileName2(photoNames)
        Timber.d("FileName:$fileName")
    }

    var mRecord = AerialPhotoUploadRecord(landUid, photoPath)
    /**
     * Polls the next photo, updates the counters, fetches an upload token for it and starts the
     * put. Success, hash checking and re-queuing happen in the completion handler, and any
     * exception ends the task through errorQuite.
     */
    private fun uploadPhoto(aerialPhotos: Queue<AerialPhoto>) {
        try {
            val aerialPhoto = aerialPhotos.poll() ?: throw RuntimeException("aerialPhoto null")
            //回调通知
            val size = aerialPhotos.size
            val total = mRecord.fileSize
            // The count includes the photo just polled: with 50 fresh photos, the first poll
            // leaves 49, so complete is 1 and the text reads "1/50".
            val complete = total - size
            val progress = "$complete/$total"
            if (isRunning()) {
                Timber.d("上传进度--------------$progress")
                updateProgress(Res.getString(R.string.land_task_action_uploading))
                this.progress?.total = total
                this.progress?.number = complete
            }

            //获取key
            val fileName = aerialPhoto.path
            val substring = fileName.substring(fileName.lastIndexOf("/")+1)
            // The storage key request is the land uid and the bare file name joined by the
            // separator, for example "<landUid>/IMG_0001.JPG".
            val requestId = "$landUid${File.separator}$substring"
            val  uploadKeyResult= GeoApiHelp.getToken(requestId, 6, 15)

            // Local Qiniu Etag of the file, compared below with the hash returned by the server.
            val fileHash= QiniuEtag.file(aerialPhoto.path)
            if (uploadKeyResult.status != 0) {
                throw RuntimeException("获取token失败")
            }
            val uploadKey = uploadKeyResult.data
            val key = uploadKey.key

            //上传token
            val token = uploadKey.token
            Timber.d("file path:${aerialPhoto.path}")
            Timber.d("key:$key")

            //上传
            startTime = System.currentTimeMillis()
            val uploadManager = QiniuHelper.getInstance().mUpLoadManager
            uploadManager.put(aerialPhoto.path, key, token, object : UpCompletionHandler {
                override fun complete(key: String?, info: ResponseInfo?, res: JSONObject?) {
                    Timber.d("key---------------" + key)
                    Timber.d("isOk---------------" + info!!.isOK)
                    Timber.d("statusCode---------------" + info.statusCode)
                    if (info.isOK) {
                        endTime = System.currentTimeMillis()
                        //更新进度
                        val path = aerialPhoto.path
                        val file = File(path)
                        if (file.exists()) {
                            // For example, 5,000,000 bytes in 2.5 s gives 2,000,000 bytes per
                            // second; speed is updated only while more than one photo remains
                            // queued.
                            val sec = (endTime - startTime) / 1000f
                            val speed = (file.length().toFloat() / sec).toLong()
                            if (size > 1) {
                                this@UploadTask.progress?.speed = speed
                            }
                        }

                        //验证hash
                        val testJson = res!!.toString()
                        val gson = Gson()
                        val response = gson.fromJson<QiNiuResponse>(testJson, QiNiuResponse::class.java)
                        val netHash = response.hash
                        // On a mismatch the photo is not marked done, so it stays in the record's
                        // uncompleted set for a later run.
                        if (fileHash != netHash) {
                            errorQuite(RuntimeException("hash code error"))
                            return
                        }

                        aerialPhoto.state = 1
                        // A non-empty queue means more photos remain: the record is saved and a
                        // permit is released for the loop. Otherwise the record is checked, and
                        // any photos still not done are queued again before the upload is
                        // reported.
                        if (size > 0) {
                            mRecord.saveRecord()
                            mSemaphore.release()
                        } else {
                            val checkComplete = mRecord.checkComplete()
                            if (checkComplete) {
                                mRecord.saveRecord()
                                reportToServer()
                            } else {
                                aerialPhotos.addAll(mRecord.uncompletedPhotos)
                                if (aerialPhotos.size > 0) mSemaphore.release()
                                else reportToServer()
                            }
                        }
                    } else {
                        //失败原因
                        if (info.statusCode == -2) {
                            // -2 is the status for a cancelled upload; stop() has already set
                            // CANCEL and released a permit, so nothing more is done here.
                            Timber.d("已暂停上传")
                            return
                        }

                        var error = ""
                        // Status 614 is reported only as the duplicate-target message. Every other
                        // failure is also posted to Bugly with the land guid, the response info
                        // and the body.
                        if (info.statusCode == 614) {
                            error = "目标文件已存在，请勿重复上传"
                        } else {
                            error = Res.getString(R.string.land_task_action_upload_error) + "，statusCode=" + info.statusCode
                            //上报bugly
                            val exceptionMsg = mLand.guid + error + ",ResponseInfo:" + info.toString() + ",JSONObject:" + (res?.toString()
                                    ?: "null")
                            CrashReport.postCatchedException(Exception(exceptionMsg))
                        }
                        Timber.d(error)
                        errorQuite(RuntimeException(error))
                    }
                }
            }, UploadOptions(
                    null,
                    null, true, object : UpProgressHandler {
                // percent runs from 0 to 1; multiplying by 1000 and dividing by 10 gives whole
                // percent, so 0.4567 is logged as 45. Only the status text is refreshed here, not
                // the counters.
                override fun progress(key: String?, percent: Double) {
                    Timber.d(key + "上传进度--------------" +
                            (percent * 1000 / 10).toInt() + "%")
                    if (isRunning()) {
                        updateProgress(Res.getString(R.string.land_task_action_uploading))
                    }
                }
            }, object : UpCancellationSignal {
                // Polled by the upload manager; it becomes true once stop() calls pauseUpload.
                override fun isCancelled(): Boolean {
                    return cancelled
                }
            }))
        } catch (e: Exception) {
            e.printStackTrace()
            errorQuite(e)
        }
    }

    /**
     * Saves the record first so finished photos are not uploaded again, then marks CANCEL and
     * publishes the error on the Bus. While retry is above zero it is decremented, and in
     * CLOUD_1_2 mode a fresh task for the same land is queued.
     */
    private fun errorQuite(e: Exception) {
        mRecord.saveRecord()
        state = TaskStatus.CANCEL
        val error = Res.getString(R.string.land_task_action_upload_error) + "，" + e.message
        updateProgress(error)
        showMessage(error)
        if(retry>0){
            if (mLand.config.imageUploadingMode == ImageUploadingMode.CLOUD_1_2) {
                val newTask = UploadTask(mLand)
                TaskQueueManager.getInstance().addUploadTask(newTask)
            }
            retry -= 1
        }
    }

    private fun showMessage(msg: String) {
        Bus.post(msg)
    }

    private fun pauseUpload() {
        cancelled = true
    }

    /**
     * Volatile because the upload manager reads it from its own thread while stop() writes it.
     */
    @Volatile
    private var cancelled = false
    /**
     * Runs on a SimpleTask. If the land state is below FLIGHT it first starts the survey, then
     * sends the completion notice with the file name, the size in MB and the photo count. Success
     * deletes the photo directory and returns true. A failure with a message throws and reaches
     * onError; one without a message returns false and reaches onSuccess. Both paths end in
     * errorQuite.
     */
    private fun reportToServer() {
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                //start survey
                if (LandUtils.getLandState(landUid!!) < LandCloudState.FLIGHT.state) {
                    if (mLand.surveyTask != null) {
                        GeoApiHelp.startSurvey(mLand.surveyTask)
                    }
                }

                //上报
                val fileSizeString = getTrafficToMB(totalFileSize)
                Timber.d("上报 landUid=" + landUid + ", fileName=" + fileName
                        + ", fileSizeStr=" + fileSizeString + ", mLand.photoCount=" + mLand.photoCount + ", ")
                val result = GeoApiHelp.uploadCompleteNotice(landUid, fileName, fileSizeString, mLand.photoCount)
                if (result.status == 0) {
                    Timber.d("上报成功")
                    FileUtils.deleteDir(photoPath)
                    return true
                }
                Timber.d("上报失败" + result.message)
                result.message?.let { throw FailureException(it) }
                return false
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                errorQuite(RuntimeException("创建解算任务失败," + error.message))
            }

            override fun onSuccess(result: Boolean) {
                //更新UI
                if (result) {
                    mLand.localStatus = LandLocalState.LOCAL_UPLOAD.state
                    LandUtils.updateLandRawData(mLand)
                    //更新UI
                    state = TaskStatus.COMPLETE
                    updateProgress(Res.getString(R.string.land_task_action_upload_complete))
                    //更新当前地块
                    val uav = UavManager.currentUav.value
                    val task = uav?.taskData
                    val route = task?.route
                    val land = route?.land
                    if (mLand.guid == (land?.guid)) {
                        land?.localStatus = LandLocalState.LOCAL_UPLOAD.state
                    }
                } else {
                    errorQuite(RuntimeException("创建解算任务失败,请重试"))
                }
            }
        }.start()
    }

    /**
     * A waiting task is only marked cancelled. A running one is marked CANCEL, its in-flight put
     * is signalled to cancel, and a permit is released so that a blocked acquire wakes up, sees
     * the state and returns.
     */
    fun stop() {
        if (state === TaskStatus.WAITING) {
            state = TaskStatus.CANCEL
            updateProgress(Res.getString(R.string.land_task_action_cancel))
            Timber.d("cancel")
            return
        }
        state = TaskStatus.CANCEL
        //暂停上传
        pauseUpload()
        //释放信号量
        mSemaphore.release()
    }

    /**
     * The current state is copied in on each call, so callers set state before calling to keep the
     * snapshot in step.
     */
    fun updateProgress(progress: String) {
        if (this.progress == null) {
            this.progress = TaskProgress(landUid, state, progress)
        } else {
            this.progress!!.status = state
            this.progress!!.progress = progress
        }
    }

    var mSemaphore = Semaphore(1)

    companion object {
        private val threadPool = Executors.newSingleThreadExecutor()

        // Below 1 MiB the result is "0". Otherwise the MiB value is formatted with no decimals, so
        // 3,407,872 bytes (3.25 MiB) gives "3".
        fun getTrafficToMB(total: Long): String {
            val df = DecimalFormat("###0") //b/MB
            var fileSizeString = "0"
            if (total < (1024 * 1024)) {
                fileSizeString = "0"
            } else if (total >= (1024 * 1024)) {
                fileSizeString = df.format(total / 1024f / 1024f)
            }
            return fileSizeString
        }
    }
}
