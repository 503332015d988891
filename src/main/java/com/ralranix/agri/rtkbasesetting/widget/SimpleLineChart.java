/*
 * Shows a single-series AChartEngine line chart whose X axis spans 0 to capacity, placed inside a
 * container view. addTo builds the dataset and renderer once from the current capacity and colors,
 * so those must be set beforehand. The update methods replace the whole series, and invalidate
 * then schedules a redraw. Before addTo the series is null and updates are silently ignored.
 */
package com.ralranix.agri.rtkbasesetting.widget;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.text.NumberFormat;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SimpleLineChart {

    private GraphicalView chart;
    private XYSeries xySeries;
    private XYMultipleSeriesDataset mDataset;
    private XYMultipleSeriesRenderer mRenderer;
    private ViewGroup container;

    /**
     * Both colors are read only in getRenderer, so changing them after addTo has no effect on the
     * shown chart.
     */
    public int backgroundColor = Color.WHITE;
    public int primaryColor = Color.GREEN;

    private int maxY = 24;
    private int minY = 0;
    private int capacity = 50;

    public SimpleLineChart(int capacity) {
        this.capacity = capacity;
    }

    public SimpleLineChart() {
        this(50);
    }

    public SimpleLineChart setCapacity(int capacity) {
        this.capacity = capacity;
        return this;
    }

    /**
     * Looks up containerId inside the given view and adds the chart filling it; calling this again
     * adds a second chart and repoints the updates at it.
     */
    public void addTo(View view, int containerId) {

        mDataset = getDataSet();
        mRenderer = getRenderer();
        chart = ChartFactory.getLineChartView(view.getContext(), mDataset, mRenderer);
        container = (ViewGroup) view.findViewById(containerId);
        container.addView(chart, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the xySeries field as a side effect, so calling it outside addTo detaches the
     * update methods from the displayed chart.
     */
    public XYMultipleSeriesDataset getDataSet() {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        xySeries = new XYSeries("chart");
        dataset.addSeries(xySeries);
        return dataset;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public int getMinY() {
        return minY;
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }


    public XYMultipleSeriesRenderer getRenderer() {
        // Y labels and value labels show at most two fraction digits.
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);

        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
        mRenderer.setAntialiasing(true);
        mRenderer.setMarginsColor(backgroundColor);
        // The wide 80 px second margin leaves room for the right-aligned Y labels.
        mRenderer.setMargins(new int[]{0, 80, 0, 20});
        mRenderer.setXTitle("");
        mRenderer.setYTitle("");
        mRenderer.setYLabelsPadding(8);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setPanEnabled(false);
        mRenderer.setZoomEnabled(false);
        mRenderer.setAxisTitleTextSize(24);
        mRenderer.setLabelsTextSize(24);
        mRenderer.setYLabelFormat(format, 0);
        mRenderer.setShowLegend(false);
        mRenderer.setPointSize(3);
        mRenderer.setXAxisMin(0);
        // The X range is fixed to 0..capacity with pan and zoom off, so points with an index
        // beyond capacity fall outside the visible range.
        mRenderer.setXAxisMax(capacity);
        mRenderer.setShowGrid(true);

        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(primaryColor);
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setPointStrokeWidth(4);
        renderer.setChartValuesFormat(format);
        renderer.setLineWidth(4);
        renderer.setFillPoints(true);
        renderer.setDisplayChartValues(false);
        mRenderer.addSeriesRenderer(renderer);
        return mRenderer;
    }

    /**
     * postInvalidate lets this be called from a non-UI thread; the update methods do not redraw on
     * their own, so this must follow them.
     */
    public void invalidate() {

        if (this.chart != null) {
            this.chart.postInvalidate();
        }
    }


    /**
     * List positions become X values 0..n-1. A null list throws NullPointerException once the
     * series exists.
     */
    public void updateDoubleData(List<Double> datas) {
        if (this.xySeries != null) {
            xySeries.clear();
            for (int i = 0; i < datas.size(); i++) {
                xySeries.add(i, datas.get(i));
            }
        }
    }

    /**
     * Same as updateDoubleData; each Integer is unboxed, so a null element throws
     * NullPointerException.
     */
    public void updateIntegerData(List<Integer> datas) {
        if (this.xySeries != null) {
            xySeries.clear();
            for (int i = 0; i < datas.size(); i++) {
                xySeries.add(i, datas.get(i));
            }
        }
    }
}
