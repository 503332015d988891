/*
 * Runs the main flight map screen on the host activity's shared map. It builds the map overlays
 * (location, no-fly areas, road names, contract lands) and shows the lands published by
 * ContractManager, refreshing their progress from the database. Dragging a UAV onto a land and
 * dropping it posts a CreateRouteEvent; the bus handlers then validate it and open route settings.
 * Other bus handlers drive multi-camera calibration, photo capture, task status alerts and go-home
 * dialogs. initView must run first because most methods dereference map with !!. Bus handlers only
 * receive events between onResume and onPause.
 */
package com.ralranix.geomatics.survey.component.flight

import com.ralranix.agri.map.core.overlay.IMapOverlay
import android.graphics.Color
import android.os.Bundle
import android.view.DragEvent
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.utils.GpsTimeUtil
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.core.event.IMapListener
import com.ralranix.agri.map.core.event.IMapTouchListener
import com.ralranix.agri.map.core.event.MapScrollEvent
import com.ralranix.agri.map.core.event.MapZoomEvent
import com.ralranix.agri.map.osmdroid.tilesource.StreetTileSource
import com.ralranix.agri.map.osmdroid.util.MapOp
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.CheckInitData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.TakePhotoData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.TakePhotoResult
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.TakePictureArgs
import com.ralranix.agri.operation.session.util.AppExecutors
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.map.tile.GoogleRoadTileSource
import com.ralranix.geomatics.repository.database.task.entity.LandDataEntity
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
import com.ralranix.geomatics.repository.model.route.GoHomeOptionImpl
import com.ralranix.geomatics.survey.HomeFragment
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.flight.route.InspectRouteSettingsFragment
import com.ralranix.geomatics.survey.component.flight.route.RouteSettingsFragment
import com.ralranix.geomatics.survey.component.flight.task.GoHomeTask
import com.ralranix.geomatics.survey.component.more.camera.MultiCameraInitTask
import com.ralranix.geomatics.survey.component.photo.PhotoUploadTypeDialog
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager
import com.ralranix.geomatics.survey.map.MapCameraManager
import com.ralranix.geomatics.survey.map.interfaces.ILocationOverlay
import com.ralranix.geomatics.survey.map.interfaces.IMultiLandOverlay
import com.ralranix.geomatics.survey.map.interfaces.INoFlyAreaOverlay
import com.ralranix.geomatics.survey.map.interfaces.IRouteDesignerOverlay
import com.ralranix.geomatics.survey.map.interfaces.IUavOverlay
import com.ralranix.geomatics.survey.map.interfaces.OnLandsClickListener
import com.ralranix.geomatics.survey.map.osmdroid.OsmdroidMapFactory
import com.ralranix.geomatics.survey.map.overlay.RoadTileOverlay
import com.ralranix.geomatics.survey.map.overlay.UavMapOverlayGroup
import com.ralranix.geomatics.survey.model.event.CreateRouteEvent
import com.ralranix.geomatics.survey.model.event.FlightEvent
import com.ralranix.geomatics.survey.model.event.MultiCameraInitEvent
import com.ralranix.geomatics.survey.model.event.MultiCameraTakePhotoEvent
import com.ralranix.geomatics.survey.model.event.TakePictureEvent
import com.ralranix.geomatics.survey.model.interfaces.IHomeDelegate
import com.ralranix.geomatics.survey.model.interfaces.OnUavDashBoardOpenListener
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.ModuleModel
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.UavOperationHelper
import com.ralranix.geomatics.survey.utils.extension.addViewSafe
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.survey.view.IconToast
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.LogUtils
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.UnixTime
import com.ralranix.geomatics.utils.executor.AbstractTask
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.ralranix.geomatics.utils.sp.SettingHelper
import com.ralranix.nofly.NoFly
import com.dorravia.support.design.dialog.Interface.OnDismissOrCancelListener
import com.dorravia.support.geo.LatLng

import java.util.Locale

import kotlin.math.roundToInt

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.views.MapView

import timber.log.Timber

/**
 * 主地图界面
 */
