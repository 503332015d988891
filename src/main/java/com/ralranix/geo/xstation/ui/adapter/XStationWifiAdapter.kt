/*
 * Fills Wi-Fi list rows with the SSID, an optional status label and one of four signal icons
 * chosen from a level value.
 */
package com.ralranix.geo.xstation.ui.adapter

import android.net.wifi.WifiManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.geo.xstation.R
import com.ralranix.geo.xstation.model.Wifi

class XStationWifiAdapter :
    XAdapter<Wifi, RVHolder>(R.layout.xstation_item_xbox_wifi) {

    override fun fillData(rvHolder: RVHolder, position: Int, model: Wifi?) {
        val tvSSID: TextView = rvHolder.getView(R.id.xstation_tv_wireless_ssid)
        val imageView: ImageView = rvHolder.getView(R.id.xstation_iv_wireless_rssi)
        val tvStatus: TextView = rvHolder.getView(R.id.xstation_tv_wireless_status)
        // The views are looked up before the null check, but for a null model none of them is
        // changed.
        model ?: return
        tvSSID.text = model.ssid
        // The status label is shown only for entries whose isRem flag is true; otherwise it is
        // removed from the layout.
        tvStatus.visibility = if (model.isRem) View.VISIBLE else View.GONE
        val rssi = WifiManager.calculateSignalLevel(10, 12)
        // Levels of 9 or more pick icon 4, 6 to 8 pick icon 3, 3 to 5 pick icon 2, and anything
        // lower picks icon 1.
        when {
            rssi >= 9 -> {
                imageView.setImageResource(R.drawable.xstation_ic_wifi_4)
            }
            rssi >= 6 -> {
                imageView.setImageResource(R.drawable.xstation_ic_wifi_3)
            }
            rssi >= 3 -> {
                imageView.setImageResource(R.drawable.xstation_ic_wifi_2)
            }
            else -> {
                imageView.setImageResource(R.drawable.xstation_ic_wifi_1)
            }
        }
    }
}
