package com.ralranix.agri.rtkbasesetting.ui.device

internal class ApplyCloudBaseSourceFailure(val fragment: DeviceGeneralFragment):(Throwable)->Unit {
    override fun invoke(p1: Throwable) {
        // Routes the error through safeUI before showing the toast.
        fragment.safeUI(ApplyCloudBaseSourceFailureToast(this, p1))
    }
}
