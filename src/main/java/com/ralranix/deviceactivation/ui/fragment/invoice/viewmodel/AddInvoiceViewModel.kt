/*
 * Saves invoice form data to the server, uploads invoice images to Qiniu storage either as a batch
 * or one at a time, and looks up resource URLs for stored keys. saveInvoice and queryQiniuResource
 * run in coroutines through BaseViewModel's launch and report through loadState and a
 * ResultListener. startUploadImage drains a queue on one background thread, and a one-permit
 * semaphore holds back each image until the previous image's callback releases it. Successes and
 * failures collect in two lists until their combined size equals the input size. The upload token
 * is fetched on first need and cached in qiniuToken for both upload paths, and the cancelled flag
 * is polled by the upload manager.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.viewmodel

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.Gson
import com.qiniu.android.storage.UpCancellationSignal
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadOptions
import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.entity.InvoiceImage
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.network.bean.InvoiceBean
import com.ralranix.deviceactivation.network.bean.QiniuToken
import com.ralranix.deviceactivation.network.upload.QiniuHelper
import com.ralranix.deviceactivation.network.upload.TaskStatus
import com.ralranix.deviceactivation.util.ActivationUtil
import java.io.File
import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import okhttp3.FormBody

class AddInvoiceViewModel : BaseViewModel() {
    /**
     * With a single worker thread, a second startUploadImage call waits behind a running batch
     * loop instead of running beside it.
     */
    private val threadPool = Executors.newSingleThreadExecutor()
    /**
     * Each UpCancellationSignal built in the upload methods returns this flag, so setting it to
     * true asks in-flight Qiniu puts to stop.
     */
    var cancelled = false
    /**
     * Stays null until a token request returns status 200 with data; after that, both upload paths
     * reuse it without asking the server again.
     */
    internal var qiniuToken: QiniuToken? = null
    /**
     * Keeps the batch loop going. It is cleared when the last image's outcome is counted, or when
     * the batch list is empty.
     */
    internal var isRunning = false
    /**
     * Builds a form body from invoiceBean on Dispatchers.Default and posts it with the current
     * user's access token. Status 200 sets loadState to Success and hands the whole response to
     * onResult; any other status sets Fail with the server message and calls onError.
     */
    fun saveInvoice(invoiceBean: InvoiceBean, listener: ResultListener<Any>) {
        launch({
            loadState.value = LoadState.Loading("")
            val result = withContext(Dispatchers.Default) {
                // The default flag is sent as the literal text true or false, and st_img is
                // serialized to a single JSON string with Gson.
                val requestBody = FormBody.Builder()
                    .add("header", invoiceBean.header)
                    .add("taxpayer_no", invoiceBean.taxpayer_no)
                    .add("bank_account", invoiceBean.bank_account)
                    .add("bank_name", invoiceBean.bank_name)
                    .add("company_phone", invoiceBean.company_phone)
                    .add("company_address", invoiceBean.company_address)
                    .add("default", if (invoiceBean.default) "true" else "false")
                    .add("invoice_type", invoiceBean.invoice_type.toString())
                    .add(
                        "st_img_json", Gson().toJson(invoiceBean.st_img)
                    )
                    .add("guid", invoiceBean.guid)
                    .build()
                ActivationNetService.getInvoiceService().saveInvoice(
                    ActivationUtil.mUser.accessToken,
                    requestBody
                )
            }
            LogUtils.e("result $result")
            if (result.status == 200) {
                loadState.value = LoadState.Success()
                listener.onResult(result)
            } else {
                loadState.value = LoadState.Fail(result.message)
                listener.onError(result.status, result.message)
            }
        }, {
            // The error object from launch goes into loadState as it is, and its code and msg are
            // forwarded to the listener.
            loadState.value = it
            listener.onError(it.code, it.msg)
        }, {}, "invoice_save_tag")
    }


    /**
     * Both lists are cleared at the start of each batch. After every outcome, their combined size
     * is compared with the input size, and a match ends the batch.
     */
    internal val uploadFailList = mutableListOf<InvoiceImage>()       //回传失败的item
    internal val uploadCompleteList = mutableListOf<InvoiceImage>()   //回传成功的item
    /**
     * One permit: the loop acquires it before taking an image, and every outcome path (complete,
     * upload error, thrown exception) releases it. This keeps at most one batch image in flight.
     */
    internal var mSemaphore = Semaphore(1)
    /**
     * Calls onUploading on the caller's thread, then runs the loop on the executor. Example with
     * three images, where the first succeeds, the second fails and the third succeeds: after the
     * third callback, 2 + 1 == 3, so isRunning turns false and onUploadingFinish receives both
     * lists.
     */
    fun startUploadImage(
        invoiceImageList: List<InvoiceImage>, listener:
            UploadListListener
    ) {
        uploadFailList.clear()
        uploadCompleteList.clear()
        LogUtils.d("runing $isRunning")
        listener.onUploading()
        threadPool.execute {
            LogUtils.d("start")
            // Copying into a queue lets poll remove images in input order without changing the
            // caller's list.
            val linkedList = toLinkedList(invoiceImageList)
            if (linkedList.size > 0) {
                isRunning = true
                while (isRunning) {
                    LogUtils.d("isRunning")
                    // Blocks here until the callback or catch block for the previous image
                    // releases the permit.
                    mSemaphore.acquire()
                    // The callback that finished the batch may have cleared isRunning while this
                    // thread waited. Releasing before the break keeps the permit available for the
                    // next batch.
                    if (!isRunning) {
                        mSemaphore.release()
                        break
                    }
                    // Returns null once the queue is empty, and then nothing is uploaded in this
                    // pass.
                    val image = linkedList.poll()
                    try {
                        listener.onUploading()
                        image?.let {
                            // uploadImage throws right away when there is no network, the path is
                            // bad, or no token or key is obtained; those cases end up in the catch
                            // below. Completion is reported later through the callbacks.
                            uploadImage(
                                invoiceImage = image,
                                listener = object : UploadListener {
                                    override fun onUploadResult(
                                        status: TaskStatus,
                                        invoiceImage: InvoiceImage?,
                                        fileName: String,
                                        fileSize: Long,
                                        process: Double
                                    ) {
                                        // RUNNING forwards progress to the list listener. Other
                                        // statuses, such as WAITING, are ignored here.
                                        when (status) {
                                            TaskStatus.RUNNING -> {
                                                listener.onUploading(
                                                    fileName,
                                                    fileSize,
                                                    process
                                                )
                                            }
                                            TaskStatus.COMPLETE -> {
                                                invoiceImage?.let {
                                                    uploadCompleteList.add(it)
                                                }
                                                // Only the outcome that makes the counts reach the
                                                // input size triggers the finish call.
                                                if (uploadCompleteList.size + uploadFailList.size == invoiceImageList.size) {
                                                    LogUtils.d("全部上传完毕了")
                                                    isRunning = false
                                                    listener.onUploadingFinish(
                                                        uploadCompleteList,
                                                        uploadFailList
                                                    )
                                                }
                                                // Releasing after the finish check means the woken
                                                // loop sees isRunning already false and exits.
                                                mSemaphore.release()
                                            }

                                            else -> {
                                                //ignore
                                            }
                                        }
                                    }

                                    override fun onUploadError(
                                        status: TaskStatus,
                                        errorCode: Int,
                                        errorMsg: String
                                    ) {
                                        LogUtils.e("$errorCode msg $errorMsg")
                                        // onUploadError carries no image, so the image captured
                                        // from the loop is the one recorded as failed.
                                        uploadFailList.add(image)
                                        val totalComplete =
                                            uploadCompleteList.size + uploadFailList.size
                                        listener.onUploadingError(image)
                                        if (totalComplete == invoiceImageList.size) {
                                            LogUtils.d("全部上传完毕了")
                                            isRunning = false
                                            listener.onUploadingFinish(
                                                uploadCompleteList,
                                                uploadFailList
                                            )
                                        }
                                        mSemaphore.release()
                                    }
                                })
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtils.e("msg ${e.message}")
                        image?.let { uploadFailList.add(it) }
                        if (uploadCompleteList.size + uploadFailList.size == invoiceImageList.size) {
                            LogUtils.d("全部上传完毕了")
                            isRunning = false
                            listener.onUploadingFinish(uploadCompleteList, uploadFailList)
                        }
                        mSemaphore.release()
                    }
                }
            } else {
                //列表中木有图片
                mSemaphore.release()
                isRunning = false
            }
        }
    }

    /**
     * 队列
     */
    internal fun toLinkedList(pathList: List<InvoiceImage>): LinkedList<InvoiceImage> {
        val linkedList =
            LinkedList<InvoiceImage>()
        for (invoiceImage in pathList) {
            linkedList.add(invoiceImage)
        }
        return linkedList
    }

    /**
     * 上传图片
     */
    internal fun uploadImage(invoiceImage: InvoiceImage, listener: UploadListener) {
        // Each precondition failure throws a RuntimeException for the caller to catch.
        if (!NetworkUtils.isConnected()) {
            throw RuntimeException("service error no network")
        }
        val file = File(invoiceImage.imagePath)
        // An image that already has an imageKey is rejected like one with a null path or a missing
        // file. A successful upload sets that key, so the same image cannot be uploaded twice.
        if (invoiceImage.imagePath == null || invoiceImage.imageKey != null || !file.exists()) {
            throw RuntimeException("文件路径不存在或文件已上传")
        }
        listener.onUploadResult(
            TaskStatus.RUNNING, fileName = file.name, fileSize = file.length(), process = 0.0
        )
        // Retrofit's execute blocks the calling thread. If the request fails, qiniuToken stays
        // null and the let below falls through to the throw.
        if (qiniuToken == null) {
            val tokenResult = ActivationNetService.getInvoiceService().getQiniuToken(
                ActivationUtil.mUser.accessToken
            ).execute().body()
            if (tokenResult != null && tokenResult.status == 200 && tokenResult.data != null) {
                qiniuToken = tokenResult.data
            }
        }
        qiniuToken?.let {
            //获取成功
            listener.onUploadResult(
                TaskStatus.RUNNING,
                fileName = file.name,
                fileSize = file.length(),
                process = 0.0
            )
            // Drops the first character of the path, so "/dir/a.jpg" becomes "dir/a.jpg". This
            // string is both the key for put and the keys[] value sent to get realKey.
            val subpath = invoiceImage.imagePath!!.substring(1)
            LogUtils.d("subpath $subpath")
            val requestBody = FormBody.Builder().add("keys[]", subpath).build()
            val keyResult =
                ActivationNetService.getInvoiceService().getQiniuKey(requestBody).execute().body()
            var realKey: String? = null
            if (keyResult != null && keyResult.status == 200 && keyResult.data != null) {
                realKey = keyResult.data
            }
            // isNullOrEmpty makes an empty key abort before anything is uploaded, just like a
            // missing one.
            if (realKey.isNullOrEmpty()) {
                throw RuntimeException("获取七牛Key为空")
            }
            // The progress handler multiplies percent by 100, so 0.42 is reported as 42.0.
            val uploadOptions =
                UploadOptions(null, null, true,
                    UpProgressHandler { _, percent ->
                        //队列上传进度
                        listener.onUploadResult(
                            TaskStatus.RUNNING,
                            fileName = file.name,
                            fileSize = file.length(), process = percent * 100
                        )
                        LogUtils.d("percent:$percent")
                    }, UpCancellationSignal {
                        cancelled
                    })
            // On success, the completion handler stores realKey from the server, not subpath, as
            // imageKey and sets uploadStatue to 1 before reporting COMPLETE.
            QiniuHelper.getInstance().mUpLoadManager.put(
                invoiceImage.imagePath, subpath,
                qiniuToken!!.uptoken,
                { _, info, response ->
                    val currentTimeMillis = System.currentTimeMillis()
                    LogUtils.d(response?.toString() + info.toString())
                    if (info.isOK) {
                        invoiceImage.imageKey = realKey
                        invoiceImage.uploadStatue = 1
                        listener.onUploadResult(
                            TaskStatus.COMPLETE,
                            invoiceImage
                        )
                    } else {
                        // The error code is always 0 here, and the message has info.error
                        // appended.
                        listener.onUploadError(
                            errorCode = 0,
                            errorMsg = "上传失败" + info.error
                        )
                    }
                },
                uploadOptions
            )
        } ?: throw RuntimeException("获取Token为空")
    }

    /**
     * Runs the same pipeline as uploadImage, but inside a coroutine on Dispatchers.IO after a
     * synchronous WAITING report. The second lambda passed to launch forwards an error's code and
     * msg to onUploadError.
     */
    fun uploadSingleImage(invoiceImage: InvoiceImage, listener: UploadListener) {
        listener.onUploadResult(TaskStatus.WAITING)
        launch({
            async(Dispatchers.IO) {
                val file = File(invoiceImage.imagePath)
                if (invoiceImage.imagePath == null || invoiceImage.imageKey != null ||
                    !file.exists()
                ) {
                    throw RuntimeException("文件路径不存在或文件已上传")
                }
                listener.onUploadResult(
                    TaskStatus.RUNNING,
                    fileName = file.name,
                    fileSize = file.length(), process = 0.0
                )
                // This cache is shared with batch uploads, so a token fetched by either path
                // serves both.
                if (qiniuToken == null) {
                    val tokenResult =
                        ActivationNetService.getInvoiceService().getQiniuToken(
                            ActivationUtil.mUser.accessToken
                        ).execute()
                            .body()
                    if (tokenResult != null && tokenResult.status == 200 && tokenResult.data != null) {
                        qiniuToken = tokenResult.data
                    }
                }
                qiniuToken?.let {
                    //获取成功
                    listener.onUploadResult(
                        TaskStatus.RUNNING,
                        fileName = file.name,
                        fileSize = file.length(), process = 0.0
                    )
                    // Uses the same key derivation as uploadImage: the path without its first
                    // character.
                    val subpath = invoiceImage.imagePath!!.substring(1)
                    LogUtils.d("subpath $subpath")
                    val requestBody = FormBody.Builder().add("keys[]", subpath).build()
                    val keyResult =
                        ActivationNetService.getInvoiceService().getQiniuKey(requestBody).execute().body()
                    var realKey: String? = null
                    if (keyResult != null && keyResult.status == 200 && keyResult.data != null) {
                        realKey = keyResult.data
                    }
                    if (realKey.isNullOrEmpty()) {
                        throw RuntimeException("获取七牛Key为空")
                    }
                    val uploadOptions =
                        UploadOptions(null, null, true,
                            UpProgressHandler { _, percent ->
                                //上传进度
                                listener.onUploadResult(
                                    TaskStatus.RUNNING,
                                    fileName = file.name,
                                    fileSize = file.length(), process = percent * 100
                                )
                                LogUtils.d("percent:$percent")
                            },
                            UpCancellationSignal {
                                cancelled
                            })
                    QiniuHelper.getInstance().mUpLoadManager.put(invoiceImage.imagePath,
                        subpath,
                        qiniuToken!!.uptoken,
                        { _, info, response ->
                            val currentTimeMillis = System.currentTimeMillis()
                            LogUtils.d(response?.toString() + info.toString())
                            // Setting imageKey makes a later upload attempt for this image fail
                            // the precondition check.
                            if (info.isOK) {
                                invoiceImage.imageKey = realKey
                                invoiceImage.uploadStatue = 1
                                listener.onUploadResult(
                                    TaskStatus.COMPLETE,
                                    invoiceImage
                                )
                            } else {
                                listener.onUploadError(
                                    errorCode = 0,
                                    errorMsg = "上传失败" + info.error
                                )
                            }
                        },
                        uploadOptions)
                }
                    ?: throw RuntimeException("获取Token为空")
            }.await()
        }, {
            listener.onUploadError(errorCode = it.code, errorMsg = it.msg)
        })
    }


    /**
     * Sends one request per key, in order, on Dispatchers.Default. Keys whose response is not 200
     * or has no data are logged and skipped, so the result can be shorter than keys. An empty keys
     * list still ends in Success with an empty list.
     */
    fun queryQiniuResource(keys: MutableList<String>, listener: ResultListener<List<InvoiceImage>>) {
        launch({
            loadState.value = LoadState.Loading("查询资源中")
            val mapResult = mutableListOf<InvoiceImage>()
            val results = withContext(Dispatchers.Default) {
                keys.forEach {
                    val requestBody = FormBody.Builder().add("res_uids[]", it).build()
                    val result = ActivationNetService.getInvoiceService().queryResourceUrls(requestBody)
                    if (result.status == 200 && result.data != null) {
                        // Each kept entry is a new InvoiceImage marked uploaded, with the queried
                        // key as imageKey and the returned URLs as urlInfo.
                        val ivImage = InvoiceImage()
                        ivImage.uploadStatue = 1
                        ivImage.imageKey = it
                        // toMutableList gives urlInfo its own list, separate from the response
                        // object.
                        ivImage.urlInfo = result.data!!.toMutableList()
                        mapResult.add(ivImage)
                    } else {
                        LogUtils.e("result $result")
                    }
                }
                mapResult
            }
            loadState.value = LoadState.Success()
            // mapResult is filled inside the withContext block and read here after it returns.
            listener.onResult(mapResult)
        }, {
            loadState.value = it
            listener.onError(it.code, it.msg)
        })
    }
}
