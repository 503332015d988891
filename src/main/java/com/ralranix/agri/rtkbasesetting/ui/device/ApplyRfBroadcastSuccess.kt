/*
 * Success callback for the item_radio change. It schedules ApplyRfBroadcastEnable through the
 * fragment's safeUI.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class ApplyRfBroadcastSuccess(val fragment: DeviceGeneralFragment):(Unit)->Unit {
    override fun invoke(p1: Unit) {
        fragment.safeUI(ApplyRfBroadcastEnable(this))
    }
}
