/*
 * Binds one flight task to a list row, fills the summary line and the detail fields, and lets the
 * user switch between a collapsed and an expanded view. setData runs on every bind and rewrites
 * all text fields and the state badge. The click listeners set up in init only flip visibility
 * between tvMessage and detailInformationGroup. Because both paths touch the same views, the
 * visible state of a reused holder comes from its last click, not from the task bound to it.
 */
package com.ralranix.geo.xstation.ui.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.xa.xdk.common.Res
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.common.utils.UnixTimeFormatter
import com.ralranix.geo.xstation.R
import com.ralranix.geo.xstation.model.FlightTaskNew
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.Unit

class FlightRvHolder(itemView: View) : RVHolder(itemView) {
    private var flightTask: FlightTaskNew? = null
    private var areaSizeUnits: Unit = AreaUnits.getDefault()

    fun setData(flightTask: FlightTaskNew) {
        this.flightTask = flightTask
        itemView.findViewById<TextView>(R.id.tvName).text = flightTask.taskName
        itemView.findViewById<TextView>(R.id.tvTime).text =
            UnixTimeFormatter.toString(flightTask.createTime)
        // The mode, area and resolution strings are built once and used in both the summary line
        // and the detail fields, so the two views always show the same values.
        val mode = getModeString(flightTask.mode)
        val area = areaSizeUnits.formatFromStandard(flightTask.area.toDouble())
        // The resolution is divided by 10 before the cm/px suffix is added, so a value of 50 is
        // shown as a 5 followed by cm/px.
        val dpi = "${flightTask.resolution / 10}cm/px"
        itemView.findViewById<TextView>(R.id.tvMessage).text = "$mode · $area · $dpi"
        itemView.findViewById<TextView>(R.id.tvMode).text = mode
        itemView.findViewById<TextView>(R.id.tvArea).text = area
        itemView.findViewById<TextView>(R.id.tvDpi).text = dpi
        itemView.findViewById<TextView>(R.id.tvHigh).text =
            LengthUnits.getDefault().format(flightTask.height.toDouble())
        itemView.findViewById<TextView>(R.id.tvPixel).text = flightTask.pixels
        itemView.findViewById<TextView>(R.id.tvCamera).text = flightTask.cameraType
        itemView.findViewById<TextView>(R.id.tvSpeed).text = "${flightTask.speed}m/s"

        // 飞行任务的状态，0 > 等待计算，1 > 计算中，2 > 计算暂停，3 > 计算停止，4 > 计算完成，5 > 计算失败
        when (flightTask.state) {
            0 -> {
                itemView.findViewById<TextView>(R.id.tvState).text =
                    itemView.context.getString(R.string.xstation_task_status_waiting)
                itemView.findViewById<TextView>(R.id.tvState)
                    .setBackgroundResource(R.drawable.xstation_tv_task_state_wait)
            }
            1 -> {
                itemView.findViewById<TextView>(R.id.tvState).text =
                    itemView.context.getString(R.string.xstation_task_status_computing)
                itemView.findViewById<TextView>(R.id.tvState)
                    .setBackgroundResource(R.drawable.xstation_tv_task_state_calculating)
            }
            // The paused and cancelled states use the waiting background and differ from it only
            // in their text.
            2 -> {
                itemView.findViewById<TextView>(R.id.tvState).text =
                    itemView.context.getString(R.string.xstation_task_status_paused)
                itemView.findViewById<TextView>(R.id.tvState)
                    .setBackgroundResource(R.drawable.xstation_tv_task_state_wait)
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.tvState).text =
                    itemView.context.getString(R.string.xstation_task_status_cancelled)
                itemView.findViewById<TextView>(R.id.tvState)
                    .setBackgroundResource(R.drawable.xstation_tv_task_state_wait)
            }

            4 -> {
                itemView.findViewById<TextView>(R.id.tvState).text =
                    itemView.context.getString(R.string.xstation_task_status_completed)
                itemView.findViewById<TextView>(R.id.tvState)
                    .setBackgroundResource(R.drawable.xstation_tv_task_state_finish)
            }
            5 -> {
                itemView.findViewById<TextView>(R.id.tvState).text =
                    itemView.context.getString(R.string.xstation_task_status_failure)
                itemView.findViewById<TextView>(R.id.tvState)
                    .setBackgroundResource(R.drawable.xstation_tv_task_state_fail)
            }
        }
    }

    // 1 > 快速，2 > 标准模式 ，3 > 山地模式
    private fun getModeString(mode: Int): CharSequence {
        // An unknown mode falls back to the generic mode label with the number in parentheses;
        // mode 7 gives the label followed by (7).
        val res = when (mode) {
            1 -> {
                Res.getString(R.string.xstation_flight_task_mode_fast)
            }
            2 -> {
                Res.getString(R.string.xstation_flight_task_mode_normal)
            }
            3 -> {
                Res.getString(R.string.xstation_flight_task_mode_mountain)
            }
            else -> {
                Res.getString(R.string.xstation_flight_task_mode) + "($mode)"
            }
        }
        return res
    }

    /**
     * These listeners are installed once per holder. setData never resets which of the summary
     * line and the detail group is visible, so a recycled holder keeps the expanded or collapsed
     * state it was left in.
     */
    init {
        addClickItemChild(R.id.btnMore)
        // Tapping the summary line expands the detail group; the brief button collapses it again
        itemView.findViewById<TextView>(R.id.tvMessage).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // Hiding the summary and showing the group together keeps exactly one of the two
                // visible; the brief button below reverses both steps.
                itemView.findViewById<TextView>(R.id.tvMessage).visibility = View.GONE
                itemView.findViewById<Group>(R.id.detailInformationGroup).visibility = View.VISIBLE
            }
        })

        itemView.findViewById<ImageButton>(R.id.btnBrief).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                itemView.findViewById<Group>(R.id.detailInformationGroup).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvMessage).visibility = View.VISIBLE

            }
        })
    }
}
