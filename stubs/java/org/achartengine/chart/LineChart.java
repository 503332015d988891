// Stand-in for AChartEngine (org.achartengine), a library that no registry here serves: only the
// members this app calls, written from its callers.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** Joins each series' points, in order, with straight lines, with optional point markers. */
public class LineChart extends XYChart {

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, XYSeries series,
                              SimpleSeriesRenderer seriesRenderer, int seriesIndex) {
        int n = series.getItemCount();
        if (n == 0) {
            return;
        }
        XYSeriesRenderer xyr = seriesRenderer instanceof XYSeriesRenderer
                ? (XYSeriesRenderer) seriesRenderer : null;
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            float sx = toScreenX(series.getX(i));
            float sy = toScreenY(series.getY(i));
            if (i == 0) {
                path.moveTo(sx, sy);
            } else {
                path.lineTo(sx, sy);
            }
        }
        paint.setColor(seriesRenderer.getColor());
        // The path is only stroked here; this stub ignores the area fill below the line that
        // AChartEngine's XYSeriesRenderer can request.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(xyr != null ? xyr.getLineWidth() : 1f);
        canvas.drawPath(path, paint);

        float radius = renderer.getPointSize();
        for (int i = 0; i < n; i++) {
            float sx = toScreenX(series.getX(i));
            float sy = toScreenY(series.getY(i));
            // Only CIRCLE markers are drawn in this stub; AChartEngine's LineChart also draws its
            // other point styles, such as squares, triangles and diamonds.
            if (xyr != null && xyr.getPointStyle() == PointStyle.CIRCLE) {
                paint.setColor(seriesRenderer.getColor());
                paint.setStyle(xyr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setStrokeWidth(xyr.getPointStrokeWidth());
                canvas.drawCircle(sx, sy, radius, paint);
            }
            if (seriesRenderer.isDisplayChartValues()) {
                drawChartValue(canvas, paint, seriesRenderer, series.getY(i), sx, sy - radius - 4f);
            }
        }
    }
}
