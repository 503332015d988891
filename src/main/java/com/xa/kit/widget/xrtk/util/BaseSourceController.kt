/*
 * Switches the RTK device between base-source modes (high accuracy with a station id, CORS, low
 * accuracy, manual coordinates) and runs an NTRIP v1 client that relays CORS correction data to
 * the device. Each setBaseSource* call builds one SingleTask that reads the device's station and
 * RTK configs through RTKDataRepo's session, edits them and writes them back. apply() starts that
 * task, and the onSuccess/onError callbacks report the outcome; CORS and low modes first wait for
 * a fixed solution. The CORS login task opens a socket and sends an authorization request, then
 * loops reading server data and sending a GGA line every 2 seconds. The socket, streams and login
 * state are shared fields, so one controller drives one connection at a time, normally through the
 * companion instance.
 */
package com.xa.kit.widget.xrtk.util

import android.util.Base64
import android.util.Log
import androidx.fragment.app.Fragment
import com.xa.kit.widget.xrtk.RTKStatus
import com.xa.kit.widget.xrtk.cors.exception.AuthorizeFailException
import com.xa.kit.widget.xrtk.cors.model.CorsUser
import com.xa.kit.widget.xrtk.cors.model.CrossProtocol
import com.ralranix.agri.protocol.cors.model.GGAInfo
import com.xa.kit.widget.xrtk.cors.util.NtripHelper
import com.xa.kit.widget.xrtk.cors.util.StringHelper
import com.xa.kit.widget.xrtk.station.BaseSourceManualDialog
import com.xa.kit.widget.xrtk.station.MountPointFragment
import com.xa.xdk.R
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.executor.TimerTask
import com.ralranix.agri.common.interfaces.IKit
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig
import java.io.InputStream
import java.io.OutputStream
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeoutException

/**
 * 基准站控制类
 */
class BaseSourceController {
    /**
     * Holds the device-configuration job built by the latest setBaseSource* call; it does not run
     * until apply() starts it.
     */
    private var task: SingleTask<Unit>? = null
    /**
     * Callbacks are read when a task finishes, not when it is built, so onSuccess and onError may
     * be registered after a setBaseSource* call; onBefore must come first because each setter
     * invokes beforeAction immediately.
     */
    private var successAction: (() -> Unit)? = null
    private var errorAction: ((Throwable) -> Unit)? = null
    private var beforeAction: (() -> Unit)? = null

    private var checkTimeTask: TimerTask? = null
    /**
     * Upper bound in milliseconds for waiting on a fixed solution after CORS or low mode is set:
     * 1000 * 60 * 5 = 300000, five minutes.
     */
    var timeout = 1000 * 60 * 5L

    fun onSuccess(action: () -> Unit) = this.apply {
        this.successAction = action
    }

    fun onError(action: (Throwable) -> Unit) = this.apply {
        this.errorAction = action
    }

    fun onBefore(action: () -> Unit) = this.apply {
        this.beforeAction = action
    }

    /**
     * Starts only the configuration task, and does nothing if no setter has run yet.
     */
    fun apply() {
        task?.start()
    }

    /**
     * Starts the already-built configuration task together with a freshly built login task. The
     * passed error handler replaces errorAction, so it receives failures from both. The login task
     * gets no Fragment, so a source-table reply shows no mount point page.
     */
    internal fun apply(corsUser: CorsUser, error: (Throwable) -> Unit) {
        kit?.speak("正在定位高精度CORS基准，请耐心等待")
        setBaseSourceCorsLogin(corsUser).onError(error)
        task?.start()
        crosLoginTask?.start()
    }

    /**
     * Cancels only the configuration task; the login task and the fix-check timer keep running.
     */
    fun cancel() {
        task?.cancel()
    }

