/*
 * Shows the battery status fields and a stacked bar chart with one bar per cell voltage. The
 * chart's renderer and dataset are built once in onViewCreated. While the fragment is resumed it
 * listens for UIUpdater events and redraws from RTK.data. updateViews fills the text items and
 * then calls updateChart. updateChart reuses the MAX_CELLS pre-built series and sets the colour of
 * each series renderer with the same index.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.model.RtkBaseData
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.util.Constants
import com.ralranix.agri.rtkbasesetting.util.ContentRes
import com.ralranix.agri.rtkbasesetting.util.UIUpdater

import java.text.DecimalFormat

import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.chart.BarChart
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.SimpleSeriesRenderer
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 电池詳細設定
 */
class XRTKBatteryInfoFragment : BaseDetailFragment(), ITabFragment {

    /**
     * Sets how many series, series renderers and x labels are built, so it caps how many cells can
     * be drawn.
     */
    private val MAX_CELLS = 8

    /**
     * A cell below this many volts is drawn red, for example 2400 mV gives 2.4, which is below
     * 2.5.
     */
    private val mLowVoltage = 2.5 //低电压指示值

    private lateinit var mChart: GraphicalView
    private lateinit var mRenderer: XYMultipleSeriesRenderer
    /**
     * Assigned inside buildBarDataset, so it must run before updateChart uses it.
     */
    private lateinit var mSeries: Array<XYSeries>
    private lateinit var mDataset: XYMultipleSeriesDataset

    override val tabIcon get() = R.drawable.rtkbasesetting_ic_tab_battery

