/*
 * Draws an aiming sight at the center of an osmdroid map, either a full crosshair or a half
 * crosshair made of only the top and left arms. draw picks the style; each style method projects
 * the map center to pixels and checks whether graduation ticks apply. It then paints the shape
 * twice with the shared paint: first a wider pass in the outline color, then the narrower
 * line-color pass on top, so a border shows around the lines. Every shape is built in the shared
 * drawPath as a union of rectangles made by unionLine, and all drawing state lives in reused
 * fields that each call overwrites.
 */
package com.ralranix.agri.map.osmdroid.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

/**
 * 地图中心的准星（标靶）绘制
 */
public class MapSightDrawing {
    /**
     * Style values accepted by draw; any other value draws nothing.
     */
    public static final int TYPE_CROSS_HAIRS = 0;
    public static final int TYPE_HALF_CROSS_HAIRS = 1;
    private int lineColor = Color.GREEN;
    /**
     * 边框颜色
     */
    private int outlineColor = 0x80000000;
    /**
     * Together with graduationZoomLevel, this decides whether the sight length follows real meters
     * with ticks or stays at the fixed sightSize.
     */
    private boolean graduationVisible = true;
    /**
     * Ticks show only when the map zoom is at least this level.
     */
    private int graduationZoomLevel = 19;
    /**
     * 默认每个刻度1m
     */
    private float graduationMeter = 1f;
    /**
     * Number of graduation steps along each arm; the arm is count steps long and ticks sit at the
     * count-1 inner step marks, so the default 2 gives one tick per arm.
     */
    private int graduationCount = 2;
    /**
     * 刻度线的长度
     */
    private float graduationSize = 6f;
    /**
     * 刻度线的宽度
     */
    private float graduationWidth = 2;
    /**
     * Full length of each line in pixels when ticks are hidden, split evenly around the center.
     */
    private float sightSize = 24.0F;
    private float lineWidth = 2f;
    /**
     * 边框的宽度
     */
    private float outlineWidth = 1f;
    /**
     * Only the color is changed between passes; the style stays at the Paint default of FILL, so
     * the rectangle union is filled.
     */
    private Paint paint = new Paint();
    /**
     * reusePoint receives the projected center, drawPath is rebuilt on every draw, and tempPath is
     * scratch space for unionLine.
     */
    private Point reusePoint = new Point();
    private Path drawPath = new Path();
    private Path tempPath = new Path();

    public MapSightDrawing() {
    }

    public void draw(Canvas canvas, MapView mapView, int style) {
        switch (style) {
            case TYPE_CROSS_HAIRS:
                drawCrossHairs(canvas, mapView);
                break;
            case TYPE_HALF_CROSS_HAIRS:
                drawHalfCrossHairs(canvas, mapView);
                break;
            default:
                break;
        }
    }

    public void drawCrossHairs(Canvas canvas, MapView mapView) {
        Projection projection = mapView.getProjection();
        // toPixels writes the screen position of the map center into reusePoint.
        Point point = projection.toPixels(mapView.getMapCenter(), reusePoint);
        //中央位置
        int x = point.x;
        int y = point.y;
        if (canVisibleGraduation(projection)) {
            // Pixel length of graduationMeter at the current zoom; it is recomputed every draw, so
            // arms grow as the map zooms in.
            float graduationPixels = projection.metersToPixels(graduationMeter);
            paint.setColor(outlineColor);
            // With the defaults, the outline pass is 2 + 2*1 = 4 px wide and the 2 px color pass
            // drawn over it leaves 1 px of outline on each side.
            drawCrossHairsWithGraduation(canvas, x, y, graduationPixels,
                    graduationCount,
                    lineWidth + 2 * outlineWidth,
                    graduationWidth + 2 * outlineWidth,
                    paint);
            paint.setColor(lineColor);
            drawCrossHairsWithGraduation(canvas, x, y, graduationPixels,
                    graduationCount,
                    lineWidth,
                    graduationWidth,
                    paint);

        } else {
            paint.setColor(outlineColor);
            drawCrossHairs(canvas, x, y, lineWidth + 2 * outlineWidth, paint);
            paint.setColor(lineColor);
            drawCrossHairs(canvas, x, y, lineWidth, paint);
        }
    }