    fun setBaseSourceHigh(
        useBluetoothTransfer: Boolean,
        stationId: String
    ): BaseSourceController {
        isBaseCorsTask = false
        beforeAction?.invoke()
        if (task?.isRunning() == true) cancel()
        task = Task.singleTask {
            RTKDataRepo.instance.rtkStatusData.stationConfig.NRF_Channel
            val api = RTKDataRepo.instance.api
            val session = RTKDataRepo.instance.session
            session ?: throw RuntimeException("设置失败 session 为空")
            val device = RTKDataRepo.instance.endpoint
            // Both configs are fetched before anything is written, so a failed read leaves the
            // device unchanged.
            val stationConfig = session.call(api.getStationConfig())
                .setTo(device)
                .execute()
                .result ?: throw RuntimeException("stationConfig is null")

            // The port mask starts from 0x0005 whatever the device had. With Bluetooth, bit 0x0002
            // is added, giving 0x0007; otherwise clearing 0x0002 leaves 0x0005.
            stationConfig.Rtcm_Rx_Port = 0x0005

            if (useBluetoothTransfer) {
                stationConfig.Rtcm_Rx_Port = stationConfig.Rtcm_Rx_Port or 0x0002
            } else {
                stationConfig.Rtcm_Rx_Port =
                    stationConfig.Rtcm_Rx_Port and 0x0002.inv()
            }

            val xRtkConfig =
                session.call(api.getRTKConfig())
                    .setTo(device)
                    .execute()
                    .result ?: throw RuntimeException("xRtkConfig is null")
            xRtkConfig.pos_mode = RTKConfig.HIGH_ACCURACY
            xRtkConfig.Req_type = 0
            // toInt() throws for a non-numeric stationId, ending the task like the other throws
            // here, before anything is written.
            xRtkConfig.remote_station_id = stationId.toInt()

            // A null result counts as failure, the same as false.
            val stationSetupResp = session.call(api.setStationConfig(stationConfig))
                .setTo(device)
                .execute()
                .result ?: false
            if (!stationSetupResp) {
                throw RuntimeException("stationConfig setup fail")
            }

            val rtkSetupResp = session.call(api.setRTKConfig(xRtkConfig))
                .setTo(device)
                .execute()
                .result ?: false
            if (!rtkSetupResp) {
                throw RuntimeException("xRtkConfig setup fail")
            }

        }.success {
            successAction?.invoke()
        }.error {

            errorAction?.invoke(it)
        }
        return this
    }

    fun setBaseSourceCors(corsUser: CorsUser): BaseSourceController {
        isBaseCorsTask = true
        beforeAction?.invoke()
        if (task?.isRunning() == true) cancel()
        task = Task.singleTask {
            val api = RTKDataRepo.instance.api
            val session = RTKDataRepo.instance.session
            session ?: throw RuntimeException("session is null")
            val endpoint = RTKDataRepo.instance.endpoint


            // Unlike high mode, the RTK config is written before the station config is read, so a
            // failure in the station step leaves the device already in CORS request mode.
            val xrtkConfig = session.call(api.getRTKConfig())
                .setTo(endpoint)
                .execute()
                .result ?: throw RuntimeException("xrtkConfig is null")

            xrtkConfig.pos_mode = RTKConfig.HIGH_ACCURACY
            xrtkConfig.Req_type = RTKConfig.TYPE_CORSE
            xrtkConfig.remote_station_id = 0

            val rtkConfigSetupResp = session.call(api.setRTKConfig(xrtkConfig))
                .setTo(endpoint)
                .execute()
                .result ?: false
            if (!rtkConfigSetupResp) {
                throw RuntimeException("设置失败")
            }

            val stationConfig = session.call(api.getStationConfig())
                .setTo(endpoint)
                .execute()
                .result ?: throw RuntimeException("stationConfig is null")

            // Sets bit 0x0002 and clears 0x0004 while keeping the other bits; for example, 0x0005
            // becomes 0x0007 and then 0x0003.
            stationConfig.Rtcm_Rx_Port = stationConfig.Rtcm_Rx_Port or 0x0002
            stationConfig.Rtcm_Rx_Port =
                stationConfig.Rtcm_Rx_Port and 0x0004.inv()

            val stationConfigSetupResp =
                session.call(api.setStationConfig(stationConfig))
                    .setTo(endpoint)
                    .execute()
                    .result ?: false
            if (!stationConfigSetupResp) {
                throw RuntimeException("设置失败")
            }

        }.success {
            // Success is not reported here: the fix-check timer calls successAction after eight
            // fixed samples, or errorAction on timeout.
            startCheckTask(successAction, errorAction)
        }.error {
            errorAction?.invoke(it)
        }
        return this
    }


