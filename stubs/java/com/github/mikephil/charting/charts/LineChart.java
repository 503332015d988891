// Stand-in for MPAndroidChart (com.github.mikephil.charting), a library that no registry here
// serves: only the members this app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * A view that draws the data sets of its LineData as lines over a grid. The axis ranges are worked
 * out by setData and notifyDataSetChanged, so call those after the data change. The whole x range
 * is always in view (this stand-in has no zoom, touch, highlight or markers; those settings are
 * only recorded).
 */
public class LineChart extends View {
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean drawBorders = false;
    private Integer gridBackgroundColor;
    private boolean drawMarkers = true;
    private boolean highlightPerTapEnabled = true;
    private boolean touchEnabled = true;

    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Works out the axis ranges from the data's bounds (see LineData.notifyDataChanged). */
    public void notifyDataSetChanged() {
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        xMin = data.getXMin();
        xMax = data.getXMax();
        if (xMax <= xMin) {
            xMin -= 1f;
            xMax += 1f;
        }
        float range = data.getYMax() - data.getYMin();
        if (range <= 0f) {
            range = Math.max(1f, Math.abs(data.getYMax()));
        }
        // 10 % of the value range stays free above and (unless a minimum is set) below the data.
        yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? data.getYMin() - range * 0.1f : axisLeft.getAxisMinimum();
        yMax = data.getYMax() + range * 0.1f;
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
    }

    /**
     * Moves the view's left edge to x. The whole x range is always in view here, so the newest
     * entry stays visible and this only redraws.
     */
    public void moveViewToX(float x) {
        postInvalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    /** Colour of the plot area behind the grid and lines. */
    public void setGridBackgroundColor(int color) {
        // Setting a colour is enough to paint the plot area here. The library paints it only when
        // setDrawGridBackground(true) is also set.
        this.gridBackgroundColor = color;
    }

    public void setDrawMarkers(boolean enabled) {
        this.drawMarkers = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = 10f * density;
        paint.setTextSize(textSize);
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            if (noDataText != null) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }

        float pad = 8f * density;
        float[] yTicks = ticks(yMin, yMax, axisLeft.getGranularity());
        float labelWidth = 0f;
        for (float v : yTicks) {
            labelWidth = Math.max(labelWidth, paint.measureText(format(v, axisLeft.getGranularity())));
        }
        boolean legendShown = legend.isEnabled() && hasLabelledSet();
        float left = pad + (showsLabels(axisLeft) ? labelWidth + 4f * density : 0f);
        float right = getWidth() - pad - (showsLabels(axisRight) ? labelWidth + 4f * density : 0f);
        float top = pad;
        float bottom = getHeight() - pad - (showsLabels(xAxis) ? textSize + 4f * density : 0f)
                - (legendShown ? textSize * 1.6f : 0f);
        if (right <= left || bottom <= top) {
            return;
        }
        float sx = (right - left) / (xMax - xMin);
        float sy = (bottom - top) / (yMax - yMin);

        if (gridBackgroundColor != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // y grid and labels
        paint.setStrokeWidth(1f);
        for (float v : yTicks) {
            float y = bottom - (v - yMin) * sy;
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(axisLeft.getGridColor());
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            String label = format(v, axisLeft.getGranularity());
            if (showsLabels(axisLeft)) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label, left - 4f * density, y + textSize / 3f, paint);
            }
            if (showsLabels(axisRight)) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, right + 4f * density, y + textSize / 3f, paint);
            }
        }
        // x grid and labels
        if (xAxis.isEnabled()) {
            for (float v : ticks(xMin, xMax, xAxis.getGranularity())) {
                float x = left + (v - xMin) * sx;
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(xAxis.getGridColor());
                    canvas.drawLine(x, top, x, bottom, paint);
                }
                // The x labels are always drawn below the plot here. The library's x axis puts its
                // labels above the chart by default.
                if (xAxis.isDrawLabelsEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.BLACK);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(format(v, xAxis.getGranularity()), x, bottom + textSize + 2f * density, paint);
                }
            }
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawSet(canvas, data.getDataSetByIndex(i), left, bottom, sx, sy, textSize);
        }
        canvas.restore();

        // axis lines and border
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.GRAY);
        if (xAxis.isEnabled()) {
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        if (axisLeft.isEnabled()) {
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(right, top, right, bottom, paint);
        }
        if (drawBorders) {
            paint.setColor(Color.BLACK);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (legendShown) {
            drawLegend(canvas, pad, getHeight() - pad, textSize);
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set, float left, float bottom, float sx, float sy,
                         float textSize) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Path path = new Path();
        float px = 0f, py = 0f;
        for (int k = 0; k < entries.size(); k++) {
            float x = left + (entries.get(k).getX() - xMin) * sx;
            float y = bottom - (entries.get(k).getY() - yMin) * sy;
            if (k == 0) {
                path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float cx = (px + x) / 2f;
                path.cubicTo(cx, py, cx, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            px = x;
            py = y;
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(px, bottom);
            fill.lineTo(left + (entries.get(0).getX() - xMin) * sx, bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Entry e : entries) {
            float x = left + (e.getX() - xMin) * sx;
            float y = bottom - (e.getY() - yMin) * sy;
            if (set.isDrawCirclesEnabled()) {
                canvas.drawCircle(x, y, 3f * density, paint);
            }
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(format(e.getY(), 0.1f), x, y - 5f * density, paint);
            }
        }
    }

    private void drawLegend(Canvas canvas, float x, float baseline, float textSize) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            String label = set.getLabel();
            if (label == null || label.isEmpty()) {
                continue;
            }
            paint.setColor(set.getColor());
            canvas.drawRect(x, baseline - textSize * 0.8f, x + textSize * 0.8f, baseline, paint);
            x += textSize * 1.2f;
            paint.setColor(Color.BLACK);
            canvas.drawText(label, x, baseline, paint);
            x += paint.measureText(label) + textSize;
        }
    }

    private boolean hasLabelledSet() {
        for (int i = 0; i < data.getDataSetCount(); i++) {
            String label = data.getDataSetByIndex(i).getLabel();
            if (label != null && !label.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    /** About six round-numbered ticks from min to max, never closer than the granularity. */
    private static float[] ticks(float min, float max, float granularity) {
        double raw = (max - min) / 6.0;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / mag;
        double step = (norm < 1.5 ? 1 : norm < 3 ? 2 : norm < 7 ? 5 : 10) * mag;
        if (granularity > 0 && step < granularity) {
            step = granularity;
        }
        double first = Math.ceil(min / step - 1e-6) * step;
        int n = (int) Math.floor((max - first) / step + 1e-6) + 1;
        if (n <= 0) {
            return new float[0];
        }
        float[] out = new float[n];
        for (int i = 0; i < n; i++) {
            out[i] = (float) (first + i * step);
        }
        return out;
    }

    /** Formats v with as many decimals as the granularity has (0.5 gives one). */
    private static String format(float v, float granularity) {
        int decimals = granularity > 0 ? (int) Math.max(0, Math.ceil(-Math.log10(granularity) - 1e-6)) : 2;
        return new BigDecimal(v).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
