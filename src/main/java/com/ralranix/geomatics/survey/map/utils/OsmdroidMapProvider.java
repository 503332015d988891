/*
 * Adapts an osmdroid MapView to IMapSightDrawing.MapProvider, answering center, zoom and
 * meter-to-pixel queries from the view's current projection.
 */
package com.ralranix.geomatics.survey.map.utils;

import android.graphics.Point;

import com.ralranix.geomatics.survey.map.interfaces.IMapSightDrawing;

import org.osmdroid.views.MapView;

public class OsmdroidMapProvider implements IMapSightDrawing.MapProvider {
    private MapView mapView;

    public OsmdroidMapProvider(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public Point getMapCenter() {
        // A null reuse argument makes toPixels allocate a new Point on each call.
        return mapView.getProjection().toPixels(mapView.getMapCenter(), null);
    }

    @Override
    public double getZoomLevel() {
        return mapView.getZoomLevelDouble();
    }

    @Override
    public float metersToPixels(float meters) {
        return mapView.getProjection().metersToPixels(meters);
    }
}
