/*
 * Lets the user tune an inspection survey flight for one land parcel and previews the resulting
 * route on the map before it is uploaded to the drone. On resume the land is reloaded from the
 * private database. If its survey progress is already complete, the user must confirm a reset,
 * which also asks the camera to delete that land's photo directory. Every control writes into the
 * land's config or fields and then calls buildRoute, which persists the land, checks battery,
 * temperature, camera storage and light, and builds the route on a background task under a lock on
 * the shared builder. Only the newest build's outcome updates the warning text, the start button,
 * the stored route and the designer overlay; the start button hands that route to the confirm
 * dialog.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.agri.map.core.overlay.IMapOverlay
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.CameraStatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.CheckInitData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.DeleteDirData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetCameraStatusData
import com.ralranix.agri.operation.session.util.AppExecutors
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.map.interfaces.IRouteDesignerOverlay
import com.ralranix.geomatics.survey.map.utils.PhotoSpotUtils
import com.ralranix.geomatics.survey.model.interfaces.IHomeDelegate
import com.ralranix.geomatics.survey.model.land.LandUtils
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.route.RouteBuilderV2
import com.ralranix.geomatics.survey.view.SeekBarAdvancedView
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.ralranix.geomatics.utils.sp.SettingHelper
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.fragment_inspect_route_settings.*

import me.yokeyword.fragmentation.anim.FragmentAnimator

import timber.log.Timber

class InspectRouteSettingsFragment : BaseFragment() {
    /**
     * The drone whose battery, camera and flight-controller data gate and seed each route build,
     * and whose local endpoint receives the camera commands.
     */
    lateinit var uav: Uav
    /**
     * Must be assigned before onResume runs, since onResume reads land.guid; the copy loaded from
     * the database then replaces it.
     */
    lateinit var land: Land
    /**
     * Taken from the hosting activity in onActivityCreated; quit and each successful build use it
     * to reach the route designer overlay.
     */
    lateinit var map: IMap
    /**
     * One builder shared by every build task; buildRoute locks on it so concurrent tasks cannot
     * interleave their setLand, setter and build calls.
     */
    var routeBuilder = RouteBuilderV2()
    var sonarAvoid: Boolean = false
    /**
     * Read from land.findStartIndex and findEndIndex in initView and passed to the builder, so
     * initView must run before buildRoute, as updateValues ensures.
     */
    var startIndex: Int = 0
    var endIndex: Int = 0
    /**
     * The most recent accepted build, after onSuccess adjusts its waypoints; null until a build
     * succeeds, and the start button does nothing while it is null.
     */
    var route: Route? = null
    /**
     * Mirrors the multi-camera init switch, which initView resets to off; when true the camera
     * query asks for a fresh registration and the light check is forced.
     */
    var multiCameraForceInit: Boolean = false
    /**
     * Incremented by every buildRoute call; each task keeps its own number and applies its outcome
     * only if no newer build has started. With builds 3 and 4 in flight, build 3 finishing last
     * finds buildSeq at 4 and is dropped.
     */
    private var buildSeq = 0
    override fun getLayoutId(): Int {
        return R.layout.fragment_inspect_route_settings
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return FragmentAnimator(R.anim.anim_slide_up, R.anim.anim_slide_down)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The hosting activity must implement IHomeDelegate and already hold a map; otherwise the
        // cast or the non-null assertion throws here.
        map = (activity as IHomeDelegate).getMap()!!
    }

    override fun onResume() {
        super.onResume()
        // The loading view stays up until the database read finishes, and is hidden right after
        // the reset dialog is shown, not after any deletion.
        loading.showLoading()
        object : SimpleTask<Land?>() {
            override fun run(): Land? {
                // Runs off the main thread: the stored row holds the land as JSON, so it is parsed
                // back into a Land, and a missing row gives null.
                val entity = PrivateDB.getDatabase().landDataDao()
                        .queryByGuid(land.guid)
                return entity
                        ?.let { JsonUtils.gson.fromJson(it.data, Land::class.java) }
            }

            override fun onSuccess(result: Land?) {
                super.onSuccess(result)
                land = result!!
                // A completed survey is not flown again as is: the user either confirms a reset,
                // which discards progress and photo count, or declines and leaves the screen.
                if (land.checkProgressCompleted()) {
                    Timber.d("land progress completed")
                    Dialogs.warningYesNo("当前地块已测绘完成，重新测绘将删除地块照片数据！")
                            .setOnYesClick {
                                // Raises the local status to the survey state but never lowers a
                                // higher one.
                                if (land.localStatus < LandLocalState.LOCAL_SURVEY.state) {
                                    land.localStatus = LandLocalState.LOCAL_SURVEY.state
                                }
                                land.initProgress()
                                land.photoCount = 0
                                // The reset land is written to disk on a separate executor while
                                // the camera cleanup runs on its own task.
                                AppExecutors.DISK_IO.execute { LandUtils.updateLandRawData(land) }

                                val tipDialog = QMUITipDialog.Builder(context)
                                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                        .setTipWord("正在删除地块照片数据").create()
                                // Not cancelable, so the user cannot return to the settings until
                                // the deletion task reports success, timeout or error.
                                tipDialog.setCancelable(false)
                                tipDialog.show()
                                object : SimpleTask<Boolean>() {
                                    override fun run(): Boolean {
                                        val localSession = SessionManager.getLocalSession()
                                        val data = DeleteDirData()
                                        // The camera is told which directory to delete by the land
                                        // name, sent as UTF-8 bytes; noWait sends without awaiting
                                        // a reply, so completion is detected by the polling below.
                                        data.projectName = land.name!!.toByteArray(Charsets.UTF_8)
                                        localSession!!.call(CommandManager.cameraCommand.deleteCameraDir(data))
                                                .setTo(uav.localEndpoint!!).noWait(true).execute()

                                        try {
                                            // Gives the camera time to start deleting before its
                                            // status is polled.
                                            Thread.sleep(3000)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        // poll the camera status until bit 2 of netState clears, for at most 20 s
                                        val startTime = System.currentTimeMillis()
                                        while (true) {
                                            try {
                                                while (true) {
                                                    // The budget is counted from after the 3 s pause.
                                                    // That allows about 20 polls one second apart, each
                                                    // waiting up to 500 ms for a reply, before a timeout
                                                    // is reported as false.
                                                    if (System.currentTimeMillis() - startTime > 20000) {
                                                        return false
                                                    }
                                                    try {
                                                        val checkData = GetCameraStatusData()
                                                        checkData.wp_current_status = 128
                                                        val data = localSession.call(CommandManager.cameraCommand.getCameraStatus(checkData))
                                                                .setTo(uav.localEndpoint!!)
                                                                .timeout(500)
                                                                .retry(0)
                                                                .execute().getResult()
                                                        if (data != null) {
                                                            Timber.d("recv num:" + data.netState)
                                                            // Deletion counts as done once the bit with value 2
                                                            // in netState is clear; for example netState 6 keeps
                                                            // polling and netState 4 returns true.
                                                            if (data.netState and 2 == 0) {
                                                                return true
                                                            }
                                                        } else {
                                                            // A missing reply is turned into an exception so it
                                                            // lands in the same catch as a timeout, and the loop
                                                            // simply polls again.
                                                            throw FailureException()
                                                        }
                                                    } catch (e: Exception) {

                                                    }
                                                    Thread.sleep(1000)
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }

                                    // Timeout and success both close the dialog and rebuild the
                                    // controls and the route from the reset land.
                                    override fun onSuccess(result: Boolean) {
                                        if (result) {
                                            ToastUtils.showToast("删除成功")
                                        } else {
                                            ToastUtils.showToast("删除超时")
                                        }
                                        tipDialog.dismiss()
                                        updateValues()
                                    }

                                    override fun onError(error: Throwable) {
                                        tipDialog.dismiss()
                                        ToastUtils.showErrorToast("删除失败, ${error.message}")
                                        updateValues()
                                    }
                                }.start()
                            }
                            .setOnNoClick { pop() }
                            .show(this@InspectRouteSettingsFragment.fragmentManager)
                } else {
                    Timber.d("land progress incompletely")
                    // An incomplete survey goes straight to filling the controls and building the
                    // first route.
                    updateValues()
                }
                loading.hideLoading()
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                loading.hideLoading()
                // If the land cannot be loaded, its error text is shown and the start button stays
                // disabled.
                tv_warning.visibility = View.VISIBLE
                tv_warning.text = error.message
                btn_start_task.isEnabled = false
            }
        }.start()
    }

    fun updateValues() {
        // initView must come first: it reads startIndex and endIndex from the land and clamps the
        // height and photo gap values that buildRoute then uses.
        initView(null)
        buildRoute()
    }

    /**
     * Called on each updateValues, so it re-registers every listener and reloads every control
     * from the current land.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // Speed ranges from 1 to 10 in 0.1 steps; each change reported through onValueChanged is
        // written to land.config.speed and triggers a rebuild.
        sb_speed.min = 1.0
        sb_speed.max = 10.0
        sb_speed.step = 0.1
        sb_speed.setUnitText(SpeedUnits.getDefault().symbol)
        sb_speed.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanged(value: Double) {
                land.config.speed = value
                buildRoute()
            }

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f1(value)
            }

            override fun onValueChanging(value: Double) {

            }
        })
        sb_speed.value = land.config.speed
        startIndex = land.findStartIndex()
        endIndex = land.findEndIndex()
        sw_height_sonar.isChecked = land.sonarEnabled
        // Only in debug builds with the emulator setting on: moves the drone to the land's first
        // point and broadcasts the new position, so land.points must not be empty here.
        if (Res.getBoolean(R.bool.config_debug) && SettingHelper.getAPPEmulatorEnable()) {
            uav.fcData.latitude = land.points[0].latitude
            uav.fcData.longitude = land.points[0].longitude
            val intent = Intent()
            intent.action = "INTENT_ACTION_CHANGE_UAV_POSITION"
            intent.putExtra("ID", uav.name)
            intent.putExtra("LAT", land.points[0].latitude)
            intent.putExtra("LNG", land.points[0].longitude)
            activity?.sendBroadcast(intent)
        }
        // The slider allows 2 to 50, but the stored height is clamped to 3 to 50 below before it
        // is shown.
        sb_height.min = 2.0
        sb_height.max = 50.0
        sb_height.step = 0.1
        sb_height.setUnitText(LengthUnits.getDefault().symbol)
        sb_height.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanged(value: Double) {
                land.config.flightHeight = value
                // The flight-height slider's label adds the base height, so its value is
                // reassigned whenever the base height changes.
                sb_flight_height.value = land.inspectFlightHeight
                buildRoute()
            }

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f1(value)
            }

            override fun onValueChanging(value: Double) {

            }
        })

        // A stored 2.5 becomes 3.0 and 60 becomes 50.0; the clamped value stays in the land and is
        // persisted by the next build.
        if (land.config.flightHeight < 3) {
            land.config.flightHeight = 3.0
        }
        if (land.config.flightHeight > 50) {
            land.config.flightHeight = 50.0
        }
        sb_height.value = land.config.flightHeight
        sw_flight_height.isChecked = land.flightHeightEnable
        // The extra flight-height row shows only while that option is on, matching the switch
        // listener in initListener.
        fl_flight_height.visibility = if (land.flightHeightEnable) View.VISIBLE else View.GONE

        // Holds an offset above the base height, from 1 to 100 in whole steps.
        sb_flight_height.min = 1.0
        sb_flight_height.max = 100.0
        sb_flight_height.step = 1.0
        sb_flight_height.setUnitText(LengthUnits.getDefault().symbol)
        sb_flight_height.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanged(value: Double) {
                land.inspectFlightHeight = value
                buildRoute()
            }

            override fun onTextFormat(value: Double): String {
                // Shows the total height: an offset of 10 over a base of 20 is displayed as 30.0,
                // the same sum onSuccess gives the last waypoint.
                return FloatFormat.f1(value + land.config.flightHeight)
            }

            override fun onValueChanging(value: Double) {

            }
        })
        sb_flight_height.value = land.inspectFlightHeight


        // Photo gap ranges from 3 to 100 in 0.5 steps; it only matters for equidistant photos,
        // whose row setTakePhotoMode shows.
        sb_photo_gap.min = 3.0
        sb_photo_gap.max = 100.0
        sb_photo_gap.step = 0.5
        sb_photo_gap.setUnitText(LengthUnits.getDefault().symbol)
        sb_photo_gap.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanged(value: Double) {
                land.config.vtStep = value
                buildRoute()
            }

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f1(value)
            }

            override fun onValueChanging(value: Double) {

            }
        })
        // A stored gap above 100 falls back to 30 instead of being clamped, so 150 becomes 30.0.
        if (land.config.vtStep > 100) {
            land.config.vtStep = 30.0
        }
        sb_photo_gap.value = land.config.vtStep
        setTakePhotoMode(land.inspectRouteType)

        sw_height_sonar.isChecked = land.sonarEnabled
        // The sonar level row needs the switch to be both on and enabled.
        opt_sonar_level.visibility = if (sw_height_sonar.isChecked && sw_height_sonar.isEnabled) View.VISIBLE else View.GONE
        tv_sonar_level.text = getSonarLevelString(land.sonarLevel)
        tv_number.text = land.numberOfPhotosPerPoint.toString()
        // The forced-init option appears only for a multi-camera payload, and it starts off on
        // each initView.
        if (uav.cameraData.isMultiCamera) {
            fl_multi_camera_init.visibility = View.VISIBLE
        } else {
            fl_multi_camera_init.visibility = View.GONE
        }
        sw_multi_camera_init.isChecked = false
        // Toggling the force option rebuilds at once, so the camera registration query is repeated
        // with or without the force flag.
        sw_multi_camera_init.setOnCheckedChangeListener { _, isChecked ->
            multiCameraForceInit = isChecked
            buildRoute()
        }
    }

    /**
     * Type 0 hides the route-gap row and type 1 shows it; any other value leaves the label and the
     * row unchanged.
     */
    fun setTakePhotoMode(type: Int) {
        when (type) {
            0 -> {
                tv_take_photo_mode.text = "航点拍照"
                fl_route_gap.visibility = View.GONE
            }
            1 -> {
                tv_take_photo_mode.text = "等距拍照"
                fl_route_gap.visibility = View.VISIBLE
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        quit()
        return true
    }

    /**
     * Every control handler updates the land first and then calls buildRoute, so the next build
     * always sees the new setting.
     */
    override fun initListener() {
        ibtn_close.setOnClickListener {
            quit()
        }
        btn_start_task.setOnClickListener {
            // Does nothing until a build has succeeded; the latest accepted route goes to the
            // confirm dialog together with the drone.
            route?.let {
                val dialogFragment = RouteStarterConfirmDialog()
                dialogFragment.uav = uav
                dialogFragment.route = it
                dialogFragment.setOnUploadListener(object : RouteStarterConfirmDialog.OnUploadListener {
                    override fun onSuccess() {
                        // The overlay is removed before the isAdded check, so the map is cleared
                        // even if the fragment has already left its activity.
                        map.overlayManager.remove(IRouteDesignerOverlay::class.java.simpleName);
                        if (!isAdded) return
                        pop()
                    }

                    override fun onFailure() {

                    }
                })
                dialogFragment.show(childFragmentManager)
            }
        }

        // Like the other handlers, it stores the choice on the land and rebuilds; the row's
        // visibility follows the switch, as in initView.
        sw_flight_height.setOnCheckedChangeListener { _, isChecked ->
            land.flightHeightEnable = isChecked
            fl_flight_height.visibility = if (isChecked) View.VISIBLE else View.GONE
            buildRoute()
        }


        sw_height_sonar.setOnCheckedChangeListener { _, isChecked ->
            land.sonarEnabled = isChecked
            opt_sonar_level.visibility = if (sw_height_sonar.isChecked && sw_height_sonar.isEnabled) View.VISIBLE else View.GONE
            buildRoute()
        }
        opt_sonar_level.setOnClickListener { showDialog() }

        // The sheet position becomes inspectRouteType directly: the first item gives 0 and the
        // second gives 1.
        tv_take_photo_mode.setOnClickListener {
            QMUIBottomSheet.BottomListSheetBuilder(activity)
                    .addItem("航点拍照")
                    .addItem("等距拍照")
                    .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                        override fun onClick(dialog: QMUIBottomSheet?, itemView: View?, position: Int, tag: String?) {
                            land.inspectRouteType = position
                            setTakePhotoMode(position)
                            buildRoute()
                            dialog?.dismiss()
                        }
                    })
                    .build()
                    .show()
        }

        // Positions 0 to 4 map to 1 to 5 photos per point.
        tv_number.setOnClickListener {
            QMUIBottomSheet.BottomListSheetBuilder(activity)
                    .addItem("1")
                    .addItem("2")
                    .addItem("3")
                    .addItem("4")
                    .addItem("5")
                    .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                        override fun onClick(dialog: QMUIBottomSheet?, itemView: View?, position: Int, tag: String?) {
                            land.numberOfPhotosPerPoint = position + 1
                            tv_number.text = land.numberOfPhotosPerPoint.toString()
                            buildRoute()
                            dialog?.dismiss()
                        }
                    })
                    .build()
                    .show()
        }
    }

    /**
     * Offers three terrain sensitivity choices in a bottom sheet list; picking one maps its
     * position to sonar level 1, 2 or 3.
     */
    private fun showDialog() {
        val dialog = BottomSheetDialog(context!!)
        val list = ArrayList<BottomSeekItem>()
        list.add(BottomSeekItem(R.mipmap.ic_figure_sonar_level_1, Res.getString(R.string.terrain_sensitivity_low), Res.getString(R.string.terrain_sensitivity_low_desc)))
        list.add(BottomSeekItem(R.mipmap.ic_figure_sonar_level_2, Res.getString(R.string.terrain_sensitivity_mid), Res.getString(R.string.terrain_sensitivity_mid_desc)))
        list.add(BottomSeekItem(R.mipmap.ic_figure_sonar_level_2, Res.getString(R.string.terrain_sensitivity_hi), Res.getString(R.string.terrain_sensitivity_hi_desc)))
        val adapter = BottomSeekAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            val level = when (position) {
                0 -> 1
                1 -> 2
                2 -> 3
                else -> 2
            }
            // Rebuilds only when the level actually changes, but the label is refreshed either
            // way.
            if (land.sonarLevel != level) {
                land.sonarLevel = level
                buildRoute()
            }
            tv_sonar_level.text = getSonarLevelString(level)
            dialog.dismiss()
        }
        adapter.setNewData(list)
        val view = RecyclerView(context!!)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.layoutManager = LinearLayoutManager(context)
        view.itemAnimator = null
        view.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        view.adapter = adapter
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Levels 1 to 4 add a level suffix in parentheses; any other value gives the bare terrain
     * label.
     */
    private fun getSonarLevelString(level: Int): String {
        when (level) {
            1 -> return Res.getString(R.string.route_option_terrain) + "(" + Res.getString(R.string.route_option_terrain_level_1) + ")"
            2 -> return Res.getString(R.string.route_option_terrain) + "(" + Res.getString(R.string.route_option_terrain_level_2) + ")"
            3 -> return Res.getString(R.string.route_option_terrain) + "(" + Res.getString(R.string.route_option_terrain_level_3) + ")"
            4 -> return Res.getString(R.string.route_option_terrain) + "(" + Res.getString(R.string.route_option_terrain_level_4) + ")"
        }
        return Res.getString(R.string.route_option_terrain)
    }

    /**
     * Removes the designer overlay by the same simple-name key that buildRoute uses to find it,
     * then redraws the map before leaving.
     */
    private fun quit() {
        map.overlayManager.remove(IRouteDesignerOverlay::class.java.simpleName);
        map.invalidate()
        pop()
    }

    /**
     * Every settings change lands here. The land is persisted on each build, and every call starts
     * a new task; results from overlapping builds can arrive in any order, so only the latest
     * build's result or error is applied.
     */
    fun buildRoute() {
        // The pre-incremented value is this build's number; the callbacks compare it with buildSeq
        // on completion.
        val seq = ++buildSeq
        object : SimpleTask<Route>() {
            override fun run(): Route {
                // Persists the current land on the background thread before any check can throw,
                // so settings are saved even when the build fails.
                LandUtils.updateLandRawData(land)
                val batteryData = uav.batteryData
                // Battery type 1 derives a time from state of charge: soc 60 gives (60 - 20) /
                // 0.0533 = 750, and soc 100 gives 1500. Type 2 is fixed at 1500, and any other
                // type aborts the build.
                val time = when (batteryData.batteryType) {
                    1 -> (batteryData.soc - 20.0) / 0.05333333333333334
                    2 -> 1500.0
                    else -> throw RuntimeException(getString(R.string.route_build_error_unknown_battery_type))
                }
                Timber.d("Route build: time:$time")
                // Checked after the time is computed, so any state of charge below 15 aborts
                // regardless of battery type.
                if (batteryData.soc < 15) {
                    throw RuntimeException(getString(R.string.route_build_error_message_battery))
                }

                // The third temperature entry is in tenths: a raw 615 reads as 61.5 and fails
                // outside debug builds. The array needs at least three entries.
                val temp = uav.batteryData.temperature[2].toDouble() / 10
                if (!Res.getBoolean(R.bool.config_debug)) {
                    if (temp > 60) {
                        throw RuntimeException(getString(R.string.route_build_error_battery_high_temp))
                    }
                }

                //获取相机状态
                val cameraData = if (uav.checkCameraState()) uav.cameraData else null
                // The storage check runs only when checkCameraState reports a usable camera;
                // otherwise it is skipped without error.
                if (cameraData != null) {
                    if (cameraData.storageSize < 2048) {
                        throw RuntimeException(getString(R.string.route_build_error_camera_low_storage))
                    }
                }
                // Stays 0 for a single camera; for a multi-camera payload it starts at 1 and is
                // replaced by the camera's answer.
                var warpfine = 0
                if (uav.cameraData.isMultiCamera) {
                    warpfine = 1
                    try {
                        Timber.d("查询是否配准")
                        val localSession = SessionManager.getLocalSession()
                        // The request carries the base height rounded to an integer, so 20.6
                        // becomes 21. It sets isWarpfine to 0 only when a new registration is
                        // forced.
                        val result = localSession!!.call(CommandManager.cameraCommand.checkMultiInit(CheckInitData().apply {
                            if (multiCameraForceInit) {
                                isWarpfine = 0
                            }
                            altitude = land.config.flightHeight.roundToInt()
                        }))
                                .timeout(3000)
                                .setTo(uav.localEndpoint!!)
                                .retry(0)
                                .execute().getResult()

                        // A null result, like any exception from the call, counts as 0.
                        warpfine = result?.isWarpfine ?: 0
                    } catch (e: Exception) {
                        warpfine = 0
                    }
                    Timber.d("查询是否配准：$warpfine")
                    Timber.d("是否强制配准：" + if (multiCameraForceInit) "是" else "否")
                }
                // Light is checked whenever registration is missing or forced, which includes
                // every single-camera build, since warpfine stays 0 there.
                if (warpfine == 0 || multiCameraForceInit) {
                    if (!checkMultiCameraLightSensor()) {
                        throw RuntimeException(getString(R.string.route_build_error_ambient_light_not_bright_enough))
                    }
                }
                // Caps the builder's time: 750 passes through as 750, while 1800 would be cut to
                // 1500; fractions are truncated by toLong.
                val maxLen = 1500.0
                // Several build tasks may run at once, and the setters and build share this one
                // builder's state.
                synchronized(routeBuilder) {
                    routeBuilder.setLand(land)
                    routeBuilder
                            .setMaxTime(if (time > maxLen) maxLen.toLong() else time.toLong())
                            .setUavPosition(uav.fcData.latitude, uav.fcData.longitude)
                            .setStartIndex(startIndex)
                            .setEndIndex(endIndex)
                            .setWayPointHeadType(true)
                            .setAvoid(sonarAvoid)
                            .setSonarEnabled(land.sonarEnabled)
                            .setSonarLevel(land.sonarLevel)
                            .setWarpfine(warpfine)
                            .setForceWarpfine(multiCameraForceInit)

                    // A null route from the builder is reported as a failed build.
                    return routeBuilder.build()
                            ?: throw RuntimeException(getString(R.string.route_build_error_failed))
                }
            }

            override fun onSuccess(result: Route) {
                // Stale results are dropped before they touch any view or field.
                if (seq != buildSeq) return
                tv_warning.visibility = View.GONE
                btn_start_task.isEnabled = true
                route = result
                route?.apply {
                    this.numberOfPhotosPerPoint = land.numberOfPhotosPerPoint
                    // Waypoints are first replaced by photo spots for equidistant routes, then
                    // flight waypoints at the total height are added to that list, so the order of
                    // these two steps matters.
                    if (land.inspectRouteType == Route.EQUIDISTANT_TYPE) {
                        val waypoints = PhotoSpotUtils.getPhotoSpotWayPoints(this)
                        this.waypoints.clear()
                        this.waypoints.addAll(waypoints)
                    }
                    if (land.flightHeightEnable) {
                        this.waypoints = PhotoSpotUtils.addFlightWayPoints(land.inspectFlightHeight + land.config.flightHeight, this)
                    }
                    // The final waypoint is retyped to 7 and lifted to base plus offset height,
                    // for example 20 + 10 = 30.
                    if (this.waypoints.isNotEmpty()) {
                        this.waypoints.last().let {
                            it.type = 7
                            it.height = land.inspectFlightHeight + land.config.flightHeight
                        }
                    }
                }

                val fcData = uav.fcData
                var lat = fcData.latitude
                var lng = fcData.longitude
                // Once flightStatus is above 1, the home point replaces the live position, but
                // only if both home coordinates are nonzero; a home latitude of exactly 0 keeps
                // the live position.
                if (fcData.flightStatus > 1) {
                    val homeLat = fcData.homeLatitude
                    val homeLng = fcData.homeLongitude
                    if (Math.abs(homeLat) > 0 && Math.abs(homeLng) > 0) {
                        lat = homeLat
                        lng = homeLng
                    }
                }

                // The overlay is looked up by the designer interface's simple name; if none is
                // registered or it has another type, the route is kept but not drawn.
                val overlay = map.overlayManager.getOverlay<IMapOverlay>(IRouteDesignerOverlay::class.java.simpleName)
                if (overlay != null && overlay is IRouteDesignerOverlay) {
                    // result is the same object as route, so the overlay receives the waypoints
                    // adjusted above.
                    overlay.setData(LatLng(lat, lng), result)
                    map.invalidate()
                }


            }

            override fun onError(error: Throwable) {
                // The previous route and overlay are left as they were; only the warning and the
                // start button change.
                if (seq != buildSeq) return
                tv_warning.visibility = View.VISIBLE
                tv_warning.text = error.message
                btn_start_task.isEnabled = false
            }
        }.start()
    }

    /**
     * Debug builds always pass; otherwise the camera's lightOK decides, and it is read through
     * uav.cameraData even when the payload is not multi-camera.
     */
    private fun checkMultiCameraLightSensor(): Boolean {
        if (Res.getBoolean(R.bool.config_debug)) {
            return true
        }
        return uav.cameraData.lightOK()
    }
}
