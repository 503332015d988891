/*
 * Provides the screen where the user tunes how a land's survey route is flown, previews the route
 * on the map, and launches it. onActivityCreated takes the map from the host activity. onResume
 * shows the loading view and starts LoadLandTask, and updateValues then fills the controls and
 * builds the first route. Each control writes its value into land.config or a field and calls
 * buildRoute. buildRoute checks the UAV in a background task, runs the shared RouteBuilderV2, and
 * on success stores the route, fills the summary and updates the route designer overlay. The start
 * button hands the stored route to RouteStarterConfirmDialog; closing or a successful upload
 * removes the overlay and pops the fragment.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.agri.map.core.overlay.IMapOverlay
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.CheckInitData
import com.ralranix.geomatics.repository.model.camera.ImageProcessingMode
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.repository.model.route.WayPoint
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.map.interfaces.IRouteDesignerOverlay
import com.ralranix.geomatics.survey.model.interfaces.IHomeDelegate
import com.ralranix.geomatics.survey.model.land.LandUtils
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.ModuleModel
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.route.ReferenceLineBuilder
import com.ralranix.geomatics.survey.utils.route.RouteBuilderV2
import com.ralranix.geomatics.survey.utils.route.RouteUtil
import com.ralranix.geomatics.survey.view.IconView
import com.ralranix.geomatics.survey.view.LoadingFrameLayout
import com.ralranix.geomatics.survey.view.NumberNamedView
import com.ralranix.geomatics.survey.view.SeekBarAdvancedView
import com.ralranix.geomatics.survey.view.TextNamedView
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.UnixTime
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.ralranix.geomatics.utils.sp.SettingHelper
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits

import kotlin.math.roundToInt

import me.yokeyword.fragmentation.anim.FragmentAnimator

import timber.log.Timber

/**
 * uav and land are lateinit and are read in onActivityCreated, initView and buildRoute, so the
 * caller must assign both before the fragment reaches onActivityCreated.
 */
