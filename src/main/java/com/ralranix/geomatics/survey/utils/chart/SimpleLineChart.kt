/*
 * Wraps an AChartEngine line chart that holds one series, with each point's x value set to its
 * index in the list. addTo builds the dataset and renderer, creates the chart view and fills the
 * container found by id. After that, the update methods rewrite the shared series and invalidate
 * asks for a redraw. minY and maxY are read only when getRenderer runs, so they must be set before
 * addTo to take effect.
 */
package com.ralranix.geomatics.survey.utils.chart

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res

import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.chart.PointStyle
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer

class SimpleLineChart {

    private var container: ViewGroup? = null
    private var chart: GraphicalView? = null
    /**
     * The one series on screen. getDataSet sets it and the update methods rewrite it in place;
     * while it is null, the updates do nothing.
     */
    private var xySeries: XYSeries? = null
    private var mDataset: XYMultipleSeriesDataset? = null
    private var mRenderer: XYMultipleSeriesRenderer? = null


    /**
     * Each call makes a new series and points xySeries at it. Calling this outside addTo would
     * therefore detach later updates from the chart on screen.
     */
    fun getDataSet(): XYMultipleSeriesDataset {

        val dataset = XYMultipleSeriesDataset()

        xySeries = XYSeries("chart")
        dataset.addSeries(xySeries)
        return dataset
    }

    fun getRenderer(): XYMultipleSeriesRenderer {

        val backgroundColor = Res.getColor(R.color.geosurvey_color_background)
        val main_color = Res.getColor(R.color.geosurvey_color_primaryDark)

        val renderer = XYMultipleSeriesRenderer()

        renderer.isAntialiasing = true
        renderer.marginsColor = backgroundColor
        // Margins are given in the order top, left, bottom, right. The wider left margin leaves
        // room for the right-aligned y labels.
        renderer.setMargins(intArrayOf(20, 50, 10, 10))
        renderer.xTitle = ""
        renderer.yTitle = ""
        renderer.yLabelsPadding = 8f
        renderer.setPanEnabled(false)
        renderer.setZoomEnabled(false)
        renderer.setYLabelsAlign(Paint.Align.RIGHT)
        renderer.axisTitleTextSize = 20f
        renderer.labelsTextSize = 16f
        renderer.isShowLegend = false
        renderer.pointSize = 3f
        // The y range is fixed from minY and maxY when the renderer is built; by default it is 0
        // to 24.
        renderer.yAxisMin = minY.toDouble()
        renderer.yAxisMax = maxY.toDouble()
        // The x range is fixed at 0 to 50 and pan and zoom are off. A 60-value list therefore
        // shows only indices 0 to 50.
        renderer.xAxisMin = 0.toDouble()
        renderer.xAxisMax = 50.toDouble()
        renderer.setShowGrid(true)

        val r = XYSeriesRenderer()
        r.color = main_color
        r.pointStyle = PointStyle.CIRCLE
        r.isFillPoints = true
        r.isDisplayChartValues = false
        renderer.addSeriesRenderer(r)

        return renderer
    }


    fun addTo(view: View, containerId: Int) {

        mDataset = getDataSet()
        mRenderer = getRenderer()

        val context = view.context

        // These non-null assertions hold because both fields were assigned just above.
        chart = ChartFactory.getLineChartView(context, mDataset!!, mRenderer!!)

        container = view.findViewById(containerId)

        // If no view has containerId, container is null and this assertion throws.
        container!!.addView(chart, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

    }

    fun invalidate() {
        if (chart != null) {
            // postInvalidate allows a call from a non-UI thread. Before addTo, chart is null and
            // nothing happens.
            chart!!.postInvalidate()
        }

    }

    var minY = 0
    var maxY = 24

    /**
     * Clears the series and refills it, mapping list index i to x = i. For example, [1.5, 2.0]
     * gives the points (0, 1.5) and (1, 2.0). It does not redraw, so call invalidate afterwards.
     */
    fun updateDoubleData(data: List<Double>) {
        if (xySeries != null) {
            xySeries!!.clear()
            val size = data.size
            for (i in 0 until size) {
                xySeries!!.add(i.toDouble(), data[i])
            }
        }
    }

    /**
     * Works the same as updateDoubleData, but widens each Int to Double first.
     */
    fun updateIntegerData(data: List<Int>) {
        if (xySeries != null) {

            xySeries!!.clear()

            val size = data.size
            for (i in 0 until size) {
                xySeries!!.add(i.toDouble(), data[i].toDouble())
            }
        }
    }
}
