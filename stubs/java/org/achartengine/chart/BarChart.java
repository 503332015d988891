// Stand-in for AChartEngine (org.achartengine), a library that no registry here serves: only the
// members this app calls, written from its callers.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Draws a vertical bar, from the x axis up to y, for each point of each series. */
public class BarChart extends XYChart {

    /** STACKED: bars of different series at the same x are drawn over one another, in order. */
    public enum Type {
        /**
         * Only STACKED exists here. The library's Type also has DEFAULT, which draws series side
         * by side, and HEAVY_STACKED.
         */
        STACKED
    }

    private final Type type;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
        this.type = type;
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, XYSeries series,
                              SimpleSeriesRenderer seriesRenderer, int seriesIndex) {
        float halfWidth = renderer.getBarWidth() > 0
                ? renderer.getBarWidth() / 2
                : (float) ((right - left) / (maxX - minX) / 4);
        // Bars rise from y = 0, or from the bottom of the plot when 0 is below the y range.
        float base = toScreenY(Math.max(minY, Math.min(0, maxY)));
        int n = series.getItemCount();
        for (int i = 0; i < n; i++) {
            float sx = toScreenX(series.getX(i));
            float sy = toScreenY(series.getY(i));
            paint.setColor(seriesRenderer.getColor());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(sx - halfWidth, Math.min(sy, base), sx + halfWidth, Math.max(sy, base), paint);
            if (seriesRenderer.isDisplayChartValues()) {
                drawChartValue(canvas, paint, seriesRenderer, series.getY(i), sx, Math.min(sy, base) - 4f);
            }
        }
    }
}
