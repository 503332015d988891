/*
 * Opens and tears down the two drone data links: a local link, which runs over the emulator, a USB
 * accessory or device, or WiFi, and a remote cloud link that subscribes to the flight-controller
 * IDs of deployed UAVs. startLocal picks the local transport and attaches status callbacks to the
 * resulting proxy. startRemote builds an IoT proxy whose listener decodes incoming frames and
 * writes them into the matching Uav's data. The proxies live in shared singleton fields, so
 * getters, stop methods and subscription updates all act on whichever proxy was created last.
 * Network and hotspot callbacks refresh the WiFi broadcast address once startLocal has stored a
 * context.
 */
package com.ralranix.geomatics.survey.session

import android.content.Context
import android.os.Build
import android.util.Base64
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IotMessagePackListener
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ITracker
import com.ralranix.agri.operation.session.link.emu.EmuEndPoint
import com.ralranix.agri.operation.session.link.emu.EmuLink
import com.ralranix.agri.operation.session.link.emu.EmuLinkOption
import com.ralranix.agri.operation.session.link.iot.IotUtils
import com.ralranix.agri.operation.session.link.iot.RemoteLink
import com.ralranix.agri.operation.session.link.usb.MeshId
import com.ralranix.agri.operation.session.link.usb.UsbAccessoryLink
import com.ralranix.agri.operation.session.link.usb.UsbDeviceLink
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.fc.model.BatteryStatus
import com.ralranix.agri.operation.session.protocol.fc.model.FCDataResult
import com.ralranix.agri.operation.session.protocol.fc.model.PowerSystemStatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.RTKStatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.RouteDataResult
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.CameraStatusResult
import com.ralranix.agri.operation.session.protocol.iot.IotMessagePack
import com.ralranix.agri.operation.session.session.EmuSessionProxy
import com.ralranix.agri.operation.session.session.ISessionProxy
import com.ralranix.agri.operation.session.session.IotSessionProxy
import com.ralranix.agri.operation.session.session.RCSession
import com.ralranix.agri.operation.session.session.RCSessionProxy
import com.ralranix.agri.operation.session.session.RemoteSession
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.session.WiFiSessionProxy
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.MeshManager
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.survey.utils.usb.UsbInfo
import com.ralranix.geomatics.survey.utils.usb.UsbUtil
import com.ralranix.geomatics.utils.NetWork.ApMonitor
import com.ralranix.geomatics.utils.NetWork.ApState
import com.ralranix.geomatics.utils.NetWork.NetWorkMonitor
import com.ralranix.geomatics.utils.NetWork.NetWorkMonitorManager
import com.ralranix.geomatics.utils.NetWork.NetWorkState
import com.ralranix.geomatics.utils.NetWork.NetworkCheckUtils
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.ralranix.geomatics.utils.sp.SettingHelper
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicBoolean

object SessionManager {
    private var mLocalSession: ISession? = null

    /** Property form of getLocalSession(), as callers read it. */
    val localSession: ISession?
        @JvmName("localSessionValue") get() = getLocalSession()
    /**
     * Current local proxy. startLocal replaces it, and getLocalSession and isLocalSessionOpen read
     * through it, so both report null or false until a proxy exists.
     */
    private var localProxy: ISessionProxy? = null
    private var remoteSession: ISession? = null
    private var remoteProxy: ISessionProxy? = null
    /**
     * Held in an AtomicBoolean so setSilent and isSilent can be called from different threads
     * without extra locking.
     */
    private var silent = AtomicBoolean(false)

    /**
     * Runs on first access to the object and registers it with the monitor manager so the
     * annotated callbacks below are delivered; destroy undoes this.
     */
    init {
        NetWorkMonitorManager.getInstance().register(this)
    }

    /**
     * Set only by startLocal, to the application context. Until then checkBroadcast returns at
     * once, so network events that arrive before the first start change nothing.
     */
    private var context: Context? = null

    /**
     * Reads the session from the live proxy rather than from mLocalSession, so it follows
     * whichever transport startLocal chose last.
     */
    fun getLocalSession(): ISession? = localProxy?.session

