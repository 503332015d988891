/*
 * Shows the edit-failure toast with the throwable's message. It re-enables no switch, so it looks
 * up no view.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.rtkbasesetting.R

internal class ApplyCloudBaseSourceFailureToast(val owner: ApplyCloudBaseSourceFailure,val throwable: Throwable):()->Unit {
    override fun invoke() {
        owner.fragment.kit.showToast(owner.fragment.getString(R.string.rtkbasesetting_edit_fail_desc, throwable.message))
    }
}
