/*
 * Success callback for the item_bt change. It schedules ApplyBtBroadcastEnable through the
 * fragment's safeUI.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class ApplyBtBroadcastSuccess(val fragment: DeviceGeneralFragment):(Unit)->Unit {
    override fun invoke(p1: Unit) {
        fragment.safeUI(ApplyBtBroadcastEnable(this))
    }
}
