/*
 * Shows a bottom sheet holding a title and a line chart that grows by one sample for each
 * UIUpdater event while the sheet is resumed. The caller sets title, isDoubleData and the matching
 * supplier before the view is created. Each event calls that supplier and appends the value to a
 * capped history list; for double data it also adds the value to the chart's single data set. The
 * oldest point is dropped once dataCapacity is exceeded, and idx supplies increasing x values so
 * the view follows the newest point.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.util.UIUpdater
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DiagramSheetDialog : BaseSheetFragment() {
    /**
     * Polled once per event when isDoubleData is false.
     */
    var updateIntegerDataAction : (() -> Int)?=null
    var isDoubleData = false

    /**
     * Polled once per event when isDoubleData is true; a null supplier or a null result skips the
     * event.
     */
    var updateDoubleDataAction : (() -> Double)?=null

    var title:String?=null

    private val intData = mutableListOf<Int>()

    private val doubleData = mutableListOf<Double>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL,R.style.rtk_status_theme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_title).text = title
        requireView().findViewById<LineChart>(R.id.chart).also {
            initChart(it)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.rtkbasesetting_sheet_diagram
    }

    /**
     * Samples are taken only between onResume and onPause; each register is paired with the
     * unregister in onPause, since EventBus rejects registering the same subscriber twice.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Read on every event, so a change takes effect at the next trim.
     */
    var dataCapacity = 20

    /**
     * Builds one empty data set at index 0, which onUIUpdate later fetches with
     * getDataSetByIndex(0).
     */
    private fun initChart(chart:LineChart){
        chart.setDrawBorders(false)
        chart.legend.isEnabled = false
        chart.description.isEnabled = false
        chart.setGridBackgroundColor(ContextCompat.getColor(requireContext(), R.color.base_color_background_dark))

        val dataSet = LineDataSet(mutableListOf(),"")
        dataSet.color = ContextCompat.getColor(requireContext(),R.color.rtkbasesetting_primary)
        dataSet.lineWidth = 2f
        dataSet.setDrawCircles(true)
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        dataSet.setDrawFilled(false)

        val lineData =  LineData(dataSet)
        chart.setNoDataText("No Data")
        lineData.setDrawValues(false)

        val xAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // A step of 1 matches idx, which advances by one per entry.
        xAxis.granularity = 1f
        xAxis.setDrawLabels(false)
        xAxis.setDrawGridLines(false)


        val leftAxis = chart.axisLeft
        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false
        leftAxis.setDrawGridLines(true)
        leftAxis.gridColor = ContextCompat.getColor(requireContext(), R.color.base_color_divider)

        leftAxis.granularity = 0.5f
        // Fixed at zero, so values below zero fall outside the plotted range; the top is left to
        // scale automatically.
        leftAxis.axisMinimum = 0f

        chart.data = lineData
        chart.invalidate()

        requireView().findViewById<ImageView>(R.id.back_icon).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    /**
     * X coordinate of the next entry; it is never reset, so x keeps growing for the life of the
     * sheet.
     */
    var idx = 0

    /**
     * Runs on the main thread for each UIUpdater event; the event's contents are never read, and
     * it serves only as a tick that pulls the next value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdate(event:UIUpdater.Event){
        // Ignores ticks while the fragment is not attached, before requireView is ever reached.
        if(!isAdded)return
        var equdata :Number? = null
        if(isDoubleData){
            val nextData = updateDoubleDataAction?.let { it() }
            equdata = nextData

            if (null!=equdata){
                doubleData.add(equdata)
                // With a capacity of 20, the 21st add raises the size to 21 and removes index 0,
                // leaving 20.
                if(doubleData.size>dataCapacity){
                    doubleData.removeAt(0)
                }


                requireView().findViewById<LineChart>(R.id.chart).also { lineChart ->
                    val dataSet = lineChart.data.getDataSetByIndex(0)
                    // Trims before adding, and only once the count exceeds dataCapacity, so with
                    // 20 the set reaches 21 entries and then stays there, with one removed and one
                    // added per event.
                    if(dataSet.entryCount>dataCapacity){
                        dataSet.removeFirst()
                    }
                    // Uses idx before incrementing it, so the first entry sits at x 0.
                    dataSet.addEntry(Entry(idx++.toFloat(),equdata!!.toFloat()))
                    // Both the data object and the chart are notified, so the axis bounds are
                    // recomputed before the redraw.
                    lineChart.data.notifyDataChanged()
                    requireView().findViewById<LineChart>(R.id.chart).notifyDataSetChanged()
                    // idx is already one past the newest entry's x, which keeps that point in
                    // view.
                    requireView().findViewById<LineChart>(R.id.chart).moveViewToX(idx.toFloat())
                }
            }
        }else{
            equdata = updateIntegerDataAction?.let { it() }

            if (null!=equdata){
                intData.add(equdata)
                if(intData.size>dataCapacity){
                    intData.removeAt(0)
                }
            }
        }

        // Redraws on every event, whichever branch ran.
        requireView().findViewById<LineChart>(R.id.chart).invalidate()
    }
}
