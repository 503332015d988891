/*
 * Re-enables the item_radio switch after a successful change. The channel item is then usable only
 * while that switch is checked.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.xa.kit.widget.item.SwitchSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.rtkbasesetting.R

internal class ApplyRfBroadcastEnable(private val owner: ApplyRfBroadcastSuccess):()->Unit{
    override fun invoke() {
        owner.fragment.view!!.findViewById<SwitchSaoItem>(R.id.item_radio).isEnabled = true
        // An unchecked switch leaves the channel item disabled.
        owner.fragment.view!!.findViewById<TextSaoItem>(R.id.item_radio_channel).isEnabled =
            owner.fragment.view!!.findViewById<SwitchSaoItem>(R.id.item_radio).checked
    }
}
