/*
 * Shows a bottom sheet with the current latitude, longitude and altitude from RTK.data.status,
 * plus a scrolling line chart of altitude. onViewCreated builds the chart with one empty data set.
 * onResume subscribes to EventBus and renders at once. Each UIUpdater.Event then refreshes the
 * texts and appends a chart point on the main thread, and onPause unsubscribes. onUIUpdate relies
 * on initChart having run first, which holds because onViewCreated comes before onResume.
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
import com.xa.xdk.common.Res
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.base.widget.TextBlockButton
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.util.UIUpdater
import com.dorravia.support.unit.LengthUnits

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LatLngAltSheetDialog :BaseSheetFragment() {

    val title: CharSequence = Res.getString(R.string.rtkbasesetting_position)
    /**
     * The oldest entry is dropped only once the set holds more than this, so the chart settles at
     * 21 points.
     */
    val dataCapacity=20
    /**
     * The next x value for the chart. It only grows while this instance lives, so points keep
     * distinct x positions across pause and resume.
     */
    var idx = 0

    override fun getLayoutId(): Int
        = R.layout.rtkbasesetting_sheet_latlngalt

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.rtk_status_theme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_title).text=title
        requireView().findViewById<ImageView>(R.id.back_icon).setOnClickListener {
            dismiss()
        }
        val chart_alt = requireView().findViewById<LineChart>(R.id.chart_alt)
        initChart(chart_alt)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        // The direct call with null paints the current status without waiting for the next event.
        // The event argument is never read.
        onUIUpdate(null)
    }


    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdate(event: UIUpdater.Event?) {
        // Skips updates when the fragment is not attached, since the requireView calls below would
        // otherwise fail.
        if (!isAdded) return

        requireView().findViewById<TextBlockButton>(R.id.item_lat).text= FloatFormat.f9(RTK.data.status.latitude)
        requireView().findViewById<TextBlockButton>(R.id.item_lng).text= FloatFormat.f9(RTK.data.status.longitude)
        // Altitude is divided by 1000 before formatting, so 123456 becomes 123.456, followed by
        // the default length unit's symbol.
        requireView().findViewById<TextBlockButton>(R.id.item_alt).text= FloatFormat.f2(RTK.data.status.altitude/1000.0) + LengthUnits.getDefault().getSymbol()

        val chart = requireView().findViewById<LineChart>(R.id.chart_alt)
        val data = chart.data
        // Index 0 is the only set created in initChart.
        val set = data.getDataSetByIndex(0)
        // With 21 entries the oldest is removed before adding, which keeps the count at 21. At 20
        // or fewer entries the set just grows.
        if (set.entryCount>dataCapacity){
            set.removeFirst()
        }
        // idx++ gives this point the current idx and then advances it, so moveViewToX below
        // targets one past the newest point.
        set.addEntry(Entry(idx++.toFloat(), (RTK.data.status.altitude/1000.0).toFloat()))
        // The data and then the chart must both be told of the change before the view recomputes
        // its range.
        data.notifyDataChanged()
        requireView().findViewById<LineChart>(R.id.chart_alt).notifyDataSetChanged()
        requireView().findViewById<LineChart>(R.id.chart_alt).moveViewToX(idx.toFloat())
    }

    private fun initChart(chart: LineChart){
        chart.setDrawBorders(false)
        chart.legend.isEnabled = false
        chart.description.isEnabled = false
        chart.setDrawMarkers(false)
        chart.setGridBackgroundColor(ContextCompat.getColor(requireContext(),R.color.base_color_background_dark))
        chart.isHighlightPerTapEnabled = false
        chart.setTouchEnabled(false)

        val segment = ArrayList<Entry>()
        val set1 = LineDataSet(segment, "")
        // The hex literal exceeds Int range, so it is a Long and needs toInt to become an ARGB
        // colour.
        set1.color=0xa005bb0a.toInt()
        set1.lineWidth = 1.0f
        set1.setDrawCircles(false)
        set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        set1.setDrawFilled(false)
        val data = LineData(set1)

        chart.setNoDataText("No Data");
        data.setDrawValues(false)

        val xAxis = chart.xAxis
        xAxis.isEnabled = false
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        xAxis.setDrawLabels(false)
        xAxis.setDrawGridLines(false)

        val yAxisRight = chart.axisRight
        yAxisRight.isEnabled = false

        val yAxis = chart.axisLeft
        yAxis.isEnabled = false
        yAxis.setDrawGridLines(false)
        yAxis.setDrawLabels(false)
        yAxis.gridColor = ContextCompat.getColor(requireContext(),R.color.base_color_divider)
        yAxis.granularity = 0.5f
        // Assigning the data here is what lets onUIUpdate fetch data set 0.
        chart.data = data
        chart.invalidate()
    }
}
