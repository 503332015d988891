/*
 * Adapts an osmdroid MapView to the MapProvider interface, answering centre, zoom and
 * metre-to-pixel queries from the view's current projection.
 */
package com.ralranix.geomatics.map.utils;

import android.graphics.Point;

import com.ralranix.geomatics.map.interfaces.IMapSightDrawing;

import org.osmdroid.views.MapView;

public class OsmdroidMapProvider implements IMapSightDrawing.MapProvider {

    private MapView mapView;
    public OsmdroidMapProvider(MapView mapView){
        this.mapView=mapView;
    }
    @Override
    public Point getMapCenter() {
       // Passing null asks toPixels to create a new Point rather than fill an existing one.
       return mapView.getProjection().toPixels(mapView.getMapCenter(),null);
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
