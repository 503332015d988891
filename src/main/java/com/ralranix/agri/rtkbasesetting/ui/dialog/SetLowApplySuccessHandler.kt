/*
 * Speaks the setting-succeeded string on the activity's UI thread. It is skipped when the dialog
 * has no activity or KitSingle.mainKit is null.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.logic.KitSingle

class SetLowApplySuccessHandler(private val settingDialog: RTKSettingV2Dialog) : () -> Unit {
    override fun invoke() {
        settingDialog.activity?.runOnUiThread {
            val kit = KitSingle.mainKit
            kit?.speak(settingDialog.getString(R.string.rtkbasesetting_setting_succeed))
        }
    }
}
