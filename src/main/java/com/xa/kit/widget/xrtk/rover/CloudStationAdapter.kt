/*
 * Binds each CloudStation to a list row that shows its id, name, a formatted distance and a signal
 * icon with its dBm text. Each row view is looked up through the holder's reusedViews map, keyed
 * by view id, and found with findViewById when the map has no match. The row text comes from
 * nullable model fields with fixed fallbacks. The signal icon is first set from the online flag,
 * and in most cases a band picked from sim_rssi then replaces it.
 */
package com.xa.kit.widget.xrtk.rover

import android.widget.ImageView
import android.widget.TextView
import com.xa.kit.widget.xrtk.CloudStation
import com.xa.xdk.R
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.dorravia.support.unit.LengthUnits
import java.text.NumberFormat
import java.util.Locale

class CloudStationAdapter : XAdapter<CloudStation, RVHolder>(R.layout.xdk_item_cloud_station) {

    override fun fillData(rvHolder: RVHolder, position: Int, model: CloudStation?) {
        rvHolder.reusedViews.clear()

        // Each lookup tries the map first. On a miss, or when the stored view has another type,
        // findViewById runs and the result is stored under the same id.
        val tvStationId =
            rvHolder.reusedViews[R.id.tv_item_cloud_station_id] as? TextView
                ?: rvHolder.itemView.findViewById<TextView>(R.id.tv_item_cloud_station_id).also {
                    rvHolder.reusedViews[R.id.tv_item_cloud_station_id] = it
                }

        val tvStationName =
            rvHolder.reusedViews[R.id.tv_item_cloud_station_name] as? TextView
                ?: rvHolder.itemView.findViewById<TextView>(R.id.tv_item_cloud_station_name)
                    .also {
                        rvHolder.reusedViews[R.id.tv_item_cloud_station_name] = it
                    }

        val tvStationDistance =
            rvHolder.reusedViews[R.id.tv_item_cloud_station_distance] as? TextView
                ?: rvHolder.itemView.findViewById<TextView>(R.id.tv_item_cloud_station_distance)
                    .also {
                        rvHolder.reusedViews[R.id.tv_item_cloud_station_distance] = it
                    }

        val ivCloudStationSimRssi =
            rvHolder.reusedViews[R.id.iv_item_cloud_station_sim_rssi] as? ImageView
                ?: rvHolder.itemView.findViewById<ImageView>(R.id.iv_item_cloud_station_sim_rssi)
                    .also {
                        rvHolder.reusedViews[R.id.iv_item_cloud_station_sim_rssi] = it
                    }

        val tvCloudStationSimRssi =
            rvHolder.reusedViews[R.id.tv_item_cloud_station_sim_rssi] as? TextView
                ?: rvHolder.itemView.findViewById<TextView>(R.id.tv_item_cloud_station_sim_rssi)
                    .also {
                        rvHolder.reusedViews[R.id.tv_item_cloud_station_sim_rssi] = it
                    }

        // For a null model the safe call yields null, and toString() renders the text "null".
        tvStationId.text = model?.station_id.toString()
        tvStationName.text = model?.name

        val unit = LengthUnits.getDefault()
        // The format handed to unit.format has no fraction digits and no grouping separators, so
        // on its own it renders 1234.6 as "1235" and not "1,235".
        val numberFormat = NumberFormat.getNumberInstance()
        numberFormat.maximumFractionDigits = 0
        numberFormat.isGroupingUsed = false
        val distanceValue = unit.format(
            unit.convertFromStandard(model?.distance ?: 0.0),
            numberFormat,
            1
        )
        // The label string and the value are joined with no separator between them.
        val distanceText = String.format(
            "%s%s",
            rvHolder.itemView.context.getString(R.string.xdk_distance),
            distanceValue
        )
        tvStationDistance.text = distanceText

        // This icon survives only when the rssi ladder below matches none of its bands, which
        // happens for a sim_rssi of 32 or more.
        if (model?.isOnLine == true) {
            ivCloudStationSimRssi.setImageResource(R.drawable.kit_ic_link_status_0)
        } else {
            ivCloudStationSimRssi.setImageResource(R.drawable.kit_ic_link_status_1)
        }
        val rssi = model?.sim_rssi ?: 0
        val rssiText = String.format(Locale.getDefault(), "%ddBm", rssi)
        tvCloudStationSimRssi.text = rssiText
        // Bands are checked in order against their upper bounds. 0 gives status_0, 5 gives
        // status_1, 6 gives status_2, 17 gives status_3, 23 gives status_4 and 31 gives status_5.
        // Any negative value falls into status_1.
        if (rssi == 0) {
            ivCloudStationSimRssi.setImageResource(R.drawable.kit_ic_link_status_0)
        } else if (rssi < 6) {
            ivCloudStationSimRssi.setImageResource(R.drawable.kit_ic_link_status_1)
        } else if (rssi < 12) {
            ivCloudStationSimRssi.setImageResource(R.drawable.kit_ic_link_status_2)
        } else if (rssi < 18) {
            ivCloudStationSimRssi.setImageResource(R.drawable.kit_ic_link_status_3)
        } else if (rssi < 24) {
            ivCloudStationSimRssi.setImageResource(R.drawable.kit_ic_link_status_4)
        } else if (rssi < 32) {
            ivCloudStationSimRssi.setImageResource(R.drawable.kit_ic_link_status_5)
        }
    }
}
