// Stand-in for AChartEngine (org.achartengine), a library that no registry here serves: only the
// members this app calls, written from its callers.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.achartengine.chart.XYChart;

/**
 * The view that shows a chart: each draw reads the chart's dataset and renderer again, so callers
 * change the data and then invalidate. It has no touch handling.
 */
public class GraphicalView extends View {
    private final XYChart chart;
    private final Paint paint = new Paint();

    public GraphicalView(Context context) {
        this(context, (AttributeSet) null);
    }

    public GraphicalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.chart = null;
    }

    GraphicalView(Context context, XYChart chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chart != null) {
            chart.draw(canvas, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingLeft() - getPaddingRight(),
                    getHeight() - getPaddingTop() - getPaddingBottom(), paint);
        }
    }
}
