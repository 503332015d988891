/*
 * A route settings screen that edits the survey config of one land: ground resolution, flight
 * height, overlaps, photo and line spacing, and switches for PPK, raw photos, sonar, obstacle
 * avoidance, vegetation index and photo transfer. initView sets up each seek bar with a range and
 * a listener, then fills it from currentLand.config. When a bar is released, the new value is
 * written into the config and the host is told through OnConfigChangedListener. Switches that
 * change how the route is built call onRebuildRoute. The caller must set mUav before the view is
 * created, and usually currentLand, since almost every handler reads them. The start and end route
 * indices are shared between the seek bar handlers, updateRangeText and the RouteRangeFragment
 * callback, and all guide popups go through one reused FullPopup.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode
import com.ralranix.geomatics.repository.model.camera.VegetationIndex
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.StartPointEnum
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.view.SeekBarAdvancedView
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.sp.SettingHelper
import com.ralranix.guideandhelper.guide.ui.popup.FullPopup
import java.util.ArrayList
import java.util.Locale
import timber.log.Timber

/**
 * Fragment that edits currentLand.config in place and reports each change to listener; the host
 * owns the Land and the Uav it receives.
 */
class AdvanceSettingsFragment : BaseFragment() {
    /**
     * Must be assigned before initView runs, because the multi-camera visibility checks read
     * mUav.cameraData directly.
     */
    lateinit var mUav: Uav
    /**
     * The land whose config every control reads and writes; when it or its config is null, most
     * handlers do nothing through the ?. chains.
     */
    var currentLand: Land? = null
    /**
     * Screen-level force-calibration flag; it is reported through onMultiCameraInitFlagChanged and
     * kept apart from config.multiCameraInit, which the switch_pz switch edits.
     */
    var multiCameraInit: Boolean = false
    /**
     * Selected photo-transfer device; null means images are uploaded by the UAV, which the
     * sw_photo_transfer_type off branch sets explicitly.
     */
    var mXStation: Device? = null
    /**
     * Zero-based route line indices shown by updateRangeText with one added, so start 0 and end 4
     * read "1-5".
     */
    var start = 0
    var end = 0
    var listener: OnConfigChangedListener? = null
    private var mPopup: FullPopup? = null
    /**
     * GSD bounds in tenths of a centimetre, as onTextFormat divides by 10. initView always
     * overwrites MIN_GSD, so the initial 35 never reaches the bar.
     */
    private var MIN_GSD = 35
    private var MAX_GSD = 80
    /**
     * Terrain-following sensitivity; showDialog only sets 1 or 3, while getSonarLevelString also
     * has labels for 2 and 4.
     */
    var sonarLevel: Int = 1

    /**
     * Held only in memory, unlike the guide counters kept in SettingHelper, so ticking "don't show
     * again" on the no-upload popup lasts only for this fragment instance.
     */
    private var showNoUploadDialog = true


    override fun getLayoutId(): Int {
        return R.layout.fragment_route_advance_settings_v2
    }

