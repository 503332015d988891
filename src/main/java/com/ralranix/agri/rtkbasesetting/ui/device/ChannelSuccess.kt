/*
 * Channel-change success callback: wraps the returned channel in a ChannelSuccessAction for the
 * fragment's safeUI.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class ChannelSuccess(val listener: ChannelSelectedListener) : (Int) -> Unit {

    override fun invoke(it: Int) = listener.fragment.safeUI(ChannelSuccessAction(this, it))
}
