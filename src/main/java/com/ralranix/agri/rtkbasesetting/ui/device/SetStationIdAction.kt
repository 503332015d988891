/*
 * Toasts the set-station-ID success string, read from the Application resources held by
 * SetStationIdSuccess.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.rtkbasesetting.R

internal class SetStationIdAction(private val success: SetStationIdSuccess) : () -> Unit {
    override fun invoke() =
        success.fragment.kit.showToast(success.res.getString(R.string.rtkbasesetting_common_setstationId_ok))
}
