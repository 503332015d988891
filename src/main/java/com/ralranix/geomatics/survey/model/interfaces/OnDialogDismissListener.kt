/*
 * Callback with one method, onDismiss, which takes and returns nothing.
 */
package com.ralranix.geomatics.survey.model.interfaces

interface OnDialogDismissListener {
    fun onDismiss()
}
