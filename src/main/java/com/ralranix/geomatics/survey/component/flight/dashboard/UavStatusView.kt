/*
 * Fills a five-tile UAV status strip (fix mode, ground speed, height, battery, camera) and the
 * network, USB and SD indicators inside a layout owned by a host fragment. Construction wires
 * click listeners that open one info bottom sheet per tile for the current uav. onUpdate is called
 * with each new Uav snapshot: it stores the snapshot in the shared uav field and rewrites icons,
 * texts, visibilities and text colors. The sheets read whatever onUpdate last stored, and
 * onDestroy detaches the listeners.
 */
package com.ralranix.geomatics.survey.component.flight.dashboard

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.flight.bottomsheet.InfoBottomSheetUavBattery
import com.ralranix.geomatics.survey.component.flight.bottomsheet.InfoBottomSheetUavCamera
import com.ralranix.geomatics.survey.component.flight.bottomsheet.InfoBottomSheetUavFlight
import com.ralranix.geomatics.survey.component.flight.bottomsheet.InfoBottomSheetUavGNSSV2
import com.ralranix.geomatics.survey.component.flight.bottomsheet.InfoBottomSheetUavHeight
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.ModuleModel
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.ui.base.BaseFragment
import com.dorravia.support.unit.LengthUnits

import timber.log.Timber

/**
 * Holds the root ViewGroup, the host fragment and the latest Uav; every view is looked up by id on
 * each use instead of being cached in fields.
 */
