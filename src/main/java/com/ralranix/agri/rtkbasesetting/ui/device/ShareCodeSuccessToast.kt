/*
 * Confirms a successful share code request with a toast and saves the code in shared preferences.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.rtkbasesetting.R

internal class ShareCodeSuccessToast(val owner: ShareCodeSuccess, val text:String):()->Unit {
    override fun invoke() {
        owner.owner.outer.fragment.kit.showToast(owner.owner.outer.fragment.getString(R.string.rtkbasesetting_operation_succeed))
        // This runs only after the request succeeded, so a rejected code is never stored.
        owner.owner.outer.fragment.kit.sharedPreHelper.setString("RTK_BASE_SETTING_SHARE_CODE", text)
    }
}