    public void drawCrossHairs(Canvas canvas, int x, int y, float lineW, Paint paint) {
        // With the default sightSize of 24, each arm reaches 12 px from the center.
        float len = 0.5f * sightSize;
        float top = y - len;
        float bottom = y + len;
        float left = x - len;
        float right = x + len;
        drawPath.rewind();
        // The arms are unioned into one path, so where they overlap the semi-transparent outline
        // color is painted only once instead of darkening the crossing.
        unionLine(drawPath, x, top, x, bottom, lineW);
        unionLine(drawPath, left, y, right, y, lineW);
        canvas.drawPath(drawPath, paint);
    }

    public void drawCrossHairsWithGraduation(Canvas canvas, int x, int y, float graduationPixels,
                                             int count, float lineW, float GradationW, Paint paint) {
        // For example, with count 2 and 10 px per graduation, each arm reaches 20 px from the
        // center.
        float len = count * graduationPixels;
        float top = y - len;
        float bottom = y + len;
        float left = x - len;
        float right = x + len;
        drawPath.rewind();
        unionLine(drawPath, x, top, x, bottom, lineW);
        unionLine(drawPath, left, y, right, y, lineW);
        // Ticks are placed inward from both ends at i steps. With count 2 and 10 px steps there is
        // one tick at y-10 and one at y+10. A count of 1 or less gives no ticks.
        for (int i = 1; i < count; i++) {
            float d = i * graduationPixels;
            float t = top + d;
            float b = bottom + -d;
            // Each tick crosses the vertical arm centered on x; the default graduationSize of 6
            // spans x-3 to x+3.
            unionLine(drawPath, x - graduationSize / 2, t, x + graduationSize / 2, t, GradationW);
            unionLine(drawPath, x - graduationSize / 2, b, x + graduationSize / 2, b, GradationW);
        }
        // Same tick placement for the horizontal arm, with short vertical ticks centered on y.
        for (int i = 1; i < count; i++) {
            float d = i * graduationPixels;
            float l = left + d;
            float r = right + -d;
            unionLine(drawPath, l, y - graduationSize / 2, l, y + graduationSize / 2, GradationW);
            unionLine(drawPath, r, y - graduationSize / 2, r, y + graduationSize / 2, GradationW);
        }
        canvas.drawPath(drawPath, paint);
    }

    public void drawHalfCrossHairs(Canvas canvas, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point point = projection.toPixels(mapView.getMapCenter(), reusePoint);
        //中央位置
        int x = point.x;
        int y = point.y;
        if (canVisibleGraduation(projection)) {
            float graduationPixels = projection.metersToPixels(graduationMeter);
            paint.setColor(outlineColor);
            drawHalfCrossHairsWithGraduation(canvas, x, y, graduationPixels,
                    graduationCount,
                    lineWidth + 2 * outlineWidth,
                    graduationWidth + 2 * outlineWidth,
                    paint);
            paint.setColor(lineColor);
            drawHalfCrossHairsWithGraduation(canvas, x, y, graduationPixels,
                    graduationCount,
                    lineWidth,
                    graduationWidth,
                    paint);

        } else {
            paint.setColor(outlineColor);
            drawHalfCrossHairs(canvas, x, y, lineWidth + 2 * outlineWidth, paint);
            paint.setColor(lineColor);
            drawHalfCrossHairs(canvas, x, y, lineWidth, paint);
        }
    }

    /**
     * The two arms meet at the center and form a corner that reaches up and to the left.
     */
    public void drawHalfCrossHairs(Canvas canvas, int x, int y, float lineW, Paint paint) {
        float len = 0.5f * sightSize;
        float top = y - len;
        float left = x - len;
        drawPath.rewind();
        //只绘制上半和左半两条线
        unionLine(drawPath, x, top, x, y, lineW);
        unionLine(drawPath, left, y, x, y, lineW);
        canvas.drawPath(drawPath, paint);
    }