@SuppressLint("SetTextI18n")
class UavStatusView(
    private val view: ViewGroup,
    private val fragment: BaseFragment,
    var uav: Uav?
) {

    /**
     * Colors are resolved once, at construction, through Res and are reused on every update.
     */
    private val COLOR_TEXT = Res.getColor(R.color.geosurvey_color_text_enabled)
    private val COLOR_TEXT_DISABLE = Res.getColor(R.color.geosurvey_color_text_disable)

    /**
     * These four colors are not read anywhere in the code below.
     */
    private val COLOR_ORANGE = Res.getColor(R.color.geosurvey_color_orange)
    private val COLOR_RED = Res.getColor(R.color.geosurvey_color_red)
    private val COLOR_PRIMARY = Res.getColor(R.color.geosurvey_color_primary)
    private val COLOR_BLACK = Res.getColor(R.color.geosurvey_color_black)

    /**
     * Listeners are installed from the constructor, so the layout must already contain all five
     * tile ids when this object is created.
     */
    init {
        initView()
        initListener()
    }

    /**
     * Each listener lambda holds a reference to this object and through it to the fragment;
     * clearing them here removes that reference from views that may outlive the fragment.
     */
    fun onDestroy() {
        view.findViewById<LinearLayout>(R.id.layout_gnss).setOnClickListener(null)
        view.findViewById<ConstraintLayout>(R.id.layout_speed).setOnClickListener(null)
        view.findViewById<ConstraintLayout>(R.id.layout_height).setOnClickListener(null)
        view.findViewById<ConstraintLayout>(R.id.layout_battery).setOnClickListener(null)
        view.findViewById<ConstraintLayout>(R.id.layout_camera).setOnClickListener(null)
    }

    /**
     * All five tiles follow the same pattern: ignore the tap when there is no uav or when a sheet
     * is already open, otherwise open the tile's sheet on the fragment's child manager under one
     * shared tag.
     */
    private fun initListener() {
        view.findViewById<LinearLayout>(R.id.layout_gnss).setOnClickListener {
            // This null check is what makes the uav!! below safe to evaluate for this tap.
            if (uav == null)
                return@setOnClickListener
            // Because all sheets use the tag "info_dialog", any open sheet blocks every tile, so
            // at most one info sheet is shown at a time.
            if (fragmentIsShow()) {
                return@setOnClickListener
            }
            val sheet = InfoBottomSheetUavGNSSV2()
            sheet.uav = uav!!
            sheet.show(fragment.childFragmentManager, "info_dialog")
        }
        view.findViewById<ConstraintLayout>(R.id.layout_speed).setOnClickListener {
            if (uav == null)
                return@setOnClickListener
            if (fragmentIsShow()) {
                return@setOnClickListener
            }
            val sheet = InfoBottomSheetUavFlight()
            sheet.uav = uav!!
            sheet.show(fragment.childFragmentManager, "info_dialog")
        }

        view.findViewById<ConstraintLayout>(R.id.layout_height).setOnClickListener {
            if (uav == null)
                return@setOnClickListener
            if (fragmentIsShow()) {
                return@setOnClickListener
            }
            val sheet = InfoBottomSheetUavHeight()
            sheet.uav = uav!!
            sheet.show(fragment.childFragmentManager, "info_dialog")
        }

        view.findViewById<ConstraintLayout>(R.id.layout_battery).setOnClickListener {
            if (uav == null)
                return@setOnClickListener
            if (fragmentIsShow()) {
                return@setOnClickListener
            }
            val sheet = InfoBottomSheetUavBattery()
            sheet.uav = uav!!
            sheet.show(fragment.childFragmentManager, "info_dialog")
        }

        view.findViewById<ConstraintLayout>(R.id.layout_camera).setOnClickListener {
            if (uav == null)
                return@setOnClickListener
            if (fragmentIsShow()) {
                return@setOnClickListener
            }
            val sheet = InfoBottomSheetUavCamera()
            sheet.uav = uav!!
            sheet.show(fragment.childFragmentManager, "info_dialog")
        }

    }

    /**
     * Returns true while a fragment tagged "info_dialog" is still registered in the child
     * FragmentManager, whichever tile opened it.
     */
    private fun fragmentIsShow(): Boolean {
        return fragment.childFragmentManager.findFragmentByTag("info_dialog") != null
    }

    private fun initView() {
    }

    /**
     * Skips everything while the fragment is not added; in that case even the uav field keeps its
     * old value, so a tap later opens a sheet for the last accepted snapshot.
     */
    fun onUpdate(uav: Uav?) {
        if (!fragment.isAdded) {
            return
        }
        this.uav = uav
        if (uav != null) {
            val fcData = uav.fcData
            val batteryData = uav.batteryData
            val cameraData = uav.cameraData

            // The normal icons are set first; the link check further down may overwrite them with
            // disabled variants, so that check has to stay after these assignments.
            view.findViewById<ImageView>(R.id.iv_satellites)
                .setImageResource(R.mipmap.ic_status_satellites)
            // fix modes from 5 upward also show the RTK differential age
            view.findViewById<TextView>(R.id.tv_rtk).text =
                "${Res.getFixModeString(fcData.fixMode)}${if (fcData.fixMode < 5) "" else "(${fcData.rtkDiffAge})"}"
            view.findViewById<ImageView>(R.id.iv_speed)
                .setImageResource(R.mipmap.ic_status_speed)
            view.findViewById<TextView>(R.id.tv_speed).text =
                FloatFormat.f1(fcData.groundSpeed)
            // Speed is shown without conversion, and its unit label is fixed text.
            view.findViewById<TextView>(R.id.tv_speed_unit).text = "m/s"


            // With sonar in use the tile shows absoluteHeight and the sonar icon, otherwise
            // height; both are converted from the standard unit into the default LengthUnits unit,
            // and the unit label below uses that unit's symbol.
            if (fcData.sonarUsed) {
                view.findViewById<ImageView>(R.id.iv_height)
                    .setImageResource(R.mipmap.ic_status_height_sonar)
                view.findViewById<TextView>(R.id.tv_height).text =
                    FloatFormat.f1(LengthUnits.getDefault().convertFromStandard(fcData.absoluteHeight))
            } else {
                view.findViewById<ImageView>(R.id.iv_height)
                    .setImageResource(R.mipmap.ic_status_height)
                view.findViewById<TextView>(R.id.tv_height).text =
                    FloatFormat.f1(LengthUnits.getDefault().convertFromStandard(fcData.height))
            }
            view.findViewById<TextView>(R.id.tv_height_unit).text = LengthUnits.getDefault().symbol


            // Smart batteries show the state of charge as a percentage with no decimals; for
            // example soc 34 selects the low icon and soc 35 the normal one.
            if (batteryData.isSmartBattery) {
                val isLowBattery = batteryData.soc < 35
                view.findViewById<TextView>(R.id.tv_battery)
                    .text = FloatFormat.f0(batteryData.soc.toDouble())
                if (isLowBattery) {
                    view.findViewById<ImageView>(R.id.iv_battery)
                        .setImageResource(R.mipmap.ic_status_battery_low)
                } else {
                    view.findViewById<ImageView>(R.id.iv_battery)
                        .setImageResource(R.mipmap.ic_status_battery)
                }

                view.findViewById<TextView>(R.id.tv_battery_unit).text = "%"
            } else {
                view.findViewById<TextView>(R.id.tv_battery)
                    .text = FloatFormat.f1(batteryData.voltage.toDouble())
                view.findViewById<TextView>(R.id.tv_battery_unit).text = "V"
            }

            // The camera icon changes only while the uav reports online; otherwise it keeps its
            // previous image unless the link check below disables it.
            if (uav.isOnline()) {
                // The camera counts as present when either its own data or the module manager for
                // id 14 reports online; the multi-camera flag then chooses between the two online
                // icons.
                if (uav.cameraData.isOnline || uav.moduleManager.isOnline(14)) {
                    view.findViewById<ImageView>(R.id.iv_camera)
                        .setImageResource(
                            if (uav.cameraData.isMultiCamera) {
                                R.mipmap.ic_multifunction_camera_online
                            } else {
                                R.mipmap.ic_status_camera
                            }
                        )
                } else {
                    view.findViewById<ImageView>(R.id.iv_camera)
                        .setImageResource(R.mipmap.ic_status_camera_red)
                }
            }
            view.findViewById<TextView>(R.id.tv_camera).text =
                cameraData.imageCount.toString()

            val fileNumber = cameraData.receiveFilesNum
            // While either condition holds the network icon is always hidden, whatever the camera
            // reports.
            if (uav.taskData.status == 2 || uav.fcData.flightStatus > 1) {
                view.findViewById<ImageView>(R.id.iv_network).visibility = View.GONE
            } else {
                // For isCamera13 modules the lowest bit of receiveFilesNum decides: an odd count
                // such as 7 hides the icon and an even one such as 6 shows it. Other cameras hide
                // it when temperature is exactly 0.
                val cameraNetWorkErrorStatus: Boolean = if (ModuleModel.isCamera13(uav)) {
                    fileNumber and 1 == 1
                } else {
                    cameraData.temperature == 0
                }
                view.findViewById<ImageView>(R.id.iv_network).visibility =
                    if (cameraNetWorkErrorStatus) View.GONE else View.VISIBLE
            }
            // Bit 0 of sdCardState hides the USB icon and bit 1 hides the SD icon; for example 3
            // hides both and 2 hides only SD. Without a local connection both are hidden.
            if (uav.isLocalOnline()) {
                val sdCardState = uav.sdCardState
                view.findViewById<ImageView>(R.id.iv_usb).visibility =
                    if (sdCardState and 0x01 == 1) View.GONE else View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_sd).visibility =
                    if (sdCardState and 0x02 == 2) View.GONE else View.VISIBLE
            } else {
                view.findViewById<ImageView>(R.id.iv_usb).visibility = View.GONE
                view.findViewById<ImageView>(R.id.iv_sd).visibility = View.GONE
            }

            // Only when both link qualities are zero or below does the strip turn grey; for
            // example q24 = 0 and q58 = 40 keeps the enabled colors and icons.
            val q24 = uav.getLinkStatus(1).getQuality()
            val q58 = uav.getLinkStatus(2).getQuality()
            Timber.d("Quality:${q58}")
            if (q24 <= 0 && q58 <= 0) {
                view.findViewById<ImageView>(R.id.iv_satellites)
                    .setImageResource(R.mipmap.ic_status_satellites_disabled)
                view.findViewById<ImageView>(R.id.iv_speed)
                    .setImageResource(R.mipmap.ic_status_speed_disabled)
                view.findViewById<ImageView>(R.id.iv_height)
                    .setImageResource(if (fcData.sonarUsed) R.mipmap.ic_status_height_sonar_disabled else R.mipmap.ic_status_height_disabled)
                view.findViewById<ImageView>(R.id.iv_battery)
                    .setImageResource(R.mipmap.ic_status_battery_disabled)
                view.findViewById<ImageView>(R.id.iv_camera)
                    .setImageResource(R.mipmap.ic_status_camera_disabled)

                // Text colors are set only in this link check; the null-uav branch below does not
                // touch them, so the texts keep whichever color the last non-null update applied.
                view.findViewById<TextView>(R.id.tv_rtk).setTextColor(COLOR_TEXT_DISABLE)
                view.findViewById<TextView>(R.id.tv_speed).setTextColor(COLOR_TEXT_DISABLE)
                view.findViewById<TextView>(R.id.tv_speed_unit).setTextColor(COLOR_TEXT_DISABLE)
                view.findViewById<TextView>(R.id.tv_height).setTextColor(COLOR_TEXT_DISABLE)
                view.findViewById<TextView>(R.id.tv_height_unit).setTextColor(COLOR_TEXT_DISABLE)
                view.findViewById<TextView>(R.id.tv_battery).setTextColor(COLOR_TEXT_DISABLE)
                view.findViewById<TextView>(R.id.tv_battery_unit).setTextColor(COLOR_TEXT_DISABLE)
                view.findViewById<TextView>(R.id.tv_camera).setTextColor(COLOR_TEXT_DISABLE)
                view.findViewById<TextView>(R.id.tv_camera_unit).setTextColor(COLOR_TEXT_DISABLE)
            } else {
                view.findViewById<TextView>(R.id.tv_rtk).setTextColor(COLOR_TEXT)
                view.findViewById<TextView>(R.id.tv_speed).setTextColor(COLOR_TEXT)
                view.findViewById<TextView>(R.id.tv_speed_unit).setTextColor(COLOR_TEXT)
                view.findViewById<TextView>(R.id.tv_height).setTextColor(COLOR_TEXT)
                view.findViewById<TextView>(R.id.tv_height_unit).setTextColor(COLOR_TEXT)
                view.findViewById<TextView>(R.id.tv_battery).setTextColor(COLOR_TEXT)
                view.findViewById<TextView>(R.id.tv_battery_unit).setTextColor(COLOR_TEXT)
                view.findViewById<TextView>(R.id.tv_camera).setTextColor(COLOR_TEXT)
                view.findViewById<TextView>(R.id.tv_camera_unit).setTextColor(COLOR_TEXT)
            }

        } else {
            // A null uav shows disabled icons, "- -" placeholders and empty unit labels. Unlike
            // the offline-link case, the height icon here ignores sonar, and the network, USB and
            // SD indicators keep their last visibility.
            view.findViewById<ImageView>(R.id.iv_satellites)
                .setImageResource(R.mipmap.ic_status_satellites_disabled)
            view.findViewById<ImageView>(R.id.iv_speed)
                .setImageResource(R.mipmap.ic_status_speed_disabled)
            view.findViewById<ImageView>(R.id.iv_height)
                .setImageResource(R.mipmap.ic_status_height_disabled)
            view.findViewById<ImageView>(R.id.iv_battery)
                .setImageResource(R.mipmap.ic_status_battery_disabled)
            view.findViewById<ImageView>(R.id.iv_camera)
                .setImageResource(R.mipmap.ic_status_camera_disabled)

            view.findViewById<TextView>(R.id.tv_rtk).text = "- -"
            view.findViewById<TextView>(R.id.tv_speed).text = "- -"
            view.findViewById<TextView>(R.id.tv_speed_unit).text = ""
            view.findViewById<TextView>(R.id.tv_height).text = "- -"
            view.findViewById<TextView>(R.id.tv_height_unit).text = ""
            view.findViewById<TextView>(R.id.tv_battery).text = "- -"
            view.findViewById<TextView>(R.id.tv_battery_unit).text = ""
            view.findViewById<TextView>(R.id.tv_camera).text = "- -"
            view.findViewById<TextView>(R.id.tv_camera_unit).text = ""
        }
    }


}
