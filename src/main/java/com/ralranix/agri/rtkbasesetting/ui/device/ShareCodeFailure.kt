/*
 * Error callback for the share code task. It schedules ShareCodeFailureToast with the throwable
 * through safeUI.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class ShareCodeFailure(val owner: ShareCodeApplyListener):(Throwable)->Unit {
    override fun invoke(it: Throwable) {
        owner.outer.fragment.safeUI(ShareCodeFailureToast(this,it))
    }
}
