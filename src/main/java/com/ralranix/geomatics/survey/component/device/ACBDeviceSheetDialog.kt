/*
 * Shows a bottom sheet for the device assigned to `device`, filling in its name and clearing the
 * serial text. For three type codes it also enables the update-check button and its label. Tapping
 * that button closes the sheet and opens RCUpgradeActivity with the device type as an extra.
 */
package com.ralranix.geomatics.survey.component.device

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.upgrade.rc.RCUpgradeActivity

/**
 * ACB
 */
class ACBDeviceSheetDialog : AbstractDeviceSheetDialog() {
    /**
     * Replaces the shared layout from AbstractDeviceSheetDialog with the ACB one.
     */
    override fun getLayoutId(): Int {
        return R.layout.dialog_bottom_sheet_device_acb
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // A sheet recreated by the system has no device to show, so it closes instead.
        if (!::device.isInitialized) {
            dismiss()
            return
        }
        val name = requireView().findViewById<TextView>(R.id.tv_name)
        name.text = device.name
        // Both branches clear the serial text. Only the listed types enable the update controls,
        // so every other type keeps the enabled state the layout gives them.
        when (device.type) {
            // Device types that support a firmware update check
            4100,
            4101,
            4102 -> {
                val sn = requireView().findViewById<TextView>(R.id.tv_sn)
                sn.text = ""

                val btnCheckUpdate = requireView().findViewById<ImageButton>(R.id.btn_checkupdate)
                btnCheckUpdate.isEnabled = true
                val tvCheckUpdate = requireView().findViewById<TextView>(R.id.tv_checkupdate)
                tvCheckUpdate.isEnabled = true
            }
            else -> {
                val sn = requireView().findViewById<TextView>(R.id.tv_sn)
                sn.text = ""
            }
        }
    }

    override fun initListener() {
        val btnCheckUpdate = requireView().findViewById<ImageButton>(R.id.btn_checkupdate)
        // The listener is attached for every type, but a disabled view does not deliver clicks.
        btnCheckUpdate.setOnClickListener {
            dismiss()
            val intent = Intent(context, RCUpgradeActivity::class.java)
            // The key "device_type" must match the one the opened activity reads.
            intent.putExtra("device_type", device.type)
            startActivity(intent)
        }
    }

    /**
     * Must be assigned before the sheet's view is created, or initView closes the sheet.
     */
    lateinit var device: Device
}
