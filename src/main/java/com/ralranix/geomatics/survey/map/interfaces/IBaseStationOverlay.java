package com.ralranix.geomatics.survey.map.interfaces;

import com.ralranix.agri.map.core.overlay.IMapOverlay;
import com.ralranix.geomatics.survey.model.uav.RtkData;

/**
 * Overlay that shows the base station described by RtkData. A Java interface, so that callers
 * may use both the accessor calls and the property form.
 */
public interface IBaseStationOverlay extends IMapOverlay {
    RtkData getBaseStation();

    void setBaseStation(RtkData baseStation);
}
