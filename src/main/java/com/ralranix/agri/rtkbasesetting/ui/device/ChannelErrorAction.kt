/*
 * Shows the edit-failure string as a toast through the fragment's kit, whatever the channel error
 * was.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.rtkbasesetting.R

internal class ChannelErrorAction(private val handler: ChannelError) : () -> Unit {
    override fun invoke() = handler.listener.fragment.kit.showToast(handler.listener.fragment.getString(R.string.rtkbasesetting_edit_fail))
}
