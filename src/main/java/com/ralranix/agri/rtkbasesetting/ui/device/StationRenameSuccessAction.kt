/*
 * Puts the new station name into the station-name item of the fragment's view.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.rtkbasesetting.R

internal class StationRenameSuccessAction(private val success: StationRenameSuccess, private val text: String) : () -> Unit {

    /**
     * view!! throws when the fragment has no view.
     */
    override fun invoke() { success.listener.fragment.view!!.findViewById<TextSaoItem>(R.id.item_station_name).text = text }
}
