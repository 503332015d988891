/*
 * Reports a failed station rename as a toast that joins a fixed failure string with the exception
 * message, shown inside the fragment's safeUI block. Because it implements the (Throwable) -> Unit
 * function type, it can be passed straight to the task's error callback.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.rtkbasesetting.R

class StationRenameErrorHandler(
        private val listener: StationRenameApplyListener
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        listener.fragment.safeUI {
            listener.fragment.kit.showToast(
                    listener.fragment.getString(
                            R.string.rtkbasesetting_edit_fail_desc,
                            it.message
                    )
            )
        }
    }
}
