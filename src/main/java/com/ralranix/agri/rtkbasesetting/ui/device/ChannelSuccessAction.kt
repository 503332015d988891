/*
 * Writes the display text for the new channel, from ContentRes.channelString, into the
 * radio-channel item of the fragment's view.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.util.ContentRes

internal class ChannelSuccessAction(private val success: ChannelSuccess, private val channel: Int) : () -> Unit {
    /**
     * view!! throws if the fragment has no view at that moment.
     */
    override fun invoke() { success.listener.fragment.view!!.findViewById<TextSaoItem>(R.id.item_radio_channel).text = ContentRes.channelString(channel) }
}