    /**
     * CORS基站登录获取挂载点
     */
    fun setBaseSourceCorsLogin(corsUser: CorsUser, context: Fragment? = null): BaseSourceController {
        isBaseCorsTask = false
        beforeAction?.invoke()
        if (task?.isRunning() == true) cancel()
        // Only builds crosLoginTask; it is started by apply(corsUser, ...), not by apply().
        crosLoginTask = Task.singleTask {
            // Reset so that the first server reply is parsed as a login response rather than
            // forwarded as RTCM.
            mAuthorized = false
            initConnectCors(corsUser)
            val socket = mSocket ?: throw RuntimeException("socket was uninit")
            if (!socket.isConnected) throw RuntimeException("sokect unConnection")
            mIs = mSocket?.getInputStream()
            mOs = mSocket?.getOutputStream()

            sendAuthorizationInfo(corsUser)

            // Each pass blocks in read until data or end of stream arrives, then sends a GGA line
            // if 2 seconds have passed, so position reports go out only between reads. The loop
            // ends when the task is cancelled, which the source-table and 401 branches of
            // onHandleData do.
            while (this.isRunning()) {
                onReceivingData(context)
                onSendingData()
            }
            // Each close and reset is wrapped separately, so one failure does not skip the rest.
            catchBlock { mIs?.close() }
            catchBlock { mOs?.close() }
            catchBlock { socket.close() }
            catchBlock { mSocket = null }
            catchBlock { mIs = null }
            catchBlock { mOs = null }
        }.success {
            successAction?.invoke()
        }.error {
            errorAction?.invoke(it)
        }
        return this
    }

    fun setBaseSourceLow(): BaseSourceController {
        isBaseCorsTask = false
        beforeAction?.invoke()
        if (task?.isRunning() == true) cancel()
        task = Task.singleTask {
            val session =
                RTKDataRepo.instance.session ?: throw RuntimeException("session is null")
            val api = RTKDataRepo.instance.api
            val device = RTKDataRepo.instance.endpoint

            val xStationConfig =
                session.call(api.getStationConfig())
                    .setTo(device)
                    .execute()
                    .result ?: throw RuntimeException("stationConfig is null")
            // Low mode writes a fixed 0x0005 port mask with no Bluetooth adjustment.
            xStationConfig.Rtcm_Rx_Port = 0x0005
            val xStationSetupRs =
                session.call(api.setStationConfig(xStationConfig))
                    .setTo(device)
                    .execute()
                    .result
                    ?: throw RuntimeException("xStation session call fail")
            if (!xStationSetupRs) throw RuntimeException("xStation setup fail")

            val xRtkConfig =
                session.call(api.getRTKConfig())
                    .setTo(device)
                    .execute()
                    .result ?: throw RuntimeException("xRtkConfig is null")
            // Only pos_mode changes; Req_type and remote_station_id keep whatever the device had.
            xRtkConfig.pos_mode = RTKConfig.LOW_ACCURACY

            val xRtkSetupRs =
                session.call(api.setRTKConfig(xRtkConfig))
                    .setTo(device)
                    .execute()
                    .result ?: throw RuntimeException("rtk session call fail")
            if (!xRtkSetupRs) throw RuntimeException("rtk setup fail")
        }.success {
            startCheckTask(successAction, errorAction)
        }.error {
            errorAction?.invoke(it)
        }
        return this
    }

