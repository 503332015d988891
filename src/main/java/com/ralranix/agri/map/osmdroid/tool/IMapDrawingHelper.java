/*
 * Contract for overlays that paint onto a canvas through a MapProvider, which supplies the map
 * center in screen pixels, the zoom level, and dp-to-pixel and meter-to-pixel conversions.
 */
package com.ralranix.agri.map.osmdroid.tool;

import android.graphics.Canvas;
import android.graphics.Point;

import com.ralranix.agri.map.core.IMap;

public interface IMapDrawingHelper {
    void setMapProvider(MapProvider mapProvider);

    void draw(Canvas canvas);

    MapProvider getMapProvider();

    interface MapProvider {
        Point getMapCenter();

        double getZoomLevel();

        /**
         * @param dp dp值
         * @return 返回像素值，和屏幕相关 例如2.5dp，屏幕缩放3 得出7.5px
         */
        float dp2px(float dp);

        IMap getMap();

        float metersToPixels(float meters);
    }
}
