/*
 * Fills an RTK device's about screen with identity and version details taken from the shared
 * RTKDataRepo status snapshot. The only call to fillData comes from initData, and every view is
 * found through requireView(), so it must run after the layout named by getLayoutId has been
 * inflated. Byte-array fields are shown as decoded text and version fields go through
 * ProtocolVersion.toString. The device model decides which network card rows appear. Nothing in
 * this class fills the screen again later, so it shows whatever the repository held when the view
 * was set up.
 */
package com.xa.kit.widget.xrtk.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.xa.kit.widget.xrtk.BaseXRTKFragment
import com.xa.kit.widget.xrtk.RTKStatus
import com.xa.kit.widget.xrtk.util.RTKDataRepo
import com.xa.xdk.R
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolVersion as ProtocolVersion

// About
class RTKAboutFragment : BaseXRTKFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_rtkabout
    }

    /**
     * Runs during the base fragment's setup and only passes the work on to fillData.
     */
    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        fillData()
    }


    private fun fillData() {
        // The status object is read from the repository singleton on each call, so the values
        // match the repository at that moment.
        val data = RTKDataRepo.getInstance().rtkStatusData
        //fill device id
        if (data.deviceInfo.dev_id.isNotEmpty()) {
            val deviceId = HexString.valueOf(data.deviceInfo.dev_id, "")
            requireView().findViewById<TextView>(R.id.tv_location_system_device_id).text = deviceId.toUpperCase()
        }
        // Hardware, firmware and bootloader versions are all formatted the same way by the
        // protocol version helper.
        requireView().findViewById<TextView>(R.id.tv_location_system_hardware_version).text =
            ProtocolVersion.toString(data.deviceInfo.hardwareVersion)
        requireView().findViewById<TextView>(R.id.tv_location_system_firmware_version).text =
            ProtocolVersion.toString(data.deviceInfo.softWareVersion)
        requireView().findViewById<TextView>(R.id.tv_location_system_bootloader_version).text =
            ProtocolVersion.toString(data.deviceInfo.bootVersion)
        // Kotlin's String(ByteArray) decodes the bytes as UTF-8, so any padding bytes in the field
        // stay in the displayed text.
        requireView().findViewById<TextView>(R.id.tv_location_system_gps_version).text =
            String(data.deviceInfo.GPSVersion)


        // The model is read once and used by both visibility checks below.
        val devModel = data.deviceInfo.dev_model
        // models 4, 5 and 6 report a network card version
        if (devModel == RTKStatus.DeviceInfo.MODULE_XRTK2_4G || devModel == RTKStatus.DeviceInfo.FIX_THREE_GATEWAYS || devModel == RTKStatus.DeviceInfo.MOVE_THREE_GATEWAYS) {
            requireView().findViewById<TextView>(R.id.tv_rover_module_network_card_version).text =
                ProtocolVersion.toString(data.deviceInfo._4GVersion)
            requireView().findViewById<LinearLayout>(R.id.ll_rover_module_network_card_version).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_rover_module_network_card_version).visibility =
                View.VISIBLE
        }
        // The first IMEI and ICCID rows are filled for every model, not only the gateway models.
        requireView().findViewById<TextView>(R.id.tv_network_card_details_imei).text =
            String(data.deviceInfo.IMEI)
        requireView().findViewById<TextView>(R.id.tv_network_card_details_iccid).text =
            String(data.deviceInfo.ICCID)
        // extra network card rows, shown only for models 5 and 6
        val v4g_version =
            requireView().findViewById<TextView>(R.id.tv_network_card_details_4g_version).parent as ViewGroup
        // Each lookup takes the TextView's parent, so changing visibility hides or shows the whole
        // enclosing row; the cast needs each TextView to sit inside a ViewGroup.
        val v4_imei2 = requireView().findViewById<TextView>(R.id.tv_network_card_details_imei2).parent as ViewGroup
        val v4_imei3 = requireView().findViewById<TextView>(R.id.tv_network_card_details_imei3).parent as ViewGroup
        val v4_Iccid2 = requireView().findViewById<TextView>(R.id.tv_network_card_details_iccid2).parent as ViewGroup
        val v4_Iccid3 = requireView().findViewById<TextView>(R.id.tv_network_card_details_iccid3).parent as ViewGroup
        // MODULE_XRTK2_4G fails this check and falls to the else branch, so it shows only the
        // first IMEI and ICCID. The two gateway models pass both this check and the earlier one,
        // so _4GVersion is written to two TextViews.
        if (devModel == RTKStatus.DeviceInfo.FIX_THREE_GATEWAYS || devModel == RTKStatus.DeviceInfo.MOVE_THREE_GATEWAYS) {
            v4g_version.visibility = View.VISIBLE
            v4_imei2.visibility = View.VISIBLE
            v4_imei3.visibility = View.VISIBLE
            v4_Iccid2.visibility = View.VISIBLE
            v4_Iccid3.visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.tv_network_card_details_4g_version).text =
                ProtocolVersion.toString(data.deviceInfo._4GVersion)
            requireView().findViewById<TextView>(R.id.tv_network_card_details_imei2).text =
                String(data.deviceInfo.IMEI2)
            requireView().findViewById<TextView>(R.id.tv_network_card_details_imei3).text =
                String(data.deviceInfo.IMEI3)
            requireView().findViewById<TextView>(R.id.tv_network_card_details_iccid2).text =
                String(data.deviceInfo.ICCID2)
            requireView().findViewById<TextView>(R.id.tv_network_card_details_iccid3).text =
                String(data.deviceInfo.ICCID3)
        } else {
            // GONE, rather than INVISIBLE, means the hidden rows take no space in the layout.
            v4g_version.visibility = View.GONE
            v4_imei2.visibility = View.GONE
            v4_imei3.visibility = View.GONE
            v4_Iccid2.visibility = View.GONE
            v4_Iccid3.visibility = View.GONE

        }
    }
}
