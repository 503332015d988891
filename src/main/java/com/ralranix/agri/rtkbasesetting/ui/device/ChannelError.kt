/*
 * Channel-change error callback: ignores the Throwable and hands a ChannelErrorAction to the
 * fragment's safeUI.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

internal class ChannelError(val listener: ChannelSelectedListener) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) = listener.fragment.safeUI(ChannelErrorAction(this))
}
