/*
 * Takes the text entered in the rename dialog and starts one background task that renames the
 * station with it. Success is reported through a StationRenameListener on the fragment, and
 * failure through StationRenameErrorHandler.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.common.executor.Task

class StationRenameApplyListener(val fragment: DeviceGeneralFragment) : EditTextDialog.OnApplyListener {
    override fun onApply(text: String) {
        Task.singleTask(StationRenameTask(StationRenameListener(fragment), text))
                .success(StationRenameSuccess(StationRenameListener(fragment)))
                .error(StationRenameErrorHandler(this))
                .start()
    }
}
