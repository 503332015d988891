/*
 * Copies one land's photos from the drone camera over a TCP socket into a local folder, then marks
 * the land as copied. start() runs the whole job on the calling thread: it sets RUNNING, creates
 * the land folder and starts a watchdog thread. It then opens the socket and sends a JSON copy
 * request. Finally it reads back a stream of JSON packs, writing their Base64 payloads into files.
 * The watchdog and the read loop share getDateTime and state, and stop() ends a copy by setting
 * CANCEL and closing the sockets, which makes a blocked accept or read throw. Progress is
 * published through the one mutable mProgress object, and failures end in a bus message and, if
 * retry is above zero, a fresh queued CopyTask.
 */
package com.ralranix.geomatics.survey.component.photo.copy

import android.util.Base64
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.util.AppExecutors
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.repository.database.ProfileUtil
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.device.RCManager
import com.ralranix.geomatics.survey.component.more.camera.upgrade.DataPack
import com.ralranix.geomatics.survey.component.more.camera.upgrade.FileNameArrayBean
import com.ralranix.geomatics.survey.component.photo.upload.TaskProgress
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager
import com.ralranix.geomatics.survey.component.photo.upload.TaskStatus
import com.ralranix.geomatics.survey.component.photo.upload.UploadTask
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.land.LandUtils
import com.ralranix.geomatics.survey.protocol.xlinkhs.XLinkHSCmdSetSendFileConfig
import com.ralranix.geomatics.survey.protocol.xlinkhs.XLinkHSCmdSetSendFileResult
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.CameraUtils
import com.ralranix.geomatics.survey.utils.MD5Utils
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.utils.Bus
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketAddress
import timber.log.Timber

class CopyTask(val mLand: Land)  {

    companion object {
        /**
         * Connect timeout in milliseconds for the direct client connection in start(); it can be
         * read from outside but only set here.
         */
        var TIMEOUT = 10 * 1000
            private set

        /**
         * Posts the text on Bus; used for the timeout and failure messages shown to the user.
         */
        private fun showMessage(msg: String) {
            Bus.post(msg)
        }

        /**
         * Probes a port by binding a ServerSocket and closing it at once. A bind IOException means
         * the port is taken, so it recurses on the next port up, e.g. 5553 busy and 5554 free
         * returns 5554. There is no upper limit on the search.
         */
        fun check(port: Int): Int {
            var port = port
            try {
                val serv = ServerSocket(port) ///实例化Socket的时候就检测了
                serv.close()
                Timber.e("Port : $port is Ok")
            } catch (e: IOException) {
                Timber.e("Port : " + port + " is occupied ,Try to " + "port : " + (port + 1))
                port += 1
                port = check(port)
            }

            return port

        }

        fun convertIp(ip: String): String {
            try {
                val hex = HexString.toBytes(ip, " ")
                var addr = ""
                var index = hex.size - 1
                while (index >= 0) {
                    val v = hex[index].toInt() and 0xFF
                    addr += v.toString()
                    if (index != 0) {
                        addr += "."
                    }
                    index--
                }
                return addr
            } catch (e: Exception) {
                return ""
            }

        }
    }

    val APP_RECEIVE_PHOTO_PORT = 5553//app端接收端口
    val CAMERA_SEND_PHOTO_PORT = 5556//相机端发送端口
    /**
     * Bytes asked for per socket read (128 KiB); one read may hold several packs or part of one.
     */
    val BUFFER_SIZE = 1024 * 128
    var retry: Int = 0
    /**
     * Ordinal used as the fallback progress file number; it goes up by one each time a file is
     * closed with a valid path.
     */
    var currRecNum = 2

    private val mSaveDirectory: String = TaskQueueManager.AERIAL_PHOTO_DIR
    /**
     * Milliseconds without received data after which the watchdog stops the task.
     */
    private val timeout = 10 * 1000

    /**
     * Time of the last sign of life, set when start() begins and on every socket read; volatile
     * because the watchdog thread compares it with the clock.
     */
    @Volatile private var getDateTime:Long = 0

    var serviceSocket: ServerSocket? = null
    @Volatile var clientSocket: Socket? = null

