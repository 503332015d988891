/*
 * Edits the route speed in tenths. The land's speed and the host's seek-bar max are scaled by 10
 * into Ints for the dialog, and a chosen value is divided back by 10 and stored before the route
 * is rebuilt.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.view.View
import kotlin.math.roundToInt

/**
 * 速度设置对话框点击事件
 */
class SpeedSettingsClickListener(private val fragment: RouteSettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = RouteSpeedSettingsDialog()
        // A speed of 3.46 becomes 35 here and is stored back as 3.5.
        dialog.value = (fragment.land.config.speed * 10).roundToInt()
        dialog.max = fragment.speedSeekBarMax * 10
        dialog.listener = object : RouteSpeedSettingsDialog.OnValueChanged {
            override fun onValueChanged(value: Int) {
                fragment.land.config.speed = value / 10.0
                fragment.buildRoute()
            }
        }
        dialog.show(fragment.parentFragmentManager)
    }
}
