/*
 * Renames the station on a single background task. It encodes the text into the station-name
 * field, reads the current station config, writes it back with the new name and then sends apply,
 * throwing when either step returns false. On success the station-name row shows the text; on any
 * error a toast shows the message.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.repo.RTK

class StationRenameListener(private val dialog: RTKSettingV2Dialog) : EditTextDialog.OnApplyListener {

    override fun onApply(text: String) {
        Task.singleTask {
            // Station name is a fixed 48-byte, zero-padded field
            val originText= ByteArray(48){0}
            // Kotlin's toByteArray encodes as UTF-8, so the limit counts bytes, not characters:
            // sixteen three-byte characters fill exactly 48, and a 48-byte name keeps no trailing
            // zero.
            val renameBytes = text.toByteArray()
            if (renameBytes.size > 48) {throw RuntimeException("out of text cloumns") }
            System.arraycopy(renameBytes, 0, originText, 0, renameBytes.size)
            val session = dialog.sessionManager.session
                ?: throw RuntimeException(dialog.getString(R.string.rtkbasesetting_communication_failed))
            val protocol = RTK.api
            // The config is read first, so every other field is written back unchanged.
            val stationConfig = session.call(protocol.stationConfig).setTo(RTK.endpoint).execute().result!!
            stationConfig.Station_Name = originText
            val setResult=session.call(protocol.setStationConfig(stationConfig)).setTo(RTK.endpoint).execute().result!!
            if(!setResult)
                throw RuntimeException("set config fail")
            val applyResult=session.call(protocol.apply()).setTo(RTK.endpoint).execute().result!!
            if(!applyResult)
                throw RuntimeException("apply fail")
            // The text becomes the task result and reaches success as it.
            text
        }.success {
            dialog.safeUI {
                (dialog.view!!.findViewById(R.id.item_station_name) as TextSaoItem).text = it
            }
        }.error {
            dialog.safeUI {
                dialog.kit.showToast(dialog.getString(R.string.rtkbasesetting_edit_fail_desc, it.message))
            }
        }.start()
    }
}