    /**
     * Written by start() and stop() and read by the watchdog thread, hence volatile; private set
     * keeps changes inside this class.
     */
    @Volatile var state = TaskStatus.WAITING
        private set
    val isRunning: Boolean
        get() {
            return state == TaskStatus.RUNNING
        }
    /**
     * True for WAITING as well as RUNNING, so stop() can cancel a task that is queued but not yet
     * started.
     */
    val isStarting: Boolean
        get() {
            return isWaiting || isRunning
        }
    private val isWaiting: Boolean
        get() {
            return state == TaskStatus.WAITING
        }

    /**
     * One progress object per task, created on the first update; later updates change its fields
     * in place, so any holder of the reference sees them.
     */
    @Volatile var mProgress: TaskProgress? = null
    /**
     * Copies the current state into the progress, so callers must set state before calling this
     * for the status to match the text.
     */
    private fun updatePackageProgress(progress: String) {

        if(mProgress == null){
            mProgress = TaskProgress(mLand.guid,state,progress)
        }else{
            mProgress!!.status = state
            mProgress!!.progress = progress
        }
    }

    init {
        updatePackageProgress(Res.getString(R.string.land_task_action_wait_for_pack))
    }

    val isComplete: Boolean
        get() = state == TaskStatus.COMPLETE

    val isCancel: Boolean
        get() = state == TaskStatus.CANCEL


