/*
 * Binds a diagram of the cloud RTK correction path: a local network link, a remote RTK link and a
 * base station. Each update call rewrites all seven child views from an XLinkNetworkStates and
 * RtkData snapshot, so no state is kept beyond the view references. Healthy links are drawn green
 * and others dashed red. A cloud status of 504 or below 200 overrides both links.
 */
package com.ralranix.geomatics.survey.component.more

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.more.gnss.GNSSContentHelper
import com.ralranix.geomatics.survey.component.more.gnss.XLinkNetworkStates
import com.ralranix.geomatics.survey.model.uav.RtkData
import com.ralranix.geomatics.survey.utils.Res

class RTKCloudDiagram(private val diagramView: View) {
    /**
     * The views are looked up once here, so diagramView must contain every id, or assigning the
     * null result to a non-null property throws.
     */
    private val iv_local_network_line: View = diagramView.findViewById(R.id.iv_local_network_line)
    private val tv_local_network: TextView = diagramView.findViewById(R.id.tv_local_network)
    private val tv_local_network_module: TextView = diagramView.findViewById(R.id.tv_local_network_module)
    private val iv_remote_rtk_line: View = diagramView.findViewById(R.id.iv_remote_rtk_line)
    private val tv_remote_rtk: TextView = diagramView.findViewById(R.id.tv_remote_rtk)
    private val iv_rtk: ImageView = diagramView.findViewById(R.id.iv_rtk)
    private val tv_rtk_name: TextView = diagramView.findViewById(R.id.tv_rtk_name)

    fun setVisibility(visibility: Int) {
        diagramView.visibility = visibility
    }

    fun update(states: XLinkNetworkStates, rtk: RtkData) {

        // An rtcmMask of exactly 1 selects the fixed base icon and the cloud station name; any
        // other value selects the mobile base icon and the RF station name.
        if (rtk.rtcmMask == 1) {
            iv_rtk.setImageResource(R.mipmap.ic_gnss_rtk_base_fixed)
            tv_rtk_name.setText(R.string.gnss_rtk_station_cloud)
        } else {
            iv_rtk.setImageResource(R.mipmap.ic_gnss_rtk_base_mobile)
            tv_rtk_name.setText(R.string.gnss_rtk_station_rf)
        }

        // Bits 0x2, 0x4 and 0x8 each add one label, in bit order, with a slash only after an
        // earlier label. For example, 6 sets 0x2 and 0x4 and gives "网络1/网络2". If none of the bits
        // is set, the label is hidden.
        if ((rtk.xLinkModule and 0x2) == 2 || (rtk.xLinkModule and 0x4) == 4 || (rtk.xLinkModule and 0x8) == 8) {
            var str = ""
            if ((rtk.xLinkModule and 0x2) == 2) {
                str = "网络1"
            }
            if ((rtk.xLinkModule and 0x4) == 4) {
                if (str.isNotEmpty()) {
                    str += "/"
                }
                str += "网络2"
            }
            if ((rtk.xLinkModule and 0x8) == 8) {
                if (str.isNotEmpty()) {
                    str += "/"
                }
                str += "网络3"
            }

            tv_local_network_module.text = str
            tv_local_network_module.visibility = View.VISIBLE
        } else {
            tv_local_network_module.visibility = View.GONE
        }

        // A failing cloud status takes precedence: the local label shows the cloud status text and
        // the line turns dashed red whatever the link bits say.
        if (rtk.netRTKStatus == 504 || rtk.netRTKStatus < 200) {
            tv_local_network.text = GNSSContentHelper.cloudRTKStatusToString(rtk.netRTKStatus)
            tv_local_network.visibility = View.VISIBLE
            iv_local_network_line.setBackgroundResource(R.drawable.geosurvey_shape_line_dash_red)
        } else {
            // The 5-in-1 text is built from all three status words, while the other branch shows
            // only networkStatus0; both branches colour the line with isNetworkStatusOK.
            if (states.is5in1) {
                tv_local_network.text = getXLink5in1NetworkStatusString(states)
                tv_local_network.visibility = View.VISIBLE
                iv_local_network_line.setBackgroundResource(if (isNetworkStatusOK(states)) R.drawable.geosurvey_shape_line_green else R.drawable.geosurvey_shape_line_dash_red)
            } else {
                tv_local_network.text = XLinkContentHelper.networkStatusToString(states.networkStatus0)
                tv_local_network.visibility = View.VISIBLE
                iv_local_network_line.setBackgroundResource(if (isNetworkStatusOK(states)) R.drawable.geosurvey_shape_line_green else R.drawable.geosurvey_shape_line_dash_red)
            }
        }

        // The same failure condition hides the remote label. Otherwise, only a status of exactly
        // 200 draws the line green, so 201 shows its text over a dashed red line.
        if (rtk.netRTKStatus == 504 || rtk.netRTKStatus < 200) {
            tv_remote_rtk.visibility = View.GONE
            iv_remote_rtk_line.setBackgroundResource(R.drawable.geosurvey_shape_line_dash_red)
        } else {
            tv_remote_rtk.visibility = View.VISIBLE
            tv_remote_rtk.text = GNSSContentHelper.cloudRTKStatusToString(rtk.netRTKStatus)
            iv_remote_rtk_line.setBackgroundResource(if (rtk.netRTKStatus == 200) R.drawable.geosurvey_shape_line_green else R.drawable.geosurvey_shape_line_dash_red)
        }
    }

