/*
 * Speaks the setting-failed string on the activity's UI thread. Nothing happens when the dialog
 * has no activity or KitSingle.mainKit is null.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.logic.KitSingle

class SetLowApplyErrorHandler(private val settingDialog: RTKSettingV2Dialog) :
    (Throwable) ->
    Unit {
    override fun invoke(e: Throwable) {
        settingDialog.activity?.runOnUiThread {
            val kit = KitSingle.mainKit
            kit?.speak(settingDialog.getString(R.string.rtkbasesetting_setting_failed))
        }
    }
}
