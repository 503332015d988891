// Stand-in for AChartEngine (org.achartengine), a library that no registry here serves: only the
// members this app calls, written from its callers.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Makes chart views over a dataset and its renderer. */
public final class ChartFactory {
    private ChartFactory() {
    }

    /**
     * This stub makes no check. The library's ChartFactory throws IllegalArgumentException when
     * the dataset or renderer is null or their series counts differ.
     */
    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, new LineChart(dataset, renderer));
    }

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, new BarChart(dataset, renderer, type));
    }
}