    fun setLocalSession(localSession: ISession?) {
        this.mLocalSession = localSession
    }

    fun getRemoteSession(): ISession? = remoteProxy?.session

    fun setRemoteSession(remoteSession: ISession?) {
        this.remoteSession = remoteSession
    }

    /**
     * Only WiFi state changes reach this callback. It re-reads the broadcast address because it
     * can change when the WiFi network changes.
     */
    @NetWorkMonitor(monitorFilter = [NetWorkState.WIFI])
    fun onNetWorkStateChange(netWorkState: NetWorkState) {
        Timber.d("netWorkState: $netWorkState" )
        checkBroadcast()
    }

    /**
     * Called only when the hotspot opens, since the device's own broadcast address then differs
     * from the one it had as a WiFi client.
     */
    @ApMonitor(monitorFilter = [ApState.OPENED])
    fun onApStateChange(apState: ApState) {
        Timber.d("apState: $apState")
        checkBroadcast()
    }

    fun setSilent(enabled: Boolean) {
        silent.set(enabled)
    }

    fun isSilent(): Boolean = silent.get()

    /**
     * Chooses the transport in a fixed order: the emulator setting wins, then any attached USB
     * accessory or device, and WiFi is the fallback.
     */
    fun startLocal(context: Context) {
        Timber.d("startLocal()")
        // The context is stored before the early return, so later broadcast checks work even when
        // this call finds the link already up.
        this.context = context.applicationContext
        // A connected proxy is left running, so repeated calls do not drop a live link.
        if (localProxy?.isSessionConnect() == true) {
            return
        }
        // The old, unconnected proxy is stopped before a new one replaces it, so two links never
        // compete for the same transport.
        localProxy?.stop()
        if (SettingHelper.getAPPEmulatorEnable()) {
            startEmuSession()
        } else {
            val usbInfo = getUsbInfo(context)
            if (usbInfo.hasUsb()) {
                startUsbSession(context, usbInfo)
            } else {
                startWiFiSession()
            }
        }

        // Whichever proxy was just built gets an empty call tracker and a status listener, and is
        // then started.
        localProxy?.let {
            it.setSessionCallTracker(object : ITracker {
                override fun <T> onTracking(command: ICommand<T>, endPoint: IEndPoint?, status: Int) {}
            })
            it.setOnSessionStatusListener(object : ISessionProxy.OnSessionStatusListener {
                override fun onOpenSuccess() {
                    Timber.d("连接成功")
                }

                override fun onOpenFault(e: ISessionProxy.SessionError) {
                    Timber.d("session proxy 打开失败, stop")
                    // A failed open stops the proxy, so isSessionConnect stays false and the next
                    // startLocal builds a fresh proxy instead of returning early.
                    it.stop()
                    Timber.d(e.message)
                }

                override fun onDisconnect() {
                    Timber.d("连接断开")
                }
            })
            Timber.d("session manager: start()")
            it.start()
        }
    }

    private fun startEmuSession() {
        // The local endpoint binds port 5354 on the device's WiFi address, and the remote endpoint
        // is port 6700 on loopback.
        val localLocalAddress = NetworkUtil.getWiFiAddress(KitUtil.app)
        val remoteLocalAddress = InetAddress.getByName("127.0.0.1")
        val remotePort = Integer.valueOf("6700")

        val option = EmuLinkOption()
            .setLocal(EmuEndPoint(localLocalAddress, 5354))
            .setRemote(EmuEndPoint(remoteLocalAddress, remotePort))
        val link = EmuLink(option)
        localProxy = EmuSessionProxy(link)

        Timber.d("======= Emulator Network Link =======")
        Timber.d("Local IP : " + option.local +
                ": " + option.local?.port)
        Timber.d("Remote IP: " + option.remote +
                ": " + option.remote?.port)
        Timber.d("=====================================")
    }

