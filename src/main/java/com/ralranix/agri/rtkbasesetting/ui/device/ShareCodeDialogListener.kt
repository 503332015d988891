/*
 * Checks the share code typed into the EditTextDialog before it is applied: it must be non-empty
 * and exactly 6 bytes long.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.rtkbasesetting.R

internal class ShareCodeValidator(val outer: ShareCodeClickListener): EditTextDialog.Validator {
    override fun onValidate(text: String): EditTextDialog.Validator.Result {
        val result = EditTextDialog.Validator.Result()
        // Empty text is caught first, so it gets the not-null message instead of the length
        // message.
        if (text.isEmpty()) {
            result.success = false
            result.message= outer.fragment.getString(R.string.rtkbasesetting_edittext_error_notnull)
            return result
        }

        // The share code must be exactly 6 bytes in UTF-8
        if(text.toByteArray().size != 6){
            // For example, "abcdef" is 6 bytes and passes, while a 6-character code that needs
            // multi-byte characters in UTF-8 is longer and fails.
            result.success = false
            result.message= outer.fragment.getString(R.string.rtkbasesetting_share_code_length)
            return result
        }
        // Only text that passes both checks reaches success, and no message is set in that case.
        result.success = true
        return result
    }
}
