/*
 * Reacts to a pick in the channel list sheet by starting a single task that sets the chosen
 * channel. The success and error callbacks are attached before start() is called.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.rtkbasesetting.widget.ListSheetDialog

class ChannelSelectedListener internal constructor(internal val fragment: DeviceGeneralFragment) : ListSheetDialog.OnSelectedListener {

    override fun onSelected(position: Int) {
        // The list position is passed unchanged as the channel number, so position 0 sets channel
        // 0.
        Task.singleTask(ChannelSetTask(this, position))
                .success(ChannelSuccess(this))
                .error(ChannelError(this))
                .start()
    }
}