    public void drawHalfCrossHairsWithGraduation(Canvas canvas, int x, int y, float graduationPixels,
                                                 int count, float lineW, float GradationW, Paint paint) {
        // Only the top and left ends are computed because neither arm extends past the center.
        float len = count * graduationPixels;
        float top = y - len;
        float left = x - len;
        drawPath.rewind();
        //只绘制上半和左半两条线，刻度也只画在线的一侧
        unionLine(drawPath, x, top, x, y, lineW);
        unionLine(drawPath, left, y, x, y, lineW);
        for (int i = 1; i < count; i++) {
            float d = i * graduationPixels;
            float t = top + d;
            // Ticks extend only to the left of the vertical arm, from x - graduationSize/2 to x.
            unionLine(drawPath, x - graduationSize / 2, t, x, t, GradationW);
        }
        for (int i = 1; i < count; i++) {
            float d = i * graduationPixels;
            float l = left + d;
            // Ticks extend only above the horizontal arm, from y - graduationSize/2 to y.
            unionLine(drawPath, l, y - graduationSize / 2, l, y, GradationW);
        }
        canvas.drawPath(drawPath, paint);
    }

    public void setGraduationCount(int graduationCount) {
        this.graduationCount = graduationCount;
    }

    /**
     * The value is in meters and is converted to pixels through the projection on the next draw.
     */
    public void setGraduationMeter(float graduationMeter) {
        this.graduationMeter = graduationMeter;
    }

    public void setGraduationSize(float graduationSize) {
        this.graduationSize = graduationSize;
    }

    public void setGraduationVisible(boolean graduationVisible) {
        this.graduationVisible = graduationVisible;
    }

    public void setGraduationWidth(float graduationWidth) {
        this.graduationWidth = graduationWidth;
    }

    /**
     * Compared with the projection zoom using >=, so at the default of 19, zoom 19 already shows
     * ticks.
     */
    public void setGraduationZoomLevel(int graduationZoomLevel) {
        this.graduationZoomLevel = graduationZoomLevel;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public void setSightSize(float sightSize) {
        this.sightSize = sightSize;
    }

    private boolean canVisibleGraduation(Projection projection) {
        // Graduation needs both the flag and a zoom at or above the threshold; if either fails,
        // the fixed-size sight is drawn instead.
        return graduationVisible && projection.getZoomLevel() >= graduationZoomLevel;
    }

    /**
     * 用填充矩形绘制线条，矩形四边各向外扩展半个线宽
     */
    private void drawHorizontalLine(Canvas canvas, float l, float t, float r, float b, Paint paint) {
        // The rectangle is grown by half the paint's stroke width on every side, so the line ends
        // are lengthened as well as widened.
        float half = paint.getStrokeWidth() / 2;
        l = l - half;
        t = t - half;
        r = r + half;
        b = b + half;
        if (paint.getStyle() == Paint.Style.STROKE) {
            // A STROKE paint is switched to FILL and stays FILL after this call.
            paint.setStyle(Paint.Style.FILL);
        }
        canvas.drawRect(l, t, r, b, paint);
    }

    /**
     * 用填充矩形绘制线条，矩形四边各向外扩展半个线宽
     */
    private void drawVerticalLine(Canvas canvas, float l, float t, float r, float b, Paint paint) {
        float half = paint.getStrokeWidth() / 2;
        l = l - half;
        t = t - half;
        r = r + half;
        b = b + half;
        if (paint.getStyle() == Paint.Style.STROKE) {
            paint.setStyle(Paint.Style.FILL);
        }
        canvas.drawRect(l, t, r, b, paint);
    }

    private void unionLine(Path path, float l, float t, float r, float b, float lineStrokeWidth) {
        // The box from (l,t) to (r,b) is padded by half the width. A vertical line at x from top
        // to bottom with width 2 becomes the rectangle x-1..x+1 by top-1..bottom+1.
        float half = lineStrokeWidth / 2;
        l = l - half;
        t = t - half;
        r = r + half;
        b = b + half;
        // tempPath must be rewound first, or rectangles from earlier calls would be unioned in
        // again.
        tempPath.rewind();
        tempPath.addRect(l, t, r, b, Path.Direction.CW);
        // path.op replaces path with the union of itself and the new rectangle.
        path.op(tempPath, Path.Op.UNION);
    }

    private Path unionPath(Path dest, Path paths) {
        // Both operands are passed explicitly, and the result is written back into dest.
        dest.op(dest, paths, Path.Op.UNION);
        return dest;
    }

}
