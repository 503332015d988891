/*
 * Runs the share code request for text the dialog accepted, as a single task. The returned code
 * goes to ShareCodeSuccess and errors go to ShareCodeFailure.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.common.executor.Task

internal class ShareCodeApplyListener(val outer:ShareCodeClickListener): EditTextDialog.OnApplyListener {
    override fun onApply(text: String) {
        Task.singleTask(ShareCodeTask(text))
            .success(ShareCodeSuccess(this))
            .error(ShareCodeFailure(this))
            .start()
    }
}
