/*
 * Shows a drone's battery status: module firmware, model, capacities, voltage, current, charge,
 * remaining time, three temperatures, cycle count, any battery problems and a bar chart of up to
 * six cell voltages. Once the view is created, the TextViews are cached by id. initView then
 * builds the chart renderer and dataset, attaches the chart and requests the device record once;
 * its serial number fills the id field. Each onUpdate call rereads the uav data, refreshes the
 * texts and the chart, and sets problemCount.
 */
package com.ralranix.geomatics.survey.component.more.battery

import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.ralranix.geomatics.cloud.model.cloud.Device
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.more.DetailFragmentBase
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.BatteryContentHelper
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.utils.UnixTime
import com.ralranix.geomatics.utils.executor.Resource

import java.text.DecimalFormat

import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.chart.BarChart
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.SimpleSeriesRenderer
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer

class DetailFragmentBattery : DetailFragmentBase() {

    companion object {
        /**
         * Number of bars and chart series; cell voltages past this index are not drawn.
         */
        const val MAX_CELLS = 6
    }

    /**
     * Created on first access and scoped to this fragment, so it survives configuration changes.
     */
    private val viewModel: DetailBatteryViewModel by lazy {
        ViewModelProviders.of(this).get(DetailBatteryViewModel::class.java)
    }

    /**
     * Only these ids are cached in mTextViews, so setText does nothing for any other id.
     */
    private val mIds = intArrayOf(
        R.id.tv_name,
        R.id.tv_fw,
        R.id.tv_id,
        R.id.tv_dose,
        R.id.tv_remain_time,
        R.id.tv_capacity,
        R.id.tv_capacity_design,
        R.id.tv_voltage,
        R.id.tv_current,
        R.id.tv_temp1,
        R.id.tv_temp2,
        R.id.tv_temp3,
        R.id.tv_cycle
    )
    private var mTextViews = SparseArray<TextView>()


    /**
     * Threshold in volts for cell color: raw 3600 becomes 3.6 and is drawn in the warning color,
     * while raw 3700 becomes 3.7 and stays primaryDark.
     */
    private val mLowVoltage = 3.65

    private var mChart: GraphicalView? = null

    private var mDataset: XYMultipleSeriesDataset? = null
    private var mRenderer: XYMultipleSeriesRenderer? = null
    /**
     * One series per cell, created by buildBarDataset and refilled by updateChart; the entries
     * stay null until initView runs.
     */
    private val mSeries = arrayOfNulls<XYSeries>(MAX_CELLS)


