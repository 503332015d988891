/*
 * Shows a non-cancelable dialog that downloads a camera firmware file and then streams it to the
 * camera over a TCP socket. The download listener fills the first half of the progress bar, and
 * its completed callback starts a background SimpleProgressTask that does the transfer and fills
 * the second half. That task either connects to the camera or sends an XLink command and then
 * waits for the camera to connect back. It then exchanges JSON start/end packs around the raw file
 * bytes and counts down while the camera applies the update. firmwareBean and mUav must be
 * assigned before the dialog resumes, and onDestroy cancels the task and closes both sockets.
 */
package com.ralranix.geomatics.survey.component.more.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.repository.database.ProfileUtil
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseDialogFragment
import com.ralranix.geomatics.survey.component.device.RCManager
import com.ralranix.geomatics.survey.component.more.camera.upgrade.DataPack
import com.ralranix.geomatics.survey.component.more.camera.upgrade.FirmwareUpBean
import com.ralranix.geomatics.survey.component.photo.copy.CopyTask
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager
import com.ralranix.geomatics.survey.component.upgrade.DeviceUpgradeInfo
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.protocol.xlinkhs.XLinkHSCmdSetSendFileConfig
import com.ralranix.geomatics.survey.protocol.xlinkhs.XLinkHSCmdSetSendFileResult
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.ModuleModel
import com.ralranix.geomatics.survey.utils.executor.SimpleProgressTask
import com.ralranix.geomatics.survey.utils.route.ProgressMessageEvent
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.UnixTime
import timber.log.Timber
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.math.roundToInt

/**
 * Dismisses itself and sets successful only when the background transfer task finishes without
 * error; errors and cancellation are shown as toasts and leave the dialog open.
 */
class DialogCameraFirmwareUpdate : BaseDialogFragment() {
    /**
     * Local port the app listens on when the camera is told to connect back; it is also passed to
     * the camera in the send-file config.
     */
    val APP_SEND_FIRMWARE_PORT = 5600
    /**
     * Camera port used both for a direct connection and in the send-file config sent over XLink.
     */
    val CAMERA_RECEIVE_FIRMWARE_PORT = 5555

    /**
     * Provides the download URL, remote file name (which picks the .zip or .bin extension),
     * current version (which picks the source address) and the MD5 sent in the start pack.
     */
    lateinit var firmwareBean: DeviceUpgradeInfo

    lateinit var mUav: Uav
    /**
     * Size of each raw file chunk written to the socket; the send progress formula also depends on
     * it.
     */
    val BUFFER_SIZE: Int = 1024
    /**
     * Pause after the last chunk before the end pack is written.
     */
    val SLEEP_TIME: Long = 500

    /**
     * Written on the worker thread and read and closed from onDestroy on the main thread, so it is
     * volatile.
     */
    @Volatile
    var clientSocket: Socket? = null

    /**
     * Set only in the connect-back branch; onDestroy closes it, and closing a ServerSocket makes a
     * blocked accept throw.
     */
    var serviceSocket: ServerSocket? = null
    var waitConnectionThread: Thread? = null
    /**
     * Kept so onDestroy can cancel a transfer that is still running.
     */
    var sendFileTask: SimpleProgressTask<Any, Boolean>? = null

    /**
     * Set to true only in onSuccess, just before the dialog dismisses itself.
     */
    var successful = false

    /**
     * Makes the download start only on the first onResume, so returning to the screen does not
     * start a second download.
     */
    private var downloadStarted = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setContentView(inflater, R.layout.dialog_camera_firmware_update)
        // The user cannot dismiss the dialog, so it closes itself only on success.
        setCancelable(false)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun initView() {
        setTitle(getString(R.string.uav_module_camera_firmware_update_title))
        // FileDownloader must be set up with a context before getImpl() is used in startDownload2.
        FileDownloader.setup(context)
    }

    override fun onResume() {
        super.onResume()
        if (!downloadStarted) {
            downloadStarted = true
            startDownload2()
        }
    }

