/*
 * Error callback for the cloud base source change. It passes the throwable to
 * ApplyCloudBaseSourceFailureToast through safeUI.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class ApplyCloudBaseSourceFailure(val fragment: DeviceGeneralFragment):(Throwable)->Unit {
    override fun invoke(throwable: Throwable) {
        fragment.safeUI(ApplyCloudBaseSourceFailureToast(this, throwable))
    }
}
