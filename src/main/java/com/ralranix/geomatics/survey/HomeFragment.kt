/*
 * Builds the main survey screen: it loads child fragments for the map, UAV list, contract land,
 * task progress, warning board and side drawer into fixed containers. It wires map tool buttons to
 * the camera manager and overlays that the host activity supplies through IHomeDelegate. The UAV
 * dashboard is shown or hidden by sliding its panel and posting MapZoomEvent; onMapZoomEvent then
 * shrinks the map container by the posted height from its measured full height. isUavPlural and
 * isShow are shared by the child listeners, showUavDashboard and onMapZoomEvent, and together they
 * decide which layout branch runs. Bus events are handled only between onResume and onPause.
 */
package com.ralranix.geomatics.survey

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.liulishuo.filedownloader.FileDownloader
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.util.IconRes
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.geomatics.data.ui.MapDataFragment
import com.ralranix.geomatics.data.ui.TaskListFragment
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.component.alarm.warningboard.WarningBoardFragment
import com.ralranix.geomatics.survey.component.device.RCManager
import com.ralranix.geomatics.survey.component.emulator.FcEmulatorFragment
import com.ralranix.geomatics.survey.component.flight.ContractLandFragment
import com.ralranix.geomatics.survey.component.flight.ContractManager
import com.ralranix.geomatics.survey.component.flight.FlightMapFragment
import com.ralranix.geomatics.survey.component.flight.TaskProgressFragment
import com.ralranix.geomatics.survey.component.flight.UavSelectFragment
import com.ralranix.geomatics.survey.component.flight.dashboard.UavDashGuideEven
import com.ralranix.geomatics.survey.component.photo.FastModePhotosCopyFragmentV4
import com.ralranix.geomatics.survey.component.photo.upload.FastModeProgressView
import com.ralranix.geomatics.survey.component.settings.HelpActivity
import com.ralranix.geomatics.survey.component.settings.MapToolDialog
import com.ralranix.geomatics.survey.component.settings.SettingsFragment
import com.ralranix.geomatics.survey.component.task.ContractsFragment
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.map.MapCameraManager
import com.ralranix.geomatics.survey.map.interfaces.ILocationOverlay
import com.ralranix.geomatics.survey.map.overlay.ElevationOverlay
import com.ralranix.geomatics.survey.map.overlay.MultiLandOverlay
import com.ralranix.geomatics.survey.map.overlay.TaskRouteOverlay
import com.ralranix.geomatics.survey.map.overlay.UavMapOverlayGroup
import com.ralranix.geomatics.survey.map.utils.LocationPoi
import com.ralranix.geomatics.survey.model.event.MapZoomEvent
import com.ralranix.geomatics.survey.model.event.OrientationEvent
import com.ralranix.geomatics.survey.model.event.ShowFastModeCopyEvent
import com.ralranix.geomatics.survey.model.event.ShowLandHDMapEvent
import com.ralranix.geomatics.survey.model.event.UavSelectedEvent
import com.ralranix.geomatics.survey.model.interfaces.IHomeDelegate
import com.ralranix.geomatics.survey.model.interfaces.OnUavDashBoardOpenListener
import com.ralranix.geomatics.survey.model.interfaces.OnUavDeployChangeListener
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.LocationUtil
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.survey.utils.update.app.AppUpdateManager
import com.ralranix.geomatics.survey.view.CompassButton
import com.ralranix.geomatics.survey.view.ScrollInterceptFrameLayout
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.sp.SettingHelper
import com.ralranix.guideandhelper.guide.ui.fragment.HomeGuideFragment

import com.dorravia.support.geo.LatLng

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.osmdroid.config.Configuration

import timber.log.Timber

class HomeFragment : BaseFragment() {