    private fun startUsbSession(context: Context, usbInfo: UsbInfo) {
        Timber.d("local session is open: ${localProxy?.isSessionConnect()}")
        if (localProxy?.isSessionConnect() == true) {
            return
        }

        // A user-set channel, defaulting to 1 when the stored value is missing, applies only when
        // the custom-channel switch is on; otherwise the mesh manager's channel is used.
        var channel = if (SettingHelper.getInstance().getBoolean(Res.getString(R.string.key_setting_link_rc_custom_channel_enable), false)) {
            SettingHelper.getInstance().getInt(Res.getString(R.string.key_setting_link_rc_custom_channel), 1)
        } else {
            MeshManager.getMeshChannel()
        }

        // type 1: USB accessory, type 2: USB device
        val link = when (usbInfo.type) {
            1 -> UsbAccessoryLink(context)
            2 -> UsbDeviceLink(context)
            else -> UsbAccessoryLink(context)
        }
        // The USB and WiFi paths build their local endpoint and mesh ID the same way, from
        // MeshManager's address and ID.
        val address = MeshManager.getMeshAddress()
        val meshId = MeshManager.getMeshID()
        val option1 = RCSession.Option()
        option1.channel = channel
        option1.local = UsbEndPoint(address)
        option1.meshId = MeshId.from(meshId).data

        localProxy = RCSessionProxy(link, option1)
        Timber.d("Create localProxy of RCSession")
    }

    private fun startWiFiSession() {
        Timber.d("local session is open: ${localProxy?.isSessionConnect()}")
        if (localProxy?.isSessionConnect() == true) {
            return
        }

        // Starts with default link options; checkBroadcast then fills in the broadcast address
        // before the proxy is started.
        val link = WiFiLink(WiFiLinkOption())
        val address = MeshManager.getMeshAddress()
        val meshId = MeshManager.getMeshID()
        val option1 = WiFiSession.Option()
        option1.local = UsbEndPoint(address)
        option1.meshId = MeshId.from(meshId).data
        localProxy = WiFiSessionProxy(link, option1)
        checkBroadcast()
        Timber.d("Create localProxy of WiFiSession")
    }

    /**
     * Writes the current broadcast address into the WiFi link options. All exceptions are caught
     * and logged, so network callbacks and startWiFiSession never fail here.
     */
    private fun checkBroadcast() {
        if (context == null) {
            return
        }
        try {
            val broadcast = NetworkCheckUtils.getBroadcast()
            val broadcastAddress = InetAddress.getByName(broadcast)
            Timber.d("broadcast: ${broadcast}")
            if (broadcastAddress != null) {
                ((localProxy as WiFiSessionProxy?)?.link as WiFiLink).option.broadcastAddress = broadcastAddress
            }
        } catch (e: Exception) {
            Timber.d("broadcast: get error")
            e.printStackTrace()
        }
    }

    /**
     * An accessory is checked first, so it wins when both an accessory and a device are attached;
     * the device lookup matches only the two fixed IDs, and UsbInfo.none() means WiFi will be
     * used.
     */
    private fun getUsbInfo(context: Context): UsbInfo {
        val aty = UsbUtil.getUsbAccessory(context)
        if (aty != null) {
            return UsbInfo.from(aty)
        }
        val device = UsbUtil.getUsbDevice(context, 0x0483, 0x5740)
        if (device != null) {
            return UsbInfo.from(device)
        }
        return UsbInfo.none()
    }