    fun setBaseSourceManual(config: BaseSourceManualDialog.LocationData): BaseSourceController {
        isBaseCorsTask = false
        beforeAction?.invoke()
        task = Task.singleTask {
            val api = RTKDataRepo.instance.api
            val session = RTKDataRepo.instance.session
            session ?: throw RuntimeException("session is null")
            val endpoint = RTKDataRepo.instance.endpoint
            val rtkConfig = session.call(api.getRTKConfig())
                .setTo(endpoint)
                .execute()
                .result ?: throw RuntimeException("rtkConfig is null")

            rtkConfig.pos_mode = RTKConfig.MANUAL_INPUT
            rtkConfig.Latitude = config.lat
            rtkConfig.Longitude = config.lng
            rtkConfig.Altitude = config.alt

            val setConfigSetupRs = session.call(api.setRTKConfig(rtkConfig))
                .setTo(endpoint)
                .execute()
                .result ?: false
            if (!setConfigSetupRs) {
                throw RuntimeException("set config fail")
            }
            // Manual coordinates take effect only after this separate apply call, and both calls
            // must return true.
            val applySetupRs = session.call(api.apply())
                .setTo(endpoint)
                .execute()
                .result ?: false
            if (!applySetupRs) throw RuntimeException("apply fail")
        }.success {
            successAction?.invoke()
        }.error {
            errorAction?.invoke(it)
        }
        return this
    }

    internal var mSocket: Socket? = null
    internal var mOs: OutputStream? = null
    internal var mIs: InputStream? = null
    /**
     * Reused read buffer: each read takes at most 4096 bytes, and that chunk becomes one RTCM
     * frame once authorized.
     */
    private val mTempData = ByteArray(4096)
    internal var mCorsUser: CorsUser? = null
    /**
     * Time of the last GGA report; starting at 0 means the first onSendingData call sends at once.
     */
    private var mStartTime = 0L
    /**
     * Stays false until the server answers ICY 200 OK, and decides whether incoming bytes are a
     * reply to parse or RTCM to forward.
     */
    private var mAuthorized = false
    private var isBaseCorsTask = false
    private var crosLoginTask: SingleTask<Unit>? = null

    val corsUser
        get() = mCorsUser


    /**
     * 接收服务端模块数据
     */
    internal fun onReceivingData(context: Fragment?) {
        // read returns -1 at end of stream, and a null stream is treated the same way; the call
        // then does nothing.
        val dataLen = mIs?.read(mTempData, 0, mTempData.size) ?: -1// 读取服务端数据
        if (dataLen == -1) {
            return
        }
        // Copies out exactly dataLen bytes, because mTempData is overwritten by the next read.
        val dataRead = ByteArray(dataLen) // 用来存储数据
        System.arraycopy(mTempData, 0, dataRead, 0, dataLen)
        onHandleData(dataRead, context)
    }

