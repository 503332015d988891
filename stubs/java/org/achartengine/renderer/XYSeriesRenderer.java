// Stand-in for AChartEngine (org.achartengine), a library that no registry here serves: only the
// members this app calls, written from its callers.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/** Series renderer for XY charts: line width and the point markers of a line chart. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
    /** null draws no point markers. */
    private PointStyle pointStyle;
    private float pointStrokeWidth = 1f;
    private float lineWidth = 1f;
    private boolean fillPoints = false;

    public PointStyle getPointStyle() {
        // This gives null until set, unlike AChartEngine, where a series renderer starts with
        // PointStyle.POINT.
        return pointStyle;
    }

    public void setPointStyle(PointStyle style) {
        this.pointStyle = style;
    }

    public float getPointStrokeWidth() {
        return pointStrokeWidth;
    }

    public void setPointStrokeWidth(float width) {
        this.pointStrokeWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setFillPoints(boolean fill) {
        this.fillPoints = fill;
    }
}
