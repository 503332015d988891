/*
 * Default device bottom sheet. It shows the name and serial of the device assigned to `device`,
 * using the shared layout, and attaches no listeners.
 */
package com.ralranix.geomatics.survey.component.device

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.geomatics.survey.R

class CommonDeviceSheetDialog : AbstractDeviceSheetDialog() {
    override fun initListener() {
    }

    override fun getLayoutId(): Int {
        return R.layout.geosurvey_dialog_bottom_sheet_device
    }

    override fun initView(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // A sheet recreated by the system has no device to show, so it closes instead.
        if (!::device.isInitialized) {
            dismiss()
            return
        }
        val name = requireView().findViewById<TextView>(R.id.tv_name)
        name.text = device.name
        val sn = requireView().findViewById<TextView>(R.id.tv_sn)
        // For example, an sn of "A1" shows as "SN: A1".
        sn.text = "SN: ${device.sn}"
    }

    /**
     * Must be set before the view is created, or initView dismisses the sheet.
     */
    lateinit var device: Device
}
