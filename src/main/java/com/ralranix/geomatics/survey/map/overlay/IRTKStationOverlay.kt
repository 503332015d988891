/*
 * Declares a map overlay that also accepts a list of RTK station entries.
 */
package com.ralranix.geomatics.survey.map.overlay

import com.ralranix.agri.map.core.overlay.IMapOverlay

interface IRTKStationOverlay : IMapOverlay {

    fun setStationList(stationList: List<RTKStationOverlay.Station>)

}
