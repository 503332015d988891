/*
 * Runs the home screen for an XStation device: a map with a satellite tile source, a local tile
 * overlay and flight-task and my-location overlays, a pull-to-refresh list of flight tasks, and
 * indicators for station and RC status. Flight tasks are fetched through XStationViewModel over
 * the current XStationSessionProxy session, filtered by flightTaskFilter, and each successful
 * result fills both the list adapter and FlightTaskOverlay. Long-press and menu actions (restart,
 * cancel, download, delete) go through dialogs to view model calls, whose LiveData drives a
 * loading dialog and then reloads the list. onResume sets up the device and opens sessions,
 * loopers, location updates and the EventBus subscription, and onPause shuts them down. UiEvent
 * posts refresh the status icons.
 */
package com.ralranix.geo.xstation.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.xa.kit.widget.rc.RCManager
import com.xa.kit.widget.rc.RcDetailDialog
import com.xa.kit.widget.rc.RcWidget
import com.xa.xdk.common.Res
import com.ralranix.agri.base.BaseActivity
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.ItemSpaceDecoration
import com.ralranix.agri.base.util.StatusBarUtil
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.location.ILocationManager
import com.ralranix.agri.location.LocationManager
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.location.ILocationProvider
import com.ralranix.agri.map.osmdroid.location.IOrientationProvider
import com.ralranix.agri.map.osmdroid.location.OrientationProvider
import com.ralranix.agri.map.osmdroid.overlay.OsmMyLocationOverlay
import com.ralranix.agri.map.osmdroid.overlay.OsmTileOverlay
import com.ralranix.agri.map.osmdroid.tilesource.HDLocalTileSource
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.link.wifi.FileLogger
import com.ralranix.agri.operation.session.protocol.xstation.model.FlightTaskDecodeCancel
import com.ralranix.agri.operation.session.protocol.xstation.model.FlightTaskDecodeMode
import com.ralranix.agri.operation.session.protocol.xstation.model.FlightTaskDelete
import com.ralranix.cloud.util.RequestResult
import com.ralranix.cloud.util.RequestState
import com.ralranix.geo.xstation.R
import com.ralranix.geo.xstation.device.ISessionProxy
import com.ralranix.geo.xstation.device.RcDataLooper
import com.ralranix.geo.xstation.device.TCPSessionProxy
import com.ralranix.geo.xstation.device.UiLooper
import com.ralranix.geo.xstation.device.XStationDataLooper
import com.ralranix.geo.xstation.device.XStationSessionProxy
import com.ralranix.geo.xstation.device.model.Device
import com.ralranix.geo.xstation.device.model.DeviceDataRepo
import com.ralranix.geo.xstation.device.model.IDevice
import com.ralranix.geo.xstation.device.model.UiEvent
import com.ralranix.geo.xstation.device.model.XStationDevice
import com.ralranix.geo.xstation.model.FlightTaskEnum
import com.ralranix.geo.xstation.model.FlightTaskFilter
import com.ralranix.geo.xstation.model.FlightTaskNew
import com.ralranix.geo.xstation.model.SimpleMenuItem
import com.ralranix.geo.xstation.ui.adapter.FlightTaskAdapter
import com.ralranix.geo.xstation.ui.dialog.MenuDialogFragment
import com.ralranix.geo.xstation.ui.dialog.TileDownloadDialogFragment
import com.ralranix.geo.xstation.ui.dialog.XStationDetailsDialogFragment
import com.ralranix.geo.xstation.ui.map.FlightTaskOverlay
import com.ralranix.geo.xstation.ui.map.XagMapTileProviderBasic
import com.ralranix.geo.xstation.ui.viewmodel.XStationViewModel
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.LatLng

import kotlinx.android.synthetic.main.xstation_activity_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.osmdroid.tileprovider.util.SimpleInvalidationHandler
import org.osmdroid.views.MapView

class HomeActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Assigned in initView, so any listener that reads it must be set up after initView runs.
     */
    private lateinit var flightTaskAdapter: FlightTaskAdapter
    /**
     * Holds the status chosen in the filter menu; getFlightTask turns its state into the numeric
     * decode state sent with each list request.
     */
    private var flightTaskFilter: FlightTaskFilter = FlightTaskFilter()
    private lateinit var xStationViewModel: XStationViewModel

    /**
     * map and the three overlays below are created in initMap, and later code reaches them through
     * map.camera, map.view and map.overlayManager.
     */
    private lateinit var map: IMap
    private lateinit var orientationProvider: IOrientationProvider
    private lateinit var myLocationOverlay: IMapOverlay
    private lateinit var flightTaskOverlay: FlightTaskOverlay

    /**
     * Both loopers are started in onResume and stopped in onPause, so they only run while the
     * screen is in the foreground.
     */
    private val uiLooper = UiLooper()
    private val rcDataLooper = RcDataLooper()

    /**
     * Built lazily and reads locationManager on every getLocation call. It gives the my-location
     * overlay the last known fix instead of a separate location source, and locationManager must
     * be assigned before the first read.
     */
    private val locationProvider: ILocationProvider by lazy {
        object : ILocationProvider {
            override fun getLocation(): LatLng {
                val location = locationManager.getLastLocation()
                return LatLng(location.lat, location.lng)
            }
        }
    }

    /**
     * Assigned in onCreate. Location updates are started in onResume and stopped in onPause.
     */
    internal lateinit var locationManager: ILocationManager

    /**
     * Shared proxy obtained through getInstance. Every request method checks that its session is
     * non-null and silently does nothing when there is no session.
     */
    private val sessionProxy = XStationSessionProxy.getInstance()

    /**
     * xStationViewModel and locationManager are assigned before super.onCreate, so they already
     * exist for anything the base class runs while the activity is being created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        xStationViewModel = ViewModelProviders.of(this).get(XStationViewModel::class.java)
        locationManager = LocationManager(applicationContext)
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.WHITE)
        StatusBarUtil.setStatusBarStyle(this, true)
        // The log path is built under the app's external files directory, with the xag/log/dt.log
        // suffix appended.
        FileLogger.init(Res.context.getExternalFilesDir("")?.absolutePath + "/xag/log/dt.log")
    }

    override fun getLayoutId(): Int {
        return R.layout.xstation_activity_home
    }

    /**
     * Sets up the pull-to-refresh header texts and a vertical list with a small item gap, attaches
     * the flight task adapter and then builds the map into mapLayout.
     */
    override fun initView(savedInstanceState: Bundle?) {
        taskMenuRefreshLayout.setRefreshViewHolder(BGANormalRefreshViewHolder(applicationContext, false).apply {
            setReleaseRefreshText(getString(R.string.xstation_home_release_to_refresh))
            setRefreshingText(getString(R.string.xstation_home_refreshing))
            setPullDownRefreshText(getString(R.string.xstation_home_pull_down_to_refresh))
        })
        taskMenuRecyclerView.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        val itemDecoration = ItemSpaceDecoration(kit.uiHelper.getDimens(R.dimen.base_dimen_item_divider_small).toInt())
        taskMenuRecyclerView.addItemDecoration(itemDecoration)
        flightTaskAdapter = FlightTaskAdapter()
        taskMenuRecyclerView.adapter = flightTaskAdapter
        initMap(mapLayout)
    }

    /**
     * Overlays are added in order: flight tasks first, then my location, then the tile overlay
     * through its own addTileOverlay path. The HD local tile source is served by a separate
     * provider, and SimpleInvalidationHandler redraws map.view whenever one of its tile requests
     * completes, so newly loaded tiles appear without a user gesture.
     */
    private fun initMap(mapLayout: FrameLayout) {
        map = OsmMapImpl(this)
        mapLayout.addView(map.view)
        flightTaskOverlay = FlightTaskOverlay(map)
        map.overlayManager.add(flightTaskOverlay)
        map.setTileSource(SatelliteTileSource())
        orientationProvider = OrientationProvider(map)
        myLocationOverlay = OsmMyLocationOverlay(map, locationProvider, orientationProvider)
        map.overlayManager.add(myLocationOverlay)
        val tileProvider =
            XagMapTileProviderBasic(applicationContext, HDLocalTileSource())
        val simpleReceiver = SimpleInvalidationHandler(map.view)
        tileProvider.tileRequestCompleteHandlers.add(simpleReceiver)
        map.overlayManager.addTileOverlay(OsmTileOverlay(map, this, tileProvider))
        // The task menu starts visible, so the map is first sized to the space above it.
        mapLayout.post { toggleMap(false) }
    }

    /**
     * Registers every click handler, the session status listener and the list item listener; this
     * activity is the refresh delegate, so a pull calls onBGARefreshLayoutBeginRefreshing.
     */
    override fun initListener(savedInstanceState: Bundle?) {
        taskMenuRefreshLayout.setDelegate(this)
        btnLocation.setOnClickListener {
            setMyLocation()
        }
        btnTaskStatue.setOnClickListener {
            openFlightTaskFilter()

        }
        btn_back.setOnClickListener {
            finish()
        }
        btnSetting.setOnClickListener {
            enterXstation()
        }
        xstation_layout.setOnClickListener {
            enterXstation()
        }
        btnZoomIn.setOnClickListener {
            map.camera.zoomIn()
        }
        btnZoomOut.setOnClickListener {
            map.camera.zoomOut()
        }
        // Toggling the task menu also resizes the map. Hiding the menu gives the map the full
        // screen height, while showing it shrinks the map to the space between the action bar and
        // the menu.
        btnTaskMenu.setOnClickListener {
            if (task_menu.visibility == View.VISIBLE) {
                task_menu.visibility = View.GONE
                btnTaskMenu.setImageResource(R.drawable.base_ic_task_menu_close)
                toggleMap(true)
            } else {
                task_menu.visibility = View.VISIBLE
                btnTaskMenu.setImageResource(R.drawable.base_ic_task_menu_open)
                toggleMap(false)
            }
        }
        // Session events are announced by speech. Opening progress 1 speaks at once, progress 2
        // and the other events speak after a 1000 ms delay, and any other progress value, like
        // onSessionClosing, stays silent.
        sessionProxy.setSessionListener(object : ISessionProxy.SessionListener {
            override fun onSessionError(throwable: Throwable) {
                kit.runDelay(Runnable {
                    kit.speak(getString(R.string.xstation_home_xstation_connect_time_out))
                }, 1000)
            }

            override fun onSessionOpening(progress: Int) {
                when (progress) {
                    1 -> {
                        kit.speak(getString(R.string.xstation_home_connecting_xstation))
                    }
                    2 -> {
                        kit.runDelay(Runnable {
                            kit.speak(getString(R.string.xstation_home_reading_xstation_status))
                        }, 1000)
                    }
                }
            }

            override fun onSessionClosing() {
            }

            override fun onSessionOpened(device: IDevice) {
                kit.runDelay(Runnable {
                    kit.speak(getString(R.string.xstation_home_xstation_is_connected))
                }, 1000)
            }

            override fun onSessionClosed() {
                kit.runDelay(Runnable {
                    kit.speak(getString(R.string.xstation_home_xstation_disconnect))
                }, 1000)
            }
        })
        // A tap toggles a row's selection and mirrors it in the overlay, where -1 means no task is
        // highlighted. The camera then zooms to the task bounds with 80 dp padding, whether the
        // row was just selected or deselected.
        flightTaskAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                val flightTask = flightTaskAdapter.getItem(position)
                if (flightTask != null) {
                    val selector = flightTaskAdapter.selector
                    selector.setSelected(position, !selector.isSelected(position))
                    if (selector.isSelected(position)) {
                        flightTaskOverlay.selectedPosition = position
                    } else {
                        flightTaskOverlay.selectedPosition = -1
                    }
                    val latLongs = flightTask.bounds
                    // The bounds points are copied into LatLng, the coordinate type
                    // map.camera.zoomToBounds takes.
                    val geoList = ArrayList<LatLng>()
                    for (loc in latLongs) {
                        geoList.add(LatLng(loc.latitude, loc.longitude))
                    }
                    map.camera.zoomToBounds(geoList, uiHelper.dp2px(80F))
                }
            }

            // Returns true only when a task exists at that position, so a long press on a missing
            // item is not consumed.
            override fun onItemLongClick(view: View, position: Int): Boolean {
                val flightTask = flightTaskAdapter.getItem(position)
                if (flightTask != null) {
                    openFlightTaskMenu(flightTask)
                    return true
                }
                return false
            }

            // Only the row's more button opens the task menu; clicks on other child views are
            // ignored.
            override fun onItemChildClick(view: View, position: Int) {
                when (view.id) {
                    R.id.btnMore -> {
                        val flightTask = flightTaskAdapter.getItem(position)
                        if (flightTask != null) {
                            openFlightTaskMenu(flightTask)
                        }
                    }
                    else -> {

                    }
                }
            }
        })
    }

    /**
     * Uses the on-screen top edges of the action bar and the task menu. For example, with the
     * action bar at y=72 and the menu at y=900, a closed map gets 900 - 72 = 828 px, and an open
     * one gets the whole screen height.
     */
    private fun toggleMap(isOpen: Boolean) {
        val layoutParams = mapLayout.layoutParams
        val actionBarPos = intArrayOf(0, 0)
        val mapMenuPos = intArrayOf(0, 0)
        action_bar.getLocationOnScreen(actionBarPos)
        // Before the first layout pass both positions may still be 0, so initMap defers its call
        // until the layout has run.
        findViewById<ConstraintLayout>(R.id.task_menu).getLocationOnScreen(mapMenuPos)
        layoutParams.height =
            if (isOpen) uiHelper.getScreenHeight() else mapMenuPos[1] - actionBarPos[1]
        mapLayout.layoutParams = layoutParams
    }

    /**
     * Cancel is enabled only for state 0 or 1, and download only for state 4. These are the
     * numbers getFlightTask sends for WAITING, RUNNING and FINISH. Restart and delete are added
     * without a flag and are offered in every state.
     */
    private fun openFlightTaskMenu(flightTask: FlightTaskNew) {
        val dialogFragment = MenuDialogFragment()
        val enableCancel = flightTask.state == 1 || flightTask.state == 0
        val canDownload = flightTask.state == 4
        dialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xstation_bg_white,
                getString(R.string.xstation_home_flight_task_restart)
            )
        )
        dialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xstation_bg_white,
                enableCancel,
                getString(R.string.xstation_home_flight_task_cancel)
            )
        )
        dialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xstation_bg_white,
                canDownload,
                getString(R.string.xstation_donwload)
            )
        )
        dialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xstation_bg_white,
                getString(R.string.xstation_common_delete)
            )
        )
        // Clicks are dispatched by comparing the item title with the same string resources used to
        // build the items, so the four titles must stay distinct for each item to reach its own
        // action.
        dialogFragment.onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                when (menuItem.title) {
                    getString(R.string.xstation_common_delete) -> {
                        onFlightTaskDelete(flightTask)
                    }
                    getString(R.string.xstation_home_flight_task_cancel) -> {
                        onFlightTaskDecodeCancel(flightTask)
                    }
                    getString(R.string.xstation_home_flight_task_restart) -> {
                        onStartFlightTask(flightTask)
                    }
                    getString(R.string.xstation_donwload) -> {
                        enterDownloadTileDialog(flightTask)
                    }
                }
            }
        }
        dialogFragment.show(supportFragmentManager, "openFlightTaskMenu")
    }

    /**
     * mapView is null when map.view is not an osmdroid MapView, because of the safe cast.
     */
    private fun enterDownloadTileDialog(flightTask: FlightTaskNew) {
        val dialog = TileDownloadDialogFragment()
        dialog.mapView = map.view as? MapView
        dialog.setFlightTask(flightTask)
        dialog.show(supportFragmentManager, "")
    }

    /**
     * State 1 (the code used for RUNNING) asks for confirmation before the decode mode is chosen;
     * any other state goes straight to the mode menu.
     */
    private fun onStartFlightTask(flightTask: FlightTaskNew) {
        if (flightTask.state == 1) {
            val confirmDialogFragment = ConfirmDialogFragment()
            confirmDialogFragment.setIcon(R.drawable.xstation_ic_warning)
            confirmDialogFragment.setMessage(
                getString(R.string.xstation_home_comfirm_to_restart_process_flight_task))
            confirmDialogFragment.setCallback(object : DialogActionCallback() {
                override fun onNo(xDialogFragment: XDialogFragment?) {
                    xDialogFragment?.dismiss()
                }

                override fun onYes(xDialogFragment: XDialogFragment?) {
                    openFlightTaskDecodeModeDialog(flightTask)
                    xDialogFragment?.dismiss()
                }
            })
            confirmDialogFragment.show(supportFragmentManager)
        } else {
            openFlightTaskDecodeModeDialog(flightTask)
        }
    }

    /**
     * Only the normal and mountainous items are added, so for example choosing normal sends mode 2
     * and choosing mountainous sends mode 3 to startDecodeFlightTask.
     */
    private fun openFlightTaskDecodeModeDialog(flightTask: FlightTaskNew) {
        val dialogFragment = MenuDialogFragment()

        dialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xstation_bg_white,
                getString(R.string.xstation_home_flight_task_decode_mode_normal)
            )
        )
        dialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xstation_bg_white,
                getString(R.string.xstation_home_flight_task_decode_mode_mountainous)
            )
        )
        dialogFragment.onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                val mode = when (menuItem.title) {
                    getString(R.string.xstation_home_flight_task_decode_mode_fast) -> {
                        1
                    }
                    getString(R.string.xstation_home_flight_task_decode_mode_normal) -> {
                        2
                    }
                    getString(R.string.xstation_home_flight_task_decode_mode_mountainous) -> {
                        3
                    }
                    else -> {
                        0
                    }
                }
                startDecodeFlightTask(flightTask, mode)
            }
        }
        dialogFragment.show(supportFragmentManager, "resetFlightTaskMode")
    }

    /**
     * Each call creates a new LiveData and observer tied to this activity. LOADING shows the
     * loading dialog once, and SUCCESS or FAIL dismisses it. A null result has a null state and
     * falls into the empty branch.
     */
    private fun startDecodeFlightTask(flightTask: FlightTaskNew, mode: Int) {
        val session = sessionProxy.session
        if (session != null) {
            val loadingDialog = Dialogs.loading(getString(R.string.xstation_home_start_process_flight_task))
            xStationViewModel.restartFlightTaskByDecodeMode(session, flightTask.id, mode)
                .observe(this, Observer<RequestResult<FlightTaskDecodeMode>> {
                    when (it?.state) {
                        RequestState.SUCCESS -> {
                            // The isDestroyed checks keep the dialog and toast code from running
                            // against an activity that has already been destroyed.
                            if (isDestroyed) return@Observer
                            if (loadingDialog.isAdded) {
                                loadingDialog.dismiss()
                            }
                            kit.showToast(getString(R.string.xstation_home_restart_flight_task))
                            // Reloads the list with the current filter so the restarted task shows
                            // its new state.
                            getFlightTask()
                        }
                        RequestState.FAIL -> {
                            if (isDestroyed) return@Observer
                            if (loadingDialog.isAdded) {
                                loadingDialog.dismiss()
                            }
                            // Shows the error message when one exists and falls back to a fixed
                            // text otherwise.
                            kit.showToast(it.throwable?.message ?: "request fail")
                        }
                        RequestState.LOADING -> {
                            if (isDestroyed) return@Observer
                            if (!loadingDialog.isAdded) {
                                loadingDialog.show(supportFragmentManager, "")
                            }
                        }
                        else -> {

                        }
                    }
                })
        }
    }

    private fun onFlightTaskDecodeCancel(flightTask: FlightTaskNew) {
        val confirmDialogFragment = ConfirmDialogFragment()
        confirmDialogFragment.setIcon(R.drawable.xstation_ic_warning)
        confirmDialogFragment.setMessage(getString(R.string.xstation_home_comfirm_to_cancel_processing))
        confirmDialogFragment.setCallback(object : DialogActionCallback() {
            override fun onNo(xDialogFragment: XDialogFragment?) {
                xDialogFragment?.dismiss()
            }

            override fun onYes(xDialogFragment: XDialogFragment?) {
                cancelFlightTaskDecode(flightTask)
                xDialogFragment?.dismiss()
            }
        })
        confirmDialogFragment.show(supportFragmentManager)
    }

    /**
     * Follows the same LiveData pattern as startDecodeFlightTask: dialog on LOADING, dismiss on
     * SUCCESS or FAIL. On success it reloads the list before showing the toast.
     */
    private fun cancelFlightTaskDecode(flightTask: FlightTaskNew) {
        val session = sessionProxy.session
        if (session != null) {
            val loadingDialog = Dialogs.loading(getString(R.string.xstation_home_cancelling_flight_task))
            xStationViewModel.cancelFlightTaskDecode(session, flightTask.id)
                .observe(this, Observer<RequestResult<FlightTaskDecodeCancel>> {
                    when (it?.state) {
                        RequestState.SUCCESS -> {
                            if (isDestroyed) return@Observer
                            if (loadingDialog.isAdded) {
                                loadingDialog.dismiss()
                            }
                            getFlightTask()
                            kit.showToast(getString(R.string.xstation_home_flight_task_is_cancelled))
                        }
                        RequestState.FAIL -> {
                            if (isDestroyed) return@Observer
                            if (loadingDialog.isAdded) {
                                loadingDialog.dismiss()
                            }
                            kit.showToast(it.throwable?.message ?: "cancel fail")
                        }
                        RequestState.LOADING -> {
                            if (isDestroyed) return@Observer
                            if (!loadingDialog.isAdded) {
                                loadingDialog.show(supportFragmentManager, "")
                            }
                        }
                        else -> {

                        }
                    }
                })
        }
    }

    /**
     * Opens the station details dialog. Both the settings button and the station layout lead here.
     */
    private fun enterXstation() {
        val dialog = XStationDetailsDialogFragment()
        dialog.show(supportFragmentManager)
    }

    private fun onFlightTaskDelete(flightTask: FlightTaskNew) {
        val dialogFragment = ConfirmDialogFragment()
        dialogFragment.setIcon(R.drawable.xstation_ic_warning)
        dialogFragment.setMessage(getString(R.string.xstation_flight_warning_delete_flight_task))
        dialogFragment.setCallback(object : DialogActionCallback() {
            override fun onNo(xDialogFragment: XDialogFragment?) {
                xDialogFragment?.dismiss()
            }

            // The adapter selection is cleared before the delete request is sent, so no row is
            // left marked while the list reloads without the deleted task.
            override fun onYes(xDialogFragment: XDialogFragment?) {
                xDialogFragment?.dismiss()
                flightTaskAdapter.selector.clearSelections()
                deleteFlightTask(flightTask)
            }
        })
        dialogFragment.show(supportFragmentManager, "")
    }

    private fun deleteFlightTask(flightTask: FlightTaskNew) {
        val session = sessionProxy.session
        if (session != null) {
            // The LiveData is requested before the loading dialog is built. The dialog is only
            // shown once the observer sees LOADING.
            val data = xStationViewModel.deleteFlightTask(session, flightTask.id)
            val loadingDialog = Dialogs.loading(R.string.xstation_flight_task_deleting)
            data.observe(this, Observer<RequestResult<FlightTaskDelete>> {
                    when (it?.state) {
                        RequestState.LOADING -> {
                            if (isDestroyed) return@Observer
                            if (!loadingDialog.isAdded) loadingDialog.show(supportFragmentManager)
                        }
                        RequestState.SUCCESS -> {
                            if (isDestroyed) return@Observer
                            if (loadingDialog.isAdded) loadingDialog.dismiss()
                            getFlightTask()
                            kit.showToast(getString(R.string.xstation_flight_task_delete_success))
                        }
                        RequestState.FAIL -> {
                            if (isDestroyed) return@Observer
                            if (loadingDialog.isAdded) loadingDialog.dismiss()
                            kit.showToast(getString(R.string.xstation_flight_task_delete_fail))
                        }
                        else -> {

                        }
                    }
                })
        }
    }

    /**
     * The six titles map to the six FlightTaskEnum values. After any click the button label takes
     * the chosen title and the list reloads. A title that matches no branch still relabels the
     * button and leaves the filter state unchanged.
     */
    private fun openFlightTaskFilter() {
        val dialogFragment = MenuDialogFragment()
        dialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xstation_bg_white,
                getString(R.string.xstation_flight_task_status_all)
            )
        )
        dialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xstation_bg_white,
                getString(R.string.xstation_flight_task_status_waiting)
            )
        )
        dialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xstation_bg_white,
                getString(R.string.xstation_flight_task_status_running)
            )
        )
        dialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xstation_bg_white,
                getString(R.string.xstation_flight_task_status_finished)
            )
        )
        dialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xstation_bg_white,
                getString(R.string.xstation_flight_task_status_cancel)
            )
        )
        dialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xstation_bg_white,
                getString(R.string.xstation_flight_task_status_fail)
            )
        )
        dialogFragment.onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                when (menuItem.title) {
                    getString(R.string.xstation_flight_task_status_all) -> {
                        flightTaskFilter.state = FlightTaskEnum.ALL
                    }
                    getString(R.string.xstation_flight_task_status_waiting) -> {
                        flightTaskFilter.state = FlightTaskEnum.WAITING
                    }
                    getString(R.string.xstation_flight_task_status_running) -> {
                        flightTaskFilter.state = FlightTaskEnum.RUNNING
                    }
                    getString(R.string.xstation_flight_task_status_finished) -> {
                        flightTaskFilter.state = FlightTaskEnum.FINISH
                    }

                    getString(R.string.xstation_flight_task_status_cancel) -> {
                        flightTaskFilter.state = FlightTaskEnum.CANCEL
                    }
                    getString(R.string.xstation_flight_task_status_fail) -> {
                        flightTaskFilter.state = FlightTaskEnum.FAIL
                    }
                }
                btnTaskStatue.text = menuItem.title
                getFlightTask()
            }
        }
        dialogFragment.show(supportFragmentManager, "")
    }

    /**
     * Centers on whatever getLastLocation returns at that moment and does not wait for a fresh
     * fix.
     */
    private fun setMyLocation() {
        val location = locationManager.getLastLocation()
        map.camera.setCenter(LatLng(location.lat, location.lng))
    }

    /**
     * setUpDevice runs before sessionProxy.open so the device from the intent is set on the proxy
     * first. EventBus registration is paired with the unregister in onPause, because EventBus
     * rejects registering the same subscriber twice.
     */
    override fun onResume() {
        super.onResume()
        setUpDevice()
        sessionProxy.open()
        getFlightTask()
        rcDataLooper.start()
        uiLooper.start()
        locationManager.startLocation()
        setMyLocation()
        TCPSessionProxy.open()
        EventBus.getDefault().register(this)
    }

    /**
     * Releases what onResume acquired: both session proxies, both loopers, location updates and
     * the EventBus subscription.
     */
    override fun onPause() {
        super.onPause()
        sessionProxy.close()
        rcDataLooper.stop()
        TCPSessionProxy.close()
        uiLooper.stop()
        locationManager.stopLocation()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Builds a device only when the "sn" and "ip" extras are both present and the ip bytes are not
     * empty; otherwise the proxy keeps its current device. The same bytes serve as the device ip
     * and the USB endpoint, which is stored on XStationDataLooper. Because this runs on every
     * resume, the device is rebuilt each time.
     */
    private fun setUpDevice() {
        val sn = intent.getStringExtra("sn")
        val bytes = intent.getByteArrayExtra("ip")
        if (sn != null && bytes != null && bytes.isNotEmpty()) {
            val usbEndPoint = UsbEndPoint(bytes)
            val xStationDevice = XStationDevice()
            xStationDevice.deviceType = 0x10
            xStationDevice.ip = bytes
            xStationDevice.sn = sn
            xStationDevice.isOnLine = true
            xStationDevice.name = "Station"
            val device = Device(Device.Type.RTK_MESH.type, xStationDevice)
            XStationDataLooper.endpoint = usbEndPoint
            sessionProxy.setDevice(device)
        }
    }

    /**
     * Delivered on the main thread, so the handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIChange(uiEvent: UiEvent) {
        val repo = DeviceDataRepo.getInstance()
        val deviceData = repo.xstationStatusData
        // Status 0 shows offline, 1 to 5 show online with the abnormal corner mark, and any other
        // value shows online with the normal mark. For example, 3 gets the abnormal mark and 6
        // gets the normal one.
        when (deviceData.deviceConnectStatus) {
            0 -> {
                imgXStationState.setImageResource(R.drawable.xsationt_ic_xstation_offline)
                icXStationState.setBackgroundResource(R.drawable.xstation_ic_corner_mark_offline)
            }
            in 1..5 -> {
                imgXStationState.setImageResource(R.drawable.xsationt_ic_xstation_online)
                icXStationState.setBackgroundResource(R.drawable.xstation_ic_corner_mark_abnormal)
            }
            else -> {
                imgXStationState.setImageResource(R.drawable.xsationt_ic_xstation_online)
                icXStationState.setBackgroundResource(R.drawable.xstation_ic_corner_mark_online)
            }
        }

        //rc
        val session = sessionProxy.session
        // The RC widget model is rebuilt from the repository on every event. A session that exists
        // but is not open forces linkStatus to 0, and no session at all marks the RC offline.
        val rc = repo.rc
        val rcRemote = RcWidget.structure(rc)
        if (session != null) {
            if (!session.isOpened) {
                rcRemote.linkStatus = 0
            }
            // The click listener is replaced on each event, so the detail dialog always opens with
            // the latest session and RC data.
            btnRcState.setOnClickListener {
                RcDetailDialog.create(session, rc).show(supportFragmentManager)
            }
        } else {
            rcRemote.online = false
        }
        btnRcState.update(rcRemote)
    }

    /**
     * A pull-to-refresh simply reloads the list with the current filter.
     */
    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        getFlightTask()
    }

    /**
     * The when covers every FlightTaskEnum value without an else, so adding a new value means
     * adding a branch here. For example, FINISH sends 4, and ALL sends -1.
     */
    private fun getFlightTask() {
        val decodeState = when (flightTaskFilter.state) {
            FlightTaskEnum.ALL -> {
                -1
            }
            FlightTaskEnum.WAITING -> {
                0
            }
            FlightTaskEnum.RUNNING -> {
                1
            }
            FlightTaskEnum.CANCEL -> {
                3
            }
            FlightTaskEnum.FINISH -> {
                4
            }
            FlightTaskEnum.FAIL -> {
                5
            }
        }
        val session = sessionProxy.session
        if (session != null) {
            xStationViewModel.getFlightTask(session, decodeState)
                .observe(
                    this,
                    Observer<RequestResult<List<FlightTaskNew>>?> { result: RequestResult<List<FlightTaskNew>>? ->
                        when (result?.state) {
                            // On success the adapter data and the overlay's task list are both
                            // replaced with the same list, the map is redrawn so the overlay
                            // reflects it, and the refresh header is closed.
                            RequestState.SUCCESS -> {
                                result.data?.let {
                                    flightTaskAdapter.setData(it)
                                    flightTaskOverlay.flightTaskList.clear()
                                    flightTaskOverlay.flightTaskList.addAll(it)
                                    map.invalidate()
                                    taskMenuRefreshLayout.endRefreshing()
                                }
                            }
                            // A failed request also closes the refresh header, so the pull
                            // indicator does not stay open.
                            RequestState.FAIL -> {
                                taskMenuRefreshLayout.endRefreshing()
                                kit.showToast(result.throwable?.message ?: "request fail")
                            }
                            else -> {

                            }
                        }
                    })
        }
    }

    /**
     * Returning false turns down load-more, so the full list only ever comes from getFlightTask.
     */
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        return false
    }
}