    /**
     * 处理服务端数据
     */
    private fun onHandleData(bytesRead: ByteArray, context: Fragment?) {
        printLog("cors receive data=${String(bytesRead)}")
        if (!mAuthorized) {
            // 授权返回的数据
            val contentStr = String(bytesRead)
            // Three replies are recognised before authorization; any other text is ignored and the
            // loop keeps reading.
            if (contentStr.startsWith("ICY 200 OK")) {
                mAuthorized = true
                printLog(" mCallBack.onLoginSuccess()")
            } else if (contentStr.indexOf("401 Unauthorized") > 1) {
                printLog("  mCallBack.onConnectError()")
                // 服务返回错误，账号密码错误等
                val exception: Throwable = AuthorizeFailException("用户名或密码错误!")
                exception.printStackTrace()

                if (exception is ConnectException) {
                    Log.d("cors", "ConnectException")
                    kit?.runOnMainThread {
                        kit?.showToast("CORS连接失败，没有网络")
                        kit?.speak("CORS连接失败，没有网络")
                    }
                } else {
                    Log.d("cors", "onConnectError")
                    kit?.runOnMainThread {
                        kit?.showToast("CORS连接失败")
                        kit?.speak("CORS连接失败")
                    }
                }
                cancel()
                crosLoginTask?.cancel()
            } else if (contentStr.startsWith("SOURCETABLE 200 OK")) {
                // SOURCETABLE 200 OK
                val mataData = contentStr.substring(20)

                printLog("  mCallBack.onRequestRTCMSource()")
                // 处理挂载点
                val listSource = NtripHelper.parseSource(mataData)
                // Without a Fragment the table is parsed but discarded, and the login is cancelled
                // either way.
                if (context != null) {
                    if (listSource.size == 0) {
                        kit?.runOnMainThread {
                            kit?.showToast("没有挂载")
                        }
                    } else {
                        kit?.runOnMainThread {
                            onMountPointPage(listSource, context)
                        }
                    }
                }
                cancel()
                crosLoginTask?.cancel()
            }
        } else {
            printLog("  mCallBack.onRequestRTCM()")
            // 授权成功后数据
            val api = RTKDataRepo.instance.api
            val session = RTKDataRepo.instance.session
            // With no session the chunk is dropped without notice.
            session ?: return
            val device = RTKDataRepo.instance.endpoint

            try {
                Log.d(
                    "RTKBASESETTING",
                    "**** 发送RTCM到设备 ****"
                )
                Log.d(
                    "RTKBASESETTING",
                    "RTCM Buffer(${bytesRead.size} bytes): ${HexString.valueOf(bytesRead)}"
                )
                // Each received chunk goes to the device as one frame with no retries. A false
                // result is only logged and an exception is caught, so the read loop keeps going.
                val resp = session.call(api.sendRTCMFrame(bytesRead))
                    .setTo(device)
                    .retry(0)
                    .execute()
                    .result ?: false
                Log.d(
                    "RTKBASESETTING",
                    "**** 发送RTCM到设备: ${resp} ****"
                )

            } catch (e: Exception) {
                Log.w(
                    "RTKBASESETTING",
                    "#### 发送RTCM到设备出错"
                )
                e.printStackTrace()
            }
        }
    }

    internal fun onSendingData() {
        // With mStartTime at 0, the first call sends; later calls send only once 2000 ms have
        // passed since the last send, e.g. calls at 1500 ms and 2100 ms after a send skip and send
        // respectively.
        if (System.currentTimeMillis() - mStartTime >= 2000) {
            mStartTime = System.currentTimeMillis()
            // 每隔2秒上报一次GGA信息
            val rtkStatusData = RTKDataRepo.instance.rtkStatusData
            val ggaInfo = GGAInfo(
                rtkStatusData.deviceStatus.latitude,
                rtkStatusData.deviceStatus.longitude
            )
            // CRLF is appended so the server receives each GGA sentence as its own line.
            val data = NtripHelper.generateGGAFromLatLon(ggaInfo!!.lat, ggaInfo!!.lng) + "\r\n"
            printLog("sending data=$data")
            mOs?.write(data.toByteArray())
        }
    }

    /**
     * 连接CORS服务器
     */
    internal fun initConnectCors(corsUser: CorsUser) {
        printLog("initConnectCors")
        // 记录下来
        mCorsUser = corsUser
        // 具体连接ntrip
        mSocket = Socket()
        var ip = corsUser.server
        // 判断是否是www
        val isIpValid = StringHelper.isNumeric(ip.replace(".", ""))
        if (!isIpValid) {
            val address = InetAddress.getByName(ip)
            ip = address.hostAddress
        }
        val socketAddress = InetSocketAddress(ip, corsUser.port)
        // connect waits at most 10 * 1000 ms.
        mSocket?.connect(socketAddress, 10 * 1000)
    }

    /**
     * 发送认证信息
     */
    internal fun sendAuthorizationInfo(corsUser: CorsUser) {
        printLog("sendAuthorizationInfo")
        val data: String
        // Only NTRIP v1 is handled; any other protocol throws, ending the login task.
        if (corsUser.protocol == CrossProtocol.NTRIP_V1) {
            data = run {
                val s = "GET /" + corsUser.mountPoint + " HTTP/1.0\r\n"
                // The Base64 text ends with its own CRLF (see transforBase64), so the \r\n
                // appended after it forms the empty line that ends the request header.
                s + ("User-Agent: NTRIP LefebureAndroidNTRIPClient/20121216\r\n" +
                        "Accept: */*\r\n" +
                        "Connection: close\r\n" +
                        "Authorization: Basic " + transforBase64(
                    "${corsUser.username}:${corsUser.password}")) + "\r\n"
            }
        } else {
            throw RuntimeException("未知协议")
        }
        printLog(data!!)
        mOs?.write(data.toByteArray())
    }

