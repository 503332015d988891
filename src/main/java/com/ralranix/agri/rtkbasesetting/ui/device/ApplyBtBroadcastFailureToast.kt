/*
 * Shows the edit-failure toast with the throwable's message and re-enables the item_bt switch. It
 * leaves the switch's checked state as it is.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.xa.kit.widget.item.SwitchSaoItem
import com.ralranix.agri.rtkbasesetting.R

internal class ApplyBtBroadcastFailureToast(private val owner: ApplyBtBroadcastFailure, private val throwable: Throwable):()->Unit{
    override fun invoke() {
        owner.fragment.kit.showToast(owner.fragment.getString(R.string.rtkbasesetting_edit_fail_desc, throwable.message))
        // view!! throws if the fragment has no view when this runs.
        owner.fragment.view!!.findViewById<SwitchSaoItem>(R.id.item_bt).isEnabled = true
    }
}
