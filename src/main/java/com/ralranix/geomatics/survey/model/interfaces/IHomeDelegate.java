package com.ralranix.geomatics.survey.model.interfaces;

import com.ralranix.agri.map.core.IMap;
import com.ralranix.geomatics.survey.map.MapCameraManager;
import com.ralranix.geomatics.survey.map.overlay.UavMapOverlayGroup;
import com.ralranix.geomatics.survey.model.uav.Uav;

import java.util.Map;

/**
 * What the home screen's host gives its fragments: the map, the UAV overlays and the camera tool.
 * A Java interface, so that callers may read getMap() as map.
 */
public interface IHomeDelegate {
    IMap getMap();

    Map<Uav, UavMapOverlayGroup> getUavMapOverlays();

    MapCameraManager getCameraTool();
}
