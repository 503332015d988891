/*
 * Bottom sheet for a single stored RTK device, offering settings, removal and an upgrade check.
 * The caller must assign device before the sheet builds its views. initView fills the name and
 * serial fields, and initListener wires the three buttons. Each action either leaves the sheet
 * open with a toast or closes it after routing elsewhere or deleting the record.
 */
package com.ralranix.geomatics.survey.component.device

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.upgrade.xrtk.XRTKUpgradeActivity
import com.ralranix.geomatics.utils.ToastUtils

class RTKDeviceSheetDialog : AbstractDeviceSheetDialog() {

    override fun getLayoutId(): Int {
        return R.layout.geosurvey_dialog_bottom_sheet_device_rtk
    }

    lateinit var device: Device


    override fun initView(view: View, savedInstanceState: Bundle?) {
        // A sheet recreated by the system has no device to show, so it closes instead.
        if (!::device.isInitialized) {
            dismiss()
            return
        }
        requireView().findViewById<TextView>(R.id.tv_name)!!.text = device.name
        // For this device type the serial row shows a fixed label and both update controls are
        // disabled, so the update button cannot start checkUpdate.
        if (device.type == 65544) {
            requireView().findViewById<TextView>(R.id.tv_sn)!!.text = "Bluetooth"
            requireView().findViewById<ImageButton>(R.id.btn_checkupdate)!!.isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_checkupdate)!!.isEnabled = false
        } else {
            requireView().findViewById<TextView>(R.id.tv_sn)!!.text = "SN ${device.sn}"
        }
        requireView().findViewById<ImageButton>(R.id.btn_rtk_setting)!!.isEnabled = true
    }

    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_rtk_setting)!!.setOnClickListener {
            startSetting()
        }

        requireView().findViewById<ImageButton>(R.id.btn_remove)!!.setOnClickListener {
            removeDevice()
        }

        requireView().findViewById<ImageButton>(R.id.btn_checkupdate)!!.setOnClickListener {
           checkUpdate()
        }
    }

    private fun checkUpdate() {
        // An offline device gets a toast and the sheet stays open. Otherwise the sheet closes and
        // the upgrade screen opens with the device address as an extra.
        if (!device.online) {
            ToastUtils.showToast(getString(R.string.devices_rtk_device_offline))
            return
        }
        dismiss()
        startActivity(Intent(context, XRTKUpgradeActivity::class.java).apply {
            putExtra("ADDRESS",device.address)
        })
    }

    /**
     * Deletes the stored record by id on the click's thread, notifies through onDeviceRemoved, and
     * then closes the sheet.
     */
    private fun removeDevice() {
        val db = PrivateDB.getDatabase().deviceDao()
        db.deleteById(device.id)
        onDeviceRemoved()
        dismiss()
    }

    private fun startSetting() {
        // Routes by path to the base settings screen, passing the type, the serial and the raw
        // address bytes as extras.
        val intent = ARouter.getInstance().build("/rtkbasesetting/home")
            .withInt("device_type", device.type)
            .withString("device_sn", device.sn)
            .withByteArray("device_address", device.address)
        intent.navigation()
        dismiss()
    }

}
