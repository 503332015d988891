/*
 * Runs a multi-camera initialization against the current UAV's camera as a background task that
 * returns true. run() switches the flight mode, fires a photo command and then opens a TCP link to
 * the camera. On device type 21 the app dials the camera directly; on other devices it sends an
 * XLink send-file config and accepts the camera's connection on a local server socket. Over that
 * socket it trades JSON DataPack objects framed by '}', saves the received files under
 * TaskQueueManager.BASE_DIR, asks again for files whose MD5 differs, and sends back the result
 * computed by MultiCameraHelper. The socket fields are shared with destroy(), which every callback
 * calls before posting a closing ProgressEvent.
 */
package com.ralranix.geomatics.survey.component.more.camera

import android.util.Base64

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.TakePhotoData
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.repository.database.ProfileUtil
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.device.RCManager
import com.ralranix.geomatics.survey.component.flight.MultiCameraInitFailedEvent
import com.ralranix.geomatics.survey.component.flight.ProgressEvent
import com.ralranix.geomatics.survey.component.flight.task.ResumeTask
import com.ralranix.geomatics.survey.component.more.camera.upgrade.DataPack
import com.ralranix.geomatics.survey.component.more.camera.upgrade.FileNameArrayBean
import com.ralranix.geomatics.survey.component.photo.copy.CopyTask
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.protocol.xlinkhs.XLinkHSCmdSetSendFileConfig
import com.ralranix.geomatics.survey.protocol.xlinkhs.XLinkHSCmdSetSendFileResult
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.CameraUtils
import com.ralranix.geomatics.survey.utils.MD5Utils
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.executor.AbstractTask
import com.ralranix.geomatics.utils.executor.SimpleTask

import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket

import kotlin.math.roundToInt

import timber.log.Timber

class MultiCameraInitTask : SimpleTask<Boolean>() {

    /**
     * Both must be assigned before the task starts, because run() and every callback read them and
     * lateinit throws on an unset value.
     */
    lateinit var mUav: Uav
    lateinit var route: Route

    /**
     * Requested receiving port for the app; the port actually bound is whatever CopyTask.check
     * returns for it, and the config sent to the camera carries this constant.
     */
    val APP_RECEIVE_PHOTO_PORT = 5553

    /**
     * Camera-side port: dialed directly on the device-type-21 path, and otherwise passed to the
     * camera inside the send-file config.
     */
    val CAMERA_SEND_PHOTO_PORT = 5556
    /**
     * Size of one socket read; a read may hold several packs or only part of one, which is why the
     * loop carries a residue between reads.
     */
    val BUFFER_SIZE = 1024 * 128
    /**
     * Used both as the save subdirectory name and as the fileName of the opening request pack.
     */
    val INIT_DIR = "Warpfine"

    private val mSaveDirectory = TaskQueueManager.BASE_DIR + File.separator

    @Volatile
    var clientSocket: Socket? = null
    /**
     * Only created on the server path, so it stays null for device type 21 and destroy() skips it.
     */
    var serviceSocket: ServerSocket? = null

