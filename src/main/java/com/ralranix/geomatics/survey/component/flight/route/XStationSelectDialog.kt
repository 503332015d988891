/*
 * The list is read once when the dialog is built and keeps only paired devices of type
 * TYPE_XSTATION; the same list backs both the labels and the pick.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.geomatics.survey.component.device.DeviceProvider

/**
 * Lists the paired XStation devices; picking one hands it to [onDismissListener] and closes the
 * dialog. Closing without a pick reports nothing.
 */
class XStationSelectDialog : DialogFragment() {

    var onDismissListener: OnDismissListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val stations = DeviceProvider().getPairedDevice().filter { it.type == Device.TYPE_XSTATION }
        // The label is the sn alone when the name is empty, otherwise the name followed by the sn
        // in parentheses, e.g. Roof (X1); a tap also closes the dialog, as AlertDialog list items
        // do.
        return AlertDialog.Builder(requireContext())
            .setItems(stations.map { if (it.name.isEmpty()) it.sn else "${it.name} (${it.sn})" }.toTypedArray()) { _, which ->
                onDismissListener?.onDismiss(stations[which])
            }
            .create()
    }
}