class FlightMapFragment : BaseFragment(), View.OnDragListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_flight_map
    }

    /**
     * Set only in initView when the hosting activity implements IHomeDelegate; uavMapOverlays
     * dereferences it with !!, so drag start and end events need it.
     */
    private var homeDelegate: IHomeDelegate? = null

    /**
     * The activity's map, not one owned by this fragment; it is disposed and nulled in onDestroy,
     * after which getMap() throws.
     */
    private var map: IMap? = null
    private var mapCameraTool: MapCameraManager? = null
    /**
     * Counts ACTION_DRAG_LOCATION events within one drag; reset on ACTION_DRAG_STARTED so
     * hit-testing runs on every tenth move.
     */
    private var uavDragCount = 0

    private var locationOverlay: ILocationOverlay? = null

    private var dashBoardListener: OnUavDashBoardOpenListener? = null

    private var multiLandOverlay: IMultiLandOverlay? = null

    /**
     * Order matters: the map is fetched, listeners and tile sources are set, overlays are added
     * (later ones draw above earlier ones), the map view is attached, land observers start, and
     * the drag listener is installed last. If the activity is not an IHomeDelegate, map stays null
     * and the first map!! throws.
     */
    override fun initView(savedInstanceState: Bundle?) {
        when (activity) {
            is IHomeDelegate -> {
                homeDelegate = activity as IHomeDelegate
                map = (activity as IHomeDelegate).getMap()
            }
        }
        map?.addMapListener(object : IMapListener {
            override fun onScroll(event: MapScrollEvent): Boolean {
                // Debounce: each scroll cancels the pending refresh and reposts it, so
                // updateNoFlyArea runs once, 200 ms after the last scroll event; returning false
                // leaves the event to other listeners.
                handler.removeCallbacks(scrollFinishedCallback)
                handler.postDelayed(scrollFinishedCallback, 200)
                return false
            }

            override fun onZoom(event: MapZoomEvent): Boolean {
                return false
            }

        })

        // Wraps the map for camera control; freedom() is called from the touch-up listener below,
        // and destroy() in onDestroy.
        mapCameraTool = MapCameraManager(map!!)

        // Config value 1 selects satellite tiles and 2 selects HD tiles with the account token;
        // any other value keeps the map's current tile source.
        when (MapManager.instance.config.tile) {
            1 -> {
                MapOp.setTilesOfSatellite(map!!)
            }
            2 -> MapOp.setTilesOfHD(map!!, MapManager.instance.token)
            else -> {
            }
        }

        locationOverlay = OsmdroidMapFactory.createOverlay(map!!, ILocationOverlay::class.java)
        // Overlays are registered under their interface's simple name, and that same key is used
        // later to look them up (see updateNoFlyArea).
        map!!.overlayManager?.add(locationOverlay!!, ILocationOverlay::class.java.simpleName)

        val noFlyAreaOverlay = OsmdroidMapFactory.createOverlay(map!!, INoFlyAreaOverlay::class.java)
        // Visible by default; the "open_no_fly" setting can hide it, but its areas are still
        // fetched after each scroll.
        noFlyAreaOverlay.isVisible = SettingHelper.getInstance().getBoolean("open_no_fly", true)
        map!!.overlayManager?.add(noFlyAreaOverlay, INoFlyAreaOverlay::class.java.simpleName)

        // init road overlay
        val symbol = Locale.getDefault()
        val language = symbol.language
        // A language code of "zh" in any case (for example zh_CN or zh_TW) uses StreetTileSource;
        // every other locale uses GoogleRoadTileSource.
        val tileSource: ITileSource = if (language.equals("zh", ignoreCase = true)) {
            StreetTileSource()
        } else {
            GoogleRoadTileSource()
        }

        // The street-name layer stays hidden unless the "open_street_name" setting is true.
        val isOpen = SettingHelper.getInstance().getBoolean("open_street_name", false)
        val tileProvider = MapTileProviderBasic(context, tileSource)
        val roadOverlay = RoadTileOverlay(tileProvider, context!!).apply {
            isVisible = isOpen
            // Transparent loading background and grid lines let the base tiles show through while
            // the road tiles are still loading.
            setLoadingBackgroundColor(Color.TRANSPARENT)
            setLoadingLineColor(Color.TRANSPARENT)
        }
        map?.overlayManager?.addTileOverlay(roadOverlay)

        // 合约地块
        multiLandOverlay = OsmdroidMapFactory.createOverlay(map!!, IMultiLandOverlay::class.java)
        // Holds the contract lands; addLandsToMap, updateMapLandProgress and onDrag all read or
        // change this one overlay.
        map!!.overlayManager?.add(multiLandOverlay!!, IMultiLandOverlay::class.java.simpleName)

        map!!.setMapTouchListener(object : IMapTouchListener {
            override fun onTouchUp(map: IMap) {
                // On each touch release the camera manager's freedom() is called.
                mapCameraTool?.freedom()
            }

        })
        // The map view is added to fl_map only when it is an osmdroid MapView; other view types
        // are not attached.
        when (val view = map!!.view) {
            is MapView -> {
                requireView().findViewById<FrameLayout>(R.id.fl_map).addViewSafe(view)
            }
        }

        subscribe()

        // Scoped to this fragment; it backs the database queries made in subscribeLands.
        viewModel = ViewModelProviders.of(this).get(SelectedLandsViewModel::class.java)

        // Drag events over the fragment's root view go to onDrag, which lets a UAV dropped
        // anywhere on the map reach the land hit-test.
        getView()?.setOnDragListener(this)
    }

    /**
     * Throws a NullPointerException before initView or after onDestroy.
     */
    fun getMap(): IMap {
        return map!!
    }

    /**
     * Read from the delegate on every access rather than cached, so it reflects the activity's
     * current UAV overlays.
     */
    private val uavMapOverlays: Map<Uav, UavMapOverlayGroup>
        get() = homeDelegate!!.getUavMapOverlays()!!

    override fun onResume() {
        super.onResume()
        Bus.register(this)
        locationOverlay?.enableLocation()
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
        locationOverlay?.disableLocation()

        // A running calibration task is cancelled when the screen leaves the foreground; a
        // finished or idle task is left alone.
        multiCameraInitTask?.let {
            if (it.isRunning()) {
                it.cancel()
            }
        }
    }

    /**
     * Fields are nulled after disposal so late callbacks, such as the debounced scroll runnable,
     * see a null map and return early.
     */
    override fun onDestroy() {
        Timber.d("map fragment destroy")
        super.onDestroy()
        mapCameraTool?.destroy()
        locationOverlay?.dispose()
        map?.dispose()
        multiLandOverlay?.setOnLandsClickListener(null)
        map = null
        mapCameraTool = null
        multiLandOverlay = null
        locationOverlay = null
    }

    private var mapInvalidateCount = 0
    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        // Any integer modulo 1 is 0, so every UIUpdateEvent redraws the map.
        if (++mapInvalidateCount % 1 == 0) {
            map?.invalidate()
        }
    }

    /**
     * Reads the map field when it runs, not when it is created, so after onDestroy it passes null
     * and updateNoFlyArea returns immediately.
     */
    private var scrollFinishedCallback = Runnable {
        updateNoFlyArea(map)
    }


    fun setOnUavDashBoardOpenListener(listener: OnUavDashBoardOpenListener?) {
        dashBoardListener = listener
    }

    /**
     * lateinit, assigned near the end of initView; subscribeLands reads it from inside the
     * ContractManager observer.
     */
    lateinit var viewModel: SelectedLandsViewModel
    /**
     * Each entity's JSON data is parsed into a Land. Entities that fail to parse are skipped
     * silently. Lands whose contractUid differs from currentContractUid are dropped, so results
     * belonging to an earlier contract are not applied. The !! throws if the first land had no
     * contractUid.
     */
    private fun subscribeLands(contractUid: String?, list: List<String>) {
        viewModel.getLands(contractUid!!, list).observe(this, Observer<List<LandDataEntity>> { list ->
            Timber.d("observer")
            if (!list.isNullOrEmpty()) {
                Timber.d("")
                val gson = JsonUtils.gson
                val landList = ArrayList<Land>()
                for (entity in list) {
                    try {
                        val land = gson.fromJson<Land>(entity.data, Land::class.java)
                        if (land != null && land.contractUid == currentContractUid) {
                            landList.add(land)
                        }
                    } catch (e: Exception) {
                    }
                }
                // Only runs when at least one entity came back; an empty result leaves the
                // overlay's lands unchanged.
                updateMapLandProgress(landList)
            } else {
                Timber.d("list null or empty")
            }
        })

    }

    /**
     * Copies fresh data into the overlay's own Land objects, matched by guid, and then redraws.
     * Lands with no match keep their old state. Nothing happens when either list is null or empty.
     */
    private fun updateMapLandProgress(landList: List<Land>?) {
        if (landList.isNullOrEmpty()) {
            return
        }
        Timber.d("update land progress")

        val mapLands = multiLandOverlay?.lands
        if (mapLands == null || mapLands.isEmpty()) {
            return
        }

        var land: Land?
        for (mLand in mapLands) {
            // Linear search per overlay land, so the cost is overlay size times list size; this is
            // fine for the handful of lands in one contract.
            land = findLand(mLand.guid, landList)
            if (land != null) {
                mLand.update(land)
            }
        }
        map?.invalidate()
    }

    /**
     * Returns the first land whose guid equals the given one; a null guid matches a land whose
     * guid is also null.
     */
    private fun findLand(guid: String?, landList: List<Land>): Land? {
        for (land in landList) {
            if (land.guid == guid) {
                return land
            }
        }
        return null
    }

    /**
     * Replaces the overlay's lands and, only for the first list after a new selection
     * (onSelected), zooms to the first land with 50 dp padding. Any exception from the zoom is
     * ignored.
     */
    private fun addLandsToMap(lands: List<Land>) {
        Timber.d("land size:${lands.size}")
        lands.forEach {
            Timber.d("land:${it.guid}")
        }
        multiLandOverlay?.lands = lands
        if (lands.isNotEmpty() && onSelected) {
            try {
                map?.camera?.zoomToBounds(lands[0].points, KitUtil.dp2px(50f))
            } catch (e: Exception) {
            }
            // Cleared even if the zoom threw, so later updates for the same selection never move
            // the camera.
            onSelected = false
        }

        multiLandOverlay?.setOnLandsClickListener(object : OnLandsClickListener {
            // With several overlapping lands under the tap, the first is selected and focused and
            // made ContractManager's current land; returning true consumes the click even when the
            // list is empty.
            override fun onLandsLClick(lands: List<Land>): Boolean {
                if (lands.isNotEmpty()) {
                    val mLand = lands[0]
                    Timber.d("select mLand:${mLand.name}")
                    multiLandOverlay?.setSelectedLand(mLand)
                    multiLandOverlay?.setFocusLand(mLand)
                    ContractManager.setCurrentLand(mLand)
                    map?.invalidate()
                }
                return true
            }
        })
    }

    /**
     * 是否需要缩放到新加载的地块
     */
    private var onSelected = false
    /**
     * The contract whose database results subscribeLands accepts; taken from the first land of the
     * latest published list.
     */
    private var currentContractUid: String? = null
    /**
     * Observes ContractManager's land list. A non-empty list is drawn at once, and its guids
     * (nulls skipped) are sent to the database query so progress updates follow. A null or empty
     * list clears the overlay.
     */
    fun subscribe() {
        ContractManager.getLandsLiveData().observe(this, Observer { lands ->
            if (!lands.isNullOrEmpty()) {
                onSelected = true
                val land0 = lands[0]
                val contractUid = land0.contractUid

                val list = ArrayList<String>()
                lands.forEach {
                    if (it.guid != null) list.add(it.guid!!)
                }
                Timber.d("contractUid:$contractUid")
                addLandsToMap(lands)
                // Set before subscribeLands starts so the filter in its observer already compares
                // against the new contract.
                currentContractUid = contractUid
                // 订阅地块数据
                subscribeLands(contractUid, list)
            } else {
                multiLandOverlay?.lands = null
                map?.invalidate()
            }
        })
    }

    /**
     * Checks run in order, and each failure shows a toast and returns: the UAV must be online
     * locally, must not be locked, needs more than 6 satellites unless its GPS time is a minute or
     * more from local time, and, when lib_check_nofly is on, neither the UAV nor the land may lie
     * in a no-fly area. On success the map frames land and UAV and opens route settings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCreateRouteEvent(event: CreateRouteEvent) {
        Timber.d("创建航线")
        val land = event.land
        val uav = event.uav

        if (!uav.isLocalOnline()) {
            ToastUtils.showToast(getString(R.string.main_uav_task_create_msg_4))
            return
        }

        if (uav.locked > 0) {
            ToastUtils.showToast(getString(R.string.main_uav_task_create_msg_1))
            return
        }

        val now = UnixTime.now()
        // True when the UAV's GPS week/itow timestamp differs from local time by at least 60000
        // ms. For example, 30 s off with 6 satellites is rejected, while 90 s off skips the
        // satellite check.
        val noFlyTime = Math.abs(GpsTimeUtil.getTimestamp(uav.rtkData.week, uav.rtkData.itow) - now) >= 60 * 1000L

        /* 检测卫星数 */
        if (!noFlyTime && (uav.fcData.satelliteNumber <= 6)) {
            ToastUtils.showToast(getString(R.string.main_uav_task_create_msg_3))
            return
        }

        if (Res.getBoolean(R.bool.lib_check_nofly)) {
            // 检测禁飞区(非本部门范围内禁飞区则提示)
            val lat = uav.fcData.latitude
            val lng = uav.fcData.longitude
            // The same 50000 radius and user guid filter are used by updateNoFlyArea; the areas
            // found here are reused for the land polygon check.
            val maxDistance = 50000
            val noFlyAreas = NoFly.getManager().findAreas(lat, lng, maxDistance.toDouble(), AccountManager.getInstance().user.guid)
            if (!NoFly.getManager().checkPoint(lat, lng, noFlyAreas).safe) {
                ToastUtils.showToast(uav.name + getString(R.string.route_create_error_in_the_nofly_area))
                return
            }

            // 禁飞区检测地块 (非本部门范围内禁飞区则提示)
            val points = land.points
            if (points.isNotEmpty()) {
                if (points.isNotEmpty()) {
                    val list = ArrayList<LatLng>()
                    points.forEach {
                        list.add(LatLng(it.latitude, it.longitude))
                    }
                    if (!NoFly.getManager().checkPolygon(list, noFlyAreas).safe) {
                        ToastUtils.showToast(R.string.route_create_error_land_in_nofly_area)
                        return
                    }
                }
            }
        }
        // 显示整个地块和飞机
        val points = land.points
        // The UAV position is added to the land points so the zoom frames both with 96 dp padding.
        val boundsPoints = ArrayList<LatLng>()
        for (p in points) {
            boundsPoints.add(p)
        }
        boundsPoints.add(LatLng(uav.fcData.latitude, uav.fcData.longitude))
        getMap().camera.zoomToBounds(boundsPoints, KitUtil.dp2px(96f))

        multiLandOverlay?.isVisible = true

        // Looked up by key and created only the first time, so later routes reuse one designer
        // overlay; land is assigned before reset().
        var routeDesignerOverlay: IRouteDesignerOverlay? = getMap().overlayManager.getOverlay(IRouteDesignerOverlay::class.java.simpleName) as IRouteDesignerOverlay?
        if (routeDesignerOverlay == null) {
            routeDesignerOverlay = OsmdroidMapFactory.createOverlay(getMap(), IRouteDesignerOverlay::class.java)
            getMap().overlayManager.add(routeDesignerOverlay, IRouteDesignerOverlay::class.java.simpleName)
        }

        if (routeDesignerOverlay is IRouteDesignerOverlay) {
            routeDesignerOverlay.land = land
            routeDesignerOverlay.reset()
        }
        // 显示航线规划图层
        routeDesignerOverlay.isVisible = true

        // 提高飞机 点图层
        val key = IUavOverlay::class.java.simpleName + uav.sn
        val uavMarker = getMap().overlayManager.getOverlay(key) as IUavOverlay?

        if (uavMarker is IUavOverlay) {
            Timber.d("set uavMarker to front")
            getMap().overlayManager.bringToFront(uavMarker)
        }

        // 显示航线规划

        showRouteSettingsFragment(uav, land)
    }


    /**
     * Inspect lands get InspectRouteSettingsFragment and all other planning types get
     * RouteSettingsFragment. Either is loaded into the parent's bottom container; the cast throws
     * if the parent is not a HomeFragment.
     */
    private fun showRouteSettingsFragment(curUav: Uav, curLand: Land) {
        if (curLand.planingType == PlanningTypeEnum.INSPECT) {
            (InspectRouteSettingsFragment().apply {
                uav = curUav
                land = curLand
            }).let {
                (parentFragment as HomeFragment).loadRootFragment(R.id.geosurvey_vg_bottom_content, it)
            }
        } else {
            (RouteSettingsFragment().apply {
                uav = curUav
                land = curLand
            }).let {
                (parentFragment as HomeFragment).loadRootFragment(R.id.geosurvey_vg_bottom_content, it)
            }
        }
    }

    /**
     * Kept only so onPause can cancel it.
     */
    private var multiCameraInitTask: MultiCameraInitTask? = null
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMultiCameraEvent(event: MultiCameraInitEvent) {
        Timber.d("MultiCameraInitEvent")
        multiCameraInitTask = MultiCameraInitTask().apply {
            mUav = event.uav
            route = event.route
        }.also {
            it.start()
        }
    }

    /**
     * Yes resumes the UAV's task. No sends it home at speed 10 and a height of at least 50 (a UAV
     * at 30 returns at 50, one at 80 keeps 80), targeting the home point from its flight data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMultiCameraInitFailedEvent(event: MultiCameraInitFailedEvent) {
        Timber.d("MultiCameraInitFailedEvent")
        Dialogs.warningYesNo("配准失败，是否继续任务？")
            .setOnYesClick {
                UavOperationHelper.resumeTask(event.uav)
            }
            .setOnNoClick {
                val uav = event.uav
                val goHomeOption = GoHomeOptionImpl().apply {
                    // 返航速度
                    speed = 10.0
                    // 返航高度
                    height = if (uav.fcData.height < 50) 50.0 else uav.fcData.height
                    homePoint.apply {
                        latitude = uav.fcData.homeLatitude
                        longitude = uav.fcData.homeLongitude
                    }
                }
                GoHomeTask().setUav(uav).setOption(goHomeOption).start()
            }
            .show(fragmentManager)
    }

    /**
     * Runs on a SimpleTask. It fires one photo with a 1 s timeout and ignores failure, then waits
     * 3 s. For the 721 camera module it also queries calibration and stores the reply's isWarpfine
     * in route.multiCameraInitCheckFlag, or 1 if the call throws. Toasts on success appear only in
     * debug configuration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMultiCameraTakeEvent(event: MultiCameraTakePhotoEvent) {
        Timber.d("MultiCameraTakePhotoEvent")
        // Resolved on the calling thread; a missing local session throws here, before the task
        // starts.
        val session = SessionManager.getLocalSession()!!
        val uav = event.uav
        val route = event.route
        object : SimpleTask<Boolean>() {
            override fun onSuccess(result: Boolean) {
                if (Res.getBoolean(R.bool.config_debug)) {
                    if (route.multiCameraInitCheckFlag == 0) {
                        ToastUtils.showToast(R.string.surveymain_calibration)
                    } else {
                        ToastUtils.showToast(R.string.surveymain_no_calibration)
                    }
                    if (route.multiCameraForceInit) {
                        ToastUtils.showToast(R.string.surveymain_force_calibration)
                    }
                }
            }

            override fun run(): Boolean {
                try {
                    val takePhotoData = TakePhotoData()
                    val cmd = CommandManager.cameraCommand.takePhoto(takePhotoData)
                    session.call(cmd).timeout(1000L).setTo(uav.localEndpoint!!)
                        .execute().getResult()
                } catch (e: Exception) {
                }

                Thread.sleep(3 * 1000L)
                if (ModuleModel.isCamera721(uav)) {
                    try {
                        Timber.d("查询是否配准")
                        val cmdCamera = CommandManager.cameraCommand
                        val args = CheckInitData()
                        Timber.d("isWarpfine=${args.isWarpfine}, route.multiCameraForceInit=${route.multiCameraForceInit}")
                        if (route.multiCameraForceInit) {
                            // A forced calibration sends isWarpfine 0 regardless of the default in
                            // CheckInitData.
                            args.isWarpfine = 0
                        }
                        // Flight height is rounded to whole units, so 99.6 becomes 100.
                        args.altitude = route.config.flightHeight.roundToInt()
                        val cmd = cmdCamera.checkMultiInit(args)
                        val res = session.call(cmd).timeout(5000).setTo(uav.localEndpoint!!).execute().getResult()
                        Timber.d("查询是否配准结果:$res")
                        res?.apply {
                            Timber.d("res.isWarpfine=${this.isWarpfine}")
                            route.multiCameraInitCheckFlag = this.isWarpfine
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        route.multiCameraInitCheckFlag = 1
                        Timber.d("查询是否配准指令失败:${e.message}")
                    }
                }
                return true
            }
        }.start()
    }

    /**
     * Returning true for DRAG_STARTED is what makes Android keep delivering this drag's later
     * events to the view; other actions return true except unlisted ones, which return false.
     */
    override fun onDrag(view: View, event: DragEvent): Boolean {
        val action = event.action
        val x = event.x.toInt()
        val y = event.y.toInt()
        Timber.d("onDrag")
        when (action) {
            // Hit-tests only every tenth move event (counts 10, 20, 30...). The focus follows the
            // land under the finger, or null. A found land becomes selected; once something was
            // selected, moving off all lands selects null, so a drop there creates nothing.
            DragEvent.ACTION_DRAG_LOCATION -> {
                // 拖动过程中, 每10次检测一次手指下的地块
                multiLandOverlay?.let {
                    uavDragCount++
                    if (uavDragCount % 10 == 0) {
                        val land = it.getLand(event.x, event.y)
                        Timber.d("x=$x, y=$y, mLand=$land")
                        it.setFocusLand(land)
                        if (land != null) {
                            it.setSelectedLand(land)
                            isDragSelected = true
                            return true
                        } else {
                            if (isDragSelected) {
                                it.setSelectedLand(land)
                            }
                        }
                    }
                }
            }
            // The drop uses the land selected during the drag, not the drop point. It needs the
            // drag's localState to be a Uav and the camera to match the project before posting
            // CreateRouteEvent, which onCreateRouteEvent then handles.
            DragEvent.ACTION_DROP -> {
                multiLandOverlay?.let {
                    val mLand = it.getSelectedLand()
                    val uav = event.localState
                    if (mLand != null && uav != null && uav is Uav) {
                        Timber.d("创建航线: Land( ${mLand.name} )")
                        if (checkCameraType(mLand, uav)) {
                            Bus.post(CreateRouteEvent(mLand, uav))
                        }
                    } else {
                        Timber.e("创建航线失败: mLand = $mLand, uav = $uav")
                    }
                }
                return true
            }
            // The dragged UAV's map marker is hidden for the duration of the drag and shown again
            // on ACTION_DRAG_ENDED, whether or not a drop happened.
            DragEvent.ACTION_DRAG_STARTED -> {
                uavDragCount = 0
                isDragSelected = false
                val uav = event.localState as? Uav
                if (uav != null) {
                    (uavMapOverlays[uav])?.uavMarker?.isVisible = false
                }
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                val uav = event.localState as? Uav
                if (uav != null) {
                    (uavMapOverlays[uav])?.uavMarker?.isVisible = true
                }
            }

            DragEvent.ACTION_DRAG_ENTERED,
            DragEvent.ACTION_DRAG_EXITED -> {
                return true
            }
            else -> return false
        }
        return true
    }

    /**
     * True once any land was selected during the current drag; it decides whether leaving all
     * lands clears the selection.
     */
    private var isDragSelected = false

    /**
     * 检测计划作业类型和相机类型
     */
    private fun checkCameraType(land: Land, uav: Uav): Boolean {
        if (SettingHelper.getAPPEmulatorEnable()) {
            return true
        }
        if (uav.cameraData.isGimbalCamera) {
            if (!Res.getBoolean(R.bool.lib_track_mode)) {
                ToastUtils.showToast(getString(R.string.surveymain_use_gimbal_camera))
                return false
            }
        } else if (land.projectType == ProjectTypeEnum.MULTISPECTRAL) {
            if (!uav.cameraData.isMultiCamera) {
                ToastUtils.showToast(getString(R.string.surveymain_use_multispectral_camera))
                return false
            }
        } else {
            if (uav.cameraData.isMultiCamera) {
                ToastUtils.showToast(getString(R.string.surveymain_use_simple_camera))
                return false
            }
        }
        return true
    }

    /**
     * Set when the camera-fault dialog is shown and cleared only when the go-home task reports
     * success or error, so repeated status events do not stack dialogs.
     */
    var goHomeDialogOnShow = false

    /**
     * Dispatches on the numeric status from FlightEvent: 12, 15 and 17 speak the UAV name with a
     * message; 15 may also offer photo upload; 13 offers go-home when a route exists, the UAV is
     * online and its camera is not; 8001 shows an error toast and speaks it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskEvent(event: FlightEvent) {
        val status = event.status
        val uav = event.uav
        val route = event.route
        when (status) {
            12 -> {
                val textToSpeak = "${uav.name}${getString(R.string.main_route_upload_start)}"
                KitUtil.speakAndSound(textToSpeak, 3)
            }
            15 -> {
                val textToSpeak = "${uav.name}${getString(R.string.main_uav_task_completed)}"
                KitUtil.speakAndSound(textToSpeak, 1)

                if (event.route != null) {
                    val land = route?.land
                    // All must hold: the route has a land, no copy task is queued for it, its
                    // progress is complete, its local state is below LOCAL_COPY, and the camera
                    // copy progress is exactly 100.
                    val isFinishAll = land != null
                            && TaskQueueManager.getInstance().findCopyTask(land.guid) == null
                            && land.checkProgressCompleted()
                            // 地块本地状态未到 LOCAL_COPY 时弹出上传对话框
                            && land.localStatus < LandLocalState.LOCAL_COPY.state
                            && uav.cameraData.copyProgress == 100

                    if (isFinishAll) {
                        // Multispectral lands get the dialog only when targetResolution is 10 or
                        // more (8 gets none, 12 does); every other project type always gets it.
                        if (land!!.projectType != ProjectTypeEnum.MULTISPECTRAL || land.config.targetResolution >= 10) {
                            showUploadDialog(land)
                        }
                    }
                }
            }
            17 -> {
                val textToSpeak = "${uav.name}${getString(R.string.main_uav_task_completed_gohome)}"
                KitUtil.speakAndSound(textToSpeak, 3)
                val toast = IconToast.makeText(context, R.mipmap.ic_notice_gohome, Res.getString(R.string.main_uav_control_gohome), 1000)
                toast.show()
            }
            13 -> if (route != null && uav.isOnLine && !uav.cameraData.isOnline) {
                showGoHomeDialog(uav)
            }
            8001 -> {
                ToastUtils.showErrorToast("到达最大飞行距离，悬停")
                KitUtil.speak("到达最大飞行距离，悬停")
            }
        }
    }


    /**
     * At most one upload dialog at a time; it is reset to null on dismiss or cancel so a later
     * completion can show a new one.
     */
    var uploadDialog: PhotoUploadTypeDialog? = null

    /**
     * 显示上传对话框
     */
    private fun showUploadDialog(land: Land) {
        if (uploadDialog == null) {
            uploadDialog = PhotoUploadTypeDialog().apply {
                this.land = land

                // 显示上传选择框
                show(fragmentManager)

                // 取消面板(或对话框)回调
                setOnDismissOrCancelListener(object : OnDismissOrCancelListener {
                    override fun onDismissOrCancel() {
                        uploadDialog = null
                    }
                })
            }
        }
    }


    /**
     * The OK button sends the UAV home at speed 10 and a height of at least 50. The guard flag
     * blocks further dialogs until that task ends.
     */
    private fun showGoHomeDialog(uav: Uav) {
        if (!goHomeDialogOnShow) {
            goHomeDialogOnShow = true
            Dialogs.warningOK("相机异常，请返航，返航后重启无人机，清除相机缓存")
                    .setOnOkClick {
                        val goHomeOption = GoHomeOptionImpl().apply {
                            // 返航速度
                            speed = 10.0
                            // 返航高度
                            height = if (uav.fcData.height < 50) 50.0 else uav.fcData.height
                            homePoint.apply {
                                latitude = uav.fcData.homeLatitude
                                longitude = uav.fcData.homeLongitude
                            }
                        }
                        GoHomeTask()
                                .setUav(uav)
                                .setOption(goHomeOption)
                                .onSuccess(object : AbstractTask.Action<Int> {
                                    override fun call(t: Int) {
                                        goHomeDialogOnShow = false
                                    }
                                })
                                .onError(object : AbstractTask.Action<Throwable> {
                                    override fun call(t: Throwable) {
                                        goHomeDialogOnShow = false
                                    }
                                })
                                .start()
                    }
                    .show(fragmentManager)
        }

    }

    /**
     * 是否正在拍照
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTakePicture(event: TakePictureEvent) {
        Timber.d("TakePictureEvent")
        object : SimpleTask<Boolean>() {
            override fun onSuccess(result: Boolean) {
                LogUtils.d("onSuccess onTakePicture false")
                event.route.onTakePicture = false
            }

            override fun onError(e: Throwable) {
                LogUtils.d("onError onTakePicture false")
                event.route.onTakePicture = false
            }

            override fun run(): Boolean {
                val uav = event.uav
                val session: ISession?
                val endPoint: IEndPoint?
                val timeout: Long
                // Link 1 online selects the local session and endpoint with a 1000 ms timeout;
                // otherwise the remote pair with 3000 ms. A missing session or endpoint throws,
                // which reaches onError.
                if (uav.getLinkStatus(1).isOnLine()) {
                    session = SessionManager.getLocalSession()
                            ?: throw NullPointerException("local session is null")
                    endPoint = uav.localEndpoint
                            ?: throw NullPointerException("local endpoint is null")
                    timeout = 1000
                } else {
                    session = SessionManager.getRemoteSession()
                            ?: throw NullPointerException("remote session is null")
                    endPoint = uav.remoteEndpoint
                            ?: throw NullPointerException("remote endpoint is null")
                    timeout = 3000
                }

                val startWaitTime = System.currentTimeMillis()

                // With n photos per point, the task waits up to (3n + 6) seconds for flightStatus
                // 10 (n = 2 gives 12 s), polling repeatedly. If the status never appears, no photo
                // is taken.
                var i = event.route.numberOfPhotosPerPoint
                // 等待飞机悬停后拍照
                while (System.currentTimeMillis() - startWaitTime < (i * 3 + 6) * 1000) {
                    if (uav.fcData.flightStatus == 10) {
                        // The post-decrement runs exactly n times, and i then holds the shots
                        // still to take. For n = 3 the passes see i = 2, 1, 0, so the 3 s gap is
                        // skipped after the last shot; a failed shot waits 2 s and counts as
                        // taken.
                        while (i-- > 0) {
                            try {
                                val args = TakePictureArgs().apply { isEnable = 1 }
								val cmd = CommandManager.cameraCommand.takePictureWithArgs(args)
                                session.call(cmd).timeout(timeout).setTo(endPoint).execute()
                                        .getResult()
                                Timber.d("拍照${i}")

                                if (i > 0) {
                                    Thread.sleep(3 * 1000)
                                }
                            } catch (e: Exception) {
                                Thread.sleep(2 * 1000)
                            }
                        }
                        break
                    }
                }
                // After shooting, the task keeps running for up to 10 s while the status stays 10,
                // so onTakePicture stays set until the UAV leaves that status or the time runs
                // out.
                if (uav.fcData.flightStatus == 10) {
                    val startWaitTime2 = System.currentTimeMillis()
                    while (System.currentTimeMillis() - startWaitTime2 < 10 * 1000 && uav.fcData.flightStatus == 10) {
                    }
                }
                return true
            }
        }.start()
    }

    /**
     * Runs on the READ_IO executor. It looks up no-fly areas within 50000 of the visible bounding
     * box's centre, filtered by the current user's guid, and hands them to the overlay registered
     * under INoFlyAreaOverlay's key. A non-MapView view or any other exception is caught and only
     * printed.
     */
    private fun updateNoFlyArea(map: IMap?) {
        if (map == null) {
            return
        }
        AppExecutors.READ_IO.execute(Runnable {
            try {
                val boundingBox = (map.view as MapView).boundingBox
                val noFlyAreas = NoFly.getManager().findAreas(
                        boundingBox.center.latitude,
                        boundingBox.center.longitude, 50000.0,
                        AccountManager.getInstance().user.guid)
                val overlay = map.overlayManager.getOverlay<IMapOverlay>(INoFlyAreaOverlay::class.java.simpleName)
                if (overlay !is INoFlyAreaOverlay) {
                    return@Runnable
                }
                overlay.setNoFlyAreas(noFlyAreas)
                Timber.d("update nofly overlay")

            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }
}