class RouteSettingsFragment: BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_route_settings_v3
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return FragmentAnimator(R.anim.anim_slide_up, R.anim.anim_slide_down)
    }

    lateinit var uav: Uav
    lateinit var land: Land
    /**
     * Holds land.config.model as it was in onActivityCreated, before any control on this screen
     * changes the config.
     */
    private var originalModel: ImageProcessingMode? = null

    /**
     * Mirrors the sonar switch and is passed to setAvoid; buildRoute forces it to false for
     * multispectral projects with targetResolution under 10.
     */
    var sonarAvoid: Boolean = false

    /**
     * Zero-based indices from land.findStartIndex/findEndIndex that are passed to the route
     * builder; updateRangeText shows them one-based, so 0 and 4 display as "1-5".
     */
    var endIndex:Int = 0
    var startIndex:Int = 0
    /**
     * Set to true whenever the fast-mode switch changes on NORMAL planning, and never reset in
     * this class.
     */
    internal var needDeletePhotos:Boolean = false
    lateinit var map: IMap

    var route: Route? = null
    /**
     * Upper bound for the speed cap in fixedSpeed; initView raises it to 20 when the debug height
     * option is on.
     */
    var maxSpeed = 10
    /**
     * Divisor in fixedSpeed: the speed cap is the photo gap divided by this value, truncated to an
     * integer.
     */
    var takePhotoIntervals = 3

    var routeBuilder = RouteBuilderV2()
    private var buildSeq = 0
    var climbSpeed = 0.5
    var multiCameraForceInit:Boolean = false

    /**
     * Last cap computed by fixedSpeed, kept in step with the speed seek bar's max; it starts at
     * 10.
     */
    internal var speedSeekBarMax = maxSpeed
    internal var mXStation: Device? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity must implement IHomeDelegate and return a map; otherwise the cast or
        // the !! throws.
        map = (activity as IHomeDelegate).getMap()!!
        originalModel = land.config?.model
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<LoadingFrameLayout>(R.id.loading).showLoading()
        // The loading indicator is shown before LoadLandTask starts.
        LoadLandTask(this).start()
    }

    /**
     * The order matters: initView rebuilds the controls from land.config (and may lower
     * config.speed to the cap), updateRsb refreshes the indices, and only then does buildRoute
     * read them.
     */
    fun updateValues() {
        initView(null)
        updateRsb()
        buildRoute()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Throws if land has no config; every later step reads land.config.
        val config = land.config!!

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).min = 0.5
        // The cap is applied before the value is set from config.speed, so the bar never starts
        // above its max.
        fixedSpeed(land.config!!.vtStep)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).setUnitText(SpeedUnits.getDefault().getSymbol())
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            // Only committed values write the speed and rebuild; onValueChanging is ignored, so
            // dragging does not start builds.
            override fun onValueChanged(v: Double) {
                land.config!!.speed = v
                buildRoute()
            }

            override fun onTextFormat(v: Double): String {
                return FloatFormat.f1(v)
            }

            override fun onValueChanging(v: Double) {
            }
        })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).value = config.speed

        startIndex = land.findStartIndex()
        endIndex = land.findEndIndex()
        requireView().findViewById<TextView>(R.id.tv_speed).text = "${FloatFormat.f1(land.config!!.speed)}m/s"

        // In debug with the emulator option on, moves the UAV's telemetry position to the land's
        // first point and broadcasts the same coordinates under the UAV name; land.points must not
        // be empty.
        if (Res.getBoolean(R.bool.config_debug) && SettingHelper.getAPPEmulatorEnable()) {
            uav.fcData.latitude = land.points.get(0).getLatitude()
            uav.fcData.longitude = land.points.get(0).getLongitude()
            Intent().apply {
                action = "INTENT_ACTION_CHANGE_UAV_POSITION"
                putExtra("ID", uav.name)
                putExtra("LAT", land.points.get(0).getLatitude())
                putExtra("LNG", land.points.get(0).getLongitude())
                activity?.sendBroadcast(this)
            }
        }

        // The gimbal row is shown only when the resource flag is on and the camera reports a
        // gimbal; the stored pitch is divided by 10 for the bar, so 450 shows as 45 within the
        // 0–90 range.
        if (Res.getBoolean(R.bool.config_yuntai_pitch) && uav.cameraData.isGimbalCamera) {
            requireView().findViewById<FrameLayout>(R.id.fl_yuntai_settings).visibility = View.VISIBLE
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_yuntai).min = 0.0
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_yuntai).max = 90.0
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_yuntai).step = 1.0
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_yuntai).setUnitText("度")
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_yuntai).setListener(SeekBarValueListener(this))
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_yuntai).value = uav.cameraData.pitch.toDouble() / 10
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_yuntai_settings).visibility = View.GONE
        }

        // Runs after fixedSpeed, so the speed bar's max becomes 20 here. maxSpeed also stays 20,
        // so later fixedSpeed calls can cap up to 20 instead of 10.
        if (Res.getBoolean(R.bool.config_debug) && SettingHelper.getFlightHeightEnable()) {
            maxSpeed = 20
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).max = maxSpeed.toDouble()
            requireView().findViewById<FrameLayout>(R.id.fl_height_settings).visibility = View.VISIBLE
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).min = 1.0
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).max = 200.0
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).step = 0.5
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).setUnitText(LengthUnits.getDefault().getSymbol())
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanged(v: Double) {
                    land.config.flightHeight = v
                    buildRoute()
                }

                override fun onTextFormat(v: Double): String {
                    return FloatFormat.f1(v)
                }

                override fun onValueChanging(v: Double) {
                }
            })
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).value = config.flightHeight
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_height_settings).visibility = View.GONE
        }

        // The fast-mode row is offered only when both the planning type and the project type are
        // NORMAL.
        if (land.planingType == PlanningTypeEnum.NORMAL && land.projectType == ProjectTypeEnum.NORMAL) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_opt_fast_mode).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_opt_fast_mode).visibility = View.GONE
        }
    }

    /**
     * Needed after the reference lines are regenerated, because the start and end indices come
     * from the land's current lines.
     */
    fun updateRsb() {
        startIndex = land.findStartIndex()
        endIndex = land.findEndIndex()
    }

    /**
     * The back press is consumed and goes through quit, so the designer overlay is removed before
     * popping.
     */
    override fun onBackPressedSupport(): Boolean {
        quit()
        return true
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_fast_mode).setOnClickListener {
            start(FastModeHelpFragment())
        }
        requireView().findViewById<TextView>(R.id.tv_speed).setOnClickListener(SpeedSettingsClickListener(this))
        requireView().findViewById<FrameLayout>(R.id.ibtn_advance).setOnClickListener(AdvanceSettingsClickListener(this))
        requireView().findViewById<ImageButton>(R.id.ibtn_close).setOnClickListener { quit() }

        requireView().findViewById<Button>(R.id.btn_start_task).setOnClickListener(StartTaskClickListener(this))
        requireView().findViewById<SwitchCompat>(R.id.sw_sonar_avoid).setOnCheckedChangeListener { compoundButton, b ->
            sonarAvoid = b
            buildRoute()
        }

        // The initial state is set before the listener below is attached, so restoring it neither
        // changes the config nor starts a build.
        requireView().findViewById<SwitchCompat>(R.id.sw_fast_mode).isChecked = land.config.imageUploadingMode == ImageUploadingMode.CLOUD_1_2
        // Fast mode cannot be toggled while the land has unfinished progress.
        requireView().findViewById<SwitchCompat>(R.id.sw_fast_mode).isEnabled = land.checkProgressUnfinished().not()

        // When config_max_speed is off, fast mode swaps the advanced-settings button for the route
        // range row; when it is on, both keep their layout visibility.
        if (Res.getBoolean(R.bool.config_max_speed).not()) {
            if (requireView().findViewById<SwitchCompat>(R.id.sw_fast_mode).isChecked) {
                requireView().findViewById<FrameLayout>(R.id.ibtn_advance).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cl_route_range).visibility = View.VISIBLE
                updateRangeText(startIndex, endIndex)
            } else {
                requireView().findViewById<FrameLayout>(R.id.ibtn_advance).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.cl_route_range).visibility = View.GONE
            }
        }

        // Only NORMAL planning changes the config. For other planning types the toggle just
        // rebuilds with the config unchanged. Turning fast mode off sets upload mode back to UAV
        // but does not undo the fast values that were applied.
        requireView().findViewById<SwitchCompat>(R.id.sw_fast_mode).setOnCheckedChangeListener { compoundButton, b ->
            if(land.planingType == PlanningTypeEnum.NORMAL) {
                if (b) {
                    if (land.config.isFastModeValue()) {
                        land.config.imageUploadingMode = ImageUploadingMode.CLOUD_1_2
                    } else {
                        // When the config is not already at fast values, the fast values are
                        // applied first. The reference lines are then regenerated from them, the
                        // indices refreshed, and the speed cap recomputed from the new vtStep.
                        land.config.setFastModeValue()
                        land.config.imageUploadingMode = ImageUploadingMode.CLOUD_1_2
                        ReferenceLineBuilder.generateReferenceLines(land)
                        updateRsb()
                        fixedSpeed(land.config.vtStep)
                    }
                    if (Res.getBoolean(R.bool.config_max_speed).not()) {
                        requireView().findViewById<FrameLayout>(R.id.ibtn_advance).setEnabled(false)
                        requireView().findViewById<TextView>(R.id.tv_advance_title).setEnabled(false)
                        requireView().findViewById<FrameLayout>(R.id.ibtn_advance).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_route_range).visibility = View.VISIBLE
                        updateRangeText(startIndex, endIndex)
                    }
                } else {
                    land.config.imageUploadingMode = ImageUploadingMode.UAV
                    requireView().findViewById<FrameLayout>(R.id.ibtn_advance).setEnabled(true)
                    requireView().findViewById<TextView>(R.id.tv_advance_title).setEnabled(true)
                    requireView().findViewById<FrameLayout>(R.id.ibtn_advance).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.cl_route_range).visibility = View.GONE
                }

                needDeletePhotos = true
            }
            // Rebuilds after every toggle, whatever the planning type.
            buildRoute()
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_route_range).setOnClickListener(RouteRangeClickListener(this))
    }

    /**
     * Builds a waypoint at the route's home point that copies the height and speed of refPoint.
     * height_type is chosen from the sonar settings: sonar on with flightHeight above 120 gives
     * 128 (e.g. 150 → 128), sonar on at 120 or below gives 0, and sonar off gives 1.
     */
    internal fun getTerrainPoint(route: Route, refPoint: WayPoint): WayPoint {
        val point = WayPoint()
        point.latitude = route.goHomeOption.homePoint.getLatitude()
        point.longitude = route.goHomeOption.homePoint.getLongitude()
        point.height = refPoint.height
        point.speed = refPoint.speed
        point.type = 1
        point.head_type = 2
        if (route.sonarEnabled) {
            if (route.config.flightHeight > 120) {
                point.height_type = 128
            } else {
                point.height_type = 0
            }
        } else {
            point.height_type = 1
        }
        return point
    }

    internal fun updateRangeText(startIndex: Int, endIndex: Int) {
        Timber.d("start:${startIndex.toString()}")
        Timber.d("end:${endIndex.toString()}")
        requireView().findViewById<TextView>(R.id.tv_route_range).text = "${startIndex + 1}-${endIndex + 1}"
    }

    /**
     * Does nothing until a build has succeeded. After a failed build the previous route is kept,
     * but onError disables the start button.
     */
    internal fun startTask() {
        route?.let {
            RouteStarterConfirmDialog().apply {
                uav = this@RouteSettingsFragment.uav
                route = it
                mXStation = this@RouteSettingsFragment.mXStation
                setOnUploadListener(object : RouteStarterConfirmDialog.OnUploadListener {
                    override fun onSuccess() {
                        // The overlay is removed even if the fragment has already been detached;
                        // only the pop depends on isAdded.
                        this@RouteSettingsFragment.map.overlayManager.remove(IRouteDesignerOverlay::class.java.simpleName)

                        if (this@RouteSettingsFragment.isAdded.not()) return
                        this@RouteSettingsFragment.pop()
                    }

                    override fun onFailure() {

                    }
                })
            }.show(childFragmentManager)
        }
    }

    /**
     * Removes the route preview and redraws the map before popping, so the preview does not stay
     * on the map after the screen closes.
     */
    internal fun quit() {
        map.overlayManager.remove(IRouteDesignerOverlay::class.java.simpleName)
        map.invalidate()
        pop()
    }

    /**
     * Every call starts a new task; results from overlapping builds can arrive in any order, so
     * only the latest build's result or error is applied.
     */
    fun buildRoute() {
        val seq = ++buildSeq

        // If the switch was on, setChecked(false) fires its listener, which calls buildRoute
        // again. That nested call takes a higher seq, so this outer call's result is then ignored.
        if (land.config.targetResolution < 10 && land.projectType == ProjectTypeEnum.MULTISPECTRAL) {
            requireView().findViewById<SwitchCompat>(R.id.sw_sonar_avoid).setChecked(false)
            sonarAvoid = false
            requireView().findViewById<SwitchCompat>(R.id.sw_sonar_avoid).setEnabled(false)
        } else {
            requireView().findViewById<SwitchCompat>(R.id.sw_sonar_avoid).setEnabled(true)
        }

        object : SimpleTask<Route?>() {
            /**
             * Runs off the UI thread. The first failing check throws, and onError shows that
             * exception's message in the warning view.
             */
            override fun run(): Route? {
                if (ModuleModel.isXLinkLessThan4412(uav)) {
                    throw RuntimeException(getString(R.string.surveymain_upload_xlink))
                }

                LandUtils.updateLandRawData(land)
                val batteryData = uav.batteryData
                var time = 0.0
                // Battery type 1 takes time from the state of charge, e.g. soc 60 gives 40 /
                // 0.0533… = 750; type 2 is fixed at 1500; any other type stops the build.
                if (batteryData.batteryType == 1) {
                    time = (batteryData.soc - 20.0) / 0.05333333333333334
                } else if (batteryData.batteryType == 2) {
                    time = 1500.0
                } else {
                    throw RuntimeException(getString(R.string.route_build_error_unknown_battery_type))
                }
                Timber.d("Route build: time:${time}")
                // The low-charge check runs after the time is computed, so only the error, not the
                // time, depends on soc under 15.
                if (batteryData.soc < 15) {
                    throw RuntimeException(getString(R.string.route_build_error_message_battery))
                }
                // Reads the third temperature entry and divides it by 10, e.g. 615 → 61.5, which
                // is over 60 and stops the build outside debug builds.
                val battery_temperature = uav.batteryData.temperature[2].toDouble() / 10
                if (Res.getBoolean(R.bool.config_debug).not() && battery_temperature > 60) {
                    throw RuntimeException(getString(R.string.route_build_error_battery_high_temp))
                }

                // The storage check applies only when checkCameraState passes.
                if (uav.checkCameraState() && uav.cameraData.getStorageSize() < 2048) {
                    throw RuntimeException(getString(R.string.route_build_error_camera_low_storage))
                }

                // Caps the time at 1500; a type 1 battery at soc 100 gives 80 / 0.0533… = 1500,
                // exactly the cap.
                if (time > 1500) {
                    time = 1500.0
                }

                // Stays 0 for cameras that are not multi-cameras, so the light check below applies
                // to them as well.
                var warpfine: Int = 0
                if(uav.cameraData.isMultiCamera) {
                    // Set to 1 before the query so an unset result can be told apart. Any
                    // exception during the query (missing session, timeout, no reply), a null
                    // result or a null field gives 0.
                    warpfine = 1
                    try {
                        Timber.d("查询是否配准")
                        val session = SessionManager.getLocalSession()!!
                        val command = CommandManager.cameraCommand.checkMultiInit(CheckInitData().apply {
                            // A forced init sends isWarpfine = 0 in the request; the altitude is
                            // the rounded flight height, e.g. 80.6 → 81.
                            if(multiCameraForceInit) {
                                isWarpfine = 0
                            }
                            altitude = land.config.flightHeight.roundToInt()
                        })
                        // A single attempt with no retries, limited by the 3000 timeout.
                        warpfine = (session.call(command).timeout(3000).setTo(uav.localEndpoint!!).retry(0).execute().getResult()?.isWarpfine?:0)
                    } catch (e: Exception) {
                        warpfine = 0
                    }
                    Timber.d("查询是否配准：${warpfine}")
                    Timber.d("是否强制配准：${if (multiCameraForceInit) { "是" } else { "否" }}")
                }

                // The light check runs when no warpfine was reported or a re-init is forced;
                // checkMultiCameraLightSensor always passes in debug builds.
                if((warpfine == 0 || multiCameraForceInit) && checkMultiCameraLightSensor().not()) {
                    throw RuntimeException(getString(R.string.route_build_error_ambient_light_not_bright_enough))
                }

                // Overlapping tasks share one RouteBuilderV2. The lock keeps one task's setters
                // from mixing with another task's build.
                synchronized(routeBuilder) {
                    routeBuilder.setLand(land)
                    routeBuilder.setMaxTime(time.toLong())
                        .setUavPosition(uav.fcData.latitude, uav.fcData.longitude)
                        .setStartIndex(startIndex)
                        .setEndIndex(endIndex)
                        .setWayPointHeadType(true)
                        .setAvoid(sonarAvoid)
                        .setSonarEnabled(land.sonarEnabled)
                        .setSonarLevel(land.sonarLevel)
                        .setWarpfine(warpfine)
                        .setForceWarpfine(multiCameraForceInit)

                    // A null result from the builder is reported through onError as a generic
                    // build failure.
                    val route = routeBuilder.build()
                    if (route == null) {
                        throw RuntimeException(getString(R.string.route_build_error_failed))
                    }
                    return route
                }
            }

            override fun onSuccess(result: Route?) {
                // Results for a destroyed view or from a superseded build are dropped.
                if (this@RouteSettingsFragment.view == null || seq != buildSeq) return
                requireView().findViewById<IconView>(R.id.tv_warning).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btn_start_task).isEnabled = true
                route = result!!

                // Refreshes the speed label, which fixedSpeed may have lowered.
                requireView().findViewById<TextView>(R.id.tv_speed).text = "${FloatFormat.f1(land.config.speed)}m/s"

                val fcData = uav.fcData
                var latitude = fcData.latitude
                var longitude = fcData.longitude

                // While flying, anchor the route preview at the home point if one is set
                if (fcData.flightStatus > 1) {
                    val homeLongitude = fcData.homeLongitude
                    val homeLatitude = fcData.homeLatitude
                    if (Math.abs(homeLatitude) > 0.0 && Math.abs(homeLongitude) > 0.0) {
                        longitude = homeLongitude
                        latitude = homeLatitude
                    }
                }

                // Calls the Route overload, which fills the summary; the no-argument overload
                // would rebuild again.
                updateValues(result)

                // The preview updates only if the registered overlay implements
                // IRouteDesignerOverlay; otherwise the route is stored but not drawn.
                val overlay = this@RouteSettingsFragment.map.overlayManager.getOverlay<IMapOverlay>(IRouteDesignerOverlay::class.java.simpleName)
                if (overlay is IRouteDesignerOverlay) {
                    overlay.setData(LatLng(latitude, longitude), result)
                    this@RouteSettingsFragment.map.invalidate()
                }
            }

            override fun onError(throwable: Throwable) {
                if (this@RouteSettingsFragment.view == null || seq != buildSeq) return
                requireView().findViewById<IconView>(R.id.tv_warning).visibility = View.VISIBLE
                requireView().findViewById<IconView>(R.id.tv_warning).text = throwable!!.message
                // Disabling the button keeps startTask from sending a route left over from an
                // earlier build.
                requireView().findViewById<Button>(R.id.btn_start_task).isEnabled = false
            }
        }.start()
    }

    /**
     * Shows targetResolution divided by 10 as cm/px (e.g. 25 → 2.5), the area converted from the
     * standard unit to the user's unit, and est_time formatted as a time with ":" separators.
     */
    fun updateValues(route: Route) {
        /** Route summary */
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_gsd).setValue(route.config.targetResolution * 1.0 / 10)
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_gsd).setUnitText("cm/px")

        Timber.d("height:${route.config.flightHeight}")
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_height).setValue(route.config.flightHeight)
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_height).setUnitText("m")

        requireView().findViewById<NumberNamedView>(R.id.tv_summary_area_size).setValue(AreaUnits.getDefault().convertFromStandard(RouteUtil.computeAreaSize(route)))
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_area_size).setUnitText(AreaUnits.getDefault().getSymbol())
        requireView().findViewById<TextNamedView>(R.id.tv_summary_time).setText(UnixTime.secondToTime(route.est_time, ":", ":", ""))
    }

    /**
     * The cap is photoGap / takePhotoIntervals truncated and clamped to 0..maxSpeed, e.g. 25 / 3 →
     * 8 and 40 / 3 → 13 → 10; config_max_speed replaces it with maxSpeed. A speed above the new
     * cap is lowered to it and the label is refreshed.
     */
    internal fun fixedSpeed(photoGap: Double) {
        var fixedSpeed = (photoGap / takePhotoIntervals).toInt()
        if (fixedSpeed < 0) fixedSpeed = 0
        if (fixedSpeed > maxSpeed) {
            fixedSpeed = maxSpeed
        }

        if (Res.getBoolean(R.bool.config_max_speed)) {
            fixedSpeed = maxSpeed
        }

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).max = fixedSpeed.toDouble()
        speedSeekBarMax = fixedSpeed

        if (land.config.speed > requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).max) {
            land.config.speed = requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).max
            requireView().findViewById<TextView>(R.id.tv_speed).text = "${FloatFormat.f1(land.config.speed)}m/s"
        }
    }

    private fun checkOldXLinkVersion(): Boolean {
        if (ModuleModel.isCamera15(uav) && ModuleModel.isXLinkOld(uav)) {
            return true
        } else {
            return false
        }
    }

    private fun xLinkVersionLessThan22(): Boolean {
        if (ModuleModel.isCamera17(uav) && ModuleModel.isXLinkLessThan22(uav)) {
            return true
        } else {
            return false
        }
    }

    private fun checkOldBatteryVersion(): Boolean {
        if (ModuleModel.isBatteryOld(uav)) {
            return true
        } else {
            return false
        }
    }

    /**
     * Debug builds skip the ambient-light check; otherwise the camera's lightOK decides.
     */
    private fun checkMultiCameraLightSensor(): Boolean {
        return if (Res.getBoolean(R.bool.config_debug)) true else uav.cameraData.lightOK()
    }
}
