package com.ralranix.geomatics.survey.model.interfaces;

import com.dorravia.support.geo.LatLng;

/**
 * Something the map camera can follow: a position and a bearing, each only when supported. A Java
 * interface, so that callers may read getPOIPosition() as poiPosition.
 */
public interface POI {
    LatLng getPOIPosition();

    String getPoiId();

    double getPOIBearing();

    boolean isPositionSupported();

    boolean isBearingSupported();
}