    /**
     * Bit 0 of networkStatus0 must be set, and then bit 6 in any of the three words gives true.
     * Every other path returns false. For example, 0x41 gives true, while 0x01 with no bit 6
     * elsewhere gives false.
     */
    private fun isNetworkStatusOK(result: XLinkNetworkStates?): Boolean {
        if (result == null) {
            return false
        }
        if ((result.networkStatus0 and 1) == 0) {
            return false
        }
        if ((result.networkStatus0 shr 6 and 1) == 1) {
            return true
        }
        if ((result.networkStatus1 shr 6 and 1) == 1) {
            return true
        }
        if ((result.networkStatus2 shr 6 and 1) == 1) {
            return true
        }
        if ((result.networkStatus0 shr 3 and 1) == 1) {
            return false
        }
        if ((result.networkStatus1 shr 3 and 1) == 1) {
            return false
        }
        if ((result.networkStatus2 shr 3 and 1) == 1) {
            return false
        }
        return false
    }

    /**
     * These are the same checks as isNetworkStatusOK, returned as text. A clear bit 0 gives the
     * no-network string, bit 6 in any word gives OK, and anything else gives the error string.
     */
    fun getXLink5in1NetworkStatusString(result: XLinkNetworkStates): String {
        if ((result.networkStatus0 and 1) == 0) {
            return Res.getString(R.string.gnss_cloud_network_no)
        }
        if ((result.networkStatus0 shr 6 and 1) == 1) {
            return Res.getString(R.string.common_status_ok)
        }
        if ((result.networkStatus1 shr 6 and 1) == 1) {
            return Res.getString(R.string.common_status_ok)
        }
        if ((result.networkStatus2 shr 6 and 1) == 1) {
            return Res.getString(R.string.common_status_ok)
        }
        if ((result.networkStatus0 shr 3 and 1) == 1) {
            return Res.getString(R.string.gnss_cloud_network_error)
        }
        if ((result.networkStatus1 shr 3 and 1) == 1) {
            return Res.getString(R.string.gnss_cloud_network_error)
        }
        return if ((result.networkStatus2 shr 3 and 1) == 1) {
            Res.getString(R.string.gnss_cloud_network_error)
        } else {
            Res.getString(R.string.gnss_cloud_network_error)
        }
    }
}
