/*
 * Shows the user's paired devices, tracks which ones can be reached, and opens a detail sheet for
 * the tapped device's type. On resume, LoadDevicesTask rebuilds deviceList under a lock from
 * server aircraft data, the local database and settings. When that finishes, a local session is
 * opened over Wi-Fi or USB. A repeating broadcast discovery then scores each device id, and UI
 * update events turn those scores into online flags on the listed devices. Once the session is up
 * and a network is available, firmware update checks start for each device, and onPause stops the
 * loopers, tasks, session work and the event bus subscription.
 */
package com.ralranix.geomatics.survey.component.device

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.blankj.utilcode.util.LogUtils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.base.adapter.decoration.MarginItemDecoration
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.agri.operation.session.core.BroadCallback
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ISessionCall
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.link.usb.MeshId
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSFindCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.model.Description
import com.ralranix.agri.operation.session.protocol.dls.model.PSeriesUavDescription
import com.ralranix.agri.operation.session.protocol.dls.model.RTKDescription
import com.ralranix.agri.operation.session.protocol.dls.model.XStationDescription
import com.ralranix.agri.operation.session.protocol.xlinkhs.MeshAddress
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.session.XLinkProfileUtils
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.geomatics.repository.database.ProfileUtil
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.DeviceEntity
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.RCDataUpdateLooperManager
import com.ralranix.geomatics.survey.component.device.model.DiscoveryDevice
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.component.uavmanager.UavRepository
import com.ralranix.geomatics.survey.component.uavmanager.UavViewModel
import com.ralranix.geomatics.survey.component.upgrade.DeviceUpgradeInfo
import com.ralranix.geomatics.survey.component.upgrade.FirmwareUpgradeManager
import com.ralranix.geomatics.survey.component.upgrade.fc.UavUpgradeChecker
import com.ralranix.geomatics.survey.component.upgrade.rc.RCUpgradeChecker
import com.ralranix.geomatics.survey.component.upgrade.xrtk.XRTKUpgradeChecker
import com.ralranix.geomatics.survey.model.interfaces.OnDialogDismissListener
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.MeshManager
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.UIUpdateLooper
import com.ralranix.geomatics.survey.utils.executor.SimpleProgressTask
import com.ralranix.geomatics.survey.utils.extension.handler
import com.ralranix.geomatics.survey.utils.usb.UsbUtil
import com.ralranix.geomatics.ui.base.BaseActivity
import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.AbstractTask
import com.ralranix.geomatics.utils.executor.Resource
import com.ralranix.geomatics.utils.sp.SettingHelper
import com.ralranix.guideandhelper.guide.ui.widget.DeviceFloatingBtn
import com.dorravia.support.tts.TTSManager
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import kotlin.math.max
import kotlin.math.min

/**
 * Everything is started in onResume and stopped in onPause, so each return to this screen runs the
 * full load-then-connect sequence again.
 */
class DeviceActivity : BaseActivity() {

    /**
     * Keeps the most recent session-opening task so that onSessionStopped can cancel it;
     * openSession and reopenSession both overwrite it.
     */
    private var openSessionTask: AbstractTask<ISession>? = null

    /**
     * Set in onResume: true only when the local session is a WiFiSession. onSessionStarted copies
     * it into the pairing button's enabled state, so USB links never allow pairing.
     */
    private var canAddDevice: Boolean = false

    private val deviceAdapter: DeviceAdapterV2 by lazy { DeviceAdapterV2() }

    private val uavViewModel: UavViewModel by lazy { ViewModelProviders.of(this).get(UavViewModel::class.java) }
    /**
     * LoadDevicesTask rebuilds this list and onUIUpdateEvent reads it; both hold lock while doing
     * so, and the adapter receives a copy instead of this list.
     */
    private val deviceList = mutableListOf<Device>()
    private var loadDeviceTask: AbstractTask<Unit>? = null
    /**
     * One instance serves the activity's whole life; start and cancel are called again on every
     * resume and pause.
     */
    private val discoveryTask = DiscoveryDeviceTask()
    private val rcDataLooper = RCDataUpdateLooperManager()
    /**
     * Created the first time it is used, in the loadData callback inside onResume, and stopped in
     * onPause.
     */
    private val uiLooper: UIUpdateLooper by lazy { UIUpdateLooper(1000) }
    /**
     * Shared monitor for deviceList between the loading task and the UI update handler.
     */
    private var lock = Any()

