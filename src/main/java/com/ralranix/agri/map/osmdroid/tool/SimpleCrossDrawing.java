/*
 * Draws a plain plus sign at the provider's map center using stroked lines, converting its size
 * and line width from dp to pixels through the MapProvider on every draw; nothing is drawn while
 * the provider is null.
 */
package com.ralranix.agri.map.osmdroid.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * 画简单的十字交叉线
 */
public class SimpleCrossDrawing implements IMapDrawingHelper {
    private MapProvider mapProvider;
    private int lineColor = Color.RED;
    /**
     * Despite the name, this is the full line length in dp. At a screen scale of 3, 16 dp becomes
     * 48 px, or 24 px on each side of the center.
     */
    private float radius = 16f;
    private float lineWidth = 1f;
    private Paint paint = new Paint();

    public SimpleCrossDrawing(MapProvider mapProvider) {
        this.mapProvider = mapProvider;
    }

    @Override
    public void draw(Canvas canvas) {
        MapProvider mapProvider = getMapProvider();
        // A provider removed through setMapProvider(null) makes draw a no-op rather than an error.
        if (mapProvider == null) {
            return;
        }
        Point mapCenter = mapProvider.getMapCenter();
        int x = mapCenter.x;
        int y = mapCenter.y;
        float radius = this.mapProvider.dp2px(this.radius);
        float sY = y - radius / 2;
        float eY = y + radius / 2;
        float sX = x - radius / 2;
        float eX = x + radius / 2;
        // Stroke width is converted from dp as well; the default 1 dp becomes 2.5 px at a screen
        // scale of 2.5.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.mapProvider.dp2px(lineWidth));
        paint.setColor(lineColor);
        // Each line is centered on the map point, so the two lines cross at their midpoints.
        canvas.drawLine(x, sY, x, eY, paint);
        canvas.drawLine(sX, y, eX, y, paint);
    }

    @Override
    public MapProvider getMapProvider() {
        return mapProvider;
    }

    @Override
    public void setMapProvider(MapProvider mapProvider) {
        this.mapProvider = mapProvider;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
