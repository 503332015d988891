/*
 * Map overlay exposing a settable, non-null RtkData value named baseStation.
 */
package com.ralranix.geomatics.survey.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.survey.model.uav.RtkData

interface IBaseStationOverlay : IMapOverlay {
    var baseStation: RtkData
}
