/*
 * Shows the UAV's height readings in a bottom sheet: height mode, terrain height, RTK height,
 * altitude and terrain sensitivity. onViewCreated builds one named TextItemHolder per reading
 * inside the inherited listContainer. onUpdateViews then fills those holders from the Uav's
 * fcData. The holders stay null until initView runs, so any update before the view exists is
 * skipped by the safe calls.
 */
package com.ralranix.geomatics.survey.component.flight.bottomsheet

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.FCData
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.view.TextItemHolder
import com.dorravia.support.unit.LengthUnits

class InfoBottomSheetUavHeight : InfoBottomSheetUavBase() {

    private var prop_height_state: TextItemHolder? = null
    private var prop_height_sonar: TextItemHolder? = null
    private var prop_height_rtk: TextItemHolder? = null
    private var prop_altitude: TextItemHolder? = null
    private var prop_sonar_sensitivity: TextItemHolder? = null


    override val titleRes: Int
        get() = R.string.route_option_height

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // Each holder is built against listContainer and kept in a field so onUpdateViews can
        // change its text later without rebuilding it.
        prop_height_state = TextItemHolder(listContainer as ViewGroup)
            .setName(R.string.uav_height_info_height_mode)
        prop_height_sonar = TextItemHolder(listContainer as ViewGroup)
            .setName(R.string.uav_height_info_height_terrain)
        prop_height_rtk = TextItemHolder(listContainer as ViewGroup)
            .setName(R.string.uav_height_info_height_rtk)
        prop_altitude = TextItemHolder(listContainer as ViewGroup)
            .setName(R.string.uav_height_info_altitude)
        prop_sonar_sensitivity = TextItemHolder(listContainer as ViewGroup)
            .setName(R.string.uav_height_info_terrain_level)
    }

    // The highest set sensitivity bit wins
    private fun getTFModeString(mode: Int): String {
        // Bits are tested from 0x80 down, so mode 0x18 (both 0x10 and 0x08 set) gives the "hi"
        // string. A mode carrying only bits outside 0x80, 0x10, 0x08 and 0x04, such as 0x20 or
        // 0x01, gives "N/A".
        return if ((mode and 0x80) == 0x80) {
            Res.getString(R.string.terrain_sensitivity_high_crop)
        } else if ((mode and 0x10) == 0x10) {
            Res.getString(R.string.terrain_sensitivity_hi)
        } else if ((mode and 0x8) == 0x8) {
            Res.getString(R.string.terrain_sensitivity_mid)
        } else if ((mode and 0x4) == 0x4) {
            Res.getString(R.string.terrain_sensitivity_low)
        } else {
            "N/A"
        }
    }

    override fun onUpdateViews(uav: Uav) {
        val fcData = uav.fcData
        // The mode row shows terrain when sonarUsed is true and RTK otherwise.
        prop_height_state?.setText(
            if (fcData.sonarUsed) {
                Res.getString(R.string.uav_height_mode_terrain)
            } else {
                Res.getString(R.string.uav_height_mode_rtk)
            }
        )

        // The terrain row shows absoluteHeight and the RTK row shows height; every length passes
        // through LengthUnits.getDefault(), so the shown unit follows that default.
        prop_height_sonar?.setText(
            LengthUnits.getDefault().formatFromStandard(fcData.absoluteHeight.toDouble())
        )
        prop_height_rtk?.setText(
            LengthUnits.getDefault().formatFromStandard(fcData.height.toDouble())
        )
        prop_altitude?.setText(
            LengthUnits.getDefault().formatFromStandard(fcData.altitude.toDouble())
        )

        prop_sonar_sensitivity?.setText(getTFModeString(fcData.tfMode))
    }

}
