/*
 * Turns the item_bt switch back on after a successful change. ApplyBtBroadcastSuccess queues it
 * through the fragment's safeUI.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.xa.kit.widget.item.SwitchSaoItem
import com.ralranix.agri.rtkbasesetting.R

internal class ApplyBtBroadcastEnable(private val owner: ApplyBtBroadcastSuccess):()->Unit {
    override fun invoke() {
        owner.fragment.view!!.findViewById<SwitchSaoItem>(R.id.item_bt).isEnabled = true
    }
}
