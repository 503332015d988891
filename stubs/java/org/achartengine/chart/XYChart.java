// Stand-in for AChartEngine (org.achartengine), a library that no registry here serves: only the
// members this app calls, written from its callers.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Map;

/**
 * Draws the plot frame an XY chart shares (margins, plot background, grid, axes, labels, titles
 * and legend) and maps data to screen coordinates; subclasses draw the series.
 */
public abstract class XYChart {
    private static final int GRID_COLOR = Color.argb(75, 200, 200, 200);
    /**
     * This stub always draws five y labels. The library takes the count from the renderer's
     * setYLabels, whose default is also 5.
     */
    private static final int Y_LABELS = 5;

    protected final XYMultipleSeriesDataset dataset;
    protected final XYMultipleSeriesRenderer renderer;

    /** Plot area and visible ranges of the draw in progress. */
    protected float left, top, right, bottom;
    protected double minX, maxX, minY, maxY;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** Draws the whole chart into the rectangle (x, y, width, height) of the canvas. */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        if (dataset == null || renderer == null || width <= 0 || height <= 0) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(renderer.isAntialiasing());
        float labelSize = renderer.getLabelsTextSize();
        float titleSize = renderer.getAxisTitleTextSize();
        int[] m = renderer.getMargins() != null && renderer.getMargins().length >= 4
                ? renderer.getMargins() : new int[]{0, 0, 0, 0};
        boolean xTitle = !isEmpty(renderer.getXTitle());
        boolean yTitle = !isEmpty(renderer.getYTitle());
        boolean xLabels = renderer.getXLabels() > 0 || !renderer.getXTextLabels().isEmpty();
        float legendHeight = hasLegend() ? labelSize * 1.6f : 0f;

