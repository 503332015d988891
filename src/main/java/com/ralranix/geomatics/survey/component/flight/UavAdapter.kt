/*
 * Binds Uav items into a selectable grid, showing name, battery, task icon, link signal and task
 * progress on each row. After the data changes, the owner should call setSpanCount so the grid's
 * columns and its spacing decoration match the item count, with one column per UAV.
 */
package com.ralranix.geomatics.survey.component.flight

import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.ralranix.agri.base.adapter.AbstractSelectAdapter
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.extension.setSelected
import com.ralranix.geomatics.survey.utils.uav.TaskStatusUtil
import com.ralranix.geomatics.survey.view.GridSpacingItemDecoration

class UavAdapter : AbstractSelectAdapter<Uav>(R.layout.geosurvey_item_uav_selector) {

    init {
        multiTypeDelegate = object : MultiTypeDelegate<Uav>() {
            override fun getItemType(entity: Uav?): Int {
                // Both types use the same layout, and the type depends on the total item count,
                // not on the item: 4 or 5 items give TYPE_ITEM_5, while 3 or 6 give TYPE_ITEM_3.
                return if (itemCount in 4..5) {
                    TYPE_ITEM_5
                } else {
                    TYPE_ITEM_3
                }
            }
        }
        multiTypeDelegate.registerItemType(TYPE_ITEM_3, R.layout.geosurvey_item_uav_selector)
            .registerItemType(TYPE_ITEM_5, R.layout.geosurvey_item_uav_selector)
    }


    override fun bind(vh: BaseViewHolder, item: Uav, isSelected: Boolean) {
        vh.setText(R.id.tv_name, item.name).setSelected(R.id.tv_name, isSelected)
        val batteryData = item.batteryData
        // An offline UAV always shows the empty battery icon, whatever its last reported soc; soc
        // is truncated by toInt before the icon is looked up.
        if (item.isOnline()) {
            vh.setImageResource(
                R.id.iv_battery,
                Res.getBatteryDrawable(batteryData.soc.toInt())
            )
        } else {
            vh.setImageResource(
                R.id.iv_battery,
                R.mipmap.ic_battery_0_small
            )
        }

        vh.setImageResource(
            R.id.iv_task,
            Res.getTaskDrawable(item.taskData.status)
        )

        // link type 1 gives the radio signal, link type 2 the cloud connection
        val rssi = item.getLinkStatus(1).getQuality()
        val quality = item.getLinkStatus(2).getQuality()

        // The radio signal takes priority over the cloud link: rssi 0 with quality 3 shows the
        // cloud icon, and rssi 2 shows the rssi icon whatever the quality.
        if (rssi > 0) {
            vh.setImageResource(R.id.iv_signal, Res.getRssiDrawable(rssi))
        } else if (quality > 0) {
            vh.setImageResource(R.id.iv_signal, R.mipmap.ic_cloud)
        } else {
            vh.setImageResource(R.id.iv_signal, R.mipmap.ic_rssi_0)
        }

        // The name is greyed only when neither link reports a quality above zero.
        if (rssi > 0 || quality > 0) {
            vh.setTextColor(R.id.tv_name, Res.getColor(R.color.geosurvey_color_text_enabled))
        } else {
            vh.setTextColor(R.id.tv_name, Res.getColor(R.color.geosurvey_color_text_disable))
        }

        val taskData = item.taskData
        // With no route the bar is hidden; with a route, status 2 shows the computed progress,
        // statuses 5 and 7 show 100, and other statuses leave the value untouched.
        if (item.taskData.route == null) {
            vh.setVisible(R.id.task_progress, false)
        } else {
            vh.setVisible(R.id.task_progress, true)
            val progress1 = TaskStatusUtil.getTaskProgress(item)
            when (taskData.status) {
                2 -> {
                    vh.setProgress(R.id.task_progress, progress1)
                }
                5, 7 -> {
                    vh.setProgress(R.id.task_progress, 100)
                }
            }
        }
    }

    companion object {
        const val TYPE_ITEM_3 = 1
        const val TYPE_ITEM_5 = 2
    }

    fun setSpanCount() {
        val rv = recyclerView ?: return

        val layoutManager = rv.layoutManager
        if (layoutManager is GridLayoutManager) {
            // An empty list keeps the old span count, because GridLayoutManager rejects a span
            // count below 1.
            if (itemCount > 0) {
                layoutManager.spanCount = itemCount
            }
        }

        val itemDecorationCount = rv.itemDecorationCount
        if (itemDecorationCount > 0) {
            // Only the first decoration is checked, so GridSpacingItemDecoration has to be added
            // first.
            val getItemDecorationAt = rv.getItemDecorationAt(0)
            if (getItemDecorationAt is GridSpacingItemDecoration) {
                getItemDecorationAt.spanCount = itemCount
            }
        }
    }

}
