/*
 * Bottom sheet for one XStation device that shows its type name and serial, and offers three
 * actions through buttons. Two of them open the "/xstation/home" route with different extras: the
 * settings button passes the serial and raw address bytes, while the update check passes the
 * address as a UsbEndPoint string and only when the device is online. Removing deletes the device
 * row by id from the local database, then calls onDeviceRemoved. Each action dismisses the sheet
 * afterwards, and the device must be assigned before the view is built.
 */
package com.ralranix.geomatics.survey.component.device

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.utils.ToastUtils

class XStationDeviceSheetDialog : AbstractDeviceSheetDialog() {

    /**
     * Must be assigned by the caller before the sheet's view is created; initView checks
     * isInitialized.
     */
    lateinit var device: Device

    override fun getLayoutId(): Int {
        return R.layout.dialog_bottom_sheet_device_xstation
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // A sheet recreated by the system has no device to show, so it closes instead.
        if (!::device.isInitialized) {
            dismiss()
            return
        }
        requireView().findViewById<TextView>(R.id.tv_name).text =
            Res.getString(R.string.devices_discovery_xstation_device_type)
        requireView().findViewById<TextView>(R.id.tv_sn).text = "SN: ${device.sn}"


        requireView().findViewById<ImageButton>(R.id.btn_tile_managements)
            .apply {
                isEnabled = true
            }
    }

    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_tile_managements)
            .setOnClickListener {
                startSetting()
            }

        requireView().findViewById<ImageButton>(R.id.btn_remove)
            .setOnClickListener {
                removeDevice()
            }

        requireView().findViewById<ImageButton>(R.id.btn_checkupdate)
            .setOnClickListener {
                checkUpdate()
            }
    }

    private fun checkUpdate() {
        // An offline device only gets a toast and the sheet stays open.
        if (!device.online) {
            ToastUtils.showToast(getString(R.string.devices_xstation_offine))
            return
        }

        ARouter.getInstance().build("/xstation/home")
            .withString("ipAddress", UsbEndPoint(device.address).toString())
            .navigation()
        dismiss()
    }

    private fun removeDevice() {
        // The row is deleted before onDeviceRemoved is called, so the callback runs after the
        // device is gone from the database.
        PrivateDB.getDatabase().deviceDao().deleteById(device.id)
        onDeviceRemoved()
        dismiss()
    }

    private fun startSetting() {
        ARouter.getInstance().build("/xstation/home")
            .withString("sn", device.sn)
            .withByteArray("ip", device.address)
            .navigation()
        dismiss()
    }
}