    private fun startDownload2() {
        Timber.d(firmwareBean.fileUrl)
        Timber.d(firmwareBean.filename)

        // The local name is built from the current time plus an extension taken from the remote
        // name, so earlier downloads are not overwritten; "fw.zip" gives "cameraFw_<time>.zip" and
        // any other name gives ".bin".
        var localName = "cameraFw_${UnixTime.now()}"
        localName = if (firmwareBean.filename.endsWith(".zip")) {
            localName + ".zip"
        } else {
            localName + ".bin"
        }

        val localPath = TaskQueueManager.BASE_CAMERA_DIR + File.separator + localName
        // setForceReDownload(true) makes the file download even if the downloader already has one
        // at this path.
        FileDownloader.getImpl().create(firmwareBean.fileUrl)
                .setPath(localPath)
                .setForceReDownload(true)
                .setListener(object : FileDownloadListener() {
                    // The downloaded file at the task's target path is handed straight to
                    // startSend, which runs the transfer on its own task.
                    override fun completed(task: BaseDownloadTask?) {
                        // success
                        startSend(File(task?.targetFilePath))
                    }

                    override fun warn(task: BaseDownloadTask?) {
                    }

                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        val soFarKBytes = soFarBytes / 1024.0f
                        val totalKBytes = totalBytes / 1024.0f
                        // The guard skips updates while the total size is still unknown (0). For
                        // example, 512 KB of 1024 KB gives 512 * 50 / 1024 = 25 on the bar.
                        if (totalKBytes > 0) {
                            // downloading fills the first half of the progress bar
                            val progress = (soFarKBytes * 50 / totalKBytes).roundToInt()
                            // Callbacks can arrive after the dialog is detached; without the check
                            // getString and view!! would throw.
                            if (isAdded) {
                                view!!.findViewById<ProgressBar>(R.id.pb_progress).progress = progress
                                val message = "${getString(R.string.uav_module_camera_firmware_downloading)}$progress%"
                                view!!.findViewById<TextView>(R.id.tv_progress).text = message
                                Timber.d(message)
                            }
                        }
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        // error
                        if (isAdded) {
                            // After a download error the dialog stays open with only this message,
                            // because it is not cancelable.
                            view!!.findViewById<TextView>(R.id.tv_progress).text = getString(R.string.uav_module_camera_firmware_download_error)
                        }
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    }
                }).start()
    }

    /**
     * connect to the camera and send the firmware file
     *
     */
    fun startSend(sourceFile: File) {

        // The task returns true after a transfer attempt and the countdown. Exceptions thrown
        // before any data is sent reach onError.
        val task = object : SimpleProgressTask<Any, Boolean>() {
            @Throws(Exception::class)
            override fun run(): Boolean {
                // Fails early when the camera model check reports no camera network, before any
                // socket or command work.
                if (ModuleModel.isCamera13(mUav) && !mUav.cameraData.isNetWorkOk()) {
                    val msg = getString(R.string.uav_module_camera_network_disconnect)
                    throw FailureException(msg)
                }

                publishProgress(getString(R.string.uav_module_camera_firmware_send_connection_config))
                // A local session must exist; the !! throws inside the task otherwise, and that
                // error is reported through onError.
                val session = SessionManager.getLocalSession()!!
                val link = session.link

                var ip = "192.168.43.1"
                if (link is WiFiLink) {
                    // On a WiFi link, the link's own local address replaces the default and is
                    // sent to the camera as the address to connect back to; a leading slash is
                    // stripped from its string form.
                    ip = link.localAddress.toString().removePrefix("/")
                }
                val version = Version.from(firmwareBean.currentVersion)
                var sourceIP = ""
                // The version check picks between an address stored in the profile for this UAV's
                // serial number and a fixed value. An empty stored address fails the task before
                // any connection is made.
                if (version.major != 8 && version.minor < 1) {
                    sourceIP = ProfileUtil.getString("UAV_LINK_KEY", mUav.sn!!, "RC_DEVICEADDR", "") ?: ""
                    if (sourceIP == "") {
                        throw FailureException("IP地址无效")
                    }
                }else{
                    sourceIP = "24 00 00 0a"
                }
                Timber.d("sourceIP:$sourceIP")

                var ip2: String?
                if (RCManager.current.deviceType == 21) {

                    // For device type 21 the app connects out to the camera using the converted
                    // source address, with CopyTask's connect timeout and a 10 s read timeout.
                    ip2 = CopyTask.convertIp(sourceIP)
                    Timber.d("相机IP:$ip2")
                    val serverAddress = InetSocketAddress(ip2, CAMERA_RECEIVE_FIRMWARE_PORT)
                    clientSocket = Socket()
                    clientSocket?.connect(serverAddress, CopyTask.TIMEOUT)
                    clientSocket?.soTimeout = 10000
                } else {

                    val data = XLinkHSCommand<XLinkHSCmdSetSendFileResult>(128, XLinkHSCmdSetSendFileResult::class.java)
                    // Otherwise a send-file config carrying the source address, this device's IP
                    // and both ports is sent as XLink command 128, and the app then waits for the
                    // camera to connect back.
                    val fileTrans = XLinkHSCmdSetSendFileConfig.create(sourceIP, ip, CAMERA_RECEIVE_FIRMWARE_PORT, APP_SEND_FIRMWARE_PORT)
                    data.payload = fileTrans.buffer
                    data.length = data.payload.size + 2
                    data.address = byteArrayOf(0, 0, 0, 10)
                    val future = session.call(data)
                            .setTo(XLinkEndPoint.local.packageType(0x02))
                            .timeout(3000)
                    // Blocks for up to 3000 ms for the reply; the reply is only logged, and the
                    // flow continues to open the server.
                    val result: XLinkHSCmdSetSendFileResult? = future.execute().result
                    Timber.d(result.toString())
                    // 开启服务器处理

                    Timber.d("start server")
                    publishProgress(getString(R.string.uav_module_camera_firmware_start_server))

                    serviceSocket = ServerSocket(APP_SEND_FIRMWARE_PORT)
                    // The 10 s timeout bounds accept: if the camera does not connect in time,
                    // accept throws and the task fails through onError.
                    serviceSocket?.soTimeout = 10000

                    publishProgress(getString(R.string.uav_module_camera_firmware_wait_for_connection))
                    clientSocket = serviceSocket?.accept()
                    clientSocket?.soTimeout = 10000
                }


                // A local copy gives a stable reference, since onDestroy may close the volatile
                // field from another thread.
                val socket = clientSocket
                var md5 = firmwareBean.fileHash
                Timber.d("MD5:$md5")

                var inputStream: FileInputStream? = null
                var out: DataOutputStream? = null
                var input: DataInputStream? = null
                var sent = false

                // With no socket, or when the file is missing or the socket is not connected,
                // nothing is sent, yet the task still runs the countdown and returns true.
                if (socket != null) {
                    try {

                        if (sourceFile.exists() && socket.isConnected) {
                            inputStream = FileInputStream(sourceFile)
                            out = DataOutputStream(socket.getOutputStream())
                            input = DataInputStream(socket.getInputStream())

                            val fileSize = sourceFile.length()

                            var result: FirmwareUpBean

                            // The start pack is a DataPack JSON with the file name, MD5, total
                            // size and payload "start", written as UTF-8 bytes with no length
                            // prefix or delimiter.
                            val sendHeader = {
                                val byte = DataPack()
                                byte.fileName = sourceFile.name
                                byte.md5 = md5
                                byte.payload = "start"
                                byte.total = fileSize
                                byte.number = 1
                                val startPackJson = JsonUtils.gson.toJson(byte)
                                Timber.d("send pack start:$startPackJson")
                                out!!.write(startPackJson.toByteArray(Charsets.UTF_8))
                                out!!.flush()
                            }

                            // sends the file content, then the end pack
                            val sendData = {
                                val buffer = ByteArray(BUFFER_SIZE)
                                var len = 0
                                var idx = 1
                                while (isRunning() && socket.isConnected && inputStream!!.read(buffer).also { len = it } != -1) {
                                    // The percentage counts full earlier chunks plus the current
                                    // chunk's length. For example, with a 4096-byte file, idx 2
                                    // and len 1024 it gives 2048 * 100 / 4096 = 50.
                                    val progress = ((idx - 1) * BUFFER_SIZE + len) * 100f / fileSize
                                    val message = "${progress.toInt()}%"
                                    Timber.d("send pack:$message")

                                    val msg = getString(R.string.uav_module_camera_firmware_sending)
                                    val event = ProgressMessageEvent(progress.toInt(), 100, msg, "")
                                    publishProgress(event)

                                    // copyOf(len) makes a short final chunk send only the bytes
                                    // actually read.
                                    out!!.write(buffer.copyOf(len))
                                    out!!.flush()
                                    idx++
                                }

                                Thread.sleep(SLEEP_TIME)
                                val byte = DataPack()
                                byte.fileName = ""
                                byte.md5 = ""
                                byte.payload = "end"
                                byte.total = 0
                                byte.number = 0
                                val endPackJson = JsonUtils.gson.toJson(byte)
                                Timber.d("send pack end:$endPackJson")
                                out!!.write(endPackJson.toByteArray(Charsets.UTF_8))
                                out!!.flush()
                                Thread.sleep(1000)
                            }

                            // The start pack must go first; the read loop below waits for the
                            // camera to acknowledge it before any file data is written.
                            sendHeader()

                            // the file is sent only after the camera has accepted the start pack
                            val sb = StringBuilder()
                            val readBuffer = ByteArray(BUFFER_SIZE)
                            var readLen = 0

                            // Reads camera replies until the stream ends. Once the data has gone,
                            // a read timeout or a later non-matching reply throws, but the
                            // exception is swallowed because sent is true.
                            while (socket.isConnected && input!!.read(readBuffer).also { readLen = it } > -1) {
                                val data = ByteArray(readLen)
                                System.arraycopy(readBuffer, 0, data, 0, data.size);
                                sb.append(data.toString(Charsets.UTF_8))
                                if (sb.isNotEmpty()) {
                                    // The accumulated text is parsed as one FirmwareUpBean; msg
                                    // must not be null, or the !! throws.
                                    result = JsonUtils.gson.fromJson(sb.toString(), FirmwareUpBean::class.java)
                                    val code = result.code
                                    val msg = result.msg!!
                                    // Only a reply with code 200 or 0 and exactly the message
                                    // "start transfer sucess" starts the data transfer; any other
                                    // reply throws a FailureException.
                                    if (msg.isNotEmpty() && (code == 200 || code == 0) && msg.equals("start transfer sucess")) {
                                        sendData()
                                        sent = true
                                    } else {
                                        throw FailureException("文件不存在")
                                    }
                                } else {
                                    throw FailureException("相机未返回状态")
                                }
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Errors before any data has been sent go to onError; errors after the
                        // file has been sent are logged and the countdown still runs.
                        if (!sent) throw e
                    } finally {
                        // Closing the socket's output stream also closes the socket, which ends
                        // the connection once the transfer is done or has failed.
                        inputStream?.close()
                        out?.close()
                    }
                }
                val START_TIME = System.currentTimeMillis()
                // The camera is given time to apply the update: 20 s for zip files and 60 s
                // otherwise.
                val timeoutS = if (sourceFile.name.endsWith("zip")) {
                    20
                } else {
                    60
                }
                while (System.currentTimeMillis() - START_TIME < timeoutS * 1000) {
                    // Shows the remaining whole seconds minus one, so a 20 s wait starts at 19 and
                    // ends at 0; the value updates every 500 ms.
                    publishProgress("${getString(R.string.uav_module_camera_firmware_updating)}(${(timeoutS - (System.currentTimeMillis() - START_TIME) / 1000 - 1)})")
                    Thread.sleep(500)
                }
                // Reaching this line counts as success even though the camera's update result is
                // never read.
                return true
            }
        }
        sendFileTask = task
        // String progress only replaces the status text, while ProgressMessageEvent also moves the
        // bar.
        task.onProgress { progress ->
                    if (progress is String) {
                        view!!.findViewById<TextView>(R.id.tv_progress).text = progress
                    } else if (progress is ProgressMessageEvent) {
                        // sending fills the second half of the progress bar
                        val percent = (progress.progress * 0.5).toInt() + 50
                        // The send percentage is mapped onto the bar's upper half; for example, 40
                        // becomes 40 * 0.5 + 50 = 70.
                        view!!.findViewById<TextView>(R.id.tv_progress).text = progress.message + percent.toString() + "%"
                        view!!.findViewById<ProgressBar>(R.id.pb_progress).progress = percent
                    }
                }
                .onSuccess {
                    // A result that arrives after the dialog is detached is ignored, so successful
                    // stays false.
                    if (isAdded) {
                        successful = true
                        this@DialogCameraFirmwareUpdate.dismiss()
                    }
                }
                .onCancelled {
                    if (isAdded) {
                        ToastUtils.showToast("取消")
                    }
                }
                .onError { error ->
                    if (isAdded) {
                        // An exception with no message shows an empty error toast.
                        ToastUtils.showErrorToast(error.message ?: "")
                    }
                }.start()
    }

    private fun uavOnline(): Boolean {
        return mUav.isLocalOnline()
    }

    /**
     * Cancelling the task stops the send loop through isRunning(). Closing the sockets unblocks a
     * pending accept or read, so the worker thread ends with an exception.
     */
    override fun onDestroy() {
        super.onDestroy()
        sendFileTask?.apply {
            if (isRunning) {
                cancel()
            }
        }
        waitConnectionThread?.interrupt()
        clientSocket?.close()
        serviceSocket?.close()

    }
}