    override fun getLayoutId() = R.layout.rtkbasesetting_device_detail_battery

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mRenderer = buildBarRenderer()
        mDataset = buildBarDataset()
        // The renderer and dataset are built first because the chart view is created from both.
        mChart = ChartFactory.getBarChartView(view.context, mDataset, mRenderer, BarChart.Type.STACKED)
        requireView().findViewById<FrameLayout>(R.id.ctn_chart).addView(mChart, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    override fun onResume() {
        super.onResume()

        // Events are only received between onResume and onPause, so the view is refreshed here at
        // once to cover updates missed while paused.
        EventBus.getDefault().register(this)
        updateViews(RTK.data)
    }

    override fun onPause() {
        super.onPause()

        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdated(event: UIUpdater.Event) {
        // Skips events that arrive after the fragment is detached, since updateViews needs the
        // view.
        if (!isAdded)
            return

        updateViews(RTK.data)
    }

    private fun updateViews(data: RtkBaseData) {
        context ?: return

        requireView().findViewById<TextSaoItem>(R.id.info_battery_type).text = ContentRes.batteryTypeToString(data.status.batteryType)
        // The voltage comes in millivolts, so 12600 becomes 12.6 before the V is added.
        requireView().findViewById<TextSaoItem>(R.id.info_battery_voltage).text = FloatFormat.f1(data.status.batteryVoltage / 1000.0) + "V"
        // A negative current means charging and shows text in place of a value; otherwise
        // milliamps become amps, for example 1500 becomes 1.5A.
        requireView().findViewById<TextSaoItem>(R.id.info_battery_current).text = if (data.status.batteryCurrent < 0) getString(R.string.charging) else FloatFormat.f2(data.status.batteryCurrent / 1000.0) + "A"
        // The temperature comes in tenths of a degree, so 253 shows 25.3℃.
        requireView().findViewById<TextSaoItem>(R.id.info_battery_temperature).text = FloatFormat.f1(data.status.batteryTemperature / 10.0) + "℃"

        // For the solar battery type, the current and temperature rows are hidden.
        if (data.status.batteryType == Constants.BATTERY_TYPE_SOLAR) {
            requireView().findViewById<TextSaoItem>(R.id.info_battery_current).visibility = View.GONE
            requireView().findViewById<TextSaoItem>(R.id.info_battery_temperature).visibility = View.GONE
        }

        updateChart(data.status.batteryCellVoltages)
    }

    //刷新图表
    private fun updateChart(cellVoltages: IntArray) {
        // The dataset is emptied and only the looped cells are added back, so any bar for a cell
        // past the loop disappears.
        mDataset.clear()
        // The last four array entries are not drawn, so a 12-entry array gives 8 bars. The
        // remaining count must not exceed MAX_CELLS, or mSeries[i] goes out of range; with four or
        // fewer entries no bars are drawn.
        for (i in 0 until cellVoltages.size - 4) {
            mSeries[i].clear()
            val cellVoltage = cellVoltages[i] / 1000.0
            if (cellVoltage < mLowVoltage) { //电压过低，UI上进行提示
                val renderer = mRenderer.getSeriesRendererAt(i)
                renderer.color = ContextCompat.getColor(requireContext(), R.color.base_color_red)
            } else { //其他情况，UI上正常显示
                val primaryColor = TypedValue()
                // The colour is resolved from the theme attribute on every refresh, so a normal
                // bar gets colorPrimary and not the base_color_primary set at build time.
                requireContext().theme.resolveAttribute(R.attr.colorPrimary, primaryColor, true)
                val renderer = mRenderer.getSeriesRendererAt(i)
                renderer.color = primaryColor.data
            }
            // The x position is the cell index, so it lines up with the text label i+1 set in
            // buildBarRenderer.
            mSeries[i].add(i.toDouble(), cellVoltage)
            mDataset.addSeries(mSeries[i])
        }

        mChart.invalidate()
    }

    //创建数据集（数据集为空）
    private fun buildBarDataset(): XYMultipleSeriesDataset {
        val dataset = XYMultipleSeriesDataset()

        // Series have no title because the legend item is turned off for each one.
        val series = Array(MAX_CELLS) { XYSeries(null) }
        for (i in 0 until MAX_CELLS)
            dataset.addSeries(series[i])

        mSeries = series

        return dataset
    }

    //创建渲染器
    private fun buildBarRenderer(): XYMultipleSeriesRenderer {
        val context = requireContext()
        val background = ContextCompat.getColor(context, R.color.rtkbasesetting_background)
        val textColor = ContextCompat.getColor(context, R.color.base_color_text)
        val gridColor = ContextCompat.getColor(context, R.color.base_color_text_light)

        val renderer = XYMultipleSeriesRenderer()
        // The 64-pixel margin leaves room on the left for the right-aligned y labels.
        renderer.margins = intArrayOf(0, 64, 0, 0)
        renderer.isAntialiasing = true
        renderer.marginsColor = background
        renderer.setBackgroundColor(background)
        renderer.showGrid = false
        renderer.xLabelsAlign = Paint.Align.CENTER
        renderer.yLabelsAlign = Paint.Align.RIGHT
        renderer.yLabelsPadding = 8f //左侧计数信息右侧距离（防止显示不全）
        renderer.yLabelsVerticalPadding = 0f //行计数之间间隔
        renderer.barWidth = 48f
        renderer.isPanEnabled = false
        renderer.isZoomEnabled = false
        renderer.xAxisColor = textColor
        // Extending x from -1 to MAX_CELLS leaves one unit of space on each side of the bars at 0
        // to 7.
        renderer.xAxisMin = -1.0
        renderer.xAxisMax = MAX_CELLS.toDouble()
        renderer.yAxisColor = textColor
        // The y range of 2.3 to 4.5 V spans the 2.5 V low threshold.
        renderer.yAxisMin = 2.3
        renderer.yAxisMax = 4.5
        // Turns off the numeric x labels so that only the cell numbers added below are shown.
        renderer.setXLabels(0)
        renderer.labelsTextSize = 28f

        for (i in 0 until MAX_CELLS) {
            renderer.addXTextLabel(i.toDouble(), (i + 1).toString())
            val singleRenderer = XYSeriesRenderer()
            // Bar values are printed with one decimal, for example 3.87 shows as 3.9.
            singleRenderer.chartValuesFormat = DecimalFormat("0.0")
            singleRenderer.color = ContextCompat.getColor(context, R.color.base_color_primary)
            singleRenderer.chartValuesTextAlign = Paint.Align.CENTER
            singleRenderer.isShowLegendItem = false
            singleRenderer.chartValuesTextSize = 28f
            singleRenderer.isDisplayChartValues = true
            renderer.addSeriesRenderer(singleRenderer)
        }

        return renderer
    }
}
