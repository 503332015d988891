/*
 * Uploads the local invoice photos listed in an UploadBean to Qiniu storage one at a time, on a
 * single background thread. start() checks the network and that every file exists, copies the
 * paths into a queue and then loops, taking a semaphore permit before each photo; the asynchronous
 * completion handler gives the permit back, so one upload is in flight at a time. An upload token
 * is fetched once from the activation service and reused for later photos. stop() and any error
 * set the state to CANCEL, which ends the loop, while a volatile flag lets the SDK cancel a
 * transfer already under way.
 */
package com.ralranix.deviceactivation.network.upload

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCancellationSignal
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadOptions
import com.ralranix.deviceactivation.entity.InvoiceImage
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.network.bean.UploadBean
import com.ralranix.deviceactivation.util.ActivationUtil
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore

class InvoicePhotoUpload(mUploadBean: UploadBean) {

    var mUploadBean = mUploadBean
    /**
     * Work submitted by start() runs one task after another on this one worker thread.
     */
    private val threadPool = Executors.newSingleThreadExecutor()

    private val totalSize: Int = mUploadBean.pathList.size
     private var finishList = mutableListOf<String>()
    private var failedList = mutableListOf<String>()

    /**
     * Volatile because the worker thread and callers of stop() both write it, and the loop in
     * start() rereads it on every pass.
     */
    @Volatile
    var state: TaskStatus = TaskStatus.WAITING
        private set

    /**
     * Starts with one permit, which lets the first photo go without waiting.
     */
    var mSemaphore = Semaphore(1)

    /**
     * errorQuite() counts this down, and never below zero.
     */
    var retry: Int = 0
    private var uploadToken: String = ""

    private var totalFileSize: Long = 0L
    private var completeSize: Int = 0
    @Volatile
    private var cancelled: Boolean = false

    fun isRunning(): Boolean {
        return state == TaskStatus.RUNNING
    }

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
     * The state only turns RUNNING once the worker begins, so this check catches a run that has
     * started, not one still waiting in the executor.
     */
    fun start() {
        if (isRunning()) {
            throw InterruptedException("TaskEntity is running")
        }

        threadPool.execute {
            LogUtils.d("start")
            state = TaskStatus.RUNNING
            try {
                // Any failure here, or a missing file in the check below, lands in the catch and
                // ends the task as CANCEL before anything is uploaded.
                if (!NetworkUtils.isConnected()) {
                    throw RuntimeException("service error no network")
                }
                for (path in mUploadBean.pathList) {
                    checkPhotos(path.imagePath!!)
                }
                // With two photos A and B, the first acquire takes the initial permit and sends A.
                // The second waits for A's completion and sends B. The third waits for B, then
                // finds the queue empty, so uploadPhoto marks COMPLETE and the loop ends.
                val photoQueue = toLinkedList(mUploadBean.pathList)
                if (photoQueue.size > 0) {
                    // each photo is taken from the queue only after the semaphore is acquired
                    while (isRunning()) {
                        // Each pass needs a permit. The initial permit covers the first photo;
                        // after that, permits come from the upload completion handler, stop() or
                        // the finally block, so the loop waits here between photos.
                        mSemaphore.acquire()
                        if (!isRunning()) {
                            break
                        }
                        uploadPhoto(photoQueue)
                    }
                } else {
                    state = TaskStatus.COMPLETE
                    updateProgress("上传完成")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                errorQuite(e)
            } finally {
                // Leaves a permit behind however the worker ends, so the semaphore is not left
                // empty for a later start().
                mSemaphore.release()
            }
        }
    }

    private fun uploadPhoto(photoQueue: LinkedList<InvoiceImage>) {

        // An empty queue is the normal end of the task and sets COMPLETE.
        val img = photoQueue.poll()
        if (img != null) {

            try {
                // The token is fetched once and cached for the task. A failed fetch leaves it
                // empty, and the task ends with an error.
                if (uploadToken.isEmpty()) {
                    val token = ActivationNetService.getInvoiceService().getQiniuToken(ActivationUtil.mUser.accessToken).execute().body()
                    if (token != null && token.status == 200 && token.data != null) {
                        uploadToken = token.data!!.uptoken
                    }
                }
                if (uploadToken.isEmpty()) {
                    LogUtils.d("还是为空")
                    throw RuntimeException("upload token is empty")
                }
                upload(img.imagePath!!, uploadToken)
            } catch (e: Exception) {
                e.printStackTrace()
                // Puts the photo back at the head, so the queue still holds it after the task
                // turns CANCEL; no permit is released here, and the loop exits on its next state
                // check.
                photoQueue.addFirst(img)
                errorQuite(e)
            }
        } else {
            state = TaskStatus.COMPLETE
            updateProgress("上传完成")
        }

    }

    /**
     * The remote key is the local path itself; only an empty path gets a key built from the
     * current time, such as test_ followed by the milliseconds.
     */
    private fun upload(uploadFilePath: String, uploadToken: String) {
        val file = File(uploadFilePath)
        val time = Date().time
        var fileNameRemote = uploadFilePath
        if (fileNameRemote == "") {
            fileNameRemote = "test_$time"
        }
        // Progress is only logged; the cancellation signal reads the cancelled flag that
        // pauseUpload() sets, so the SDK can abort a transfer that started before stop().
        val opt = UploadOptions(null, null, true, object : UpProgressHandler {
            override fun progress(key: String?, percent: Double) {
                LogUtils.d("percent:$percent")
            }

        }, object : UpCancellationSignal {
            override fun isCancelled(): Boolean {
                return cancelled
            }

        })
        QiniuHelper.getInstance().mUpLoadManager.put(uploadFilePath, fileNameRemote, uploadToken, object : UpCompletionHandler {
            override fun complete(key: String?, info: ResponseInfo, response: JSONObject?) {
                val startTime = System.currentTimeMillis()
                LogUtils.d(response.toString() + info.toString())
                // Releasing the permit wakes the loop in start() for the next photo, and it
                // happens before info.isOK is looked at.
                mSemaphore.release()
                if (info.isOK) {
                    try {
                        LogUtils.d("key $key")
                        LogUtils.d("上传成功")
                        return
                    } catch (e: JSONException) {
                    }
                }
            }

        }, opt)
    }

    /**
     * Marks the task CANCEL so the loop in start() stops, then reports the exception message and
     * counts retry down by one while it is above zero.
     */
    private fun errorQuite(e: Exception) {
        state = TaskStatus.CANCEL
        updateProgress("上传出错，" + e.message)
        if (retry > 0) {
            retry -= 1
        }
    }


    private fun checkPhotos(path: String) {
        val file = File(path)
        if (!(file.exists() && file.isFile)) {
            throw RuntimeException("upload file is no exists")
        }
        totalFileSize += file.length()

    }

    private fun toLinkedList(pathList: List<InvoiceImage>): LinkedList<InvoiceImage> {
        val linkedList = LinkedList<InvoiceImage>()
        for (item in pathList) {
            linkedList.add(item)
        }
        return linkedList
    }


    /**
     * Before the worker has run, only the state changes. Otherwise the cancelled flag lets the SDK
     * abort the current transfer, and the extra permit wakes a loop blocked in acquire(), which
     * then sees CANCEL and breaks.
     */
    fun stop() {
        if (state === TaskStatus.WAITING) {
            state = TaskStatus.CANCEL
            updateProgress("取消上传")
        } else {
            state = TaskStatus.CANCEL
            pauseUpload()
            mSemaphore.release()
        }
    }

    private fun pauseUpload() {
        cancelled = true
    }

    // progress hook, currently does nothing
    fun updateProgress(progress: String) {

    }
}