    private fun startCheckTask(sucess: (() -> Unit)?, error: ((Throwable) -> Unit)?) {
        // A running timer is kept, so callbacks passed by a second call during the wait are
        // dropped.
        if (checkTimeTask?.isRunning() != true) {
            checkTimeTask = getCountDownCheckTimeTask(sucess, error)
            checkTimeTask?.start()
        }
    }

    /**
     * 定时检查RTK固定解，累计8次满足则成功，超时则报错
     */
    private fun getCountDownCheckTimeTask(
        success: (() -> Unit)?,
        error: ((Throwable) -> Unit)?
    ): TimerTask {
        val startTime = System.currentTimeMillis()
        var counter = 0
        // startTime and counter live in this closure, so every new timer starts counting from
        // zero. Fixed samples need not be consecutive, because counter is never reset; at 500 ms
        // per tick, success needs at least eight ticks.
        return Task.timerTask(10, interval = 500) { tick -> val timer = this
            // On timeout errorAction runs first, and then TimeoutException is thrown from the
            // tick.
            if (System.currentTimeMillis() - startTime > timeout) {
                error?.invoke(Throwable("timeout"))
                throw TimeoutException("timeout")
            }
            if (onCountDownCheck()) {
                counter++
            }
            if (counter >= 8) {
                success?.invoke()
                timer.stop()
            }
        }
    }

    private fun onCountDownCheck(): Boolean {
        val rtkStatusData = RTKDataRepo.instance.rtkStatusData
        // True only while the device is reported connected and its fix mode is FIX_MODE_FIX.
        return rtkStatusData.deviceConnectStatus > 0 && rtkStatusData.deviceStatus.fix_mode == RTKStatus.DeviceStatus.FIX_MODE_FIX
    }

    // 挂载点页面
    private fun onMountPointPage(mountPoints: List<String>, context: Fragment) {
        // Selecting a mount point cancels the login that fetched the table. It then runs CORS
        // setup with the stored mCorsUser and starts a new login whose replies, after ICY 200 OK,
        // are forwarded as RTCM, with the result spoken through kit.
        val mp = MountPointFragment().apply {
            data = mountPoints
            setOnMountPoint {
                crosLoginTask?.cancel()
                mCorsUser?.let { corsUser ->
                    setBaseSourceCors(corsUser)
                        .onSuccess {
                            catchBlock { kit?.speak("设置成功") }
                        }
                        .onError { catchBlock { kit?.speak("设置失败") } }
                        .apply(corsUser){ catchBlock { kit?.speak("设置失败") } }
                    close()
                }
            }
        }
        context.childFragmentManager.beginTransaction()
            .replace(R.id.ctn_page, mp)
            .commit()
    }

    /**
     * Without NO_WRAP the encoder ends its output with a line break, and the CRLF flag makes it
     * \r\n; sendAuthorizationInfo depends on that trailing break.
     */
    private fun transforBase64(str: String): String {
        return Base64.encodeToString(str.toByteArray(), Base64.CRLF)
    }

    /**
     * Runs block and only prints any Exception, for cleanup or speech that must not abort the
     * caller.
     */
    internal fun catchBlock(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The body is empty, so every printLog message is discarded; the Log.d and Log.w calls still
     * log.
     */
    private fun printLog(msg: String) {
    }

    companion object {
        /**
         * Shared controller. While kit is null, every speak, toast and runOnMainThread call is
         * skipped through the safe calls.
         */
        val instance: BaseSourceController = BaseSourceController()
        var kit: IKit? = null
    }
}
