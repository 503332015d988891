/*
 * Error callback for the item_radio change. enabled holds the requested value, which the toast
 * step later reverts.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class ApplyRfBroadcastFailure(val fragment: DeviceGeneralFragment, val enabled: Boolean):(Throwable)->Unit {
    override fun invoke(throwable: Throwable) {
        fragment.safeUI(ApplyRfBroadcastFailureToast(this, throwable))
    }
}