    /**
     * Builds the whole screen. It decides the GSD range, wires every seek bar and switch, and then
     * loads config values into them. Each bar gets its listener before its initial value is set,
     * and each switch is given its initial state before its change listener is attached, so
     * loading the state does not start a rebuild or open a dialog.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val config = currentLand?.config
        currentLand?.let {

            // When the land reports unfinished progress, the three bars that change the route's
            // shape are locked, so a partly flown route keeps its geometry.
            if (it.checkProgressUnfinished()) {
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_gsd).setEnabled(false)
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_hor_overlap)
                    .setEnabled(false)
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_ver_overlap).setEnabled(false)
            } else {
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_gsd).setEnabled(true)
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_hor_overlap)
                    .setEnabled(true)
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_ver_overlap).setEnabled(true)
            }

            requireView().findViewById<SwitchCompat>(R.id.sw_height_sonar)
                .setChecked(it.sonarEnabled)

            //航线可选择障碍物避让开关
            if (it.planingType == PlanningTypeEnum.NORMAL) {
                requireView().findViewById<ConstraintLayout>(R.id.fl_point_cloud)
                    .setVisibility(View.VISIBLE)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.fl_point_cloud)
                    .setVisibility(View.GONE)
            }
        }

        // Chooses the lower GSD bound. Factory test builds allow 1; otherwise a Chinese locale
        // gets 20 and every other locale 10, so 2.0 cm/px or 1.0 cm/px as the finest choice.
        if (Res.getBoolean(R.bool.config_factory_test)) {
            MIN_GSD = 1
        } else {
            val locale = Locale.getDefault()
           if (locale.language.equals("zh", true)){
               MIN_GSD = 20
           }
            else{
               MIN_GSD = 10
           }
        }

        // Multispectral projects replace both bounds with 1..30, and this runs after the locale
        // choice, so it wins. The isMultispectral flag is also written into the config for later
        // calculations.
        if (currentLand?.projectType == ProjectTypeEnum.MULTISPECTRAL) {
            MIN_GSD = 1
            MAX_GSD = 30
            currentLand?.config?.isMultispectral = true
        } else {
            currentLand?.config?.isMultispectral = false
        }

        // The !! means a multispectral land must have a config here. Below 10, which is 1.0 cm/px,
        // the overlap bars are swapped for the photo and line distance bars; for example, a target
        // of 8 shows the distance layout.
        if (currentLand?.projectType == ProjectTypeEnum.MULTISPECTRAL && currentLand?.config?.targetResolution!! <10) {
            requireView().findViewById<LinearLayout>(R.id.overlap_layout).setVisibility(View.GONE)
            requireView().findViewById<LinearLayout>(R.id.distance_layout)
                .setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<LinearLayout>(R.id.overlap_layout).setVisibility(View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.distance_layout)
                .setVisibility(View.GONE)
        }

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_gsd).min = MIN_GSD.toDouble()
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_gsd).max = MAX_GSD.toDouble()
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_gsd).step = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_gsd)
            .setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                // Runs while the bar is being dragged. It recomputes the config from the values
                // already stored; the dragged value is stored only in onValueChanged.
                override fun onValueChanging(value: Double) {
                    currentLand?.config?.calculate()
                }

                // Stores the new GSD, tells the host, refreshes the route range and the derived
                // labels, then may show a guide popup. The same layout swap as in initView is
                // repeated here, because a GSD change can cross the threshold of 10.
                override fun onValueChanged(value: Double) {
                    currentLand?.config?.targetResolution = value.toInt()
                    Timber.d("gsd:${value.toInt()}")
                    listener?.onConfigChange()
                    currentLand?.let {
                        start = it.findStartIndex()
                        end = it.findEndIndex()
                        updateRangeText(start, end)
                    }
                    Timber.d("height:${currentLand?.config?.flightHeight.toString()}")
                    updateHeight()
                    // Makes sure at most one popup opens per release. If the no-upload popup is
                    // shown, the GSD guide is skipped even when its condition holds.
                    var isShowNoUploadDialog = false
                    if (currentLand?.projectType == ProjectTypeEnum.MULTISPECTRAL && value<10) {
                        requireView().findViewById<LinearLayout>(R.id.overlap_layout)
                            .setVisibility(View.GONE)
                        requireView().findViewById<LinearLayout>(R.id.distance_layout)
                            .setVisibility(View.VISIBLE)
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.overlap_layout)
                            .setVisibility(View.VISIBLE)
                        requireView().findViewById<LinearLayout>(R.id.distance_layout)
                            .setVisibility(View.GONE)
                    }
                    if (context != null){
                        // For example, on a multispectral land released at 8 with
                        // showNoUploadDialog still true, the no-upload popup opens and the GSD
                        // guide below is suppressed.
                        if (value<10 && currentLand?.projectType == ProjectTypeEnum.MULTISPECTRAL
                            && showNoUploadDialog) {
                            isShowNoUploadDialog = true
                            showPoppup(getNoUploadPopupView(context!!))

                        }
                    }
                    // At or below 35 (3.5 cm/px) the GSD guide shows while its stored count is
                    // above zero. Toggling the popup's checkbox sets the count to 0, which stops
                    // it from showing again.
                    if (context != null && value <= 35) {
                        if (SettingHelper.getGsdGuideCount() > 0 && !isShowNoUploadDialog) {
                            showPoppup(getGsdPopupView(context!!))
                        }

                    }
                }

                @SuppressLint("SetTextI18n")
                override fun onTextFormat(value: Double): String {
                    // Turns tenths of a centimetre into a label, so a value of 25 is shown as
                    // "2.5cm/px".
                    return FloatFormat.f1(value / 10) + "cm/px"
                }

            })

        // Height range is 2 to 400 m in steps of 1 m. While dragging, calculateByHeight is used
        // instead of calculate, so the other values are derived from the height.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).min = 2.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).max = 400.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).step = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
            .setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                    currentLand?.config?.calculateByHeight()
                }

                // Height is stored as a Double with no rounding. The other bars call toInt before
                // storing their values.
                override fun onValueChanged(value: Double) {
                    currentLand?.config?.flightHeight = value
                    Timber.d("height:${value}")
                    listener?.onConfigChange()
                    currentLand?.let {
                        start = it.findStartIndex()
                        end = it.findEndIndex()
                        updateRangeText(start, end)
                    }
                    updateHeight()
                }

                @SuppressLint("SetTextI18n")
                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f1(value) + "m"
                }

            })

        // Factory test builds start the bars from the stored flight height; other builds start
        // from the target resolution and let the config derive the height.
        if (Res.getBoolean(R.bool.config_factory_test)) {
            config?.let {
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
                    .value = it.flightHeight!!
                updateHeight()
            }

        } else {
            config?.let {
                var targetResolution = it.targetResolution
                // A stored resolution above the current maximum, such as 50 on a multispectral
                // land whose maximum is 30, makes the config recalculate, and the bar is placed at
                // 30. The config field itself is not assigned here.
                if (targetResolution > MAX_GSD) {
                    it.calculate()
                    targetResolution = MAX_GSD
                }
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_gsd)
                    .value = targetResolution.toDouble()
                updateHeight()
            }
        }

        // Overlap may go down to 0% only in factory test builds; otherwise the lower bound is 60%.
        // The upper bound is always 90%.
        if (Res.getBoolean(R.bool.config_factory_test)) {
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_hor_overlap).min = 0.0
        } else {
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_hor_overlap).min = 60.0
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_hor_overlap).max = 90.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_hor_overlap).step = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_hor_overlap)
            .setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                    currentLand?.config?.calculate()
                }

                // Horizontal overlap changes the line layout, so the start and end indices are
                // read again from the land and the range label is refreshed.
                override fun onValueChanged(value: Double) {
                    currentLand?.config?.horizontalOverlap = value.toInt()
                    Timber.d("sb_hor_overlap:${value.toInt()}")
                    listener?.onConfigChange()
                    currentLand?.let {
                        start = it.findStartIndex()
                        end = it.findEndIndex()
                        updateRangeText(start, end)
                    }
                    updateHeight()
                    // The horizontal overlap guide opens for values of 80% and above, but only
                    // while its stored count is above zero.
                    if (context != null
                        && value >= 80) {
                        if (SettingHelper.getHOverlayGuideCount() > 0) {
                            showPoppup(getHOverlayPopupView(context!!))
                        }

                    }
                }

                @SuppressLint("SetTextI18n")
                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f0(value) + "%"
                }

            })
        config?.let {
            val value = it.horizontalOverlap
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_hor_overlap).value = value.toDouble()
        }

        if (Res.getBoolean(R.bool.config_factory_test)) {
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_ver_overlap).min = 0.0
        } else {
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_ver_overlap).min = 60.0
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_ver_overlap).max = 90.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_ver_overlap).step = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_ver_overlap)
            .setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                    currentLand?.config?.calculate()
                }

                // Unlike the horizontal bar, this handler does not read the route range again; it
                // only refreshes the derived labels and may show the vertical overlap guide at 80%
                // and above.
                override fun onValueChanged(value: Double) {
                    currentLand?.config?.verticalOverlap = value.toInt()
                    Timber.d("verticalOverlap:${value.toInt()}")
                    listener?.onConfigChange()
                    updateHeight()
                    if (context != null
                        && value >= 80) {
                        if (SettingHelper.getVOverlayGuideCount() > 0) {
                            showPoppup(getVOverlayPopupView(context!!))
                        }

                    }
                }

                @SuppressLint("SetTextI18n")
                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f0(value) + "%"
                }

            })
        config?.let {
            val value = it.verticalOverlap
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_ver_overlap).value = value.toDouble()
        }

        // Photo distance, 10 to 100 m. Its bar is visible only in the distance layout used by
        // multispectral projects finer than 1.0 cm/px.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_photo_distance).min = 10.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_photo_distance).max = 100.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_photo_distance).step = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_photo_distance)
            .setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                    currentLand?.config?.calculate()
                }

                // Stores the value in vtStep and updates only its own label. The !! requires the
                // config to still exist when the bar is released.
                override fun onValueChanged(value: Double) {
                    currentLand?.config?.vtStep = value
                    Timber.d("sb_photo_distance:${value.toInt()}")
                    listener?.onConfigChange()
                    requireView().findViewById<TextView>(R.id.tv_photo_distance).text =
                        Res.getString(R.string.survey_photo_distance) + " " + FloatFormat.f1(
                            currentLand?.config?.vtStep!!
                        ) + "m"
                }

                @SuppressLint("SetTextI18n")
                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f0(value) + "m"
                }

            })
        config?.let {
            val value = it.vtStep
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_photo_distance).value = value
        }

        // Line distance, 10 to 100 m. It is stored in horiStep, and because the line spacing
        // changes the number of lines, the route range is read again on release.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_route_line_distance).min = 10.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_route_line_distance).max = 100.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_route_line_distance).step = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_route_line_distance)
            .setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                    currentLand?.config?.calculate()
                }

                override fun onValueChanged(value: Double) {
                    currentLand?.config?.horiStep = value
                    Timber.d("sb_photo_distance:${value.toInt()}")
                    listener?.onConfigChange()
                    currentLand?.let {
                        start = it.findStartIndex()
                        end = it.findEndIndex()
                        updateRangeText(start, end)
                    }
                    requireView().findViewById<TextView>(R.id.tv_route_line_distance).text =
                        Res.getString(R.string.survey_route_line_distance) + " " + FloatFormat.f1(
                            currentLand?.config?.horiStep!!
                        ) + "m"

                }

                @SuppressLint("SetTextI18n")
                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f0(value) + "m"
                }

            })
        config?.let {
            val value = it.horiStep
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_route_line_distance)
                .value = value
        }

        // The explanation dialog is only informational and does not touch the config.
        requireView().findViewById<TextView>(R.id.point_cloud_tv_explain).setOnClickListener {
            ExplainDialog().apply {
                messageText = Res.getString(R.string.advance_setting_plain_obstacle_explain)
                titleText = Res.getString(R.string.advance_setting_plain_obstacle)
            }.show(parentFragmentManager, "PlaneObstacleExplainDialog")
        }

        // The PPK switch shows on when there is no config, or when ppkEnabled is anything other
        // than 0; switching it writes 1 or 0 and asks for a rebuild.
        requireView().findViewById<SwitchCompat>(R.id.switch_ppk)
            .setChecked(config == null || config.ppkEnabled != 0)
        requireView().findViewById<SwitchCompat>(R.id.switch_ppk)
            .setOnCheckedChangeListener { _, isChecked ->
                currentLand?.config?.ppkEnabled = if (isChecked) 1 else 0
                listener?.onRebuildRoute()
            }
        // Writes the initial range label from start and end as the host set them before the view
        // was built.
        updateRangeText(start, end)
        // The raw photo and switch_pz switches are inverted: checked means the stored value is 0,
        // and toggling writes 0 for on and 1 for off. With no config, both show off.
        requireView().findViewById<SwitchCompat>(R.id.switch_raw)
            .setChecked(config != null && config.saveRawPhoto == 0)
        requireView().findViewById<SwitchCompat>(R.id.switch_raw)
            .setOnCheckedChangeListener { _, isChecked ->
                currentLand?.config?.saveRawPhoto = if (isChecked) 0 else 1
                listener?.onRebuildRoute()
            }

        requireView().findViewById<SwitchCompat>(R.id.switch_pz)
            .setChecked(config != null && config.multiCameraInit == 0)
        requireView().findViewById<SwitchCompat>(R.id.switch_pz)
            .setOnCheckedChangeListener { _, isChecked ->
                currentLand?.config?.multiCameraInit = if (isChecked) 0 else 1
                listener?.onRebuildRoute()
            }

        // This switch reflects the fragment's multiCameraInit field, not config.multiCameraInit;
        // its listener is attached further down.
        requireView().findViewById<SwitchCompat>(R.id.sw_multi_camera_init)
            .setChecked(multiCameraInit)

        // Single-camera UAVs hide both the switch_pz row and the vegetation index row. For
        // multi-camera UAVs, only the vegetation index row is made visible here.
        if (mUav.cameraData.isMultiCamera) {
            requireView().findViewById<FrameLayout>(R.id.fl_vi).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_pz).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.fl_vi).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_vi)
            .setText(VegetationIndex.getName(config?.vegetationIndex ?: 0))
        requireView().findViewById<TextView>(R.id.tv_vi).setOnClickListener {
            showVIDialog()
        }

        // Turning sonar on asks for confirmation first. If the user says no, the switch is set
        // back to off, which runs this listener again with false, so sonarEnabled is cleared and a
        // rebuild is still requested. The dialog cannot be cancelled, so one of the two buttons
        // must be chosen.
        requireView().findViewById<SwitchCompat>(R.id.sw_height_sonar)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    val dialog = Dialogs.warningYesNo(R.string.uav_route_build_alert_sonar)
                        .setOnYesClick {
                            currentLand?.sonarEnabled = isChecked
                            listener?.onRebuildRoute()
                        }.setOnNoClick {
                            requireView().findViewById<SwitchCompat>(R.id.sw_height_sonar)
                                .setChecked(false)
                        }
                    dialog.setCancelable(false)
                    dialog.show(fragmentManager)
                } else {
                    currentLand?.sonarEnabled = isChecked
                    listener?.onRebuildRoute()
                }
            }

        requireView().findViewById<FrameLayout>(R.id.opt_sonar_level).setOnClickListener {
            showDialog()
        }

        // Shows the level held by the fragment, which starts at 1 unless the host sets sonarLevel
        // first.
        requireView().findViewById<TextView>(R.id.tv_sonar_level)
            .setText(getSonarLevelString(sonarLevel))


        requireView().findViewById<SwitchCompat>(R.id.sw_multi_camera_init)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                multiCameraInit = isChecked
                listener?.onMultiCameraInitFlagChanged(multiCameraInit)
            }
        requireView().findViewById<TextView>(R.id.fl_multi_camera_explain)
            .setOnClickListener {
                ExplainDialog().apply {
                    titleText = Res.getString(R.string.surveymain_force_calibration)
                    messageText = Res.getString(R.string.advance_settings_multi_camera_explain)
                }.show(parentFragmentManager, "MultiCameraExplainDialog")
            }


        // The photo transfer row is shown only in debug builds, although its switch is still set
        // further down when a station is given.
        if (Res.getBoolean(R.bool.config_debug)) {
            requireView().findViewById<FrameLayout>(R.id.fl_photo_transfer_type).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_photo_transfer_type).visibility =
                View.GONE
        }

        requireView().findViewById<Button>(R.id.btn_settings).setOnClickListener {
             // Passes the current GSD bounds, which depend on locale, build and project type, to
             // the help screen so it can describe the same range.
             start(AdvanceSettingsHelpFragment().apply {
                 minGsd = MIN_GSD
                 maxGsd = MAX_GSD
             })
        }

        if (mUav.cameraData.isMultiCamera) {
            requireView().findViewById<FrameLayout>(R.id.fl_multi_camera_init).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_multi_camera_init).visibility =
                View.GONE
        }


        // A station given before the view was built shows transfer as on. The switch's listener is
        // attached in initListener.
        if (mXStation != null) {
            requireView().findViewById<SwitchCompat>(R.id.sw_photo_transfer_type).setChecked(true)
        }

        // Obstacle avoidance defaults to on when there is no config; toggling writes the config
        // and does not request a rebuild.
        requireView().findViewById<SwitchCompat>(R.id.switch_point_cloud).isChecked =
            currentLand?.config?.obstacleEnabled ?: true


        requireView().findViewById<SwitchCompat>(R.id.switch_point_cloud)
            .setOnCheckedChangeListener { _, isChecked ->
                currentLand?.config?.obstacleEnabled = isChecked
            }

    }

    /**
     * Refreshes the four summary labels from the config and pushes vtStep and horiStep back into
     * their bars, so spacing derived by calculate or calculateByHeight stays in step with the
     * bars. Every !! requires currentLand and its config to be non-null. The resolution is shown
     * divided by 10, so 25 reads as 2.5 cm.
     */
    private fun updateHeight() {
        requireView().findViewById<TextView>(R.id.tv_gsd2)
            .setText(Res.getString(R.string.survey_resolution) + " " + FloatFormat.f1(
                currentLand?.config?.targetResolution?.toDouble()!! / 10) + "cm")
        requireView().findViewById<TextView>(R.id.tv_height)
            .setText(Res.getString(R.string.survey_flight_height) + " " + FloatFormat.f1(
                currentLand?.config?.flightHeight!!
            ) + "m")
        requireView().findViewById<TextView>(R.id.tv_photo_gap)
            .setText(Res.getString(R.string.survey_photo_distance) + " " + FloatFormat.f1(
                currentLand?.config?.vtStep!!
            ) + "m")
        requireView().findViewById<TextView>(R.id.tv_route_gap)
            .setText(Res.getString(R.string.survey_route_line_distance) + " " + FloatFormat.f1(
                currentLand?.config?.horiStep!!
            ) + "m")
        currentLand?.config?.apply {
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_photo_distance).value = vtStep
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_route_line_distance)
                .value = horiStep
        }
    }
    /**
     * Back is always consumed, and the fragment closes itself with pop.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    /**
     * Wires the back button, the route range picker and the photo transfer switch.
     */
    override fun initListener() {

        requireView().findViewById<ImageButton>(R.id.ibtn_back).setOnClickListener {
            pop()
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_route_range)
            .setOnClickListener {
                currentLand?.let {
                    // The number of route lines depends on the planning type: GRID counts both
                    // reference lines, and other types count only refLine1. For example, with
                    // sizes 10 and 8, a GRID picker allows indices 0 to 17.
                    val end = if (it.planingType == PlanningTypeEnum.GRID) {
                        it.refLine1.size + it.refLine2.size
                    } else {
                        it.refLine1.size
                    }
                    start(RouteRangeFragment().apply {
                        land = currentLand
                        mMin = 0
                        mMax = end - 1
                        mStart = this@AdvanceSettingsFragment.start
                        mEnd = this@AdvanceSettingsFragment.end
                        mStartPoint = it.startPoint.ordinal
                        // Dragging in the picker updates the shared start and end, the label and
                        // the host, all at once; the stop callback does nothing more.
                        mOnRangeChangedListener = object : RouteRangeFragment.OnRangeChangedListener {
                            override fun onRangeChanged(s: Int, e: Int) {
                                this@AdvanceSettingsFragment.start = s
                                this@AdvanceSettingsFragment.end = e
                                updateRangeText(s, e)
                                listener?.onRangeChanged(s, e)
                            }

                            override fun onRangeChangedStop() {
                            }

                        }
                        mOnStartPointChangedListener = object :
                            RouteRangeFragment.OnStartPointChangedListener {
                            // Only indices inside StartPointEnum's range are passed on, so an
                            // out-of-range value from the picker is dropped without notice.
                            override fun onStartPointChanged(startPoint: Int) {
                                val len = StartPointEnum.values().size
                                if (startPoint < 0 || len <= startPoint) {
                                    return
                                }
                                listener?.onStartPointChanged(StartPointEnum.values()[startPoint])
                            }

                        }
                    })
                }
            }

        // Turning transfer on opens the station picker. Turning it off goes back to uploading from
        // the UAV and tells the host there is no station.
        requireView().findViewById<SwitchCompat>(R.id.sw_photo_transfer_type)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    transferflying()
                } else {
                    mXStation = null
                    currentLand?.config?.imageUploadingMode = ImageUploadingMode.UAV
                    listener?.onPhotoTransferTypeChanged(mXStation)
                }
            }

    }

    /**
     * Opens the station picker as a child dialog. The device returned on dismiss becomes
     * mXStation; a null result turns the switch back off, which runs its off branch and resets the
     * upload mode.
     */
    private fun transferflying() {
        XStationSelectDialog().apply {
            onDismissListener = object : OnDismissListener {
                override fun onDismiss(xstation: Device) {
                    mXStation = xstation
                    if (xstation == null) {
                        this@AdvanceSettingsFragment.requireView()
                            .findViewById<SwitchCompat>(R.id.sw_photo_transfer_type)
                            .setChecked(false)
                        return
                    }

                    listener?.onPhotoTransferTypeChanged(mXStation)

                }

                // The upload mode chosen in the dialog goes straight into the config, separate
                // from the device reported on dismiss.
                override fun onImageUploadModeChange(imageUploadingMode: ImageUploadingMode) {
                    imageUploadingMode?.let {
                        currentLand?.config?.imageUploadingMode = it
                    }
                }
            }
        }.show(childFragmentManager, XStationSelectDialog::class.java.simpleName)
    }

    /**
     * Shows zero-based indices counted from one; for example, s 2 and e 7 give "3-8". Because it
     * calls requireView, it must run only while the view exists.
     */
    @SuppressLint("SetTextI18n")
    fun updateRangeText(s: Int, e: Int) {
        Timber.d("start:" + s.toString())
        Timber.d("end:" + e.toString())
        requireView().findViewById<TextView>(R.id.tv_route_range).setText("${s + 1}" + "-" + "${e+1 }")
    }

    /**
     * Bottom sheet with two terrain sensitivity choices. The first row maps to level 1 and the
     * second to level 3; any other position would give 2. The host is notified only when the level
     * really changes, but the label is refreshed and the sheet closed either way.
     */
    private fun showDialog() {
        val dialog = BottomSheetDialog(context!!)
        val datas = ArrayList<BottomSeekItem>()
        datas.add(
            BottomSeekItem(R.mipmap.ic_figure_sonar_level_1,
                Res.getString(R.string.terrain_sensitivity_low),
                Res.getString(R.string.terrain_sensitivity_low_desc))
        )
        datas.add(
            BottomSeekItem(R.mipmap.ic_figure_sonar_level_2,
                Res.getString(R.string.terrain_sensitivity_hi),
                Res.getString(R.string.terrain_sensitivity_hi_desc))
        )
        val adapter = BottomSeekAdapter()
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val level = when (position) {
                0 -> 1
                1 -> 3
                else -> 2
            }
            if (sonarLevel != level) {
                sonarLevel = level
                listener?.onSonarLevelChanged(sonarLevel)
            }
            requireView().findViewById<TextView>(R.id.tv_sonar_level).text =
                getSonarLevelString(level)
            dialog.dismiss()
        }
        // The list is built fresh on each call, so no adapter or RecyclerView is kept between
        // openings.
        adapter.setNewData(datas)
        val rv = RecyclerView(context!!)
        rv.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rv.layoutManager = LinearLayoutManager(context)
        rv.itemAnimator = null
        rv.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        rv.adapter = adapter
        dialog.setContentView(rv)
        dialog.show()
    }

    /**
     * Levels 1 to 4 get the base label followed by a level name in parentheses; any other value
     * shows only the base label.
     */
    private fun getSonarLevelString(level: Int): String {
        return when (level) {
            1 -> {
                Res.getString(R.string.route_option_terrain) + "(" + Res.getString(R.string.route_option_terrain_level_1) + ")"
            }
            2 -> {
                Res.getString(R.string.route_option_terrain) + "(" + Res.getString(R.string.route_option_terrain_level_2) + ")"
            }
            3 -> {
                Res.getString(R.string.route_option_terrain) + "(" + Res.getString(R.string.route_option_terrain_level_3) + ")"
            }
            4 -> {
                Res.getString(R.string.route_option_terrain) + "(" + Res.getString(R.string.route_option_terrain_level_4) + ")"
            }
            else -> {
                Res.getString(R.string.route_option_terrain)
            }
        }
    }

    /**
     * Lists every vegetation index except SAVI in enum order and stores the picked one as an
     * integer.
     */
    private fun showVIDialog() {
        QMUIBottomSheet.BottomListSheetBuilder(context)
            .apply {
                VegetationIndex.values().forEach {
                    if (it != VegetationIndex.SAVI) {
                        addItem(it.viName)

                    }
                }
                setOnSheetItemClickListener(object :
                    QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(
                        dialog: QMUIBottomSheet,
                        itemView: View,
                        position: Int,
                        tag: String,
                    ) {
                        dialog.dismiss()
                        // The sheet position is turned into a stored index: position 3 is stored
                        // as 4, and every other position is stored unchanged. For every position
                        // other than 3, PPK is also switched off, and that switch's own listener
                        // then writes ppkEnabled 0 and requests a rebuild.
                        var p = position
                        if (p == 3) {
                            p++
                        } else {
                            requireView().findViewById<SwitchCompat>(R.id.switch_ppk)
                                .setChecked(false)
                        }
                        currentLand?.config?.vegetationIndex = p
                        requireView().findViewById<TextView>(R.id.tv_vi)
                            .setText(VegetationIndex.getName(p))
                        listener?.onRebuildRoute()
                    }

                })
            }
            .build()
            .show()

    }

    /**
     * Every guide goes through one lazily created FullPopup, so showing a new guide replaces the
     * content of the same window. It is shown centred over the fragment's view with no offset.
     */
    private fun showPoppup(contentView: View) {
        if (mPopup == null) {
            mPopup = FullPopup()
        }
        // 设置contentView
        mPopup?.contentView = contentView
        mPopup?.animationStyle = R.style.popup_scare_in_out
        // 第一个参数是PopupWindow依附的View
        // 第二个等同于android:gravity，控制PopupWindow相对于整个屏幕对齐方式
        // 第三个是x轴的偏移量
        // 第四个是y轴的偏移量
        mPopup?.showAtLocation(requireView(), Gravity.CENTER, 0, 0)
        mPopup?.isFocusable = true
        mPopup?.setBackgroundDrawable(BitmapDrawable())
        mPopup?.setOnDismissListener {

        }
    }


    /**
     * GSD guide content; it shows the current bounds in centimetres, so 10 and 80 read as 1.0 and
     * 80.0. Toggling the checkbox in either direction sets the stored count to 0.
     */
    private fun getGsdPopupView(context: Context): View {
        val contentView =
            View.inflate(context, R.layout.full_popup_gsd, null) as RelativeLayout
        val cbNotTips = contentView.findViewById<CheckBox>(R.id.cb_not_tips)
        val btnClose = contentView.findViewById<Button>(R.id.btn_close)
        cbNotTips.setOnCheckedChangeListener { compoundButton, b ->
            SettingHelper.setGsdGuideCount(0)
        }
        btnClose.setOnClickListener {
            mPopup?.dismiss()
        }

        contentView.findViewById<TextView>(R.id.min_gsd_value)
            .setText("${MIN_GSD.toDouble() / 10}")
        contentView.findViewById<TextView>(R.id.max_gsd_value)
            .setText("${MAX_GSD.toDouble() / 10}")
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
        contentView.layoutParams = params
        return contentView
    }

    /**
     * Vertical overlap guide; checking or unchecking its box sets the stored count to 0, which
     * stops the guide for later releases at 80% and above.
     */
    private fun getVOverlayPopupView(context: Context): View {
        val contentView =
            View.inflate(context, R.layout.full_popup_voverlay, null) as RelativeLayout
        val cbNotTips = contentView.findViewById<CheckBox>(R.id.cb_not_tips)
        val btnClose = contentView.findViewById<Button>(R.id.btn_close)
        cbNotTips.setOnCheckedChangeListener { compoundButton, b ->
            SettingHelper.setVOverlayGuideCount(0)
        }
        btnClose.setOnClickListener {
            mPopup?.dismiss()
        }

        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
        contentView.layoutParams = params
        return contentView
    }

    /**
     * Horizontal overlap guide, built the same way as the vertical one but backed by its own
     * stored counter.
     */
    private fun getHOverlayPopupView(context: Context): View {
        val contentView =
            View.inflate(context, R.layout.full_popup_hoverlay, null) as RelativeLayout
        val cbNotTips = contentView.findViewById<CheckBox>(R.id.cb_not_tips)
        val btnClose = contentView.findViewById<Button>(R.id.btn_close)
        cbNotTips.setOnCheckedChangeListener { compoundButton, b ->
            SettingHelper.setHOverlayGuideCount(0)
        }
        btnClose.setOnClickListener {
            mPopup?.dismiss()
        }

        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
        contentView.layoutParams = params
        return contentView
    }

    /**
     * No-upload guide; its checkbox clears the in-memory flag instead of a stored counter, so the
     * guide comes back in a new fragment.
     */
    private fun getNoUploadPopupView(context: Context): View {
        val contentView =
            View.inflate(context, R.layout.full_popup_no_upload, null) as RelativeLayout
        val cbNotTips = contentView.findViewById<CheckBox>(R.id.cb_not_tips)
        val btnClose = contentView.findViewById<Button>(R.id.btn_close)
        cbNotTips.setOnCheckedChangeListener { compoundButton, b ->
           showNoUploadDialog = false
        }
        btnClose.setOnClickListener {
            mPopup?.dismiss()
        }

        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
        contentView.layoutParams = params
        return contentView
    }


    /**
     * Callbacks from this screen to the host. The config itself is already changed in place when
     * they fire.
     */
    interface OnConfigChangedListener {
        /**
         * Sent after any seek bar value is stored in the config.
         */
        fun onConfigChange()

        /**
         * Sent by toggles and choices that change how the route is built: PPK, raw photos,
         * switch_pz, sonar and vegetation index.
         */
        fun onRebuildRoute()
        fun onStartPointChanged(start: StartPointEnum)

        /**
         * Zero-based line indices from the route range picker.
         */
        fun onRangeChanged(start: Int, end: Int)

        /**
         * A null argument means the photos are uploaded by the UAV.
         */
        fun onPhotoTransferTypeChanged(xstation: Device?)

        /**
         * 多相机初始化
         */
        fun onMultiCameraInitFlagChanged(flag: Boolean)

        /**
         * 声呐等级改变
         */
        fun onSonarLevelChanged(level: Int)

    }
}
