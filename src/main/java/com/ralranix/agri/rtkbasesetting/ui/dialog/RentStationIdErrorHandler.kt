/*
 * Shows a toast with the error message when a station ID request fails, going through the dialog's
 * safeUI.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

class RentStationIdErrorHandler(
    private val settingDialog: RTKSettingV2Dialog
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        settingDialog.safeUI {
            settingDialog.kit.showToast("Request Station ID Error, " + it.message)
        }
    }
}
