/*
 * Shows an RTK rover's battery as a bar chart of per-cell voltages, with text for battery type,
 * pack voltage, current and temperature. initView builds the chart renderer and dataset, seeds
 * them with zero voltages and attaches an AChartEngine GraphicalView to the chart frame. While the
 * fragment is started it is registered on the default EventBus. Each UiLooper.UiEvent, delivered
 * on the main thread, re-reads RTKDataRepo's deviceStatus and redraws the view. The xySeries
 * array, dataSet and renderer are shared between setup and updates, and the series at index i is
 * drawn by the series renderer at the same index.
 */
package com.xa.kit.widget.xrtk.common

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.xa.kit.widget.xrtk.BaseXRTKFragment
import com.xa.kit.widget.xrtk.RTKConst
import com.xa.kit.widget.xrtk.util.RTKDataRepo
import com.xa.kit.widget.xrtk.util.UiLooper
import com.xa.xdk.R
import com.ralranix.agri.common.utils.FloatFormat

import java.text.DecimalFormat

import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.chart.BarChart
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class XRTKBatteryFragment : BaseXRTKFragment() {


    /**
     * Sets the number of bars, series and series renderers, and it is also the upper bound of the
     * x axis.
     */
    private val maxCell = 8
    private val xySeries = arrayOfNulls<XYSeries>(maxCell)
    /**
     * Per-cell readings in millivolts. It holds the last accepted reading and stays all zeros
     * until the first status event is accepted.
     */
    private var voltages = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
    private var barChartView: GraphicalView? = null


    private var dataSet: XYMultipleSeriesDataset? = null
    private var renderer: XYMultipleSeriesRenderer? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_xrtkbattery
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        renderer = buildRender()
        dataSet = buildBarDataSet()
        updateBarDataSet(voltages)
        // Order matters here: the renderer and dataset must already hold maxCell entries each
        // before the chart is created. Each series has one point at its own x, so stacking places
        // every bar in a separate slot.
        barChartView = ChartFactory.getBarChartView(this.activity!!.applicationContext, dataSet, renderer, BarChart.Type.STACKED)
        // The chart is inserted at child index 0, so any other children of the frame are drawn
        // above it.
        requireView().findViewById<FrameLayout>(R.id.chart).addView(barChartView!!, 0)
    }

    private fun buildRender(): XYMultipleSeriesRenderer {
        val renderer = XYMultipleSeriesRenderer()
        renderer.isAntialiasing = true
        renderer.marginsColor = Color.WHITE
        renderer.setBackgroundColor(Color.WHITE)
        renderer.setShowGrid(false)
        renderer.xLabelsAlign = Paint.Align.CENTER
        renderer.setYLabelsAlign(Paint.Align.RIGHT)
        renderer.setYLabelsPadding(4f)
        renderer.setYLabelsVerticalPadding(-6f)

        renderer.setBarWidth(30f)
        renderer.isPanEnabled = false
        renderer.setZoomEnabled(false)

        renderer.xAxisColor = kit.uiHelper.getColor(R.color.base_color_text)
        // With a minimum of -1 and a maximum of maxCell, the bars at x 0 through 7 leave an empty
        // slot on each side.
        renderer.xAxisMin = -1.0
        renderer.setLabelsTextSize(20f)
        renderer.xAxisMax = maxCell.toDouble()

        // y axis range in volts
        renderer.yAxisColor = kit.uiHelper.getColor(R.color.base_color_text)
        renderer.yAxisMin = 2.5
        renderer.yAxisMax = 4.5

        renderer.setXLabels(0)//setXLabels==false and addXTextLabel will show data on x;
        val decimalFormat = DecimalFormat("0.00")
        renderer.getSeriesRenderers()
        for (i in 0 until maxCell) {
            // The label is shifted by one, so the bar at x 0 is labelled "1" and the bar at x 7 is
            // labelled "8".
            renderer.addXTextLabel(i.toDouble(), "" + (i + 1))
            val xySeriesRenderer = XYSeriesRenderer()
            // Values printed above the bars use two decimals, e.g. 3712 mV gives 3.712, shown as
            // 3.71.
            xySeriesRenderer.setChartValuesFormat(decimalFormat)
            xySeriesRenderer.color = kit.uiHelper.getColor(R.color.base_color_primary)
            xySeriesRenderer.chartValuesTextAlign = Paint.Align.CENTER
            xySeriesRenderer.setShowLegendItem(false)
            xySeriesRenderer.setChartValuesTextSize(16f)
            xySeriesRenderer.isDisplayChartValues = true
            renderer.addSeriesRenderer(xySeriesRenderer)
        }

        return renderer
    }

    private fun buildBarDataSet(): XYMultipleSeriesDataset? {
        val dataset = XYMultipleSeriesDataset()
        for (i in 0 until maxCell) {
            xySeries[i] = XYSeries(null)
            dataset.addSeries(xySeries[i])
        }
        return dataset
    }


    private fun updateBarDataSet(voltages: IntArray): XYMultipleSeriesDataset? {
        // The dataset is cleared and the same series objects are added back in index order,
        // keeping series i paired with renderer i.
        dataSet?.clear()
        for (i in 0 until maxCell) {
            // The array passed in needs at least maxCell entries, because indexes 0 to 7 are read
            // without a check.
            val v = voltages[i].toDouble()
            // cell voltages arrive in millivolts; warn below 3.2 V
            val color = kit.uiHelper.getColor(if (v / 1000 < 3.2) R.color.base_color_red else R.color.base_color_primary)
            renderer?.getSeriesRendererAt(i)?.color = color
            var series = xySeries[i]
            if (series == null) {
                series = XYSeries(null)
            }
            series.clear()
            series.add(i.toDouble(), v / 1000)
            dataSet?.addSeries(series)
        }
        // barChartView is still null on the first call from initView, so only later updates
        // trigger a redraw here.
        barChartView?.invalidate()
        return dataSet
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStart/onStop, so events only arrive while the fragment is
        // started. This matters because fillDashBoard calls requireView().
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoverStatusChange(event: UiLooper.UiEvent) {
        fillDashBoard()
    }

    private fun fillDashBoard() {
        val status = RTKDataRepo.getInstance().rtkStatusData.deviceStatus
        // Only an array of exactly 12 entries replaces the stored readings; any other size keeps
        // the previous values. The chart then uses only the first 8 entries. The array is assigned
        // by reference.
        if (status.vol.size == 12) {
            voltages = status.vol
        }
        updateBarDataSet(voltages)

        // Any battery type other than smart or solar is shown as unknown.
        when (status.bat_Type) {
            RTKConst.BATTERY_TYPE_SMART -> {
                requireView().findViewById<TextView>(R.id.tv_bat_type).setText(R.string.xdk_rover_battery_type_smart_battery)
            }
            RTKConst.BATTERY_TYPE_SOLAR -> {
                requireView().findViewById<TextView>(R.id.tv_bat_type).setText(R.string.xdk_rover_battery_type_solar_panel)
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tv_bat_type).setText(R.string.xdk_unknown)
            }

        }

        // The voltage reading is divided by 1000 before it is formatted with a " V" suffix.
        requireView().findViewById<TextView>(R.id.tv_bat_voltage).text =
            java.lang.String.format("%s V", FloatFormat.f1(status.voltage / 1000))

        // Current is converted to Double before dividing, so the fraction is kept, e.g. 1234 gives
        // 1.234 A.
        requireView().findViewById<TextView>(R.id.tv_bat_current).text =
            java.lang.String.format("%s A", FloatFormat.f3(status.current.toDouble() / 1000))

        // The temperature reading is divided by 10 before it is formatted with a degree Celsius
        // suffix.
        requireView().findViewById<TextView>(R.id.tv_bat_temp).text =
            java.lang.String.format(" %s ℃", FloatFormat.f1(status.temp / 10))
    }
}