    override fun run(): Boolean {
        val session = SessionManager.getLocalSession() ?: throw NullPointerException("local session is null")
        val endpoint = mUav.localEndpoint ?: throw NullPointerException("local endpoint is null")
        Bus.post(ProgressEvent(true, Res.getString(R.string.uav_op_hover)))
        // The call retries twice, and only an exact true result counts as success; false or null
        // both fail the task.
        val hoverResult = session.call(CommandManager.fcCommand.setFlight(6/* 定点 */, 0))
                .setTo(endpoint)
                .retry(2)
                .execute()
                .result
        if (hoverResult != true) {
            throw FailureException(Res.getString(R.string.survermain_multi_camera_hover_failed))
        }
        // Fixed pauses follow each step: 5 s after the mode change, and 8 s after the photo
        // command, whose reply is not awaited (noWait, no retries).
        Thread.sleep(5000)
        Bus.post(ProgressEvent(true, Res.getString(R.string.task_progress_event_capturing)))
        val command = CommandManager.cameraCommand.takePhoto(TakePhotoData())
        session.call(command).noWait(true).setTo(endpoint).retry(0).execute()
        Thread.sleep(8000)
        Bus.post(ProgressEvent(true, Res.getString(R.string.task_progress_event_init)))
        // A WiFiLink address is turned into a string with its leading '/' removed; any other link
        // type uses the fixed address.
        val mLocalIp = when (val localLink = session.getLink()) {
            is WiFiLink -> "${localLink.localAddress}".removePrefix("/")
            else -> "192.168.43.1"
        }

        (UavManager.currentUav.value ?: throw FailureException(Res.getString(R.string.surveymain_uav_is_null))).let {
            var sourceIP: String

            // Cameras matched by CameraUtils.cameraWithNewIP use a fixed hex-byte address string;
            // all others use the RC_DEVICEADDR profile value stored under the UAV's sn, and an
            // empty or missing value fails the task. A null sn throws at the !! operator.
            sourceIP = if (CameraUtils.cameraWithNewIP(it)) {
                "24 00 00 0a"
            } else {
                (ProfileUtil.getString("UAV_LINK_KEY", it.sn!!, "RC_DEVICEADDR", "") ?: "").apply {
                    if (this == "") throw FailureException(Res.getString(R.string.survermain_multi_camera_invalid_ip_address))
                }
            }


            Timber.d("sourceIP:$sourceIP")

            // On this device type the app is the client: the address is converted by
            // CopyTask.convertIp, the connect uses CopyTask.TIMEOUT, and each later read times out
            // after 10 s.
            if (RCManager.current.deviceType == 21) {
                val targetIP = CopyTask.convertIp(sourceIP)
                Timber.d("相机IP:$targetIP")

                //与相机建立Socket连接
                var endPoint = InetSocketAddress(targetIP, CAMERA_SEND_PHOTO_PORT)
                clientSocket = Socket()
                clientSocket?.soTimeout = 10 * 1000
                clientSocket?.connect(endPoint, CopyTask.TIMEOUT)
            } else {
                //与相机通信，建立TCP连接
                try {
                    // Command 128 carries the config buffer, with length set to the payload size
                    // plus 2. Its result is only logged, and any exception, including the 3 s
                    // timeout, becomes a FailureException.
                    XLinkHSCommand<XLinkHSCmdSetSendFileResult>(128, XLinkHSCmdSetSendFileResult::class.java).apply {
                        payload = XLinkHSCmdSetSendFileConfig.create(sourceIP, mLocalIp, CAMERA_SEND_PHOTO_PORT, APP_RECEIVE_PHOTO_PORT).buffer
                        length = (2 + payload.size)
                        address = intArrayOf(0, 0, 0, 10).map { data -> data.toByte() }.toByteArray()
                        Timber.d(session.call(this).setTo(XLinkEndPoint.local.packageType(2) as IEndPoint).timeout(3000).execute().result.toString())
                        //此处最多等待3s
                    }
                } catch (e: Exception) {
                    throw FailureException("\u9001\u8fde\u63a5\u914d\u7f6e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u901a\u8baf\u8fde\u63a5")
                }
                Timber.d("start server")
                // The server waits up to 10 s for the camera to connect, and the accepted socket
                // then uses a 20 s read timeout. A timeout on either throws out of run().
                val port = CopyTask.check(APP_RECEIVE_PHOTO_PORT)
                Timber.d("APP_RECEIVE_PHOTO_PORT:$port")
                serviceSocket = ServerSocket(port)
                serviceSocket!!.soTimeout = 10 * 1000
                clientSocket = serviceSocket!!.accept()
                clientSocket!!.soTimeout = 20 * 1000
            }

            Bus.post(ProgressEvent(true, Res.getString(R.string.survermain_multi_camera_connection_successful)))
            val initDir = File("$mSaveDirectory$INIT_DIR")
            if (initDir.exists()) {
                initDir.delete()
            }
            // return@let leaves only the let block, so run() still performs the final 10 s sleep
            // and returns true.
            if (clientSocket == null) return@let
            var readLen = 0
            val mInputStream = clientSocket!!.getInputStream()
            val mOutputStream = clientSocket!!.getOutputStream()
            // 是否处于失败文件重传阶段
            var retransmission = false
            val saveFileBuffer = ArrayList<FileNameArrayBean>()
            var currentReceiveFileStartTime = 0L
            var startTestTime = System.currentTimeMillis()
            val receiveBytes = ByteArray(BUFFER_SIZE)
            var fos: FileOutputStream? = null
            // 上次读取中未以 '}' 结尾的剩余数据
            var dataResidue = ""


            // The opening request is a type 0 pack naming INIT_DIR. A write failure is only
            // printed, and the read loop starts anyway.
            var dataPack = DataPack().apply {
                type = 0
                this.fileName = INIT_DIR
            }
            val copyRequestPack = JsonUtils.gson.toJson(dataPack)
            Timber.d("copyRequestPack:$copyRequestPack")
            try {
                mOutputStream.write(copyRequestPack.toByteArray())
                mOutputStream.flush()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            var resultSent = false
            // Keeps the length in readLen so the loop body can copy exactly the bytes just read.
            val loopRead = fun (): Int{
                readLen = mInputStream.read(receiveBytes)
                return readLen
            }

            // The loop ends when read returns -1, when the result has been sent, or when an
            // exception is thrown from inside it.
            while (clientSocket!!.isConnected && loopRead() > -1) {
                Timber.d("recv $readLen")
                var data = ByteArray(readLen)
                System.arraycopy(receiveBytes, 0, data, 0, readLen)
                var dataContent = dataResidue + String(data)
                var flag = true
                var finished = false
                // Framing example: with an empty residue, a read of {"a":1}{"b" splits into
                // [{"a":1, {"b"]; the text does not end in '}', so {"b" becomes the residue and
                // only the first part is parsed. A next read of :2} yields {"b":2}, which ends in
                // '}', so the residue is cleared and the trailing empty part is skipped.
                val parts = dataContent.split("}")
                if (parts.isNotEmpty()) {
                    var f = parts[parts.size - 1]
                    if (dataContent.endsWith("}")) flag = false
                    if (String(data).contains('}') && parts.size == 1) flag = false
                    dataResidue = if (flag) f else ""
                    var sizeL = parts.size
                    if (flag) sizeL--

                    for (i in 0 until sizeL) {
                        if (parts[i].isNotEmpty()) {
                            val confirmJson = parts[i] + "}"
                            Timber.d(confirmJson)
                            var dataPack: DataPack
                            try {
                                // A part that is not valid JSON is logged and skipped, and the
                                // rest of the read is still processed.
                                dataPack = JsonUtils.gson.fromJson(confirmJson, DataPack::class.java)
                            } catch (e: Exception) {
                                Timber.d(e.message)
                                continue
                            }
                            var type = dataPack.type
                            var fileName = dataPack.fileName
                            var md5 = dataPack.md5
                            var number = dataPack.number
                            var total = dataPack.total.toLong()
                            var payload = dataPack.payload
                            var status = dataPack.code
                            var hint = dataPack.msg
                            var fileNumber = dataPack.fileNumber
                            var fileTotal = dataPack.fileTotal

                            // Type 0 answers the opening request: code 0 fails the task with the
                            // no-photos message plus the camera's msg, and any other code is
                            // ignored.
                            if (type == 0) {
                                Timber.d(confirmJson)
                                if (status == 0) {
                                    Bus.post(ProgressEvent(true, Res.getString(R.string.photo_copy_error_no_photos)))
                                    throw FailureException("${Res.getString(R.string.photo_copy_error_no_photos)}${hint}")
                                }
                                continue
                            }

                            // Type 1 packs are file chunks. Chunk 1 opens the target file,
                            // overwriting any earlier content, and each payload is Base64-decoded
                            // and appended. For example, chunk 3 of 12 shows 25%, while normal
                            // transfer shows fileNumber/fileTotal instead.
                            if (type == 1) {
                                if (number == 1) {
                                    currentReceiveFileStartTime = System.currentTimeMillis()
                                    val s = fileName?.split("/")
                                    if (s.isNullOrEmpty()) continue
                                    val name = s.last()
                                    val parentDir = File("$mSaveDirectory$INIT_DIR")
                                    if (!parentDir.exists()) {
                                        parentDir.mkdir()
                                    }
                                    val currentReceiveFile = File("$mSaveDirectory$INIT_DIR${File.separator}$name")
                                    if (!currentReceiveFile.exists()) {
                                        currentReceiveFile.createNewFile()
                                    }
                                    fos = FileOutputStream(currentReceiveFile)
                                }
                                if (!payload.isNullOrEmpty()) {
                                    //传输进度
                                    val progress = "${((number * 100f) / total).toInt()}%"
                                    if (retransmission) {
                                        Bus.post(ProgressEvent(true, Res.getString(R.string.survermain_multi_camera_retransmission) + "$fileName:$progress"))
                                    } else
                                        Bus.post(ProgressEvent(true, Res.getString(R.string.survermain_multi_camera_copy_file) + "${fileNumber}/${fileTotal}"))
                                    fos?.write(Base64.decode(payload, Base64.DEFAULT)) //写入接收到的文件
                                    fos?.flush()
                                }
                                // On the last chunk the file is closed and its MD5 is compared
                                // with the pack's md5. A mismatch queues the full camera path for
                                // another request.
                                if (number.toLong() == total) {
                                    currentReceiveFileStartTime = System.currentTimeMillis()
                                    fos?.flush()
                                    fos?.close()
                                    fileName.split("/").apply {
                                        if (this.isNullOrEmpty()) return@apply
                                        val name = this.last()
                                        val filePath = "$mSaveDirectory$INIT_DIR${File.separator}$name"
                                        val savedFile = File(filePath)
                                        if (savedFile.exists()) {
                                            val mMD5 = MD5Utils.md5(savedFile)
                                            if (md5 != mMD5) {
                                                Timber.d("CHECK MD5:md5:$md5")
                                                Timber.d("CHECK MD5:$fileName:$mMD5")
                                                saveFileBuffer.add(FileNameArrayBean().apply {
                                                    this.fileName = fileName
                                                })
                                            }
                                        }
                                    }
                                    fos = null
                                }
                                continue
                            }

                            // Type 3 ends a round. With no mismatches, finished is set and the for
                            // loop exits. Otherwise a type 2 pack lists the failed files, the list
                            // is cleared and retransmission mode starts.
                            if (type == 3) {
                                if (saveFileBuffer.isEmpty()) {
                                    Bus.post(ProgressEvent(true, Res.getString(R.string.survermain_multi_camera_finished_receiving)))
                                    retransmission = false
                                    finished = true
                                    break
                                }
                                //发送失败文件列表

                                dataPack = DataPack().apply {
                                    this.type = 2
                                    fileNameArray = saveFileBuffer
                                }
                                hint = JsonUtils.gson.toJson(dataPack)
                                Bus.post(ProgressEvent(true, Res.getString(R.string.survermain_multi_camera_retransmission_failed_file)))
                                mOutputStream.write(hint.toByteArray())
                                mOutputStream.flush()
                                saveFileBuffer.clear()
                                retransmission = true
                                continue
                            }
                            // Any other type only posts a status error, and parsing continues with
                            // the next part.
                            Bus.post(ProgressEvent(true, Res.getString(R.string.survermain_multi_camera_status_code_error)))
                        }
                    }
                }
                // Nothing is computed until a type 3 pack with an empty mismatch list arrives;
                // until then the outer loop keeps reading.
                if (!finished) continue
                Bus.post(ProgressEvent(true, Res.getString(R.string.survermain_multi_camera_calculating)))
                var multiCameraHelper = MultiCameraHelper()
                multiCameraHelper.init()
                // The result's size is the current flight height, rounded. A warpmode of -1 waits
                // 5 s and then fails the task.
                val msg = multiCameraHelper.msg?.also { multiMsg ->
                    multiMsg.size = mUav.fcData.height.roundToInt()
                }
                var multiData = JsonUtils.gson.toJson(msg)
                Timber.d("multiData:$multiData")
                if (multiCameraHelper.msg?.warpmode == -1) {
                    Thread.sleep(5000)
                    throw FailureException(Res.getString(R.string.survermain_multi_camera_calculation_error))
                }
                // The JSON result is written to a file named log inside the init directory,
                // overwriting any earlier copy.
                var logFile = File("$mSaveDirectory$INIT_DIR${File.separator}log").apply {
                    if (!this.exists())
                        this.createNewFile()
                }
                FileWriter(logFile, false).apply {
                    write(multiData)
                    flush()
                    close()
                }
                // The result is sent as a type 4 pack whose payload is the Base64 of the JSON.
                // resultSent then lets the loop exit without the failure below.
                val initialPack: ByteArray = multiData.toByteArray()
                Bus.post(ProgressEvent(true, Res.getString(R.string.survermain_multi_camera_calculation_results)))
                //发送多相机结果
                dataPack = DataPack().apply {
                    type = 4
                    payload = Base64.encodeToString(initialPack, Base64.DEFAULT)
                }
                val multiPack = JsonUtils.gson.toJson(dataPack)
                Timber.d("multiPack:$multiPack")
                mOutputStream.write(multiPack.toByteArray())
                mOutputStream.flush()
                resultSent = true
                break
            }
            // The camera can close the stream or disconnect before finishing, so this check turns
            // that case into an error.
            if (!resultSent) throw FailureException("camera connection closed before the result was sent")
            Bus.post(ProgressEvent(true, Res.getString(R.string.common_success)))
        }

        // The task waits another 10 s before returning true.
        Thread.sleep(1000 * 10)
        return true
    }

    /**
     * Success and cancel follow the same path: close the sockets, clear the progress display and
     * resume with ResumeTask(mUav, 3).
     */
    override fun onSuccess(result: Boolean) {
        destroy()
        Bus.post(ProgressEvent(false, null))
        ResumeTask(mUav, 3).start()
    }

    override fun onCancelled() {
        Timber.d("cancel")
        destroy()
        Bus.post(ProgressEvent(false, null))
        ResumeTask(mUav, 3).start()
    }

    /**
     * While multiCameraInitRetry is above 1, flight resumes and the count drops only after the
     * resume succeeds. For example, at 2 it becomes 1 after the resume, and a later error at 1
     * drops it to 0 at once and posts MultiCameraInitFailedEvent without resuming.
     */
    override fun onError(error: Throwable) {
        Timber.d("error:${error.message}")
        destroy()
        Bus.post(ProgressEvent(false, null))

        if (route.multiCameraInitRetry > 1) {
            resumeTask(mUav, route)
        } else {
            route.multiCameraInitRetry--
            route.multiCameraInitErrorTime = System.currentTimeMillis()
            route.multiCameraInitializing = false
            Bus.post(MultiCameraInitFailedEvent(mUav, route))
        }

    }

    /**
     * Each close has its own try, so a failure closing the client socket still lets the server
     * socket close.
     */
    private fun destroy() {
        try {
            clientSocket?.close()
        } catch (ignored: Exception) {
        }
        try {
            serviceSocket?.close()
        } catch (ignored: Exception) {
        }
    }

    /**
     * 航线初始化失败，恢复飞行后记录本次失败
     */
    private fun resumeTask(uav: Uav, route: Route) {
        // The route fields change only inside ResumeTask's onSuccess action. They are updated only
        // when the resume reports success.
        ResumeTask(uav, 3).onSuccess(object : AbstractTask.Action<Int> {
            override fun call(t: Int) {
                route.multiCameraInitRetry--
                route.multiCameraInitErrorTime = System.currentTimeMillis()
                route.multiCameraInitializing = false
            }
        })
                .start()
    }
}
