/*
 * Shows a toast that joins the localized station-ID error text with the throwable's message,
 * inside the dialog's safeUI wrapper.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import com.ralranix.agri.rtkbasesetting.R

class SetStationIdErrorHandler(
    private val dialog: RTKSettingV2Dialog
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        dialog.safeUI {
            dialog.kit.showToast(dialog.getString(R.string.rtkbasesetting_common_setstationId_error) + throwable.message)
        }
    }
}
