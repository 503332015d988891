/*
 * Toasts the set-station-ID error string followed directly by the Throwable's message, with no
 * separator. A null message is appended as null.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.rtkbasesetting.R

internal class SetStationIdErrorAction(private val handler: SetStationIdErrorHandler, private val error: Throwable) : () -> Unit {
    override fun invoke() = handler.fragment.kit.showToast(handler.fragment.getString(R.string.rtkbasesetting_common_setstationId_error) + error.message)
}
