/*
 * Binds the RF-link RTK diagram. Each update sets the base icon and name from rtcmMask, the
 * channel label from rfChannel, and the status text and line colour from rfRTCM. The views are
 * found once at construction, and every update overwrites them.
 */
package com.ralranix.geomatics.survey.component.more

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.RtkData
import com.ralranix.geomatics.survey.utils.Res

import java.util.Locale

class RTKRfDiagram(private val diagramView: View) {
    private val tv_status: TextView = diagramView.findViewById(R.id.tv_status)
    private val line_rf: View = diagramView.findViewById(R.id.line_rf)
    private val tv_channel: TextView = diagramView.findViewById(R.id.tv_channel)
    private val iv_rtk: ImageView = diagramView.findViewById(R.id.iv_rtk)
    private val tv_rtk_name: TextView = diagramView.findViewById(R.id.tv_rtk_name)

    fun setVisibility(visibility: Int) {
        diagramView.visibility = visibility
    }

    fun update(rtk: RtkData) {
        if (rtk.rtcmMask == 1) {
            iv_rtk.setImageResource(R.mipmap.ic_gnss_rtk_base_fixed)
            tv_rtk_name.setText(R.string.gnss_rtk_station_cloud)
        } else {
            iv_rtk.setImageResource(R.mipmap.ic_gnss_rtk_base_mobile)
            tv_rtk_name.setText(R.string.gnss_rtk_station_rf)
        }

        // This produces the localized prefix, a space and the number, formatted with the default
        // locale; for example, rfChannel 3 gives "<prefix> 3".
        tv_channel.text = String.format(
            Locale.getDefault(),
            "%s %d",
            Res.getString(R.string.common_channel),
            rtk.rfChannel
        )
        // An rfRTCM of 0 shows the no-data text with a dashed red line; any other value shows OK
        // with a green line.
        if (rtk.rfRTCM == 0) {
            tv_status.setText(R.string.gnss_rf_nodata)
            line_rf.setBackgroundResource(R.drawable.geosurvey_shape_line_dash_red)
        } else {
            tv_status.setText(R.string.common_status_ok)
            line_rf.setBackgroundResource(R.drawable.geosurvey_shape_line_green)
        }
    }
}