    override fun getLayoutId(): Int {
        return R.layout.uav_detail_battery
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIds.forEach {
            // Ids missing from the layout are skipped rather than stored as null.
            view.findViewById<TextView>(it)?.also { view ->
                mTextViews.put(it, view)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mRenderer = buildBarRenderer()
        mDataset = buildBarDataset()
        // Renderer and dataset must exist first; each cell's single-point series sits at its own x
        // position, so the stacked bars do not overlap.
        mChart = ChartFactory.getBarChartView(context, mDataset, mRenderer, BarChart.Type.STACKED)

        // -1 for both sizes is MATCH_PARENT, so the chart fills its container.
        requireView().findViewById<FrameLayout>(R.id.container_chart)
            .addView(mChart, FrameLayout.LayoutParams(-1, -1))

        // The device lookup runs only here, once per view, not on each update.
        refreshDevice(uav)
    }

    override fun onUpdate(timestamp: Long) {
        val batteryData = uav.batteryData

        val fcData = uav.fcData

        // The panel counts as online only when both the uav and module 12 report online; otherwise
        // whiteMask is shown over it.
        val online =
            uav.isOnline() && uav.moduleManager.isOnline(12)
        whiteMask.setVisible(!online)
        val info = uav.moduleManager.find(12)
        info?.also {
            setText(R.id.tv_fw, getString(R.string.common_firmware) + it.firmwareString)
            // A nonzero module status blanks the id field, even if the device lookup has already
            // filled it with the serial number.
            if (it.status != 0) {
                setText(R.id.tv_id, "");
            }
        } ?: kotlin.run {
            setText(R.id.tv_fw, "")
            setText(R.id.tv_id, "")
        }

        // Non-smart batteries get a generic name and a blank firmware and id, overriding the texts
        // set just above.
        if (batteryData.isSmartBattery) {
            setText(
                R.id.tv_name,
                getString(R.string.battery_info_type_1) + "(" + batteryData.getModelString() + ")"
            )
        } else {
            setText(R.id.tv_name, getString(R.string.battery_info_type_2))
            setText(R.id.tv_fw, "")
            setText(R.id.tv_id, "")
        }
        setText(
            R.id.tv_capacity, BatteryContentHelper.formatCapacity(batteryData.realCapacity)
        )
        setText(
            R.id.tv_capacity_design, BatteryContentHelper.formatCapacity(batteryData.designCapacity)
        )
        setText(
            R.id.tv_voltage, BatteryContentHelper.formatVoltage(batteryData.voltage.toDouble())
        )
        // Raw current is divided by 1000 before formatting, so 2500 gives 2.5.
        setText(
            R.id.tv_current, BatteryContentHelper.formatCurrent((batteryData.current / 1000f).toDouble())
        )
        setText(R.id.tv_dose, BatteryContentHelper.formatSOC(batteryData.soc.toDouble()))
        // Flight status 1 shows the stopped text. Otherwise a remaining time above 3600 shows the
        // calculating text, so 4000 shows calculating while 90 goes through secondToTime.
        if (fcData.flightStatus == 1) {
            setText(R.id.tv_remain_time, getString(R.string.battery_info_remaintime_stopped))
        } else {
            if (batteryData.remainTime > 3600) {
                setText(R.id.tv_remain_time, getString(R.string.battery_info_remaintime_calculating))
            } else {
                setText(R.id.tv_remain_time, UnixTime.secondToTime(batteryData.remainTime.toInt()))
            }
        }
        updateChart(batteryData.cellVoltage)
        // Temperatures are stored in tenths, so 253 is shown as 25.3.
        setText(R.id.tv_temp1, BatteryContentHelper.formatTemperature(batteryData.temperature[0].toDouble() / 10.0))
        setText(R.id.tv_temp2, BatteryContentHelper.formatTemperature(batteryData.temperature[1].toDouble() / 10.0))
        setText(R.id.tv_temp3, BatteryContentHelper.formatTemperature(batteryData.temperature[2].toDouble() / 10.0))
        setText(R.id.tv_cycle, batteryData.cycleTime.toString() + getString(R.string.battery_info_cycle_unit))

        // Smart battery problem group
        val problems = this.uav.problemRepo.getProblems(1048577)
        if (problems.isEmpty()){
            requireView().findViewById<View>(R.id.layout_error).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.layout_error).visibility = View.VISIBLE
            // Messages are joined with a comma and a space and no trailing separator, so problems
            // A and B give "A, B".
            val sb = StringBuilder()
            for (i in problems.indices) {
                sb.append(problems[i].message)
                if (i < problems.size - 1) {
                    sb.append(", ")
                }
            }
            requireView().findViewById<TextView>(R.id.tv_message).text = sb.toString()
        }
        // Matches the listed problems; checkProblem sets the same field from the count alone.
        problemCount = problems.size
    }

    private fun refreshDevice(uav: Uav) {

        // Observed with this fragment as lifecycle owner, so callbacks stop once the fragment is
        // destroyed.
        viewModel.refreshBatteryDevice(uav = uav).observe(this,
            object : androidx.lifecycle.Observer<Resource<Device>?> {
                override fun onChanged(resource: Resource<Device>?) {
                    if (resource != null)
                        resource.handler(object : Resource.OnStateChangeListener<Device> {
                            override fun onLoading() {
                            }

                            override fun onSuccess(data: Device?) {
                                var batteryData = uav.batteryData
                                // A null record clears the stored serial number; a record with an
                                // empty serial number leaves both the stored value and the text as
                                // they were.
                                if (data == null) {
                                    batteryData.sn = null
                                } else if (!TextUtils.isEmpty(data.sn)) {
                                    batteryData.sn = data.sn
                                    setText(R.id.tv_id, "SN: " + batteryData.sn)
                                }
                            }

                            override fun onError(msg: String?, error: Throwable?) {
                            }
                        })
                }
            })
    }


    /**
     * Rebuilds the chart from the current readings. The dataset is emptied, then each of the first
     * min(size, MAX_CELLS) series gets one point at x = index, with the voltage in volts, and is
     * added back. Cells missing from the array therefore disappear from the chart.
     */
    private fun updateChart(cellVoltages: IntArray) {
        if (mDataset != null) {
            mDataset!!.clear()
        }

        var i = 0
        val len = cellVoltages.size
        while (i < len && i < MAX_CELLS) {
            if (mSeries[i] != null) {
                mSeries[i]?.clear()
            }
            val voltage = cellVoltages[i] / 1000.0
            if (mRenderer != null) {

                // Colors are set per renderer index, which matches the series at the same index.
                val seriesRenderer: SimpleSeriesRenderer? =
                    mRenderer!!.getSeriesRendererAt(i)
                if (seriesRenderer != null) {
                    val color: Int = resources.getColor(
                        if (voltage < mLowVoltage) R.color.geosurvey_color_warning else R.color.geosurvey_color_primaryDark
                    )
                    seriesRenderer.color = color
                }
            }
            mSeries[i]?.add(i.toDouble(), voltage)
            if (mDataset != null) {
                mDataset?.addSeries(mSeries[i])
            }
            i++
        }

        if (mChart != null) {
            // Invalidating the chart makes it redraw with the new points.
            mChart?.invalidate()
        }
    }

    /**
     * Writes text to a cached TextView; nothing happens when the fragment is not added or the id
     * was not cached.
     */
    fun setText(i: Int, text: String) {
        if (!this.isAdded) {
            return;
        }
        var textView = mTextViews[i]
        if (textView != null) {
            textView.text = text
        }
    }


    /**
     * The axes are fixed for six cells: x runs from -1 to MAX_CELLS, leaving a margin around bars
     * 0 to 5, and y spans 3.5 to 4.5 volts.
     */
    private fun buildBarRenderer(): XYMultipleSeriesRenderer {
        var colorBackground = resources.getColor(R.color.geosurvey_color_background)
        var colorText = resources.getColor(R.color.geosurvey_color_text)
        var accentColor = resources.getColor(R.color.geosurvey_color_text_title)
        var density = Res.getDensity()
        val renderer = XYMultipleSeriesRenderer()
        renderer.setAntialiasing(true)
        renderer.setMarginsColor(colorBackground)
        renderer.setBackgroundColor(colorBackground)
        renderer.setShowGrid(false)
        renderer.setXLabelsAlign(Paint.Align.CENTER)
        renderer.setYLabelsAlign(Paint.Align.RIGHT)
        renderer.setYLabelsPadding(4f)
        renderer.setYLabelsVerticalPadding(-6f)
        renderer.setBarWidth(density * 10)
        renderer.setPanEnabled(false)
        renderer.setZoomEnabled(false)
        renderer.setXAxisColor(colorText)
        renderer.setXAxisMin(-1.0)
        renderer.setLabelsTextSize(20f)
        renderer.setXAxisMax(MAX_CELLS.toDouble())
        renderer.setYAxisColor(colorText)
        renderer.setYAxisMin(3.5)
        renderer.setYAxisMax(4.5)
        // With zero numeric x labels, only the text labels 1 to 6 added below are shown.
        renderer.setXLabels(0)

        // Bar values are printed with two decimals, so 3.7 shows as 3.70.
        val format = DecimalFormat("0.00")
        for (i in 0 until MAX_CELLS) {
            renderer.addXTextLabel(i.toDouble(), "${i + 1}")

            var seriesRenderer = XYSeriesRenderer()
            seriesRenderer.setChartValuesFormat(format)
            seriesRenderer.setColor(resources.getColor(R.color.geosurvey_color_primary))//这个就是当前数据的颜色了
            seriesRenderer.setChartValuesTextAlign(Paint.Align.CENTER)
            seriesRenderer.setShowLegendItem(false)

            seriesRenderer.setChartValuesTextSize(16f)
            seriesRenderer.setDisplayChartValues(true)
            renderer.addSeriesRenderer(seriesRenderer)
        }
        return renderer
    }

    /**
     * Creates one empty, untitled series per cell and keeps it in mSeries, so updateChart refills
     * the same objects.
     */
    private fun buildBarDataset(): XYMultipleSeriesDataset {
        val dataset = XYMultipleSeriesDataset()
        for (i in 0 until MAX_CELLS) {
            mSeries[i] = XYSeries(null)
            dataset.addSeries(mSeries[i])
        }
        return dataset
    }

    override fun getTabIcon(): Int {
        return R.drawable.geosurvey_selector_tab_battery
    }

    /**
     * Sets problemCount from the same problem group that onUpdate uses, without touching the
     * views.
     */
    override fun checkProblem() {
        problemCount =
            uav.problemRepo.getProblemCount(1048577)
    }
}
