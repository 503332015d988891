/*
 * Shows per-motor power system readings for one aircraft in a grid and flags mismatches with the
 * aircraft model. initData seeds four placeholder rows. Each onUpdate then overwrites those rows
 * in place from powerSystemData and module firmware info, refreshes the separate per-motor status
 * labels and decides whether the error banner shows and which message it carries. onStart gates
 * the power test button on the flight status, and initListener opens the power check drawer for
 * the same aircraft.
 */
package com.ralranix.geomatics.survey.component.more.power

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.base.adapter.AbstractSelectAdapter
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.more.DetailFragmentBase
import com.ralranix.geomatics.survey.model.interfaces.ValueFormatter
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.view.IconView
import timber.log.Timber

class DetailFragmentPower : DetailFragmentBase() {
    /**
     * Mutable row model: rows are created once in initData and later changed in place by onUpdate
     * rather than replaced.
     */
    class PowerItem {
        var versionName = ""
        var version: Int = 0
        var status: Int = 0
        var unit = 0
        var rpm: Int = 0
        var temp1: Int = 0
        var temp2: Int = 0
        var current: Int = 0
    }

    class PowerInfoAdapter : AbstractSelectAdapter<PowerItem>(R.layout.uav_detail_power_item_v2) {
        override fun bind(helper: BaseViewHolder, item: PowerItem, isSelected: Boolean) {
            // The unit number gets an M prefix, so unit 2 reads "M2". Status and version are kept
            // on the item but not displayed here.
            helper.setText(R.id.tv_unit, "M" + item.unit.toString())
                    .setText(R.id.tv_version, item.versionName)
                    .setText(R.id.tv_rpm, item.rpm.toString())
                    .setText(R.id.tv_current, item.current.toString())
                    .setText(R.id.tv_temp1, item.temp1.toString())
                    .setText(R.id.tv_temp2, item.temp2.toString())
        }
    }

    private val adapter: PowerInfoAdapter by lazy { PowerInfoAdapter() }
    private val items: ArrayList<PowerItem> = ArrayList<PowerItem>()

    /**
     * Grid display order of motor units: position 0 shows M2, position 1 shows M1, then M3 and M4.
     * onUpdate uses this to find the row for each data slot.
     */
    private val seqOfUnit = intArrayOf(2, 1, 3, 4)

    private val versionFormatter: ValueFormatter = object : ValueFormatter {
        override fun format(value: Int): String {
            // Turns a raw version code into text. 65 gives v12.2, since (65-60)/2 is 2 with
            // integer division. 45 gives v10.2. Anything under 40 is shown as the plain number,
            // for example 30.
            if (value >= 60) {
                return "v12." + (value - 60) / 2
            } else if (value >= 40) {
                return "v10." + (value - 40) / 2
            }
            return value.toString()
        }
    }

