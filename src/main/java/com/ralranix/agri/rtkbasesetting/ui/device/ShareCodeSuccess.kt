/*
 * Success callback for the share code task. It passes the returned code to ShareCodeSuccessToast
 * through safeUI.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class ShareCodeSuccess(val owner: ShareCodeApplyListener):(String)->Unit {
    override fun invoke(it: String) {
        owner.outer.fragment.safeUI(ShareCodeSuccessToast(this, it))
    }
}
