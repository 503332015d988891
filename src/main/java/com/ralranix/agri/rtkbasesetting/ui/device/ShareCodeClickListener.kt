/*
 * On click, opens a numeric text dialog for the share code, prefilled with the code stored in
 * shared preferences. ShareCodeValidator checks the input and ShareCodeApplyListener applies it.
 * Each is given this listener so it can reach the fragment.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import android.text.InputType
import android.view.View
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.rtkbasesetting.R

internal class ShareCodeClickListener internal constructor(val fragment: DeviceGeneralFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // Empty when no code has been saved under this key, so the dialog opens blank.
        val shareCode = fragment.kit.sharedPreHelper.getString("RTK_BASE_SETTING_SHARE_CODE", "")

        EditTextDialog().apply {
            text = shareCode
            title = fragment.getString(R.string.rtkbasesetting_share_code)
            inputType = InputType.TYPE_CLASS_NUMBER
            message = fragment.getString(R.string.rtkbsaesetting_enter_share_code)
            applyButtonText = fragment.getString(R.string.dialog_ok)
            textValidator = ShareCodeValidator(this@ShareCodeClickListener)
            onApplyListener = ShareCodeApplyListener(this@ShareCodeClickListener)
        }.show(fragment.activity?.supportFragmentManager)
    }
}