    /**
     * As with the local link, a connected remote proxy is kept; otherwise the old one is stopped
     * and cleared before a new one is built.
     */
    private fun startRemote() {
        if (remoteProxy?.isSessionConnect() == true) {
            return
        }

        stopRemote()

        Timber.d("UAV LOAD startRemote")
        val registerUavs = UavManager.getDeploys()
        val subscribes = arrayListOf<String>()
        // Deployed UAVs without a flight-controller ID are skipped, so the subscription list holds
        // only non-null IDs.
        for (uav in registerUavs) {
            uav.fcId?.let {
                subscribes.add(it)
            }
        }
        Timber.d("subscribe:" + subscribes.toString())

        // The bundled iot.pwd asset is copied into the task base directory only when the copy does
        // not exist yet, and that copy is the config path read below.
        val localFile = File("${TaskQueueManager.BASE_DIR}/iot1.pwd")
        if (!localFile.exists()) {
            localFile.createNewFile()
            val inputStream = KitUtil.app.assets.open("iot.pwd")
            inputStream.use { input ->
                val outputStream: OutputStream = FileOutputStream(localFile)
                outputStream.use { output ->
                    val buffer = ByteArray(4 * 1024)
                    var read: Int = 0
                    while (input.read(buffer).also { read = it } != -1) {
                        output.write(buffer, 0, read)
                    }
                    output.flush()
                }
            }
        }

        var accountSession : IotUtils.AccountSession? = null
        // The account session is loaded only on API levels above Marshmallow. On older devices, or
        // when loading throws, it stays null and the proxy is built without it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                var config = localFile.absolutePath
                accountSession = IotUtils.getSessionString(config)
            } catch (e: Exception) {
            }
        }

        val proxy = IotSessionProxy(subscribes, accountSession)
        // The listener handles two message shapes. A pack with a body is decoded and logged only,
        // while a pack with a message is routed into UAV state.
        proxy.messageListener = (object : IotMessagePackListener {
            override fun onMessage(messagePack: IotMessagePack) {
                Timber.d("onMessage")
                messagePack?.body?.let {
                    FCCommand.from(it).let { command ->
                        var fcId = messagePack.device_id
                        val cmd = command.cmd
                        var data = command.data
                        Timber.d(fcId)
                        Timber.d("cmd:" + cmd)
                        Timber.d(HexString.valueOf(data))
                    }
                }
                messagePack?.message?.let { pack ->
                    var fcId = pack.from?.device_id
                    // The body is Base64 text. Frames shorter than two decoded bytes are dropped
                    // because the two-byte head chooses the handler.
                    val decode = Base64.decode(pack.body, Base64.DEFAULT)
                    if (decode == null || decode.size < 2) {
                        return@let
                    }
                    // The head is the first two decoded bytes, written as hex with an empty
                    // separator, so two bytes 0x04 and 0x71 give "0471" for the when block below.
                    val head = HexString.valueOf(decode, 0, 2, "")
                    Timber.d("head:$head")

                    // The whole decoded frame goes to FCCommand, and only its data part is passed
                    // to the result parsers. Frames from an unknown device ID are ignored.
                    FCCommand.from(decode).data.let { data ->

                        var uav = UavManager.getUavByFcIdForCloud(fcId) ?: return@let

                        // The camera timestamp is set before the cloud-data gate, so it moves
                        // forward even when the local link is good and the camera payload itself
                        // is skipped.
                        if (head == "0471") {
                            uav.cameraData.updateTimeIot = System.currentTimeMillis()
                        }

                        // Cloud frames update UAV state only while the local link is weak or gone,
                        // so local data is not overwritten by remote data.
                        if (!shouldUpdateCloudData(uav)) {
                            return@let
                        }

                        // Each known head gets its own result type, which parses the data and then
                        // updates the matching Uav data holder; unknown heads do nothing.
                        when (head) {
                            "0409" -> {
                                Timber.d("0409")
                                val fcd = FCDataResult()
                                fcd.buffer = data
                                Timber.d(fcd.toString())
                                uav.fcData.update(fcd)
                            }

                            "0909" -> {
                                Timber.d("0909")
                                var result = RouteDataResult().apply {
                                    setBuffer(data)
                                }
                                uav.taskData.update(result)
                                // When the local link is offline, cloud route data also drives the
                                // task check, using the current time.
                                if (!uav.isLocalOnline()) uav.checkTask(System.currentTimeMillis())
                            }

                            "0471" -> {
                                Timber.d("0471")
                                uav.cameraData.update(CameraStatusResult().apply {
                                    setBuffer(data)
                                })
                            }

                            "1409" -> {
                                Timber.d("1409")
                                uav.batteryData.update(BatteryStatus().apply {
                                    setBuffer(data)
                                })
                            }

                            "1509" -> {
                                Timber.d("1509")
                                uav.powerSystemData.update(PowerSystemStatusResult().apply {
                                    setBuffer(data)
                                })
                            }

                            "1719" -> {
                                Timber.d("1719")
                                uav.rtkData.update(RTKStatusResult().apply {
                                    setBuffer(data)
                                })
                            }
                        }
                    }
                }
            }
        })
        // The field is assigned before start so that getRemoteSession, isRemoteSessionOpen and
        // setRegisterUavs see the new proxy.
        remoteProxy = proxy
        remoteProxy?.start()

        Timber.d("======= Iot Link =======")
        Timber.d("Subscribe     : $subscribes")
        Timber.d("Server IP     : ${RemoteLink.SERVER_IP}")
        Timber.d("SERVER_PORT   : ${RemoteLink.SERVER_PORT}")
        Timber.d("Client_ID     : ${RemoteLink.mClientId}")
        // The secret is masked and never logged.
        Timber.d("Client_Secret : ******")
        Timber.d("=======================")

    }

    /**
     * Stops the proxy but keeps the reference, so isLocalSessionOpen and a later startLocal still
     * see it.
     */
    fun stopLocal() {
        Timber.d("stopLocal()")
        localProxy?.stop()
    }

    /**
     * Unlike stopLocal, this also clears the field, so a restart always builds a new IoT proxy
     * with a fresh subscription list.
     */
    private fun stopRemote() {
        remoteProxy?.stop()
        remoteProxy = null
    }

    /**
     * Starts the local link with the application context first, then the remote link.
     */
    fun startSession() {
        startLocal(KitUtil.app)
        startRemote()
    }

    /**
     * Restarts the cloud link even when it is connected, which skips the connected check in
     * startRemote and rebuilds the subscriptions from the current deploy list.
     */
    fun reStartRemoteSession() {
        stopRemote()
        startRemote()
    }

    fun stopSession() {
        stopLocal()
        stopRemote()
    }

    /**
     * Returns true when local quality is below 10 and also below remote quality, or when the local
     * link is offline and its offlineTime exceeds 1500. Example: local 5 and remote 8 gives true;
     * local 5 and remote 3 gives true only if the offline branch holds.
     */
    fun shouldUpdateCloudData(uav: Uav): Boolean {
        return (uav.getLinkStatus(Uav.LINK_LOCAL).quality < 10 && uav.getLinkStatus(
            Uav.LINK_LOCAL
        ).quality < uav.getLinkStatus(Uav.LINK_REMOTE).quality) || (!uav.getLinkStatus(
            Uav.LINK_LOCAL
        ).isOnLine() && uav.getLinkStatus(Uav.LINK_LOCAL).offlineTime > 1500)
    }

    fun isLocalSessionOpen(): Boolean =
        localProxy?.isSessionConnect() == true

    fun isRemoteSessionOpen(): Boolean =
        remoteProxy?.isSessionConnect() == true

    /**
     * An empty list returns at once and leaves the current subscriptions unchanged. Every UAV must
     * have a non-null fcId, or the !! throws before any update is made.
     */
    fun setRegisterUavs(uavs: List<Uav>) {
        Timber.d("setRegisterUavs")
        if (uavs.isEmpty()) return
        val subscribes = arrayListOf<String>()
        for (uav in uavs) {
            subscribes.add(uav.fcId!!)
        }

        // Subscriptions change only on an open remote session, and the change runs in a
        // SimpleTask. When the session is closed nothing happens, and the next startRemote reads
        // the deploy list again.
        if (isRemoteSessionOpen()) {
            object : SimpleTask<Boolean>() {
                override fun run(): Boolean {
                    Timber.d("setRegisterUavs:" + subscribes.size)
                    val remoteSession = remoteProxy?.session as RemoteSession
                    remoteSession.setSubscribes(subscribes)
                    remoteSession.initConfig()
                    return true
                }
            }.start()
        }
    }

    /**
     * Undoes the registration made in init. The stored proxies are not stopped here, so call
     * stopSession first if the links must close.
     */
    fun destroy() {
        NetWorkMonitorManager.getInstance().unregister(this)
    }

}