    override fun getLayoutId(): Int {
        return R.layout.geosurvey_activity_device_manager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here so the value is in place before onSessionStarted first starts the looper.
        rcDataLooper.updateLinkConfig = false
    }

    override fun initView(savedInstanceState: Bundle?) {
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle(getString(R.string.sliding_menu_device))

        // The right-hand button loads AvailableUavListFragment into the fl_devices_root container.
        findViewById<QMUITopBarLayout>(R.id.topbar).addRightImageButton(R.drawable.base_ic_info, 100001).setOnClickListener {
            loadRootFragment(R.id.fl_devices_root, AvailableUavListFragment())
        }

        findViewById<RecyclerView>(R.id.rv_device).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_device).addItemDecoration(MarginItemDecoration(resources.getDimensionPixelSize(R.dimen.geosurvey_dimen_margin)))
        // The adapter is bound once here; loadData later replaces its data with setNewData.
        deviceAdapter.bindToRecyclerView(findViewById(R.id.rv_device))

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val refreshViewHolder = BGANormalRefreshViewHolder(this, false)
        Res.setSwipeRefreshText(refreshViewHolder)
        findViewById<BGARefreshLayout>(R.id.refresh_layout).setRefreshViewHolder(refreshViewHolder)

        // Pull-to-refresh asks the server for the aircraft list. Load-more is refused by returning
        // false, so the list is refreshed only from the top.
        findViewById<BGARefreshLayout>(R.id.refresh_layout).setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                updateUavFromServer()
            }

            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                return false
            }
        })
        // Stays disabled until onSessionStarted runs, and even then it is enabled only when
        // canAddDevice is true.
        findViewById<Button>(R.id.btn_pairing).isEnabled = false

        val guideNumber = SettingHelper.getDeviceGuideCount()
        LogUtils.d("getDeviceGuideCount() = $guideNumber")
        // The guide button is shown only when the stored guide count is positive; otherwise the
        // layout's default visibility is kept.
        if (guideNumber > 0) {
            findViewById<DeviceFloatingBtn>(R.id.deviceFloatingBtn).visibility = View.VISIBLE
        }
    }

    override fun initListener() {
        // In select mode 1 a tap opens the sheet for the device's type. In mode 2 only
        // DeviceEntity items can be toggled, and aircraft or unpaired discovery results show an
        // error toast.
        deviceAdapter.setOnItemClickListener { adapter, _, position ->
            val adapterV2 = adapter as DeviceAdapterV2
            val item = adapter.getItem(position)
            if (adapterV2.selectMode == 1) {
                if (item is Device) {
                    when (item.type) {
                        // For aircraft types, the matching Uav is the one whose fcId, upper-cased,
                        // equals the upper-cased hex form of the device id. A match is stored in
                        // the tags and posted as the current aircraft before the sheet opens.
                        1, 2 -> {
                            val uav: Uav? = UavManager.getAll().firstOrNull {
                                !it.fcId.isNullOrEmpty() && it.fcId?.toUpperCase() == HexString.valueOf(item.id, "").toUpperCase()
                            }
                            if (uav != null) {
                                item.tags["uav"] = uav
                                UavManager.currentUav.postValue(uav)
                                showUavSheet(item)
                            } else if (SettingHelper.getConfigEveryWhereEnable() || SettingHelper.getAPPEmulatorEnable()) {
                                showUavSheet(item)
                            } else {
                                showCommonSheet(item)
                            }
                        }
                        // Types 8 and 65544 share the RTK sheet; any type not listed here falls
                        // through to the common sheet.
                        8, 65544 -> showRTKSheet(item)
                        4100, 4101, 4102 -> showACBSheet(item)
                        16 -> showXStationSheet(item)
                        else -> showCommonSheet(item)
                    }
                }
            } else if (adapterV2.selectMode == 2) {
                if (item is DeviceEntity) {
                    adapterV2.toggle(position)
                } else if (item is Uav) {
                    ToastUtils.showErrorToast(R.string.acb_devices_uav_cannot_be_deleted)
                } else if (item is DiscoveryDevice) {
                    ToastUtils.showErrorToast(R.string.acb_devices_no_pair_and_cannot_be_deleted)
                }
            }
        }

        // Pairing goes through the Wi-Fi discovery dialog; the button is only enabled after a
        // Wi-Fi session has started.
        findViewById<Button>(R.id.btn_pairing).setOnClickListener { showWiFiPairingDialog() }
    }

    /**
     * No removal listener is attached, so closing this sheet does not reload the list.
     */
    private fun showCommonSheet(item: Device) {
        CommonDeviceSheetDialog().run {
            device = item
            show(supportFragmentManager)
        }
    }

    /**
     * Session work is stopped before the dialog takes the local session. When the dialog is
     * dismissed, the list is reloaded first and only then is the session reopened and discovery
     * restarted. If there is no local session, no dialog opens and an error toast is shown.
     */
    private fun showWiFiPairingDialog() {
        stopSession()
        SessionManager.getLocalSession()?.let { session ->
            AddDeviceDiscoveryDialog().run {
                setSession(session)
                setOnDialogDismissListener(object : OnDialogDismissListener {
                    override fun onDismiss() {
                        loadData { openSessionOrReopen() }
                    }

                    private fun openSessionOrReopen() {
                        reopenSession { onSessionStarted() }
                    }
                })

                show(supportFragmentManager, AddDeviceDiscoveryDialog::class.java.simpleName)
            }
        } ?: ToastUtils.showErrorToast(R.string.acb_unable_to_add_device_because_disconnect)
    }

    /**
     * Registering with Bus here pairs with unregistering in onPause. The session is opened only
     * after loadData succeeds, so discovery and update checks run against the fresh list; if
     * loading fails, the callback never runs and no session is opened. Wi-Fi allows pairing;
     * otherwise a USB link is required, and without one only a toast is shown.
     */
    override fun onResume() {
        super.onResume()
        TTSManager.getDefault().start(this)
        Bus.register(this)
        loadData {
            uiLooper.start()
            if (isWiFi()) {
                openSession {
                    canAddDevice = true
                    onSessionStarted()
                }
            } else {
                canAddDevice = false
                if (isUsbDeviceOK()) {
                    openSession {
                        onSessionStarted()
                    }
                } else {
                    ToastUtils.showErrorToast(R.string.acb_no_smart_remote_control_check_usb)
                }
            }
        }
    }

    /**
     * Stops each piece that onResume starts; stopSession also stops the remote-controller data
     * looper and discovery, so a later onResume starts everything over.
     */
    override fun onPause() {
        super.onPause()
        uiLooper.stop()
        stopLoadData()
        stopSession()
        TTSManager.getDefault().stop(this)
        Bus.unregister(this)
    }

    /**
     * Runs once a session has opened. It starts the remote-controller data looper and discovery on
     * the current local session, sets the pairing button, and refreshes online flags at once
     * instead of waiting for the next event.
     */
    private fun onSessionStarted() {
        rcDataLooper.start()
        SessionManager.getLocalSession()?.let {
            discoveryTask.start(it)
        }
        findViewById<Button>(R.id.btn_pairing).isEnabled = canAddDevice
        onUIUpdateEvent(UIUpdateEvent(0))

        // Update checks run only when a network is available. Each checker reports a list; if the
        // list is not empty, it is registered under a per-device key such as "UAV_" plus the
        // serial number, and hasNew is set. Errors are only printed. The adapter is not notified
        // here, so the flag appears the next time the adapter is refreshed, for example by
        // onUIUpdateEvent.
        if (NetworkUtil.isNetworkAvailable(this)) {
            for (item in deviceList) {
                when (item.type) {
                    1, 2 -> {
                        // Here aircraft are matched to a Uav by serial number, not by fcId;
                        // entries without a matching Uav get no check.
                        UavManager.getAll().find { it.sn == item.sn }?.let { uav ->
                            UavUpgradeChecker(uav)
                                    .onSuccess(object : SimpleTask.Action<List<DeviceUpgradeInfo>> {
                                        override fun call(t: List<DeviceUpgradeInfo>?) {
                                            if (!t.isNullOrEmpty()) {
                                                FirmwareUpgradeManager.add("UAV_${item.sn}", t)
                                                item.hasNew = true
                                            }
                                        }
                                    })
                                    .onError(object : SimpleTask.Action<Throwable> {
                                        override fun call(t: Throwable?) {
                                            t?.printStackTrace()
                                        }
                                    })
                                    .start()
                        }
                    }
                    // The key uses the type rather than a serial, so entries of the same
                    // remote-controller type share one key.
                    4100, 4101, 4102 -> {
                        RCUpgradeChecker(item.type)
                                .onSuccess(object : SimpleTask.Action<List<DeviceUpgradeInfo>> {
                                    override fun call(t: List<DeviceUpgradeInfo>?) {
                                        if (!t.isNullOrEmpty()) {
                                            FirmwareUpgradeManager.add("RC_${item.type}", t)
                                            item.hasNew = true
                                        }
                                    }
                                })
                                .onError(object : SimpleTask.Action<Throwable> {
                                    override fun call(t: Throwable?) {
                                        t?.printStackTrace()
                                    }
                                })
                                .start()
                    }
                    // Type 8 is checked through a USB endpoint built from the stored address; type
                    // 65544, which shares the RTK sheet, gets no check here.
                    8 -> {
                        XRTKUpgradeChecker(UsbEndPoint(item.address))
                                .onSuccess(object : SimpleTask.Action<List<DeviceUpgradeInfo>> {
                                    override fun call(t: List<DeviceUpgradeInfo>?) {
                                        if (!t.isNullOrEmpty()) {
                                            FirmwareUpgradeManager.add("XRTK_${item.sn}", t)
                                            item.hasNew = true
                                        }
                                    }
                                })
                                .onError(object : SimpleTask.Action<Throwable> {
                                    override fun call(t: Throwable?) {
                                        t?.printStackTrace()
                                    }
                                })
                                .start()
                    }
                }
            }
        }

    }

    /**
     * Called from onPause and before the pairing dialog, whether or not a session was ever opened;
     * it always disables the pairing button.
     */
    private fun onSessionStopped() {
        rcDataLooper.stop()
        openSessionTask?.cancel()
        discoveryTask.cancel()
        findViewById<Button>(R.id.btn_pairing).isEnabled = false
    }

    /**
     * True when a USB accessory is attached, or when UsbUtil finds a USB device for the two ids
     * passed to getUsbDevice. False when there is no application context.
     */
    private fun isUsbDeviceOK(): Boolean {
        return applicationContext?.let {
            UsbUtil.getUsbAccessory(it) != null || UsbUtil.getUsbDevice(it, 0x483, 0x5740) != null
        } ?: false
    }

    /**
     * The RTK, ACB and XStation sheets all reload the list through loadData when a device is
     * removed from them.
     */
    private fun showRTKSheet(item: Device) {
        RTKDeviceSheetDialog().run {
            device = item
            setOnDeviceRemovedListener(object : AbstractDeviceSheetDialog.OnDeviceRemovedListener {
                override fun onDeviceRemoved() {
                    loadData()
                }
            })
            show(supportFragmentManager)
        }
    }

    private fun showACBSheet(item: Device) {
        ACBDeviceSheetDialog().run {
            device = item
            setOnDeviceRemovedListener(object : AbstractDeviceSheetDialog.OnDeviceRemovedListener {
                override fun onDeviceRemoved() {
                    loadData()
                }
            })
            show(supportFragmentManager)
        }
    }

    private fun showXStationSheet(item: Device) {
        XStationDeviceSheetDialog().run {
            device = item
            setOnDeviceRemovedListener(object : AbstractDeviceSheetDialog.OnDeviceRemovedListener {
                override fun onDeviceRemoved() {
                    loadData()
                }
            })
            show(supportFragmentManager)
        }
    }

    /**
     * Guards in order: a missing "uav" tag, a task status equal to 2, and a flight status above 1.
     * Each shows a toast and opens no sheet; the last two toasts start with the aircraft's name.
     * Deploy changes and removals made in the sheet both reload the list.
     */
    private fun showUavSheet(item: Device) {
        val uav = item.tags["uav"] as? Uav
        if (uav == null) {
            ToastUtils.showErrorToast(R.string.acb_devices_no_uav_infomation)
            return
        }
        if (uav.taskData.status == 2) {
            ToastUtils.showErrorToast(uav.name + Res.getString(R.string.acb_devices_is_working))
            return
        }
        if (uav.fcData.flightStatus > 1) {
            ToastUtils.showErrorToast(uav.name + Res.getString(R.string.acb_devices_during_the_fly))
            return
        }

        UavDeviceSheetDialog().run {
            device = item
            setOnUavDeployChangeListener(object : UavDeviceSheetDialog.OnUavDeployChangeListener {
                override fun onChange() {
                    loadData()
                }
            })
            setOnDeviceRemovedListener(object : AbstractDeviceSheetDialog.OnDeviceRemovedListener {
                override fun onDeviceRemoved() {
                    loadData()
                }
            })
            show(supportFragmentManager)
        }
    }

    /**
     * Every path ends the pull-to-refresh animation. On success the list is rebuilt through
     * loadData. On error the message is toasted and the error goes to the re-login handler, whose
     * success runs this refresh again. The observer is bound to this activity's lifecycle.
     */
    private fun updateUavFromServer() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showErrorToast(Res.getString(R.string.common_no_network))
            findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
            return
        }
        val userUid = AccountManager.getInstance().user.guid
        val accessToken = AccountManager.getInstance().user.accessToken
        Timber.d("userUid:$userUid")
        uavViewModel.updateUavInfo(this, accessToken, userUid).observe(this, Observer<Resource<List<Uav>>> { resource ->
            resource?.handler(object : Resource.OnStateChangeListener<List<Uav>> {
                override fun onSuccess(data: List<Uav>?) {
                    loadData()
                    findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                }

                override fun onError(msg: String?, error: Throwable?) {
                    findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                    msg?.let {
                        ToastUtils.showErrorToast(it)
                    }
                    error?.let {
                        it.handler(supportFragmentManager, object : IReLoginCallBack {
                            override fun onCancelled() {
                            }

                            override fun onSuccess() {
                                updateUavFromServer()
                            }

                            override fun onError(e: Throwable) {
                            }
                        })
                    }
                }

                override fun onLoading() {
                }
            })
        })
    }

    /**
     * Shows the in-layout loading overlay while OpenSessionTask runs. Success hides it and runs
     * the callback. Failure hides it, disables pairing and shows a toast, and the callback is not
     * run.
     */
    private fun openSession(callback: () -> Unit) {
        showLoading(getString(R.string.devices_init_connection_msg))
        openSessionTask = OpenSessionTask()
                .onSuccess(object : AbstractTask.Action<ISession> {
                    override fun call(t: ISession) {
                        hideLoading()
                        callback.invoke()
                    }
                })
                .onError(object : AbstractTask.Action<Throwable> {
                    override fun call(t: Throwable) {
                        hideLoading()
                        findViewById<Button>(R.id.btn_pairing).isEnabled = false
                        ToastUtils.showErrorToast(R.string.acb_devices_communication_startup_failure)
                    }
                })
                .start()
    }

    /**
     * Same flow as openSession but with the restore message; used after the pairing dialog is
     * dismissed.
     */
    private fun reopenSession(callback: () -> Unit) {
        showLoading(getString(R.string.devices_restore_connection_msg))
        openSessionTask = OpenSessionTask()
                .onSuccess(object : AbstractTask.Action<ISession> {
                    override fun call(t: ISession) {
                        hideLoading()
                        callback.invoke()
                    }
                })
                .onError(object : AbstractTask.Action<Throwable> {
                    override fun call(t: Throwable) {
                        hideLoading()
                        findViewById<Button>(R.id.btn_pairing).isEnabled = false
                        ToastUtils.showErrorToast(R.string.acb_devices_communication_startup_failure)
                    }
                })
                .start()
    }

    /**
     * Only delegates to onSessionStopped.
     */
    private fun stopSession() {
        onSessionStopped()
    }

    /**
     * Shows a loading dialog and runs LoadDevicesTask. On success it gives the adapter a fresh
     * copy of the list, toggles the empty-state view, and only then runs okCallback. On error the
     * callback is skipped and a toast is shown. The task is kept in loadDeviceTask so onPause can
     * cancel it.
     */
    fun loadData(okCallback: (() -> Unit)? = null) {
        Timber.d("loadUav")
        val loading = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.common_loading_data_msg))
                .create()
        loading.show()
        loadDeviceTask = LoadDevicesTask()
                .onSuccess(object : AbstractTask.Action<Unit> {
                    override fun call(t: Unit) {
                        loading.dismiss()
                        // The adapter gets a copy of deviceList taken under the lock, so later
                        // rebuilds do not change the adapter's data while it is shown.
                        deviceAdapter.setNewData(synchronized(lock) { deviceList.toMutableList<Any>() })
                        // The empty-state view is chosen from deviceList after the copy has been
                        // handed to the adapter.
                        if (deviceList.isEmpty()) {
                            findViewById<LinearLayout>(R.id.ly_no_data).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.ly_no_data).visibility = View.GONE
                        }
                        okCallback?.invoke()
                    }
                })
                .onError(object : AbstractTask.Action<Throwable> {
                    override fun call(t: Throwable) {
                        loading.dismiss()
                        ToastUtils.showErrorToast(Res.getString(R.string.common_load_data_msg_error))
                    }
                })
                .start()
    }

    /**
     * Cancels the last load started by loadData, if any.
     */
    fun stopLoadData() {
        loadDeviceTask?.cancel()
    }

    /**
     * Decides the transport from the current local session; it is false when no session exists,
     * which sends onResume down the USB path.
     */
    private fun isWiFi(): Boolean {
        return SessionManager.getLocalSession() is WiFiSession
    }

    /**
     * Holds lock for the whole rebuild, including the server call, so onUIUpdateEvent waits until
     * the new list is complete. A failing server update is printed and ignored, and the list is
     * then built from whatever UavManager.load() and the database return.
     */
    inner class LoadDevicesTask : com.ralranix.geomatics.utils.executor.SimpleTask<Unit>() {
        override fun run() {
            synchronized(lock) {
                try {
                    UavRepository().updateUserUavList(this@DeviceActivity, AccountManager.getInstance().user.accessToken)
                } catch (exceptAgri: Exception) {
                    exceptAgri.printStackTrace()
                }
                val uavs = UavManager.load().getAll()
                val data = PrivateDB.getDatabase().deviceDao().getPairedDevice()
                deviceList.clear()

                // The remote-controller entry is always added first, so the list holds it even
                // when nothing is paired. It has a twelve-byte id, an empty address and serial,
                // and the current time. Its type comes from RCManager.current.deviceType: 20 gives
                // 4101, 21 gives 4102, and anything else gives 4100; both 20 and 21 use the other
                // label string.
                Device().run {
                    val typeName = when (RCManager.current.deviceType) {
                        20, 21 -> getString(R.string.devices_device_type_acs)
                        else -> getString(R.string.devices_device_type_acb)
                    }
                    val type = when (RCManager.current.deviceType) {
                        20 -> 4101
                        21 -> 4102
                        else -> 4100
                    }
                    id = ByteArray(12)
                    this.type = type
                    this.name = typeName
                    this.address = ByteArray(0)
                    this.sn = ""
                    this.updateAt = System.currentTimeMillis()
                    deviceList.add(this)
                }

                // In emulator mode the database is ignored. Every known Uav becomes a type 1 entry
                // whose id is its fcId with dashes removed, read as hex. Its address is four zero
                // bytes when it has no local endpoint.
                if (SettingHelper.getAPPEmulatorEnable()) {
                    uavs.forEach { uav ->
                        Device().run {
                            id = HexString.toBytes(uav.fcId?.replace("-", ""))
                            this.type = 1
                            this.name = uav.name ?: ""
                            this.address = uav.localEndpoint?.address ?: byteArrayOf(0x0, 0x0, 0x0, 0x0)
                            this.sn = uav.sn ?: ""
                            this.updateAt = 0
                            this.tags["uav"] = uav
                            deviceList.add(this)
                        }
                    }
                } else {
                    // Null rows are dropped and each entity's fields are copied. For aircraft
                    // types, the matched Uav's name and serial replace the stored ones, with "N/A"
                    // when the Uav lacks them.
                    data.orEmpty().filterNotNull().forEach { entity ->
                        Device().run {
                            this.id = entity.id
                            this.type = entity.type
                            this.name = entity.name
                            this.address = entity.address
                            this.sn = entity.sn
                            this.updateAt = entity.updateAt
                            if (entity.type == 1 || entity.type == 2) {
                                val uav: Uav? = uavs.firstOrNull {
                                    // fcId is compared with case folding on both sides, as in the
                                    // click handler.
                                    !it.fcId.isNullOrEmpty() && it.fcId?.toUpperCase() == HexString.valueOf(entity.id, "").toUpperCase()
                                }
                                // paired aircraft without a known uav are left out
                                if (uav == null) {
                                    // This leaves only this entity's run block; forEach goes on
                                    // with the next entity.
                                    return@run
                                }
                                this.name = uav.name ?: "N/A"
                                this.sn = uav.sn ?: "N/A"
                                this.tags["uav"] = uav
                                deviceList.add(this)
                            } else {
                                deviceList.add(this)
                            }
                        }
                    }
                    // When this setting is on, one extra aircraft built from stored profile values
                    // is added after the database entries. Its default local endpoint is a mesh
                    // endpoint, and its remote endpoint is keyed by its fcId. Its link key falls
                    // back to a new DLSLinkKeyStore when none is stored.
                    if (SettingHelper.getConfigEveryWhereEnable()) {
                        val uavName = ProfileUtil.getString("CUSTOM_UAV", "5512000000001", "NAME", "测试机")
                        val uavSN = "5512000000001"
                        val uavFCID = ProfileUtil.getString("CUSTOM_UAV", "5512000000001", "FC_ID", "000000000000000000000000")
                                ?: "000000000000000000000000"

                        val uav = Uav()
                        uav.name = uavName
                        uav.sn = uavSN
                        uav.fcId = uavFCID
                        uav.localEndpoint = EndPointGroup().apply {
                            val linkKey = ProfileUtil.getObject("UAV", uavSN, "LINK_KEY", DLSLinkKeyStore::class.java) ?: DLSLinkKeyStore()
                            val dlsMeshEndpoint = DLSMeshEndPoint("10.1.10.1", linkKey)
                            val key = "mesh"
                            add(key, dlsMeshEndpoint as IEndPoint)
                            setDefaultByKey(key)
                        }
                        uav.remoteEndpoint = RemoteEndPoint(uavFCID)
                        uav.locked = 0
                        uav.color = 1
                        Device().run {
                            id = HexString.toBytes(uav.fcId?.replace("-", ""))
                            this.type = 1
                            this.name = uav.name ?: ""
                            this.address = uav.localEndpoint?.address ?: byteArrayOf(0x0, 0x0, 0x0, 0x0)
                            this.sn = uav.sn ?: ""
                            this.updateAt = 0
                            this.tags["uav"] = uav
                            deviceList.add(this)
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the local session if it is not open, then reads it. A missing session throws, and the
     * error reaches the onError action set in openSession or reopenSession. After a ping, the mesh
     * address and id are written into the link, and it is pinged again before the session is
     * returned.
     */
    inner class OpenSessionTask : com.ralranix.geomatics.utils.executor.SimpleTask<ISession>() {
        var running = false
        override fun run(): ISession {
            Timber.d("open session start")
            if (!SessionManager.isLocalSessionOpen()) {
                SessionManager.startLocal(this@DeviceActivity)
            }
            // A short pause between starting the session and reading it back.
            Thread.sleep(20)
            val session = SessionManager.getLocalSession()
                    ?: throw RuntimeException("session is null")
            XLinkProfileUtils.ping(session, 100, 5)
            // Wi-Fi links first leave config mode if it is on, and their config is written without
            // a channel; other links also receive MeshManager's channel.
            if (isWiFi()) {
                if (XLinkProfileUtils.isConfigModeEnabled(session)) {
                    XLinkProfileUtils.exitConfigMode(session, 20, false)
                }
                XLinkProfileUtils.writeConfigByWiFi(
                        session,
                        MeshAddress(MeshManager.getMeshAddress()).data,
                        MeshId.from(MeshManager.getMeshID()).data
                )
            } else {
                XLinkProfileUtils.writeConfig(
                        session,
                        MeshManager.getMeshChannel(),
                        MeshAddress(MeshManager.getMeshAddress()).data,
                        MeshId.from(MeshManager.getMeshID()).data
                )
            }
            // A second ping after the config write; the session is returned only if both pings
            // complete without throwing.
            XLinkProfileUtils.ping(session, 100, 5)
            return session
        }

        /**
         * Clears running and then defers to the base cancel.
         */
        override fun cancel() {
            running = false
            super.cancel()
        }
    }

    /**
     * Repeatedly broadcasts a find command and keeps a score for each upper-case hex device id.
     * Each pass first lowers every score by 2, floored at 0, and then sends the broadcast; each
     * reply raises the score by 10, capped at 8. onUIUpdateEvent treats a score above 1 as online.
     * So a device that stops answering goes 8, 6, 4, 2 and is reported offline only after the
     * fourth silent pass, when it reaches 0.
     */
    class DiscoveryDeviceTask : SimpleProgressTask<DiscoveryDevice, Unit>() {
        /**
         * Keys are upper-case hex device ids; values are the decaying scores described above.
         */
        val devices = mutableMapOf<String, Int>()
        /**
         * Only RTK replies store their description here, keyed the same way as devices.
         */
        var deviceDescriptions = mutableMapOf<String, Description>()
        private var session: ISession? = null
        private var discovering = false
        private var call: ISessionCall<*>? = null

        override fun run() {
            Timber.d("start device discovery...")
            // Loops until cancel clears discovering. Without a session, each pass only waits one
            // second and tries again.
            while (discovering) {
                try {
                    val session = this.session
                    if (session == null) {
                        Thread.sleep(1000)
                        continue
                    }
                    Timber.d("broadcast ...")
                    devices.iterator().let {
                        while (it.hasNext()) {
                            val item = it.next()
                            item.setValue(max(item.value - 2, 0))
                            Timber.d("> device Id=${item.key}, value=${item.value}")
                        }
                    }
                    // Replies arrive through the callback below; the loop itself only sleeps 500
                    // ms before the next pass starts another broadcast.
                    call = session.call(DLSFindCommand<RawBuffer>(RawBuffer::class.java))
                            .setTo(DLSMeshEndPoint(MeshManager.getBroadcastAddress()))
                            .retry(1)
                            .timeout(750)
                    call?.asyncCall(object : BroadCallback {
                        override fun onBroadFinished(bufferList: MutableList<ByteArray>) {
                        }

                        override fun onBroadStarted(success: Boolean) {
                        }

                        override fun onBroading(buffer: ByteArray) {
                            val device = DiscoveryDevice.from(buffer)
                            Timber.d("found: $device")
                            // Replies without a description are logged and skipped, and
                            // description types not listed below are ignored.
                            if (device.description == null) {
                                Timber.w("device(ip=${device.ip}, type=${device.deviceType}) has't description")
                                return
                            }
                            device.description?.run {
                                when (this) {
                                    is RTKDescription -> {
                                        val id = HexString.valueOf(this.deviceId, "").toUpperCase()
                                        // Example: the first reply for a new id gives min(0 + 10,
                                        // 8) = 8, and a reply after one decay gives min(6 + 10, 8)
                                        // = 8 again.
                                        devices[id] = min((devices[id] ?: 0) + 10, 8)
                                        deviceDescriptions[id] = this
                                    }
                                    is PSeriesUavDescription -> {
                                        Timber.d("description: $this")
                                        val id = HexString.valueOf(this.deviceId, "").toUpperCase()
                                        devices[id] = min((devices[id] ?: 0) + 10, 8)
                                        Timber.d("* device Id=$id, value= ${devices[id]}")
                                    }
                                    is XStationDescription -> {
                                        Timber.d("description: $this")
                                        val id = HexString.valueOf(this.deviceId, "").toUpperCase()
                                        devices[id] = min((devices[id] ?: 0) + 10, 8)
                                    }
                                }
                            }
                        }
                    })
                } catch (e: Exception) {
                    // An exception in one pass is printed and the loop goes on with the next pass.
                    e.printStackTrace()
                }
                try {
                    Thread.sleep(500)
                } catch (e: Exception) {
                }
            }
            Timber.d("stop device discovery...")
        }

        /**
         * Scores from the previous run are cleared, but deviceDescriptions are kept. The session
         * and the flag are set before super.start so the loop sees both.
         */
        fun start(session: ISession) {
            devices.clear()
            this.session = session
            discovering = true
            super.start()
        }

        /**
         * Clearing discovering ends the loop after its current sleep; the pending call is
         * cancelled and the session dropped, so a later start must supply a session again.
         */
        override fun cancel() {
            discovering = false
            call?.cancel()
            session = null
            super.cancel()
        }
    }

    /**
     * Called by the event bus while this activity is registered, and directly from
     * onSessionStarted. The adapter's copy of the list holds the same Device objects, so changing
     * online here changes what the adapter shows once it is notified under the lock.
     */
    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        synchronized(lock) {
            deviceList.toList().forEach { device ->
                val id = HexString.valueOf(device.id, "").toUpperCase()
                // Example: a score of 8 marks the device online; a score of 0, or an id never
                // found by discovery, marks it offline.
                device.online = (discoveryTask.devices[id] ?: 0) > 1

                when (discoveryTask.deviceDescriptions[id]) {
                    is RTKDescription -> {
                    }
                }

                when (device.type) {
                    // Remote-controller entries ignore discovery scores and take their state from
                    // RCManager.current.isOnline().
                    4100, 4101, 4102 -> device.online = RCManager.current.isOnline()
                }
            }
            deviceAdapter.notifyDataSetChanged()
        }
    }

    /**
     * This overlay is part of the layout and is separate from the loading dialog used by loadData.
     */
    private fun showLoading(message: String) {
        findViewById<FrameLayout>(R.id.vg_loading).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_loading_message).text = message
    }

    private fun hideLoading() {
        findViewById<FrameLayout>(R.id.vg_loading).visibility = View.GONE
    }

    /**
     * Writes the message to the debug log through Timber.
     */
    fun debug(message: String) {
        Timber.d(message)
    }

}
