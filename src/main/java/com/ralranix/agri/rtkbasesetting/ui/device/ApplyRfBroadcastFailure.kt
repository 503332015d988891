package com.ralranix.agri.rtkbasesetting.ui.device

/**
 * The enabled flag holds the requested state, so the failure path can revert to its opposite.
 */
internal class ApplyRfBroadcastFailure(val fragment: DeviceGeneralFragment, val enabled: Boolean):(Throwable)->Unit {
    override fun invoke(p1: Throwable) {
        fragment.safeUI(ApplyRfBroadcastFailureToast(this, p1))
    }
}
