/*
 * Shows a remote controller's details, all read from rc: link state, device type, battery, volume,
 * xlink settings, hotspot credentials and per-module firmware versions. onViewCreated hides the
 * diagnostic rows and sets up the click handlers once. onUIUpdated then rewrites every row from
 * rc's current state, on each resume and whenever the base class calls it. Taps on the volume and
 * main-firmware rows raise two counters, and a tap on the version title flips showHardware; none
 * of these redraws anything, so the next onUIUpdated applies them. Two buttons open dialogs to
 * edit the hotspot credentials and the remote's options.
 */
package com.xa.kit.widget.rc

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.xa.kit.util.ModuleVersion
import com.xa.kit.widget.item.DividerSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.exception.CommonException
import com.ralranix.agri.common.exception.ErrorStringBuilder
import com.ralranix.agri.operation.session.protocol.rc.model.RCFlightOptions
import com.ralranix.agri.operation.session.protocol.rc.model.RCSprayOptions
import com.ralranix.agri.operation.session.protocol.xlinkhs.MeshAddress
import com.ralranix.agri.operation.session.util.HexString

class RCDetailACSFragment : BaseRCDetailFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.kit_fragment_rcdetail_acs, container, false)
    }

    // tap counters that unlock the hidden xlink / hotspot details
    private var dataLevel1 = 0
    private var dataLevel2 = 0
    /**
     * When true, onUIUpdated reveals the diagnostic rows whatever the tap counters hold.
     */
    private var debug = true


    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The diagnostic rows start hidden, and only the counter check in onUIUpdated can reveal
        // them.
        requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_id).visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_mac).visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_address).visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ap_ip).visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_client_ip).visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.btn_ssid).visibility = View.GONE
        // module type 2 is the xlink module
        val cModule = rc.modules.find(2)
        // The hotspot button needs four things: the remote online, an xlink module with a software
        // version strictly above 1.0.2004, and loaded hotspot data. A module at exactly 1.0.2004
        // keeps the button hidden.
        requireView().findViewById<TextSaoItem>(R.id.btn_ssid).visibility =
            if (rc.isOnline() && cModule != null && cModule!!.softwareVersion > ModuleVersion.toLong("1.0.2004") && hotspotLoaded)
                View.VISIBLE else View.GONE
        // The options button follows the online state only here; onUIUpdated never recomputes it,
        // so it keeps the state it had when the view was created.
        requireView().findViewById<TextSaoItem>(R.id.btn_option).visibility =
            if (rc.isOnline()) View.VISIBLE else View.GONE
        // This only counts taps. onUIUpdated checks the count, so a tap takes effect on the next
        // refresh.
        requireView().findViewById<TextSaoItem>(R.id.tv_volume)
            .setOnClickListener { dataLevel1++ }
        requireView().findViewById<TextSaoItem>(R.id.tv_fw_main)
            .setOnClickListener { dataLevel2++ }

        requireView().findViewById<TextSaoItem>(R.id.btn_ssid).setOnClickListener {
            showHotspotConfigDialog()
        }
        requireView().findViewById<TextSaoItem>(R.id.btn_option).setOnClickListener {
            showOptionDialog()
        }

        // Switches the module rows between firmware and hardware versions and renames the title,
        // but the module rows change only on the next onUIUpdated.
        requireView().findViewById<DividerSaoItem>(R.id.tv_title_version).setOnClickListener {
            this.showHardware = !showHardware
            if (showHardware) {
                requireView().findViewById<DividerSaoItem>(R.id.tv_title_version).title = "版本信息(硬件)"
            } else {
                requireView().findViewById<DividerSaoItem>(R.id.tv_title_version).title = "版本信息"
            }

        }
    }

    private fun showOptionDialog() {
        val dialog = ACSOptionDialog()
        dialog.session = session
        // The dialog gets the RC from RCManager and newly constructed flight and spray options,
        // not options read from this fragment.
        dialog.acsContext = ACSOptionDialog.AcsOptionContext(
                RCManager.getCurrent(),
                RCFlightOptions(),
                RCSprayOptions()
            )
        dialog.show(childFragmentManager)
    }


    private fun showHotspotConfigDialog() {
        val dialog = WifiSsidPasswordDialog()
        // Fills the dialog with the current hotspot credentials and leaves the SSID field
        // editable.
        dialog.ssid = rc.xlink.hotspotSSID
        dialog.password = rc.xlink.hotspotPassword
        dialog.ssidEditable = true
        dialog.listener = object : WifiSsidPasswordDialog.OnDialogResultListener {
            override fun onYes(ssid: String, password: String?) {
                // A null password from the dialog is sent as an empty string. The success and
                // error callbacks are registered before start() launches the task.
                SetStaInfoTask(ssid, password ?: "")
                    .success {
                        kit.speak(Res.getString(R.string.xdk_rc_hotspot_edit_ok))
                        Dialogs.successOK(R.string.xdk_rc_hotspot_edit_ok).show(fragmentManager)
                    }
                    .error { e ->
                        var message: String = ""
                        // Only CommonException codes 35001, 35002 and 35003 get their own message
                        // resource; any other code passes 0 as the resource id. An exception of
                        // any other type leaves message unassigned.
                        if (e is CommonException) {
                            val id = when (e.code) {
                                35001 -> R.string.xdk_rc_hotspot_edit_fail_35001
                                35002 -> R.string.xdk_rc_hotspot_edit_fail_35002
                                35003 -> R.string.xdk_rc_hotspot_edit_fail_35003
                                else -> 0
                            }
                            message = ErrorStringBuilder().message(id).build(e)
                        }
                        // The spoken text and the dialog's sub-message both use the same built
                        // message.
                        safeUI {
                            kit.speak(message)
                            Dialogs.errorOK(R.string.xdk_rc_hotspot_edit_fail)
                                .setSubMessage(message)
                                .show(fragmentManager)
                        }

                    }
                    .start()
            }

            // Declining sends nothing to the remote.
            override fun onNo() {

            }
        }
        dialog.show(childFragmentManager)
    }

    override fun onStart() {
        super.onStart()
        // Invalidates the module list each time the fragment starts, which comes before onResume
        // redraws the rows.
        rc.modules.invalidate()
    }

    override fun onResume() {
        super.onResume()
        // Redraws at once on resume rather than waiting for the next update.
        onUIUpdated()
    }

    /**
     * onUIUpdated reads this to choose hardware or firmware text for the module rows.
     */
    private var showHardware = false

    @SuppressLint("SetTextI18n")
    override fun onUIUpdated() {

        // The offline overlay covers the details whenever the link is not online.
        if (rc.linkStatus.isOnLine) {
            requireView().findViewById<ConstraintLayout>(R.id.vg_offline).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.vg_offline).visibility = View.VISIBLE
        }
        requireView().findViewById<TextSaoItem>(R.id.tv_device_type)
            .text = getDeviceTypeString(rc.deviceType)
        requireView().findViewById<TextSaoItem>(R.id.tv_battery)
            .text = getPowerString(rc.status.battery_power)
        requireView().findViewById<TextSaoItem>(R.id.tv_volume)
            .text = getVoiceString(rc.status.voice_level)
        requireView().findViewById<TextSaoItem>(R.id.item_xlink_mode)
            .text = getXLinkModeString(rc.xlink.mode)
        // Module types 1, 2, 5 and 6 map to their rows; any other type yields null, which ?.apply
        // skips. In hardware mode the row shows the hardware string after a label and "v".
        for (module in rc.modules.all) {
            Log.d("RCDetailACS2Fragment", "modult=${module}")
            when (module.type) {
                1 -> requireView().findViewById<TextSaoItem>(R.id.tv_fw_main)
                2 -> requireView().findViewById<TextSaoItem>(R.id.tv_fw_xlink)
                5 -> requireView().findViewById<TextSaoItem>(R.id.tv_fw_gps)
                6 -> requireView().findViewById<TextSaoItem>(R.id.tv_fw_key)
                else -> null
            }?.apply {
                if (showHardware) {
                    text = "硬件 v${module.hardwareString}"
                } else {
                    text = module.firmwareString
                }
            }
        }

        // Until the hotspot data is loaded, both rows show the loading text.
        if (hotspotLoaded) {
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ssid)
                .text = rc.xlink.hotspotSSID
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_password)
                .text = rc.xlink.hotspotPassword
        } else {
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ssid)
                .text = getString(R.string.xdk_loading)
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_password)
                .text = getString(R.string.xdk_loading)
        }

        // With debug off, three volume taps and six main-firmware taps reveal the rows. A fourth
        // volume tap makes dataLevel1 4, and the else branch hides them again. If dataLevel1 is 3
        // but dataLevel2 is not 6, nothing changes. Each count must equal its target; exceeding it
        // does not work.
        if (dataLevel1 == 3 || debug) {
            if (dataLevel2 == 6 || debug) {
                requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ap_ip).visibility = View.VISIBLE
                requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_client_ip).visibility = View.VISIBLE
                requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_id).visibility = View.VISIBLE
                requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_mac).visibility = View.VISIBLE
                requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_address).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_id).visibility = View.GONE
            requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_mac).visibility = View.GONE
            requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_address).visibility = View.GONE
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ap_ip).visibility = View.GONE
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_client_ip).visibility = View.GONE
        }
        requireView().findViewById<TextSaoItem>(R.id.tv_xlink_channel)
            .text = rc.xlink.channel.toString()

        // These texts are set even while their rows are hidden, so revealing the rows shows
        // current values.
        requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_id)
            .text = HexString.valueOf(rc.xlink.meshId).toUpperCase()
        requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_mac)
            .text = HexString.valueOf(rc.xlink.meshMAC).toUpperCase()
        requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_address)
            .text = MeshAddress(rc.xlink.meshAddress).toString()
        requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ap_ip)
            .text = rc.xlink.hotspotIP
        requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_client_ip)
            .text = rc.xlink.hotspotClientIP

        // Unlike the check in onViewCreated, this one ignores whether the remote is online.
        val cModule = rc.modules.find(2)
        requireView().findViewById<TextSaoItem>(R.id.btn_ssid).visibility =
            if (cModule != null &&
                cModule!!.softwareVersion > ModuleVersion.toLong("1.0.2004") && hotspotLoaded
            )
                View.VISIBLE else View.GONE
    }

}
