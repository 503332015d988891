/*
 * Shows the station-ID-set confirmation string as a toast through the setting dialog's kit. The
 * string is looked up in the supplied Resources rather than through the dialog.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.content.res.Resources
import com.ralranix.agri.rtkbasesetting.R

class StationIdOkAction(
    private val settingDialog: RTKSettingV2Dialog,
    private val res: Resources
) :
    () -> Unit {
    override fun invoke() {
        val text: String = res.getString(R.string.rtkbasesetting_common_setstationId_ok)
        settingDialog.kit.showToast(text)
    }
}
