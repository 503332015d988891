/*
 * On failure, shows the toast, re-enables item_radio, sets its checked state to the opposite of
 * the requested value, then syncs the channel item.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.xa.kit.widget.item.SwitchSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.rtkbasesetting.R

internal class ApplyRfBroadcastFailureToast(private val owner: ApplyRfBroadcastFailure, private val throwable: Throwable):()->Unit{
    override fun invoke() {
        owner.fragment.kit.showToast(owner.fragment.getString(R.string.rtkbasesetting_edit_fail_desc, throwable.message))
        owner.fragment.view!!.findViewById<SwitchSaoItem>(R.id.item_radio).isEnabled = true
        // Restore the switch to the state it had before the failed change
        owner.fragment.view!!.findViewById<SwitchSaoItem>(R.id.item_radio).checked = !owner.enabled
        // This must follow the revert. For example, a failed request with enabled=true leaves the
        // switch unchecked and the channel item disabled.
        owner.fragment.view!!.findViewById<TextSaoItem>(R.id.item_radio_channel).isEnabled =
            owner.fragment.view!!.findViewById<SwitchSaoItem>(R.id.item_radio).checked
    }
}