    override fun onStart() {
        super.onStart()
        val fs = uav.fcData.flightStatus
        // Only a flight status of exactly 1 shows and enables the test button and its bar. Any
        // other value hides them, so no test can be started.
        val canTest = fs == 1
        val rl = requireView().findViewById<LinearLayout>(R.id.button_bar)
        rl.visibility = if (canTest) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<IconView>(R.id.btn_test).apply {
            visibility = if (!canTest) View.INVISIBLE else View.VISIBLE
        }
        requireView().findViewById<IconView>(R.id.btn_test).apply {
            isEnabled = canTest
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.uav_detail_power
    }

    override fun initView(savedInstanceState: Bundle?) {
        val rv: RecyclerView = requireView().findViewById<RecyclerView>(R.id.rv_power_unit)
        rv.layoutManager = GridLayoutManager(context, 4)
        val errorMessage = requireView().findViewById<LinearLayout>(R.id.layout_error)
        errorMessage.visibility = View.GONE

        try {
            adapter.bindToRecyclerView(requireView().findViewById(R.id.rv_power_unit))
        } catch (e: Exception) {
        }
    }

    override fun initData() {
        items.clear()
        (0..3).forEach {
            val index = seqOfUnit[it]
            val item = PowerItem()
            item.unit = index
            item.version = 0
            item.rpm = 0
            item.current = 0
            item.temp1 = 0
            item.temp2 = 0
            items.add(item)
        }
        adapter.setNewData(items)
    }

    override fun onUpdate(timestamp: Long) {
        val uav = uav

        val errorStatus = uav.isOnline()
        whiteMask.setVisible(!errorStatus)

        val updateState = uav.fcConfig.isUpdateOK
        Timber.d("fc config is update ok: ${uav.fcConfig.isUpdateOK}")
        var showErrorMessage = false
        // A config that has not reported a successful update forces the error banner, whatever the
        // motor status.
        if (!updateState) {
            showErrorMessage = true
        }

        val data = uav.powerSystemData
        for (i in 0 until adapter.itemCount) {
            // Data slot i is written into the row labelled M(i+1). For i=0, seqOfUnit[0]-1 is 1,
            // and row 1 was seeded as M1. For i=1 the row is 0, labelled M2.
            val index = seqOfUnit[i] - 1
            adapter.getItem(index)?.apply {
                // Firmware reported by the module for motor i+1 takes precedence. Without it, the
                // version text is derived from outputVolt through versionFormatter.
                val module = uav.moduleManager.getModule(19, i + 1)

                if (module != null) {
                    versionName = "v${module.firmwareString}"
                } else {
                    Timber.d("version$i:" + data.outputVolt[i])
                    versionName = versionFormatter.format(data.outputVolt[i].toInt())
                }
                version = data.outputVolt[i].toInt()
                status = data.status[i].toInt()
                rpm = data.motorRPMs[i].toInt()
                current = data.outputCurr[i].toInt()
                temp1 = data.cpuTemp[i].toInt()
                temp2 = data.mosBoardTemp[i].toInt()
                // A status of 10 on any motor also raises the error banner.
                if (status == 10) {
                    showErrorMessage = true
                }
            }
        }
        adapter.notifyDataSetChanged()
        // The four text status labels are refreshed only when at least four status entries are
        // present.
        if (data.status.size >= 4) {
            val tvM1Status = requireView().findViewById<TextView>(R.id.tv_status_m1)
            updateStatusView(tvM1Status, data.status[0].toInt())
            val tvM2Status = requireView().findViewById<TextView>(R.id.tv_status_m2)
            updateStatusView(tvM2Status, data.status[1].toInt())
            val tvM3Status = requireView().findViewById<TextView>(R.id.tv_status_m3)
            updateStatusView(tvM3Status, data.status[2].toInt())
            val tvM4Status = requireView().findViewById<TextView>(R.id.tv_status_m4)
            updateStatusView(tvM4Status, data.status[3].toInt())
        }

        requireView().findViewById<LinearLayout>(R.id.layout_error).visibility =
                if (showErrorMessage) View.VISIBLE else View.GONE
        // The config mismatch message wins over the motor one when both conditions hold, because
        // updateState is checked first.
        if (showErrorMessage) {
            if (!updateState) {
                val errorMessage = requireView().findViewById<TextView>(R.id.tv_error_message)
                errorMessage.text = "飞控配置与机型不匹配"
            } else {
                val errorMessage = requireView().findViewById<TextView>(R.id.tv_error_message)
                errorMessage.text = "电调与机型不匹配"
            }
        }
    }


    private fun updateStatusView(tv_status: TextView, status: Int) {
        // Status 1 hides the label. Any other value shows the text that Res maps it to.
        if (status == 1) {
            tv_status.visibility = View.GONE
        } else {
            tv_status.text = Res.getPowerStatus(status)
            tv_status.visibility = View.VISIBLE
        }
    }

    override fun getTabIcon(): Int {
        return R.drawable.geosurvey_selector_tab_power
    }

    override fun initListener() {
        requireView().findViewById<IconView>(R.id.btn_test).setOnClickListener {
            when (it.id) {
                R.id.btn_test -> {
                    PowerCheckDrawerFragment().apply {
                        uav = this@DetailFragmentPower.uav
                    }.run {
                        val fm = this@DetailFragmentPower.fragmentManager
                        if (fm != null) {
                            show(fm, "info_dialog")
                        }
                    }
                }
            }
        }
        requireView().findViewById<IconView>(R.id.btn_fix).setOnClickListener {
        }
    }


    override fun checkProblem() {
        problemCount = uav.problemRepo.getProblemCount(1048581)
    }
}
