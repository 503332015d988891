/*
 * Shows the operation-failed toast with the throwable's message. It reaches the fragment through
 * the ShareCodeFailure, ShareCodeApplyListener and ShareCodeClickListener chain.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.rtkbasesetting.R

internal class ShareCodeFailureToast(val owner: ShareCodeFailure,val throwable:Throwable):()->Unit {
    override fun invoke() {
        owner.owner.outer.fragment.kit.showToast(owner.owner.outer.fragment.getString(R.string.rtkbasesetting_operation_failed,throwable.message))
    }
}
