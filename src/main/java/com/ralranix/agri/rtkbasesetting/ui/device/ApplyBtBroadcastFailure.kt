/*
 * Error callback for the item_bt change. It hands the throwable to ApplyBtBroadcastFailureToast
 * through safeUI.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class ApplyBtBroadcastFailure(val fragment: DeviceGeneralFragment):(Throwable)->Unit {
    override fun invoke(throwable: Throwable) {
        fragment.safeUI(ApplyBtBroadcastFailureToast(this, throwable))
    }
}
