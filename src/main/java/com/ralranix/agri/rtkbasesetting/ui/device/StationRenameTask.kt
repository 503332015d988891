/*
 * Renames the RTK station. The text is encoded into the fixed Station_Name byte field, then the
 * current StationConfig is read, given the new name, written back and applied. The text is
 * returned for the success callback, and any failing step throws.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.repo.RTK
import kotlin.text.Charsets

internal class StationRenameTask(private val listener: StationRenameListener, private val text: String) : (SingleTask<*>) -> String {

    override fun invoke(it: SingleTask<*>): String {
        // Station_Name is a fixed 48-byte field, zero-padded after the UTF-8 text
        val stationName = ByteArray(48)
        val textBytes = text.toByteArray(Charsets.UTF_8)
        // The limit counts bytes, not characters. Sixteen three-byte UTF-8 characters fill all 48,
        // while seventeen need 51 and are rejected before any session call.
        if (textBytes.size > stationName.size) {
            throw RuntimeException("out of text cloumns")
        }

        for (i in textBytes.indices) {
            stationName[i] = textBytes[i]
        }

        val session = listener.fragment.sessionManager.session ?: throw RuntimeException(listener.fragment.getString(R.string.rtkbasesetting_communication_failed))

        val xrtk = RTK.api
        // Reading first keeps the other config fields as the station reported them.
        var config = session.call(xrtk.stationConfig).setTo(RTK.endpoint).execute().result as StationConfig
        config.Station_Name = stationName
        var setStationResult = session.call(xrtk.setStationConfig(config)).setTo(RTK.endpoint).execute().result!!
        if (!setStationResult) {
            throw RuntimeException("set config fail")
        }

        // Apply is sent only after the write returned true.
        setStationResult = session.call(xrtk.apply()).setTo(RTK.endpoint).execute().result!!
        if (!setStationResult) {
            throw RuntimeException("apply fail")
        }

        return text
    }
}
