/*
 * Changes the RTK station's channel by reading the current StationConfig, putting the new
 * NRF_Channel into it, writing it back and then calling apply. It returns the channel for the
 * success callback. A missing session, or a false or null result from either write, throws and
 * ends the task.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.repo.RTK

internal class ChannelSetTask(private val listener: ChannelSelectedListener, private val newChannel: Int) : (SingleTask<*>) -> Int {

    override fun invoke(it: SingleTask<*>): Int {
        // Without a session nothing is sent, and the thrown message is the communication-failed
        // string.
        val session = listener.fragment.sessionManager.session ?: throw RuntimeException(listener.fragment.getString(R.string.rtkbasesetting_communication_failed))

        val xrtk = RTK.api
        var config = session.call(xrtk.stationConfig).setTo(RTK.endpoint).execute().result as StationConfig

        // The channel is written only when bit 0 of Module_Port is set
        if (config.Module_Port.and(1) == 1) {
            config.NRF_Channel = newChannel
            val setStationResult = session.call(xrtk.setStationConfig(config)).setTo(RTK.endpoint).execute().result!!
            if (!setStationResult) {
                throw RuntimeException("fail")
            }

            // Apply is sent only after the config write returned true.
            val applyResult = session.call(xrtk.apply()).setTo(RTK.endpoint).execute().result!!
            if (!applyResult) {
                throw RuntimeException("fail")
            }
        }

        // Returned even when bit 0 is clear and nothing was written. For example, Module_Port 2
        // gives 2 and 1 = 0, yet the new channel still reaches the success path.
        return newChannel
    }
}
