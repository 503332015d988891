/*
 * Callback for moving to the next firmware step or closing.
 */
package com.ralranix.geomatics.survey.component.upgrade

interface OnFirmwareFragmentListener {
    fun onNext()
    fun onClose()
}
