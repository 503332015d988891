/*
 * Runs the RTK base-station screen: a satellite map showing the base station and the phone's own
 * position, a status panel, and RC and RTK indicator widgets. Two singletons hold the state shared
 * with the rest of the module: RTK holds the session, endpoint and live data, and RCDataLooper
 * supplies RC data. onCreate picks the session proxy from the launching intent. onResume registers
 * receivers, asks for permissions and then connects. The SessionListener callbacks update
 * RTK.data, hand the opened session to the data loopers and start position reporting. UIUpdater
 * events repaint the screen, and onPause and onDestroy undo this setup in reverse.
 */
package com.ralranix.agri.rtkbasesetting.ui.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbAccessory
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import com.xa.kit.widget.rc.RCManager
import com.xa.kit.widget.rc.RcDetailDialog
import com.xa.kit.widget.rc.RcWidget
import com.xa.kit.widget.xrtk.XRTKReporter
import com.xa.kit.widget.xrtk.XRTKWidget
import com.xa.kit.widget.xrtk.util.RTKDataRepo
import com.xa.kit.widget.xrtk.util.RtkDataLooper
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.BaseActivity
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.common.utils.LogUtil
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.SimpleMapViewer
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.logic.KitSingle
import com.ralranix.agri.rtkbasesetting.map.MapFactory
import com.ralranix.agri.rtkbasesetting.map.interfaces.IBaseStationOverlay
import com.ralranix.agri.rtkbasesetting.map.interfaces.IMyLocationOverlay
import com.ralranix.agri.rtkbasesetting.model.RtkBaseData
import com.ralranix.agri.rtkbasesetting.repo.RCDataLooper
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.ui.dialog.DeviceConnectionDialog
import com.ralranix.agri.rtkbasesetting.ui.dialog.RTKSettingV2Dialog
import com.ralranix.agri.rtkbasesetting.ui.fragment.StatusFragment
import com.ralranix.agri.rtkbasesetting.util.BluetoothSessionDevice
import com.ralranix.agri.rtkbasesetting.util.BluetoothSessionProxy
import com.ralranix.agri.rtkbasesetting.util.Constants
import com.ralranix.agri.rtkbasesetting.util.ContentRes
import com.ralranix.agri.rtkbasesetting.util.IDevice
import com.ralranix.agri.rtkbasesetting.util.ISessionProxy
import com.ralranix.agri.rtkbasesetting.util.LocationHelper
import com.ralranix.agri.rtkbasesetting.util.LocationInfo
import com.ralranix.agri.rtkbasesetting.util.RCSessionProxy
import com.ralranix.agri.rtkbasesetting.util.SessionException
import com.ralranix.agri.rtkbasesetting.util.UIUpdater
import com.ralranix.agri.rtkbasesetting.util.UsbReceiverManager
import com.ralranix.agri.rtkbasesetting.util.WiFiMeshSessionDevice
import com.ralranix.agri.rtkbasesetting.widget.OkDialog
import com.ralranix.agri.rtkbasesetting.widget.SimpleMessageDialogContent
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the session listener for RTK.session, so connection progress arrives in the onSession*
 * callbacks below. The map, status fragment and widgets are refreshed from the shared RTK.data
 * rather than from state held here.
 */
@SuppressLint("MissingPermission")
class MainActivity : BaseActivity(), ISessionProxy.SessionListener {

    /**
     * Request code passed to startActivityForResult when asking to enable Bluetooth;
     * onActivityResult only logs it.
     */
    private val REQUEST_ENABLE_BT = 1001
    /**
     * Receives the opened session in onSessionOpened and is stopped in onPause.
     */
    private val rtkDataLooper = RtkDataLooper()
    private val firstLoad = AtomicBoolean(true)
    /**
     * Becomes true the first time a status update reports more than 6 satellites, so the map
     * recenters on the base station only once per activity instance.
     */
    private var firstLocation = false