        left = x + m[1] + (yTitle ? titleSize * 1.5f : 0f);
        top = y + m[0];
        right = x + width - m[3];
        bottom = y + height - m[2] - legendHeight - (xLabels ? labelSize * 1.5f : 0f)
                - (xTitle ? titleSize * 1.5f : 0f);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(x, y, x + width, y + height, paint);
        if (right <= left || bottom <= top) {
            return;
        }
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }

        computeRanges();
        drawYLabels(canvas, paint, labelSize);
        drawXLabels(canvas, paint, labelSize);

        canvas.save();
        canvas.clipRect(left, y, right, bottom);
        int count = dataset.getSeriesCount();
        for (int i = 0; i < count; i++) {
            XYSeries series = dataset.getSeriesAt(i);
            SimpleSeriesRenderer r = rendererFor(i);
            if (series == null || r == null) {
                continue;
            }
            synchronized (series) {
                drawSeries(canvas, paint, series, r, i);
            }
        }
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(renderer.getXAxisColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setColor(renderer.getYAxisColor());
        canvas.drawLine(left, top, left, bottom, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(titleSize);
        if (xTitle) {
            paint.setColor(renderer.getXAxisColor());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(renderer.getXTitle(), (left + right) / 2,
                    bottom + (xLabels ? labelSize * 1.5f : 0f) + titleSize * 1.2f, paint);
        }
        if (yTitle) {
            paint.setColor(renderer.getYAxisColor());
            paint.setTextAlign(Paint.Align.CENTER);
            float tx = x + m[1] + titleSize;
            float ty = (top + bottom) / 2;
            canvas.save();
            canvas.rotate(-90, tx, ty);
            canvas.drawText(renderer.getYTitle(), tx, ty, paint);
            canvas.restore();
        }
        if (legendHeight > 0) {
            drawLegend(canvas, paint, labelSize, x + m[1], y + height - m[2] - labelSize * 0.4f);
        }
    }

    /** Draws one series, with the canvas clipped to the plot area's width. */
    protected abstract void drawSeries(Canvas canvas, Paint paint, XYSeries series,
                                       SimpleSeriesRenderer seriesRenderer, int seriesIndex);

    protected float toScreenX(double value) {
        return (float) (left + (value - minX) * (right - left) / (maxX - minX));
    }

    protected float toScreenY(double value) {
        return (float) (bottom - (value - minY) * (bottom - top) / (maxY - minY));
    }

    /** The value label of a point, with the series' format, or trimmed of a trailing ".0". */
    protected static String formatValue(NumberFormat format, double value) {
        if (format != null) {
            return format.format(value);
        }
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        return Double.toString(value);
    }

    protected void drawChartValue(Canvas canvas, Paint paint, SimpleSeriesRenderer r,
                                  double value, float px, float py) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(r.getColor());
        paint.setTextSize(r.getChartValuesTextSize());
        paint.setTextAlign(r.getChartValuesTextAlign());
        canvas.drawText(formatValue(r.getChartValuesFormat(), value), px, py, paint);
    }

    private SimpleSeriesRenderer rendererFor(int seriesIndex) {
        int n = renderer.getSeriesRendererCount();
        if (n == 0) {
            return null;
        }
        // In this stub, series past the last renderer reuse that renderer. The library's
        // ChartFactory rejects a dataset whose series count differs from the renderer count.
        return renderer.getSeriesRendererAt(Math.min(seriesIndex, n - 1));
    }

    private void computeRanges() {
        double dMinX = Double.MAX_VALUE, dMaxX = -Double.MAX_VALUE;
        double dMinY = Double.MAX_VALUE, dMaxY = -Double.MAX_VALUE;
        int count = dataset.getSeriesCount();
        for (int i = 0; i < count; i++) {
            XYSeries s = dataset.getSeriesAt(i);
            if (s == null) {
                continue;
            }
            synchronized (s) {
                for (int k = 0; k < s.getItemCount(); k++) {
                    dMinX = Math.min(dMinX, s.getX(k));
                    dMaxX = Math.max(dMaxX, s.getX(k));
                    dMinY = Math.min(dMinY, s.getY(k));
                    dMaxY = Math.max(dMaxY, s.getY(k));
                }
            }
        }
        boolean noData = dMinX > dMaxX;
        minX = pick(renderer.getXAxisMin(), noData ? 0 : dMinX);
        maxX = pick(renderer.getXAxisMax(), noData ? 1 : dMaxX);
        minY = pick(renderer.getYAxisMin(), noData ? 0 : dMinY);
        maxY = pick(renderer.getYAxisMax(), noData ? 1 : dMaxY);
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
    }

    private static double pick(double set, double fromData) {
        return Double.isNaN(set) ? fromData : set;
    }

    private void drawYLabels(Canvas canvas, Paint paint, float labelSize) {
        NumberFormat format = renderer.getYLabelFormat();
        paint.setTextSize(labelSize);
        paint.setTextAlign(renderer.getYLabelsAlign());
        for (double v : ticks(minY, maxY, Y_LABELS)) {
            float sy = toScreenY(v);
            if (renderer.getShowGrid()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1f);
                paint.setColor(GRID_COLOR);
                canvas.drawLine(left, sy, right, sy, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getYAxisColor());
            float tx = renderer.getYLabelsAlign() == Paint.Align.LEFT
                    ? left + renderer.getYLabelsPadding() : left - renderer.getYLabelsPadding();
            canvas.drawText(formatValue(format, v), tx,
                    sy + labelSize / 3 - renderer.getYLabelsVerticalPadding(), paint);
        }
    }

    private void drawXLabels(Canvas canvas, Paint paint, float labelSize) {
        paint.setTextSize(labelSize);
        paint.setTextAlign(renderer.getXLabelsAlign());
        float ty = bottom + labelSize * 1.2f;
        if (renderer.getXLabels() > 0) {
            for (double v : ticks(minX, maxX, renderer.getXLabels())) {
                drawXLabel(canvas, paint, toScreenX(v), ty, formatValue(null, v));
            }
        }
        for (Map.Entry<Double, String> e : renderer.getXTextLabels().entrySet()) {
            double v = e.getKey();
            if (v >= minX && v <= maxX) {
                drawXLabel(canvas, paint, toScreenX(v), ty, e.getValue());
            }
        }
    }

    private void drawXLabel(Canvas canvas, Paint paint, float sx, float ty, String text) {
        if (renderer.getShowGrid()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(GRID_COLOR);
            canvas.drawLine(sx, top, sx, bottom, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getXAxisColor());
        if (text != null) {
            canvas.drawText(text, sx, ty, paint);
        }
    }

    /** Round-numbered ticks from min to max, about count of them. */
    private static double[] ticks(double min, double max, int count) {
        double raw = (max - min) / Math.max(1, count);
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / mag;
        double step = (norm < 1.5 ? 1 : norm < 3 ? 2 : norm < 7 ? 5 : 10) * mag;
        double first = Math.ceil(min / step - 1e-9) * step;
        int n = (int) Math.floor((max - first) / step + 1e-9) + 1;
        if (n <= 0) {
            return new double[0];
        }
        int decimals = (int) Math.max(0, -Math.floor(Math.log10(step)));
        double[] out = new double[n];
        for (int i = 0; i < n; i++) {
            // Rounding to the step's decimals drops binary noise such as 2.4000000000000004.
            out[i] = BigDecimal.valueOf(first + i * step).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
        }
        return out;
    }

    private boolean hasLegend() {
        if (!renderer.isShowLegend()) {
            return false;
        }
        int count = dataset.getSeriesCount();
        for (int i = 0; i < count; i++) {
            XYSeries s = dataset.getSeriesAt(i);
            SimpleSeriesRenderer r = rendererFor(i);
            if (s != null && r != null && r.isShowLegendItem() && !isEmpty(s.getTitle())) {
                return true;
            }
        }
        return false;
    }

    private void drawLegend(Canvas canvas, Paint paint, float size, float lx, float baseline) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        int count = dataset.getSeriesCount();
        for (int i = 0; i < count; i++) {
            XYSeries s = dataset.getSeriesAt(i);
            SimpleSeriesRenderer r = rendererFor(i);
            if (s == null || r == null || !r.isShowLegendItem() || isEmpty(s.getTitle())) {
                continue;
            }
            paint.setColor(r.getColor());
            canvas.drawRect(lx, baseline - size * 0.8f, lx + size * 0.8f, baseline, paint);
            lx += size * 1.2f;
            canvas.drawText(s.getTitle(), lx, baseline, paint);
            lx += paint.measureText(s.getTitle()) + size;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
