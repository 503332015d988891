/*
 * Shows a flight info sheet for a uav, with ground speed, flight status, route status, distance
 * from home and pitch. Every refresh from the base class rereads fcData and taskData and rewrites
 * each row. getDistanceString computes the home distance, stores it back into the shared FCData
 * object and formats it in meters or kilometers. The pitch value and the distance are scaled here
 * before formatting, while speed and the two statuses go through the helpers that convert them.
 */
package com.ralranix.geomatics.survey.component.flight.bottomsheet

import android.os.Bundle
import android.view.View

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.FCData
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.uav.FlightStatusUtil
import com.ralranix.geomatics.survey.utils.uav.TaskStatusUtil
import com.ralranix.geomatics.survey.view.TextItemHolder
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.unit.SpeedUnits

import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

class InfoBottomSheetUavFlight : InfoBottomSheetUavBase() {
    private var prop_speed: TextItemHolder? = null
    private var prop_power_on_flight: TextItemHolder? = null
    private var prop_flight_status: TextItemHolder? = null
    private var prop_route_status: TextItemHolder? = null
    private var prop_distance: TextItemHolder? = null
    private var prop_pitch_angle: TextItemHolder? = null
    private val canUpdateSwitch = AtomicBoolean(true);
    private var switchUpdateAt: Long = 0

    override val titleRes: Int
        get() = R.string.route_option_flight

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }


    private fun initView() {
        prop_speed = TextItemHolder(listContainer).setName(R.string.uav_info_speed)
        prop_flight_status =
            TextItemHolder(listContainer).setName(R.string.info_flight_status)
        prop_route_status =
            TextItemHolder(listContainer).setName(R.string.info_flight_route_status)
        prop_distance = TextItemHolder(listContainer).setName(R.string.uav_status_flight_return_distance)
        prop_pitch_angle = TextItemHolder(listContainer).setName(R.string.uav_status_flight_pitch)
    }

    /**
     * Returns the great-circle distance in meters between home and the current position as text,
     * and writes that value into fc.homeDistance first. The coordinate strings built at the start
     * are used only for debug logging.
     */
    private fun getDistanceString(fc: FCData): String {
        var distance = 0.0
        var homeDistanceString = "N/A"
        val builder2 = StringBuilder()
        builder2.append(fc.homeLatitude.toString() + ",")
        builder2.append(fc.homeLongitude.toString())
        Timber.d("home:$builder2")
        val builder = StringBuilder()
        builder.append(fc.latitude.toString() + ",")
        builder.append(fc.longitude.toString())
        Timber.d("pos:$builder")

        // The home point is used only when both coordinates are non-zero; otherwise the distance
        // is forced to 0.
        if (fc.homeLatitude != 0.0 && fc.homeLongitude != 0.0) {
            distance = SphericalUtil.computeDistanceBetween(
                LatLng(fc.homeLatitude, fc.homeLongitude),
                LatLng(fc.latitude, fc.longitude)
            )
            Timber.d("distance: $distance")
            // A result of 50 km or more is treated as invalid and stored as 0.
            if (distance < 50000 && distance >= 0.0) {
                fc.homeDistance = distance
            } else {
                fc.homeDistance = 0.0
            }
        } else {
            fc.homeDistance = 0.0
        }

        // homeDistance was already set above to a value from 0 up to 50 km, so text is always
        // produced, in either hemisphere.
        if (fc.homeDistance < 50000 && fc.homeDistance >= 0.0) {
            // At 1000 m or more the value switches to kilometers, so 2345 m is passed to f1 as
            // 2.345 with a km suffix, while 850 m goes to f0 with an m suffix.
            if (fc.homeDistance >= 1000.0) {
                    homeDistanceString = FloatFormat.f1(fc.homeDistance / 1000.0) + "km"
            } else {
                homeDistanceString = FloatFormat.f0(fc.homeDistance) + "m"
            }
        }
        return homeDistanceString
    }

    override fun onUpdateViews(uav: Uav) {
        val fc = uav.fcData
        // groundSpeed is converted from the standard unit into the unit that SpeedUnits currently
        // uses as its default.
        prop_speed?.setText(SpeedUnits.getDefault().formatFromStandard(fc.groundSpeed))
        prop_flight_status?.setText(FlightStatusUtil.getStatusString(fc.flightStatus))
        prop_route_status?.setText(TaskStatusUtil.statusToString(uav.taskData.status))
        // Besides setting the row, this call overwrites fc.homeDistance on the uav's FCData on
        // every refresh.
        prop_distance?.setText(getDistanceString(fc))
        // pitchAngle is held in tenths of a degree, so a raw 125 is scaled to 12.5 before f1 and
        // the degree sign.
        prop_pitch_angle?.setText("${FloatFormat.f1(fc.pitchAngle * 0.1)}°")
    }

}
