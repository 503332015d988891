/*
 * Shows a uav's battery charge, voltage, current and temperatures as rows of the simple sheet,
 * with a white mask over them when the uav or moduleManager.isOnline(12) reports offline. initView
 * builds the rows and the percent formatter. onUpdateViews then fills those rows from batteryData
 * on each refresh driven by the base class. initSubscribe repeats the same writes from
 * UavManager.currentUav and also assigns uav.
 */
package com.ralranix.geomatics.survey.component.flight.bottomsheet

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.view.TextItemHolder

import java.text.DecimalFormat
import java.text.NumberFormat

class InfoBottomSheetUavBattery : InfoBottomSheetUavBase() {
    /**
     * Built in initView, so onUpdateViews must not run before onViewCreated, or this lateinit
     * throws.
     */
    private lateinit var mPercentFormat: NumberFormat
    private var prop_soc: TextItemHolder? = null
    private var prop_voltage: TextItemHolder? = null
    private var prop_current: TextItemHolder? = null
    private var prop_cell_temp: TextItemHolder? = null
    private var prop_pcb_temp: TextItemHolder? = null

    override val titleRes: Int
        get() = R.string.module_name_battery

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        prop_soc = TextItemHolder(listContainer).setName(R.string.battery_info_soc)
        prop_voltage = TextItemHolder(listContainer).setName(R.string.battery_info_voltage)
        prop_current = TextItemHolder(listContainer).setName(R.string.battery_info_current)
        prop_cell_temp =
            TextItemHolder(listContainer).setName(R.string.battery_info_temperature_1)
        prop_pcb_temp = TextItemHolder(listContainer).setName(R.string.battery_info_temperature_3)
        // Uses the percent format of the default locale, with grouping off and at most one
        // fraction digit, so 0.875 prints as 87.5% in an English locale.
        mPercentFormat = DecimalFormat.getPercentInstance()
        mPercentFormat.isGroupingUsed = false
        mPercentFormat.maximumFractionDigits = 1
    }

    private fun initSubscribe() {
        // The observer is tied to this fragment's lifecycle, so it only receives values while the
        // fragment is started and is removed when the fragment is destroyed.
        UavManager.currentUav.observe(this, Observer {
            if (it != null) {
                uav = it
                val online = uav.isOnline() && uav.moduleManager.isOnline(12)

                whiteMask.setVisible(!online)
                uav.batteryData.let { data ->
                    prop_soc?.setText(mPercentFormat.format(data.soc / 100))
                    prop_voltage?.setText("${FloatFormat.f1(data.voltage)}V")
                    prop_current?.setText("${FloatFormat.f2(data.current / 1000.0f)}A")
                    prop_cell_temp?.setText("${FloatFormat.f1(data.temperature[0] / 10.0f)}℃  |  ${FloatFormat.f1(data.temperature[1] / 10.0f)}℃")
                    prop_pcb_temp?.setText("${FloatFormat.f1(data.temperature[2] / 10.0f)}℃")
                }
            }
        })
    }

    override fun onUpdateViews(uav: Uav) {
        // The mask covers the rows unless both checks report online, and the values below are
        // still written either way.
        val online = uav.isOnline() && uav.moduleManager.isOnline(12)
        whiteMask.setVisible(!online)
        // The percent formatter multiplies by 100, so soc is divided by 100 first. Current is
        // divided by 1000, so a raw 12345 becomes 12.345 before f2 and the A suffix.
        uav.batteryData.let { data ->
            prop_soc?.setText(mPercentFormat.format(data.soc / 100))
            prop_voltage?.setText("${FloatFormat.f1(data.voltage)}V")
            prop_current?.setText("${FloatFormat.f2(data.current / 1000.0f)}A")
            // Temperatures are held in tenths, so 253 becomes 25.3. Entries 0 and 1 share one row,
            // split by a bar, and entry 2 fills the PCB row, so the array needs at least three
            // entries.
            prop_cell_temp?.setText("${FloatFormat.f1(data.temperature[0] / 10.0f)}℃  |  ${FloatFormat.f1(data.temperature[1] / 10.0f)}℃")
            prop_pcb_temp?.setText("${FloatFormat.f1(data.temperature[2] / 10.0f)}℃")
        }
    }
}