    /**
     * Created on the first locate-me click and then reused, so onOrientationEvent can keep its
     * bear in step with the device heading.
     */
    private var locationPoi: LocationPoi? = null
    private var mainLifecycleObserver: MainLifecycleObserver? = null
    /**
     * Created once in initListener; the elevation button adds this same instance to the map or
     * removes it.
     */
    private var mElevationOverlay: ElevationOverlay? = null
    /**
     * Full height of the map container, measured after the first layout pass; it stays 0 until
     * then, and onMapZoomEvent ignores concrete heights while it is 0.
     */
    private var mapHeight: Int = 0
    /**
     * Set only when the host activity implements IHomeDelegate; map, cameraTool and
     * getUavMapOverlays all dereference it with !!.
     */
    var homeDelegate: IHomeDelegate? = null
    /**
     * Updated by UavSelectFragment through onDeployPlural; it selects which branch
     * showUavDashboard and onMapZoomEvent take.
     */
    var isUavPlural = false
    /**
     * True while mElevationOverlay has been added to the map by the elevation button.
     */
    private var showElevationOverly = false
    /**
     * Tracks whether the UAV dashboard is currently slid into view; the child fragment listeners
     * use it to avoid opening or closing it twice.
     */
    var isShow = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // context!! and activity!! below require the fragment to be attached when onCreate runs.
        mainLifecycleObserver = MainLifecycleObserver(context!!)
        lifecycle.addObserver(mainLifecycleObserver!!)
        if (activity is IHomeDelegate) {
            homeDelegate = activity as IHomeDelegate
        }
        FileDownloader.setup(context)
        // Keyed by the logged-in user's guid, so AccountManager must already hold a user here.
        AppUpdateManager.of(activity!!, AccountManager.getInstance().user.guid)
    }

    override fun getLayoutId() = R.layout.fragment_home

    /**
     * Child fragments are loaded in this order, and loadUav defers its own load until after the
     * map container's layout pass.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val config = Configuration.getInstance()
        Timber.d("osm:" + config.tileDownloadMaxQueueSize.toString())
        setUserIcon()
        loadMapFragment()
        loadUav()
        loadUavChecker()
        loadContract()
        loadDrawer()
        // The guide counter is decremented each time the guide is shown, so the guide appears on
        // as many launches as the stored count; at 0 or below it is skipped.
        val count = SettingHelper.getHomeGuideCount()
        if (count > 0) {
            // A sticky false is posted before the guide opens, and true is posted only when the
            // guide is dismissed.
            EventBus.getDefault().postSticky(UavDashGuideEven(false))
            SettingHelper.setHomeGuideCount(count - 1)
            val fragment = HomeGuideFragment()
            fragment.setMDimissListener(object : HomeGuideFragment.DimissListener {
                override fun dimiss() {
                    Bus.post(UavDashGuideEven(true))
                }
            })
            start(fragment)
        }
        // Runs on every initView, so the location-settings prompt can appear again each time the
        // view is rebuilt while location is off.
        locationEnableDialog()

    }

    private fun loadMapFragment() {
        val fragment = FlightMapFragment()
        // With a single UAV, the map's open and close requests always toggle the dashboard. With
        // several UAVs, opening is left to UavSelectFragment's listener and closing happens only
        // if the dashboard is shown.
        fragment.setOnUavDashBoardOpenListener(object : OnUavDashBoardOpenListener {
            override fun onOpen() {
                if (!isUavPlural) {
                    showUavDashboard(true)
                    isShow = true
                }
            }

            override fun onClose() {
                if (isShow && isUavPlural) {
                    showUavDashboard(false)
                    isShow = false
                } else if (!isUavPlural) {
                    showUavDashboard(false)
                    isShow = false
                }
            }
        })
        loadRootFragment(R.id.geosurvey_vg_map, fragment)
        // Posted so the height is read after layout; reading it right away would give 0.
        requireView().findViewById<FrameLayout>(R.id.geosurvey_vg_map)?.post {
            mapHeight = requireView().findViewById<FrameLayout>(R.id.geosurvey_vg_map).measuredHeight
        }
    }

    private fun loadUav() {
        // The UAV list is loaded in a post on the map container, so it is attached only after the
        // first layout pass.
        requireView().findViewById<FrameLayout>(R.id.geosurvey_vg_map).post {
            val fragment = UavSelectFragment()
            fragment.setOnUavDashBoardOpenListener(object : OnUavDashBoardOpenListener {
                override fun onOpen() {
                    // Opens the dashboard only when it is hidden; closing from the list is a
                    // no-op.
                    if (!isShow) {
                        showUavDashboard(true)
                        isShow = true
                    }
                }

                override fun onClose() {
                }
            })
            fragment.setOnUavDeployChangeListener(object : OnUavDeployChangeListener {
                override fun onDeployPlural(plural: Boolean) {
                    isUavPlural = plural
                }
            })
            loadRootFragment(R.id.geosurvey_vg_uav_list, fragment)
        }
    }

    private fun loadContract() {
        val fragment = ContractLandFragment()
        loadRootFragment(R.id.geosurvey_vg_contract_land, fragment)
    }

    private fun loadUavChecker() {
        val progressLayer = TaskProgressFragment()
        loadRootFragment(R.id.fl_progress, progressLayer)
        val errorBoard = WarningBoardFragment()
        loadRootFragment(R.id.fl_error_board, errorBoard)
    }

    private fun loadFcEmulatorFragment() {
        // Does nothing when no UAV is currently selected, because the emulator needs a UAV.
        val uav = UavManager.currentUav.value
        if (uav != null) {
            val fragment = FcEmulatorFragment()
            fragment.uav = uav
            loadRootFragment(R.id.geosurvey_vg_pop_content, fragment)
        }
    }

    /**
     * Loads the avatar into the top-bar button only when the user has a non-blank avatar URL.
     * Otherwise the button keeps its layout image. Any exception, such as a missing user, is
     * logged and swallowed.
     */
    private fun setUserIcon() {
        try {
            Timber.d(AccountManager.getInstance().myTeam.toString())
            val user = AccountManager.getInstance().user
            val options = RequestOptions()
                .fitCenter()
                .optionalCircleCrop()
                .placeholder(R.mipmap.ic_topbar_user_avatar)
                .error(R.mipmap.ic_topbar_user_avatar)
                .priority(Priority.HIGH)
            if(user.avatar.isNotBlank()&&requireView().findViewById<ImageButton>(R.id.ib_avater)!=null)
            Glide.with(context!!).load(user.avatar)
                .apply(options).into(requireView().findViewById<ImageButton>(R.id.ib_avater))
        } catch (e: Exception) {
            Timber.d(e.message)
            e.printStackTrace()
        }
    }

    private fun loadDrawer() {
        val sliderMenu = SlidingMenuFragment()
        // Every menu choice ends by closing the drawer, whichever module was picked.
        sliderMenu.onDismissListener = (object : SlidingMenuFragment.OnDismissListener {
            override fun dismiss(module: SlidingMenuFragment.ModuleEnum) {
                when (module) {
                    SlidingMenuFragment.ModuleEnum.SETTINGS -> start(SettingsFragment())
                    SlidingMenuFragment.ModuleEnum.CONTRACT -> start(ContractsFragment())
                    SlidingMenuFragment.ModuleEnum.MEMBER -> ARouter.getInstance().build("/member/home").navigation()
                    SlidingMenuFragment.ModuleEnum.HELP -> startHelpWebPage()
                    SlidingMenuFragment.ModuleEnum.DATA -> startDataManagement()
                    // If no UAV is current, this choice only closes the drawer.
                    SlidingMenuFragment.ModuleEnum.FC_MONITOR -> loadFcEmulatorFragment()
                    // Devices opens DeviceActivity from the menu itself.
                    SlidingMenuFragment.ModuleEnum.DEVICE -> {}
                }
                requireView().findViewById<DrawerLayout>(R.id.main_drawer).closeDrawer(Gravity.START)
            }
        })
        loadRootFragment(R.id.fragment_drawer_content, sliderMenu)
    }

    private fun startHelpWebPage() {
        startActivity(Intent(context, HelpActivity::class.java))
    }

    private fun startDataManagement() {
        start(TaskListFragment())
    }

    /**
     * 显示或隐藏UAV Dashboard
     */
    private fun showUavDashboard(isShow: Boolean) {
        // All three branches read the same dashboard height dimension. Showing slides the content
        // and toolbar back to translation 0. After 300 ms it posts the height the map must give
        // up. With several UAVs this is dashboard height plus base item height, for example 200 +
        // 48 = 248 px, so a 1000 px map becomes 752 px. With a single UAV it is the dashboard
        // height alone, so the map becomes 800 px.
        if (isShow && isUavPlural) {
            val hidePosition = KitUtil.getDimens(R.dimen.geosurvey_dimen_fragment_uav_dashboard_height)
            requireView().findViewById<ScrollInterceptFrameLayout>(R.id.vg_uav_content).animate().translationY(0f)
            requireView().findViewById<FrameLayout>(R.id.vg_tool_bar).animate().translationY(0f)
            handler.postDelayed({
                Bus.post(
                        MapZoomEvent(
                                (hidePosition + KitUtil.getDimens(R.dimen.base_dimen_item_height)).toInt(),
                                "showUavDashboard() 1"
                        )
                )
            }, 300)
        } else if (isShow && !isUavPlural) {
            val hidePosition = KitUtil.getDimens(R.dimen.geosurvey_dimen_fragment_uav_dashboard_height)
            requireView().findViewById<ScrollInterceptFrameLayout>(R.id.vg_uav_content).animate().translationY(0f)
            requireView().findViewById<FrameLayout>(R.id.vg_tool_bar).animate().translationY(0f)
            handler.postDelayed({ Bus.post(MapZoomEvent(hidePosition.toInt(), "showUavDashboard() 2")) }, 300)
        } else {
            // Hiding slides the content and toolbar down by the dashboard height and posts only
            // the geosurvey item height right away. For example, with a 48 px item height the map
            // becomes 1000 − 48 = 952 px.
            val hidePosition = KitUtil.getDimens(R.dimen.geosurvey_dimen_fragment_uav_dashboard_height)
            requireView().findViewById<ScrollInterceptFrameLayout>(R.id.vg_uav_content).animate().translationY(
                    hidePosition
            )
            requireView().findViewById<FrameLayout>(R.id.vg_tool_bar).animate().translationY(
                    hidePosition
            )
            Bus.post(MapZoomEvent(KitUtil.getDimens(R.dimen.geosurvey_dimen_item_height).toInt(), "showUavDashboard() 3"))
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.ib_avater).setOnClickListener {
            requireView().findViewById<DrawerLayout>(R.id.main_drawer).openDrawer(Gravity.START)
        }
        requireView().findViewById<ConstraintLayout>(R.id.btn_usb).setOnClickListener {
            // The USB/remote-controller status opens RCInfoDialog as a child dialog.
            RCInfoDialog().show(childFragmentManager)
        }
        // Each camera-related button calls reset() first, so both locate icons start from their
        // off state and location orientation is disabled before the new mode is applied.
        requireView().findViewById<ImageButton>(R.id.btn_layer).setOnClickListener {
            reset()
            MapToolDialog().apply {
                map = this@HomeFragment.map
            }.show(childFragmentManager, "MAP_DIALOG")
        }
        requireView().findViewById<CompassButton>(R.id.btn_compass).setOnClickListener {
            reset()
            // The camera is switched to free mode before the bearing is reset, so tracking does
            // not immediately rotate it back.
            cameraTool.freedom()
            map.camera.setBearing(0F)
        }
        requireView().findViewById<ImageButton>(R.id.btn_locate_uav).setOnClickListener {
            reset()
            val uav = UavManager.currentUav.value
            // Locating needs a selected UAV; without one, only an error toast is shown and the
            // camera is untouched.
            if (uav == null) {
                ToastUtils.showErrorToast("No focus UAV")
                return@setOnClickListener
            }
            // The UAV is set as the camera's point of interest first. The mode read from
            // cameraTool.type right after decides the camera action and the button icon.
            cameraTool.POIChange(uav)
            // camera type: 0 move to, 1 track, 2 free
            when (cameraTool.type) {
                0 -> {
                    cameraTool.moveTo(uav)
                    requireView().findViewById<ImageButton>(R.id.btn_locate_uav).setImageResource(R.drawable.base_ic_map_button_locate_uav)
                }
                1 -> {
                    cameraTool.track(uav)
                    requireView().findViewById<ImageButton>(R.id.btn_locate_uav).setImageResource(R.drawable.base_ic_map_button_locate_uav_following)
                }
                2 -> {
                    cameraTool.freedom()
                    requireView().findViewById<ImageButton>(R.id.btn_locate_uav).setImageResource(R.drawable.base_ic_map_button_locate_uav_off)
                }
            }
        }
        requireView().findViewById<ImageButton>(R.id.btn_locate_me).setOnClickListener {
            reset()
            // One LocationPoi is kept across clicks, so the camera manager keeps seeing the same
            // object.
            if (locationPoi == null) {
                locationPoi = LocationPoi()
            }
            cameraTool.POIChange(locationPoi!!)
            // The mode is captured before the delayed block below, which needs the value as it was
            // at click time.
            val type = cameraTool.type
            // camera type: 0 move to, 1 track, 2 free
            when (type) {
                0 -> {
                    cameraTool.moveTo(locationPoi!!)
                    requireView().findViewById<ImageButton>(R.id.btn_locate_me).setImageResource(R.drawable.base_ic_map_button_locate_mobile)
                }
                1 -> {
                    cameraTool.track(locationPoi!!)
                    requireView().findViewById<ImageButton>(R.id.btn_locate_me).setImageResource(R.drawable.base_ic_map_button_locate_mobile_following)
                }
                2 -> {
                    cameraTool.freedom()
                    requireView().findViewById<ImageButton>(R.id.btn_locate_me).setImageResource(R.drawable.base_ic_map_button_locate_mobile_off)
                }
            }
            // The camera is centred only if the location overlay is present and has a fix.
            val location = (map.overlayManager.getOverlay(
                    ILocationOverlay::class.java.simpleName
            ) as ILocationOverlay?)?.getLocation()
            location?.let { map.camera.setCenter(LatLng(it.latitude, it.longitude)) }
            // Zoom 18 is applied on every locate-me click, whatever mode was chosen and even
            // without a location fix.
            map.camera.zoomTo(18.0)
            // Orientation is re-enabled only in tracking mode (type 1), after requestDelayed.
            // reset() at the start of the click had turned it off, so the other modes leave it
            // off.
            handler.postDelayed({
                if (type == 1) {
                    (map.overlayManager.getOverlay(
                            ILocationOverlay::class.java.simpleName
                    ) as ILocationOverlay?)?.enableOrientation()
                }
            }, requestDelayed)
        }

        // The overlay is built against the delegate's map, so the host activity must already
        // provide a map when initListener runs.
        mElevationOverlay = ElevationOverlay(map)
        requireView().findViewById<ImageButton>(R.id.btn_elevation).setOnClickListener {
            // When hiding, stored elevations are cleared before the overlay is removed, so the
            // next show starts empty. Either way the map is invalidated to redraw.
            mElevationOverlay?.also {
                if (showElevationOverly) {
                    showElevationOverly = false
                    Timber.d("hide ElevationOverly")
                    it.clearElevations()
                    it.remove()
                } else {
                    showElevationOverly = true
                    Timber.d("show ElevationOverly")
                    map.overlayManager.add(it)
                }
                map.invalidate()
            }
        }
        // Any camera mode change restores the off icons and disables orientation.
        cameraTool.setOnTrackChangedListener(object : MapCameraManager.OnCameraChangedListener {
            override fun onChanged(type: Int) {
                reset()
            }
        })
    }

    /**
     * Returns null when no UAV is selected or the selected UAV has no task data.
     */
    private fun getCurrentRoute(): Route? {
        val uav = UavManager.currentUav.value
        if (uav != null) {
            val taskData = uav.taskData
            taskData?.also {
                return it.route
            }
        }
        return null
    }

    /**
     * Sets both locate buttons to their off icons and disables orientation on the location
     * overlay, if one is present. Called before each camera action, on UAV selection and on camera
     * mode changes.
     */
    internal fun reset() {
        requireView().findViewById<ImageButton>(R.id.btn_locate_uav).setImageResource(R.drawable.base_ic_map_button_locate_uav_off)
        requireView().findViewById<ImageButton>(R.id.btn_locate_me).setImageResource(R.drawable.base_ic_map_button_locate_mobile_off)
        (map.overlayManager.getOverlay(ILocationOverlay::class.java.simpleName) as ILocationOverlay?)?.disableOrientation()
    }

    /**
     * Throws if the host activity does not implement IHomeDelegate or returns no map.
     */
    internal val map: IMap
        get() = homeDelegate?.getMap()!!

    internal val cameraTool: MapCameraManager
        get() = homeDelegate?.getCameraTool()!!

    private fun getUavMapOverlays(): Map<Uav, UavMapOverlayGroup> = homeDelegate?.getUavMapOverlays()!!

    /**
     * A height of -1 asks this fragment to recompute the layout from its own state. Any other
     * value is a number of pixels to take from the measured map height.
     */
    @Subscribe
    fun onMapZoomEvent(event: MapZoomEvent) {
        val height = event.height
        if (height==-1)
        {
            Timber.d("修改高度1")
            // With several UAVs shown, the dashboard is re-shown, which posts a concrete height
            // after 300 ms. With a single UAV, a new event carrying the dashboard height is posted
            // right away. With several UAVs hidden, the dashboard is hidden.
            if(this.isUavPlural&&this.isShow)
            {
                showUavDashboard(true)
            }else if(!this.isUavPlural){
                Bus.post(
                    MapZoomEvent(
                        KitUtil.getDimens(R.dimen.geosurvey_dimen_fragment_uav_dashboard_height).toInt(),
                        "onMapZoomEvent()"
                    )
                )
            }else{
                showUavDashboard(false)
            }
        }else{
            Timber.d("修改高度2: " + event.tag)
            // Before measurement the early return also skips setting the layoutChange flags below.
            if (mapHeight <= 0) return
            val layoutParams = requireView().findViewById<FrameLayout>(R.id.geosurvey_vg_map).layoutParams
            // For example, mapHeight 1000 and height 200 give a container 800 px tall. The value
            // is not clamped, so a height larger than mapHeight would give a negative size.
            layoutParams.height = mapHeight - height
            requireView().findViewById<FrameLayout>(R.id.geosurvey_vg_map).layoutParams = layoutParams
        }
        // Both route and land overlays are flagged after any layout change that reaches this
        // point.
        TaskRouteOverlay.layoutChange = true
        MultiLandOverlay.layoutChange = true
    }

    @Subscribe
    fun onOrientationEvent(event: OrientationEvent) {
        // The event's orientation is negated, so the compass button, the camera bearing and the
        // reused LocationPoi all get the same sign. For example, an orientation of 30 gives a
        // bearing of -30.
        val bear = -event.orientation
        locationPoi?.also {
            it.bear = bear.toDouble()
        }
        requireView().findViewById<CompassButton>(R.id.btn_compass).setBearing(bear)
        map.camera.setBearing(bear)
    }

    @Subscribe
    fun onUavSelectEvent(event: UavSelectedEvent) {
        // A new UAV selection drops any tracking and restores the off icons.
        cameraTool.freedom()
        reset()
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        // With no local session, both indicators show offline icons with zero quality.
        var session: ISession? = null
        session = SessionManager.getLocalSession()
        session?.also {
            val rc = RCManager.current
            val linkState = rc.linkStatus.isOnLine
            var linkQuality = rc.linkStatus.quality
            // If the session exists but is not opened, link quality is forced to 0, while the
            // online flag still comes from the controller's link status.
            if (!it.isOpened) {
                linkQuality = 0
            }
            // WiFi sessions get the WiFi icon set; every other session type gets the USB icon set.
            if (it is WiFiSession) {
                requireView().findViewById<ImageView>(R.id.iv_usb)
                        .setImageResource(IconRes.getRcWiFiIcon(linkState, linkQuality))
            } else {
                requireView().findViewById<ImageView>(R.id.iv_usb)
                        .setImageResource(IconRes.getRcUsbIcon(linkState, linkQuality))
            }
            // The battery icon uses the controller's online flag and battery power, even when the
            // session is closed.
            requireView().findViewById<ImageView>(R.id.iv_usb_battery)
                    .setImageResource(IconRes.getRcBatteryIcon(
                            rc.linkStatus.isOnLine, rc.status.battery_power
                    ))
        } ?: let {
            requireView().findViewById<ImageView>(R.id.iv_usb)
                .setImageResource(IconRes.getRcWiFiIcon(false, 0))
            requireView().findViewById<ImageView>(R.id.iv_usb_battery)
                .setImageResource(IconRes.getRcBatteryIcon(false, 0))
        }
        showCopyWaringProgress()
        val route = getCurrentRoute()
        val land = route?.land
        Timber.d("route.copyPhotosFlag=${route?.copyPhotosFlag}, land.guid=${land?.guid}, ContractManager.getLandLiveData().value=${ContractManager.getLandLiveData().value},")
        // The fast-mode bar is hidden unless the current route's land matches, by guid, the land
        // held in ContractManager. When the lands match but copyPhotosFlag is false, its
        // visibility is left as it was.
        if (land != null && ContractManager.getLandLiveData().value != null && land.guid == ContractManager.getLandLiveData().value?.guid) {
            if (route!!.copyPhotosFlag) {
                requireView().findViewById<FastModeProgressView>(R.id.fast_mode_progress_view).visibility = View.VISIBLE
                requireView().findViewById<FastModeProgressView>(R.id.fast_mode_progress_view).update()
            }
        } else {
            requireView().findViewById<FastModeProgressView>(R.id.fast_mode_progress_view).visibility = View.GONE
        }
    }

    @Subscribe
    fun onUavShowFastModeCopyEvent(event: ShowFastModeCopyEvent) {
        // Pushes the copy screen for the land named in the event.
        val fragment = FastModePhotosCopyFragmentV4()
        fragment.land = event.land
        start(fragment)
    }

    @Subscribe
    fun onUavShowLandHDMapEvent(event: ShowLandHDMapEvent) {
        // The task comes from the event. startWithPop is used here, unlike the plain start of the
        // copy screen.
        val fragment = MapDataFragment()
        fragment.taskEntity = event.task
        startWithPop(fragment)
    }

    override fun onResume() {
        super.onResume()
        // Paired with unregister in onPause, so these handlers, which all call requireView(), are
        // registered only while the fragment is resumed.
        Bus.register(this)
    }

    /**
     * 检查并打开关闭定位
     */
    private fun locationEnableDialog() {
        // The dialog is shown only when the location service is off. Yes opens the system
        // location-settings screen, and No just dismisses the dialog.
        if (!LocationUtil.isLocServiceEnable(requireContext())) {
            val yesNoDialog = YesNoDialog()
            yesNoDialog.setTitle(android.R.string.dialog_alert_title)
            yesNoDialog.setMessage(R.string.geosurvey_location_service_turn_off)
            yesNoDialog.setYesText(R.string.geeosurvey_location_setting)
            yesNoDialog.setOnYesClick {
                it.dismiss()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                requireContext().startActivity(intent)
            }
            yesNoDialog.setOnNoClick {
                it.dismiss()
            }
            yesNoDialog.show(fragmentManager)
        }
    }

    /**
     * 显示SD卡拷贝警告
     */
    private fun showCopyWaringProgress() {
        val uav = UavManager.currentUav.value
        if (uav != null) {
            val copyProgress = uav.cameraData.copyProgress
            Timber.d("cameraData.copyProgress=${copyProgress}")
            // The warning shows only while a copy is in progress, from 1 to 99 inclusive. A
            // progress of 0 or 100 hides it, and with no current UAV its visibility is left
            // unchanged.
            if ((1..99).contains(copyProgress)) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_copy_sd_warning).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.cl_copy_sd_warning).visibility = View.GONE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the observer added in onCreate and drops the reference.
        mainLifecycleObserver?.also {
            lifecycle.removeObserver(it)
        }
        mainLifecycleObserver = null
    }
}