    @Throws(IOException::class)
    fun start() {
        Timber.d("start")

        try {
            // A second start() on a running task is refused by throwing, which the outer catch
            // turns into the failure path.
            if (isRunning) {
                throw InterruptedException(Res.getString(R.string.survermain_taskentity_is_running))
            } else {
                state = TaskStatus.RUNNING

                try {
                    // The folder is named after the land; a failure to create it becomes a
                    // FailureException with a readable message.
                    val file = File(mSaveDirectory, mLand.name)
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                } catch (e: Exception) {
                    throw FailureException(Res.getString(R.string.surveymain_create_dir_failed))
                }

                getDateTime = System.currentTimeMillis()


                // Watchdog: stops the task when no data has arrived within the timeout
                AppExecutors.WORK_THREAD.execute(Runnable {
                    var flag = true
                    while (isRunning && flag) {
                        if (System.currentTimeMillis() - getDateTime > timeout) {
                            stop()
                            Timber.d("拷贝超时，请重新拷贝")
                            flag = false
                            showMessage(Res.getString(R.string.photo_upload_copy_timeout))
                        }
                    }
                })

                updatePackageProgress(Res.getString(R.string.uav_module_camera_firmware_send_connection_config))

                val session = SessionManager.getLocalSession()
                if (session == null) {
                    throw FailureException(Res.getString(R.string.surveymain_session_is_null))
                }
                var ip = "192.168.43.1"

                val link = session.getLink()
                if (link is WiFiLink) {
                    // removePrefix strips a leading slash from the address text so the address can
                    // be sent in the camera config.
                    ip = link.localAddress.toString().removePrefix("/")
                }
                val uav = UavManager.currentUav.value
                if (uav == null) {
                    throw FailureException(Res.getString(R.string.surveymain_uav_is_null))
                }

                var hexIP = "24 00 00 0a"

                // Cameras that fail the new-IP check need the camera address stored in the profile
                // under the drone's serial number; an empty value aborts the copy.
                if (!CameraUtils.cameraWithNewIP(uav)) {
                    hexIP = ProfileUtil.getString("UAV_LINK_KEY", uav.sn!!, "RC_DEVICEADDR", "") ?: ""
                    if (hexIP == "") {
                        throw FailureException(Res.getString(R.string.survermain_multi_camera_invalid_ip_address))
                    }
                }
                Timber.d("sourceIP:" + hexIP)

                // For this device type the app dials the camera directly; otherwise the camera is
                // told by command where to connect and the app waits as a server.
                if (RCManager.current.deviceType == 21) {
                    val realIP = convertIp(hexIP)
                    Timber.d("相机IP:" + realIP)

                    val serviceAddress: SocketAddress = InetSocketAddress(realIP, CAMERA_SEND_PHOTO_PORT)
                    clientSocket = Socket()
                    // The 10 s read timeout makes a silent camera throw SocketTimeoutException out
                    // of read instead of blocking forever.
                    clientSocket?.soTimeout = 10 * 1000
                    clientSocket?.connect(serviceAddress, TIMEOUT)

                } else {
                    try {
                        val cmd = XLinkHSCommand<XLinkHSCmdSetSendFileResult>(
                            128,
                            XLinkHSCmdSetSendFileResult::class.java
                        )
                        // The config carries the camera address, the app address and both port
                        // numbers so the camera knows where to open its connection.
                        cmd.payload = XLinkHSCmdSetSendFileConfig.create(hexIP, ip, CAMERA_SEND_PHOTO_PORT, APP_RECEIVE_PHOTO_PORT).buffer
                        cmd.length = cmd.payload.size + 2
                        cmd.address = byteArrayOf(0, 0, 0, 10)
                        // Any error from the command, including the 3 s timeout, is turned into
                        // the same no-connect failure.
                        val result = session.call(cmd)
                                .setTo(XLinkEndPoint.local.packageType(2))
                                .timeout(3 * 1000L)
                                .execute()
                        val reResult = result.getResult()
                        Timber.d(reResult.toString())

                    } catch (e: Exception) {
                        throw FailureException(Res.getString(R.string.photo_copy_error_no_connect))
                    }


                    Timber.d("start server")
                    updatePackageProgress(Res.getString(R.string.uav_module_camera_firmware_start_server))
                    // check may return a port above APP_RECEIVE_PHOTO_PORT if that one is already
                    // bound.
                    val port: Int = check(APP_RECEIVE_PHOTO_PORT)
                    Timber.d("APP_RECEIVE_PHOTO_PORT:" + port)
                    serviceSocket = ServerSocket(port)
                    // accept() waits at most 10 s; a timeout throws to the outer catch, and stop()
                    // from the watchdog closes the server socket, which also ends the wait.
                    serviceSocket!!.soTimeout = 10 * 1000

                    updatePackageProgress(Res.getString(R.string.uav_module_camera_firmware_wait_for_connection))
                    clientSocket = serviceSocket!!.accept()
                    clientSocket?.soTimeout = 10 * 1000
                }

                updatePackageProgress(Res.getString(R.string.photo_copy_connect_client))
                // Null only if neither branch set a socket; in that case no data is read and the
                // land is still marked as copied below.
                if (clientSocket != null) {
                    val dis = clientSocket!!.getInputStream()
                    val dos = clientSocket!!.getOutputStream()

                    val list: MutableList<FileNameArrayBean> = ArrayList()

                    var buffer = ByteArray(BUFFER_SIZE)
                    var len = 0

                    var fileOut: FileOutputStream? = null

                    var time_1 = System.currentTimeMillis()

                    var landName = mLand.name?:""
                    // In CLOUD_1_2 mode the request asks for the DownSnap subfolder of the land.
                    landName = if (mLand.config.imageUploadingMode == ImageUploadingMode.CLOUD_1_2)
                        "$landName/DownSnap" else landName

                    val copyRequestPack = DataPack()
                    copyRequestPack.type = 0
                    copyRequestPack.fileName = landName
                    var requestPackStr = JsonUtils.gson.toJson(copyRequestPack)
                    Timber.d("copyRequestPack:"+requestPackStr)
                    try {
                        // A failed request write is only logged; the loop below still reads, and a
                        // closed stream then ends in the no-connect failure.
                        dos.write(requestPackStr.toByteArray())
                        dos.flush()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Holds the text after the last "}" of the previous read, i.e. the start of a
                    // pack that the next read has to complete.
                    var strs = ""//用来存放错误包的String
                    var transferEnded = false

                    // read returns -1 at end of stream. Each read refreshes getDateTime so the
                    // watchdog measures silence, not total run time.
                    while (clientSocket!!.isConnected && dis.read(buffer).also { len = it } > -1) {
                        getDateTime = System.currentTimeMillis()
                        val copyBuffer = ByteArray(len)
                        System.arraycopy(buffer, 0, copyBuffer, 0, len)

                        var recData = strs + String(copyBuffer)
                        var continueWhile = true
                        // Packs are split on "}", so a pack must not contain a nested object.
                        // Example: recData {"a":1}{"b":2}{"c splits into three parts; the data
                        // does not end with "}", so two parts are parsed and {"c is kept in strs.
                        // For {"a":1} the split gives {"a":1 and an empty part, strs becomes "",
                        // and the empty part is skipped.
                        val packList = recData.split("}")
                        if (packList.isNotEmpty()) {
                            // The last fragment is kept for the next read unless the data ends on a complete pack
                            strs = packList[packList.size - 1]
                            if (recData.endsWith("}") || String(copyBuffer).contains("}") && packList.size == 1) {//正确的包
                                strs = ""
                            }
                            var forSize = if (recData.endsWith("}") || String(copyBuffer).contains("}") && packList.size == 1) packList.size else packList.size - 1
                            var str = ""
                            for (i in 0 until forSize) {
                                if (packList[i].isEmpty()) {
                                    continue
                                }
                                // The "}" taken off by split is put back so the text is valid JSON
                                // again.
                                str = packList[i] + "}"
                                val dataPack: DataPack
                                try {
                                    dataPack = JsonUtils.gson.fromJson(str, DataPack::class.java)
                                    Timber.d(str)
                                } catch (e: Exception) {
                                    Timber.d(str)
                                    Timber.d(e.message)
                                    // A pack that fails to parse is logged and dropped; the loop
                                    // goes on with the next one.
                                    continue
                                }
                                val type = dataPack.type
                                val fileName = dataPack.fileName
                                val md5 = dataPack.md5
                                val number = dataPack.number
                                val total = dataPack.total
                                val payload = dataPack.payload
                                val code = dataPack.code
                                val msg = dataPack.msg
                                val fileNumber = dataPack.fileNumber
                                val fileTotal = dataPack.fileTotal


                                if (type == 0) {
                                    Timber.d(str)
                                    // A type 0 reply with code 0 means the camera has no photos
                                    // for this land, so the copy fails with that message.
                                    if (code == 0) {
                                        updatePackageProgress(Res.getString(R.string.photo_copy_error_no_photos))
                                        throw FailureException(Res.getString(R.string.photo_copy_error_no_photos))
                                    }


                                } else if (type == 1) {
                                    // Keeps only the first and last path segments:
                                    // "Land/DownSnap/IMG_1.jpg" maps to <save dir>/Land/IMG_1.jpg.
                                    // A name without "/" gives null. So does a path that resolves
                                    // outside the save folder, e.g. "../x". The canonical prefix
                                    // check enforces this.
                                    fun getRealFilePath(fileName: String): String? {
                                        val s = fileName.split("/")
                                        if (s.size > 1) {
                                            var folderName = s[0]
                                            var realFileName = s[s.size-1]
                                            val path = mSaveDirectory + File.separator + folderName + File.separator + realFileName
                                            val baseDir = File(mSaveDirectory).canonicalFile
                                            val target = File(path).canonicalFile
                                            if (target.path.startsWith(baseDir.path + File.separator)) {
                                                return path
                                            }
                                        }
                                        return null
                                    }

                                    // Chunk 1 of a file opens (and truncates) the target file. A
                                    // rejected path skips the whole pack, so later chunks of that
                                    // file find fileOut null and are not written.
                                    if (number == 1) {
                                        time_1 = System.currentTimeMillis()
                                        val realFilePath = getRealFilePath(fileName)
                                        if (realFilePath == null) {
                                            continue
                                        }
                                        val pic = File(realFilePath)
                                        if (!pic.exists()) {
                                            pic.createNewFile()
                                        }
                                        fileOut = FileOutputStream(pic)
                                    }
                                    if (!payload.isNullOrEmpty()) {
                                        val p = (number * 100.0f / total).toInt().toString()
                                        updatePackageProgress(Res.getString(R.string.survermain_data_upload_copying_files))
                                        mProgress?.total = fileTotal
                                        // A reported file number is shown only if it is within
                                        // fileTotal and at most 5 ahead of currRecNum. With
                                        // currRecNum 2, fileNumber 7 is shown, while 8 shows 2.
                                        if (fileNumber <= fileTotal && (fileNumber - currRecNum) <= 5) {
                                            mProgress?.number = fileNumber
                                        } else {
                                            mProgress?.number = currRecNum
                                        }

                                        // Each chunk's payload is Base64 text; the decoded bytes
                                        // are appended in arrival order, so chunks must come in
                                        // sequence.
                                        val bytes = Base64.decode(payload,Base64.DEFAULT)
                                        fileOut?.write(bytes)
                                        fileOut?.flush()
                                    }
                                    // The last chunk closes the file and resets fileOut, so a
                                    // later file starts clean.
                                    if (number.toLong() == total) {
                                        val time2_1 = System.currentTimeMillis()
                                        fileOut?.flush()
                                        fileOut?.close()
                                        fileOut = null

                                        val realFilePath = getRealFilePath(fileName)
                                        if (realFilePath != null) {
                                            val pic = File(realFilePath)
                                            if (pic.exists()) {
                                                // Speed is file size over seconds since chunk 1,
                                                // e.g. 2,000,000 bytes in 500 ms gives 4,000,000
                                                // bytes per second; it is not updated for the last
                                                // file.
                                                val l = ((pic.length() / ((time2_1 - time_1) / (1000 * 1F))).toLong()) //得到速度bytes/秒
                                                if (fileNumber < fileTotal) {
                                                    mProgress?.speed = l
                                                }
                                                val fileMd5 = MD5Utils.md5(pic)
                                                // An MD5 mismatch is only logged; the file is kept
                                                // and counted.
                                                if (md5 != fileMd5) {
                                                    Timber.d("CHECK MD5:md5:" + md5)
                                                    Timber.d("CHECK MD5:" + fileName + ":" + fileMd5)
                                                }
                                            }

                                            currRecNum++
                                        }
                                    }
                                } else if (type == 3) {
                                    // The end pack finishes the copy only when list is empty:
                                    // break leaves the pack loop and continueWhile = false leaves
                                    // the read loop.
                                    if (list.size == 0) {
                                        continueWhile = false
                                        transferEnded = true
                                        updatePackageProgress(Res.getString(R.string.photo_copy_finished))
                                        mProgress?.speed = 0
                                        break
                                    } else {
                                        val q = DataPack()
                                        q.type = 2
                                        q.fileNameArray = list
                                        JsonUtils.gson.toJson(q)
                                        updatePackageProgress(Res.getString(R.string.photo_copy_retransmission_failed_file))
                                        continue
                                    }
                                } else {
                                    updatePackageProgress(Res.getString(R.string.photo_copy_status_code_error))
                                }
                            }
                        }
                        // Data left after the end pack in the same read is never parsed, since the
                        // read loop ends here.
                        if (continueWhile) {
                            continue
                        } else {
                            break
                        }
                    }
                    // Only the end pack sets transferEnded, so a stream that closes early counts
                    // as a lost connection.
                    if (!transferEnded) {
                        throw FailureException(Res.getString(R.string.photo_copy_error_no_connect))
                    }

                }
                // A stop makes the read throw, and a stream that ends without the
                // end-of-transfer pack throws as well, so neither marks the land as
                // copied.
                mLand.localStatus = LandLocalState.LOCAL_COPY.state
                Timber.d("localStatus save land.guid=" + mLand.guid + " updateLandRawData mLand.localStatus=" + mLand.localStatus)
                LandUtils.updateLandRawData(mLand)
                state = TaskStatus.COMPLETE
                val route = uav.taskData.route
                val land = route?.land
                // The route held by the current drone may refer to the same land as a separate
                // object; it gets the same local status so both stay in step.
                if(mLand.guid== land?.guid){
                    land?.localStatus = LandLocalState.LOCAL_COPY.state
                }

                // In CLOUD_1_2 mode a finished copy queues an upload of the land at once, with
                // retry set to 1.
                if (mLand.config.imageUploadingMode == ImageUploadingMode.CLOUD_1_2) {
                    val taskQueueManager = UploadTask(mLand)
                    taskQueueManager.retry = 1
                    TaskQueueManager.getInstance().addUploadTask(taskQueueManager)
                }

            }
        } catch (e: Exception) {
            Timber.d(Res.getString(R.string.land_task_action_pack_error) + ":" + e.message)
            var message = Res.getString(R.string.land_task_action_pack_error) + "," + e.message
            // Sets CANCEL, so the task does not remain RUNNING; a new CopyTask is queued only if
            // retry was set above zero on this task.
            stop()
            if (retry > 0) {
                val copyTask = CopyTask(mLand)
                TaskQueueManager.getInstance().addCopyTask(copyTask)
            }
            showMessage(message)

        } finally {
            // Sockets are closed on every exit path, success or failure; closing twice after
            // stop() is harmless for java.net sockets.
            clientSocket?.close()
            serviceSocket?.close()

        }
    }


    /**
     * A task that is already COMPLETE or CANCEL keeps its state. The sockets are closed in every
     * case, so a blocked accept or read in start() throws and takes its catch path.
     */
    fun stop() {
        if (isStarting) {
            state = TaskStatus.CANCEL
            updatePackageProgress(Res.getString(R.string.land_task_action_cancel))
            Timber.d("cancel")
        }
        clientSocket?.close()
        serviceSocket?.close()
    }

    /**
     * The land guid identifies this task, the same id the progress object carries.
     */
    fun getLandUid(): String {
        return mLand.guid
    }
}
