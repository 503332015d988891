/*
 * Turns a status code into localized text through one when over the FlightStatus constants. Every
 * code gets some text: known codes get their own string, and the rest get a fallback that shows
 * the raw code.
 */
package com.ralranix.geomatics.survey.utils.uav

import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.constant.FlightStatus
import com.ralranix.geomatics.survey.utils.Res

/**
 * Display text for the flight controller's flight status (FlightStatus codes).
 */
object FlightStatusUtil {

    fun getStatusString(status: Int): String {
        // Branches are tried top to bottom, so if two constants held the same value the earlier
        // label would win; an unmatched code gets the unknown text, then 0x, then
        // HexString.valueOf(status).
        return when (status) {
            FlightStatus.RC -> Res.getString(R.string.flight_status_rc)
            FlightStatus.STOP -> Res.getString(R.string.flight_status_stop)
            FlightStatus.IDLE -> Res.getString(R.string.flight_status_idle)
            FlightStatus.TAKEOFF -> Res.getString(R.string.flight_status_takeoff)
            FlightStatus.LAND -> Res.getString(R.string.flight_status_land)
            FlightStatus.CLIMB_DOWN -> Res.getString(R.string.flight_status_climb_down)
            FlightStatus.CLIMB_UP -> Res.getString(R.string.flight_status_climb_up)
            FlightStatus.TURN -> Res.getString(R.string.flight_status_turn)
            FlightStatus.ROUTE -> Res.getString(R.string.flight_status_route)
            FlightStatus.HOVER -> Res.getString(R.string.flight_status_hover)
            FlightStatus.SPIRAL -> Res.getString(R.string.flight_status_spiral)
            FlightStatus.TRACK_IN -> Res.getString(R.string.flight_status_track_in)
            FlightStatus.TRACK_OUT -> Res.getString(R.string.flight_status_track_out)
            else -> Res.getString(R.string.flight_status_unknown) + "0x" + HexString.valueOf(status)
        }
    }
}