    private val statusFragment = StatusFragment()
    private lateinit var map: IMap
    private lateinit var baseStationOverlay: IBaseStationOverlay
    private lateinit var myLocationOverlay: IMyLocationOverlay
    /**
     * Created in onCreate, started in onResume and stopped in onPause; onUIUpdated subscribes to
     * its Event type.
     */
    private lateinit var uiUpdater: UIUpdater

    /**
     * Dismissed, when showing, by the session opened, closed and error callbacks.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * Registered only for non-Bluetooth sessions, in onResume, and unregistered in onPause under
     * the same condition.
     */
    private val receiverManager = UsbReceiverManager()
    /**
     * Replaced on every session open; the previous reporter is stopped first so that only one
     * reports at a time.
     */
    private var xrtkReporter : XRTKReporter? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KitSingle.mainKit = kit
        ContentRes.context = application
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.rtkbasesetting_activity_main)


        // A missing extras bundle or a missing "device_type" key both give 0, which selects the RC
        // proxy below.
        val deviceType = intent.extras?.let {
            if (it.containsKey("device_type")) {
                it.getInt("device_type")
            } else {
                0
            }
        } ?: 0

        // Only this exact value selects the Bluetooth proxy; every other value, 0 included, uses
        // RCSessionProxy. The proxy must be set here, before the listener is attached and before
        // onResume calls RTK.isBluetoothSession().
        if (deviceType == 0x00010008) {
            RTK.session.proxy = BluetoothSessionProxy(this)
            Log.d("RTKBASESETTING", "init bluetooth session")
        } else {
            RTK.session.proxy = RCSessionProxy(this)
            Log.d("RTKBASESETTING", "init rc session")
        }

        RTK.session.setSessionListener(this@MainActivity)
        uiUpdater = UIUpdater(1000, null)

        // Both overlays are created through the factory and registered under fixed names;
        // updateDeviceStatus and onMyLocationChanged later change their data in place.
        val mapFactory = MapFactory.getInstance()
        map = findViewById<SimpleMapViewer>(R.id.mapviewer).map
        map.setTileSource(SatelliteTileSource())
        baseStationOverlay = mapFactory.createOverlay(map, IBaseStationOverlay::class.java)
        myLocationOverlay = mapFactory.createOverlay(map, IMyLocationOverlay::class.java)
        map.overlayManager.add(baseStationOverlay, "baseStationOverlay")
        map.overlayManager.add(myLocationOverlay, "myLocationOverlay")
        findViewById<SimpleMapViewer>(R.id.mapviewer).widgets.setMeasureVisible(false)
        // Recenters only with a fix mode of at least 1, at least 4 satellites and a nonzero
        // coordinate. For example, fixMode 1, 4 satellites and latitude 0.0000002 recenters the
        // map, while latitude and longitude both 0.0 show the toast. The 1e-7 threshold treats
        // near-zero coordinates as no position.
        findViewById<SimpleMapViewer>(R.id.mapviewer).widgets.setOnLocateClick {

            val data = RTK.data
            if (data.status.fixMode >= 1 && data.status.satellites >= 4 && (abs(data.status.latitude) >= 0.0000001 || abs(
                    data.status.longitude
                ) >= 0.0000001)
            ) {
                map.camera.setCenter(data.status.latitude, data.status.longitude)
            } else {
                kit.showToast("设备未定位")
            }

        }
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            finish()
        }
        findViewById<XRTKWidget>(R.id.rtkView).setOnClickListener {

        }
        findViewById<ImageButton>(R.id.btnSetting).setOnClickListener {
            RTKSettingV2Dialog().show(supportFragmentManager)
        }
        // The fragment is added once here; updateDeviceStatus shows it when the device is online.
        supportFragmentManager.beginTransaction().add(R.id.ctn_status, statusFragment, "StatusFragment")
            .commit()
        Log.d("RTKBASESETTING", "onCreate()")

    }

    /**
     * Unavailable locations are dropped, so the overlay keeps the last good position.
     */
    private fun onMyLocationChanged(location: LocationInfo) {
        if (location.isAvailable) {
            myLocationOverlay.position.setLatitude(location.latitude)
            myLocationOverlay.position.setLongitude(location.longitude)
        }
    }


    /**
     * Dismisses every DialogFragment still held by the fragment manager each time the activity
     * becomes visible.
     */
    override fun onStart() {
        super.onStart()
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is DialogFragment) {
                fragment.dismiss()
            }
        }
        Log.d("RTKBASESETTING", "onStart()")
    }


    override fun onResume() {
        super.onResume()
        Log.d("RTKBASESETTING", "onResume()")
        // The RC looper is a shared singleton; it is started here if idle and stopped only in
        // onDestroy.
        if (!RCDataLooper.INSTANCE.isRunning()) {
            RCDataLooper.INSTANCE.start()
        }

        if (RTK.isBluetoothSession()) {

        } else {
            receiverManager.setOnUsbAccessoryListener(object :
                UsbReceiverManager.OnUsbAccessoryListener {
                override fun onAttached(accessory: UsbAccessory) {

                }

                // Losing the USB accessory shows a warning whose OK button finishes the activity.
                override fun onDetached(accessory: UsbAccessory) {
                    val okDialog = OkDialog()
                    okDialog.contentViewHolder = SimpleMessageDialogContent(
                            R.drawable.base_ic_status_warning_large,
                            "背夹连接断开"
                        )
                    okDialog.okButtonAction = {
                        finish()
                    }
                    okDialog.show(supportFragmentManager)
                }
            })

            receiverManager.register(this)

        }


        // Shared data is reset before the session receiver is registered, so a new receiver starts
        // from cleared state.
        RTK.reset()
        RTK.session.registerReceiver(this)
        map.camera.zoomTo(15.0)
        // Paired with the unregister in onPause; EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this@MainActivity)
        // The device connection starts only from the permission callbacks. The rationale step
        // continues immediately, and when permissions are granted, location updates start before
        // attemptConnectDevice.
        AndPermission.with(this)
            .runtime()
            .permission(
                Permission.Group.STORAGE,
                Permission.Group.LOCATION
            )
            .rationale { context, data, executor -> executor.execute() }
            .onGranted(object : Action<MutableList<String>> {
                override fun onAction(permissions: MutableList<String>?) {
                    try {
                        LocationHelper.getInstance(this@MainActivity)
                            .setOnLocationListener(object : LocationHelper.OnLocationListener {
                                override fun onLocationChanged(iLocation: LocationInfo?) {
                                    onMyLocationChanged(iLocation!!)
                                }

                                override fun onStatusChanged(status: Int) {

                                }
                            })

                        LocationHelper.getInstance(this@MainActivity)
                            .startLocation()


                        attemptConnectDevice()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            })
            .onDenied(object : Action<MutableList<String>> {
                override fun onAction(permissions: MutableList<String>) {
                    // At API 19 and below the listener is attached and the connection attempted
                    // despite the denial. On newer versions, permissions that are always denied
                    // send the user to the app settings screen.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        LocationHelper.getInstance(this@MainActivity)
                            .setOnLocationListener(object : LocationHelper.OnLocationListener {
                                override fun onLocationChanged(iLocation: LocationInfo?) {
                                    onMyLocationChanged(iLocation!!)
                                }

                                override fun onStatusChanged(status: Int) {

                                }
                            })
                        attemptConnectDevice()
                    } else {
                        if (AndPermission.hasAlwaysDeniedPermission(
                                this@MainActivity,
                                permissions
                            )
                        ) {
                            // 这些权限被用户总是拒绝。
                            AndPermission.with(this@MainActivity)
                                .runtime()
                                .setting()
                                .start(4004)
                        }
                    }
                }

            }).start()

        // Paints the current data once right away instead of waiting for the first UIUpdater tick.
        updateDeviceStatus(RTK.data)
        uiUpdater.start()
        findViewById<SimpleMapViewer>(R.id.mapviewer).onResume()


    }

    /**
     * Undoes onResume's registrations in matching order. The USB receiver is touched only for the
     * session type that registered it.
     */
    override fun onPause() {
        super.onPause()
        findViewById<SimpleMapViewer>(R.id.mapviewer).onPause()
        Log.d("RTKBASESETTING", "onPause()")
        if (RTK.isBluetoothSession()) {

        } else {
            receiverManager.setOnUsbAccessoryListener(null)
            receiverManager.unregister(this)
        }

        LocationHelper.getInstance(this).stopLocation()
        uiUpdater.stop()
        rtkDataLooper.stop()
        xrtkReporter?.stop()
        RTK.session.unregisterReceiver(this)
        EventBus.getDefault().unregister(this@MainActivity)
        // Uses the same canClose() test that attemptConnectDevice checks before opening a device.
        if (!RTK.session.canClose()) {
            RTK.session.close()
        }

    }

    /**
     * Closes the session and clears the proxy, which was built with this activity, so RTK.session
     * no longer holds the activity after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d("RTKBASESETTING", "onDestroy()")
        RTK.session.close()
        RTK.session.proxy = null
        map.dispose()
        if (RCDataLooper.INSTANCE.isRunning()) {
            RCDataLooper.INSTANCE.stop()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ENABLE_BT) {
            Log.d("RTKBASESETTING", "REQUEST_ENABLE_BT")
        }
    }

    override fun onSessionOpening(progress: Int) {

    }

    /**
     * Marks the shared data connected and copies the device description into it before any dialog
     * or reporter runs.
     */
    override fun onSessionOpened(device: IDevice) {
        kit.speak("已连接基站")
        val data = RTK.data
        data.deviceDescription = device.description
        data.connected = true

        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

        // Work modes other than mobile or fixed prompt the user. Yes reads the station config on a
        // background Task, sets WorkMode to mobile and writes it back; a null result or a missing
        // session throws, and the error handler speaks the failure. No closes the session and, for
        // Bluetooth sessions, opens the device finder.
        if (data.stationConfig.workMode == Constants.WORK_MODE_MOBILE || data.stationConfig.workMode == Constants.WORK_MODE_FIXED) {

        } else {
            Dialogs.warningYesNo()
                .setIcon(R.drawable.kit_ic_warning)
                .setMessage(R.string.mode_convert_msg)
                .setOnYesClick {
                    Task.singleTask {
                        val api = RTK.api
                        val session =
                            RTK.session.session ?: throw java.lang.RuntimeException("session was null")
                        val response = session.call(api.stationConfig)
                            .setTo(RTK.endpoint)
                            .execute()
                        val config = response.result!!
                        config.WorkMode = Constants.WORK_MODE_MOBILE
                        val setStationConfigResponse =
                            session.call(api.setStationConfig(config))
                                .setTo(RTK.endpoint)
                                .execute().result
                        setStationConfigResponse
                            ?: throw java.lang.RuntimeException("getResult fail")

                    }.error {
                        kit.speak("设置失败")
                    }.start()
                }.setOnNoClick {
                    RTK.session.close()
                    if (RTK.isBluetoothSession()) {
                        val bluetoothAdapter =
                            (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                        showBluetoothFinder(bluetoothAdapter)
                    }
                }
                .show(supportFragmentManager)
        }
        // Both the local looper and the shared RTKDataRepo must use the newly opened session to
        // read data from it.
        rtkDataLooper.session = RTK.session.session
        RTKDataRepo.getInstance().session = RTK.session.session


        xrtkReporter?.stop()
        // Reports every 30*1000L (30 000). getData returns null, skipping a report, when the
        // device is offline, has fewer than 6 satellites or has fixMode below 1. For example, 5
        // satellites with fixMode 2 gives null, while 6 satellites with fixMode 1 sends the device
        // id, user and coordinates.
        xrtkReporter = XRTKReporter(30*1000L, object : XRTKReporter.DataCallback {


            override fun getData(): XRTKReporter.ReportData? {
                if (!RTK.data.online){
                    return null
                }


                    if (RTK.data.status.satellites < 6 || RTK.data.status.fixMode < 1){
                        return null
                    }else{
                        return XRTKReporter.ReportData(
                            deviceId = HexString.valueOf(RTK.data.info.deviceId,""),
                            userGuid = AccountManager.getInstance().user.guid,
                            userName = AccountManager.getInstance().user.username,
                            latitude = RTK.data.status.latitude,
                            longitude = RTK.data.status.longitude
                        )
                    }

            }

        })
        xrtkReporter?.start()

    }

    override fun onSessionClosing() {

    }

    /**
     * The flag is left alone while finishing. The direct onUIUpdated(null) call repaints at once
     * instead of waiting for the next timer event.
     */
    override fun onSessionClosed() {
        kit.showToast("连接断开")
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        if (!isFinishing) {
            RTK.data.connected = false
        }

        onUIUpdated(null)

    }

    /**
     * Builds the message from the error. SessionException codes 401 and 402 get specific texts,
     * any other code is shown with its message as code 400, and other throwables show their
     * message or, without one, their class name. Yes retries through attemptConnectDevice.
     */
    override fun onSessionError(throwable: Throwable) {
        Log.d("RTKBASESETTING", throwable.toString())
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

        RTK.data.connected = false
        val message = run {
            when (throwable) {
                is SessionException -> {
                    when (throwable.statusCode) {
                        401 -> StringBuilder().apply {
                            append("无法连接设备，")
                            append("请检查设备是否已打开(错误码:401)")
                        }.toString()
                        402 -> StringBuilder().apply {
                            append("无法连接设备，")
                            append("此设备已被其它终端占用(错误码:402)")
                        }.toString()
                        else -> "无法连接设备，${throwable.message}(错误码:400)"
                    }
                }
                else -> throwable.message ?: throwable::class.java.simpleName
            }
        }

        YesNoDialog()
            .setIcon(R.drawable.kit_ic_warning)
            .setMessage(message)
            .setOnYesClick {
                attemptConnectDevice()
            }.setOnNoClick {
            }.show(supportFragmentManager)
        kit.speak("连接设备失败")
    }

    /**
     * Runs on the main thread, both for UIUpdater events and for direct calls with null from
     * onSessionClosed; the event itself is never read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdated(event: UIUpdater.Event?) {
        updateDeviceStatus(RTK.data)
        updateRcView()
    }

    /**
     * Builds the RC widget state from RCManager's current RC. An existing session that is not open
     * forces linkStatus 0, and no session at all marks it offline. The click listener is set again
     * on each refresh so the detail dialog uses the current session.
     */
    private fun updateRcView() {
        val session = RTK.session.session
        val status = RCManager.getCurrent().let { RcWidget.structure(it) }

        if (session != null) {
            if (!session.isOpened) {
                status.linkStatus = 0
            }
            findViewById<RcWidget>(R.id.rcView).setOnClickListener {
                val dialog = RcDetailDialog.create(session, RCManager.getCurrent())
                dialog.show(supportFragmentManager)
            }
        } else {
            status.online = false
        }
        findViewById<RcWidget>(R.id.rcView).update(status)


    }

    /**
     * Null data leaves the screen unchanged. The base-station overlay always follows the reported
     * position. Online devices show the status fragment with badge 1 for STATUS_NORMAL, or badge 2
     * plus the status text otherwise; offline devices get badge 0 and an empty message.
     */
    private fun updateDeviceStatus(device: RtkBaseData?) {
        if (device == null) {
            return
        }
        baseStationOverlay.data.position.setLatitude(device.status.latitude)
        baseStationOverlay.data.position.setLongitude(device.status.longitude)
        baseStationOverlay.data.name = device.stationName
        if (device.online) {
            supportFragmentManager.beginTransaction()
                .show(statusFragment)
                .commit()
            if (device.status.systemStatus == Constants.STATUS_NORMAL) {
                statusFragment.notifiMessage = ""
                findViewById<XRTKWidget>(R.id.rtkView).setOnline(true)
                findViewById<XRTKWidget>(R.id.rtkView).setBadge(1)
            } else {
                statusFragment.notifiMessage = ContentRes.statusToString(device.status.systemStatus)
                findViewById<XRTKWidget>(R.id.rtkView).setOnline(true)
                findViewById<XRTKWidget>(R.id.rtkView).setBadge(2)
            }
        } else {
            findViewById<XRTKWidget>(R.id.rtkView).setOnline(false)
            findViewById<XRTKWidget>(R.id.rtkView).setBadge(0)
            statusFragment.notifiMessage = ""
        }
        // Centers once on the first update with more than 6 satellites; for example, 7 satellites
        // centers the map and sets the flag, while 6 only redraws it.
        if (!firstLocation && device.status.satellites > 6) {
            map.camera.setCenter(device.status.latitude, device.status.longitude)
            firstLocation = true
        } else {
            map.invalidate()
        }

    }

    /**
     * Returns null, after a toast, when the device has no Bluetooth adapter or the adapter is
     * still disabled after the enable attempts. Otherwise it returns the enabled adapter.
     */
    private fun checkAndGetBluetoothAdapter(): BluetoothAdapter? {
        val bluetoothAdapter =
            (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

        if (bluetoothAdapter == null) {
            kit.showToast(getString(R.string.not_support_bt))
            return null
        }
        if (!bluetoothAdapter.isEnabled) {
            if (!bluetoothAdapter.enable()) {
                kit.showToast(getString(R.string.open_bt_failure))
                return null
            }

            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        }
        if (!bluetoothAdapter.isEnabled) {
            kit.showToast(getString(R.string.open_bt_failure))
            return null
        }
        return bluetoothAdapter
    }

    /**
     * For Bluetooth, it connects only when canClose() is false. It prefers the last device the
     * session opened; otherwise it decodes the "device_address" bytes with the platform charset
     * and opens each bonded device whose address matches. If nothing opens, it shows a toast.
     */
    private fun attemptConnectDevice() {
        if (RTK.isBluetoothSession()) {
            val bluetoothAdapter = checkAndGetBluetoothAdapter() ?: return
            if (!RTK.session.canClose()) {
                val lastDeviceByTAG = RTK.session.getLastOpenDevice()

                if (lastDeviceByTAG != null) {
                    RTK.session.setDevice(lastDeviceByTAG)
                    RTK.session.open()
                } else {
                    var success = false
                    intent.extras?.let { extras ->
                        extras.getByteArray("device_address")?.let { addressBytes ->
                            if (addressBytes.isNotEmpty()) {
                                bluetoothAdapter.bondedDevices.forEach { device ->
                                    if (device.address == String(addressBytes)) {
                                        if (device.bondState == BluetoothDevice.BOND_BONDED) {
                                            RTK.session.setDevice(BluetoothSessionDevice(device))
                                            RTK.session.open()
                                            success = true
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (!success) {
                        kit.showToast("打开通信失败")
                    }
                }
            }
        } else {
            // For the other session types, the address bytes become the USB endpoint for both RTK
            // and RTKDataRepo before the session opens. Without extras it only logs an error.
            intent.extras?.let { extras ->
                val address = extras.getByteArray("device_address")
                RTK.endpoint = UsbEndPoint(address)
                RTKDataRepo.getInstance().endpoint = UsbEndPoint(address)
                RTK.session.setDevice(WiFiMeshSessionDevice(null))
                RTK.session.open()
                LogUtil.d("RTKBASESETTING", "session is open：" + RTK.session.isOpened)
            } ?: Log.e("RTKBASESETTING", "no extras")
        }
    }


    /**
     * Gives the device finder dialog the shared session manager and the adapter it needs to list
     * and open devices.
     */
    private fun showBluetoothFinder(bluetoothAdapter: BluetoothAdapter) {
        DeviceConnectionDialog().apply {
            sessionManager = RTK.session
            this.bluetoothAdapter = bluetoothAdapter
        }.show(supportFragmentManager)
    }
}
