/*
 * Base for device bottom sheets. It supplies a default layout and holds one optional removal
 * listener, which subclasses notify by calling onDeviceRemoved.
 */
package com.ralranix.geomatics.survey.component.device

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseSheetDialog

abstract class AbstractDeviceSheetDialog : BaseSheetDialog() {
    override fun getLayoutId(): Int {
        return R.layout.geosurvey_dialog_bottom_sheet_device
    }

    interface OnDeviceRemovedListener {
        fun onDeviceRemoved()
    }

    /**
     * Only one listener is kept, so setting another replaces it. With none set, onDeviceRemoved
     * does nothing.
     */
    private var onDeviceRemoveListener: OnDeviceRemovedListener? = null
    fun setOnDeviceRemovedListener(listener: OnDeviceRemovedListener) {
        onDeviceRemoveListener = listener
    }

    protected fun onDeviceRemoved() {
        onDeviceRemoveListener?.onDeviceRemoved()
    }
}
