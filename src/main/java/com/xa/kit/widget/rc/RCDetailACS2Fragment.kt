/*
 * Shows one remote controller's state and lets the user change its link channel, its hotspot
 * password and its options. onViewCreated attaches the click handlers once. onUIUpdated then
 * re-reads `rc` and rewrites every row, and onResume calls it. A channel change runs on a
 * background task: enter config mode, set the channel, exit config mode, wait, ping, then toast
 * the result and dismiss the loading dialog. Hotspot edits go through WifiSsidPasswordDialog and
 * SetStaInfoTask, and failure codes are mapped to specific messages.
 */
package com.xa.kit.widget.rc

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.kit.widget.item.DividerSaoItem
import com.xa.kit.widget.item.GroupSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.xa.xdk.widget.menu.BottomSheetMenu
import com.xa.xdk.widget.menu.TextBottomSheetItem
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.exception.CommonException
import com.ralranix.agri.common.exception.ErrorStringBuilder
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.protocol.rc.model.RCFlightOptions
import com.ralranix.agri.operation.session.protocol.rc.model.RCSprayOptions
import com.ralranix.agri.operation.session.protocol.xlinkhs.MeshAddress
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.session.XLinkProfileUtils

import java.util.Locale

class RCDetailACS2Fragment : BaseRCDetailFragment() {
    /**
     * Toggled by tapping the version title. onUIUpdated reads it to choose between the hardware
     * string and the firmware string for each module row.
     */
    private var showHardware=false
    /**
     * Counts taps on the device-type row. The debug group is shown only while this equals exactly
     * 10, so the tenth tap shows it and the eleventh hides it again (unless `debug` is set).
     */
    private var dataLevel1 = 0
    /**
     * While true, the debug group in onUIUpdated is visible whatever the tap count.
     */
    private var debug = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_rcdetail_acsv2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rc.modules.find(2)

        // Visibility is taken from the online state only here, so it stays as set even if the link
        // changes while the view exists.
        requireView().findViewById<ButtonSaoItem>(R.id.btn_option).apply {
            isVisible = rc.isOnline()
        }
        requireView().findViewById<TextSaoItem>(R.id.tv_device_type).setOnClickListener {
            // No refresh happens here; the new count only takes effect on the next onUIUpdated
            // call.
            dataLevel1++
        }
        // Both hotspot rows open the same dialog.
        requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ssid).setOnClickAction {
            showHotspotConfigDialog()
        }
        requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_password).setOnClickAction {
            showHotspotConfigDialog()
        }
        requireView().findViewById<TextSaoItem>(R.id.tv_xlink_channel).apply {
            actionClickable = true
            setOnClickAction {
                val context = this@RCDetailACS2Fragment.context

                val menu = BottomSheetMenu.of(context)

                // The range 0..10 is inclusive, giving 11 entries; each item's id is its channel
                // number, which the click listener reads back as `item.id`.
                for (i in 0..10) {
                    menu.addItem(TextBottomSheetItem(context, i).setTitle("通道$i"))
                }

                menu.setOnItemClickListener { item ->
                    val channel: Int = item.id
                    // Shown before the task starts; both the success and the error callbacks
                    // dismiss it.
                    val dialog: LoadingDialog = Dialogs.loading("Setting...").show(fragmentManager)

                    Task.singleTask {
                        val session = session

                        // Not wrapped in try, so a failure here skips the remaining steps and ends
                        // the task.
                        session.call(XLinkHSCommands.enterConfigMode()).execute()
                        try {
                            // Failures of setChannel and exitConfigMode are only printed, so
                            // exitConfigMode still runs after a failed setChannel and the task
                            // carries on.
                            session.call(XLinkHSCommands.setChannel(channel)).execute()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            session.call(XLinkHSCommands.exitConfigMode()).execute()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Blocks the task thread for five seconds after leaving config mode,
                        // before pinging over the same session.
                        Thread.sleep(5000)
                        XLinkProfileUtils.ping(session, 20, 2)

                    }.success { _ ->
                        val msg = Res.getString(R.string.xdk_widget_rc_setting_ok)
                        // The toast is issued directly, while the dismissal goes through safeUI.
                        kit.showToast(msg)
                        safeUI { dialog.dismiss() }
                    }.error { _ ->
                        val msg = Res.getString(R.string.xdk_widget_rc_setting_fail)
                        kit.showToast(msg)
                        safeUI {
                            dialog.dismiss()
                        }
                    }.start()
                }
                menu.show()

            }
        }
        requireView().findViewById<ButtonSaoItem>(R.id.btn_option).setClickAction {
            showOptionDialog()
        }

        // Tapping only flips the flag and relabels the title; the version rows change text on the
        // next onUIUpdated.
        requireView().findViewById<DividerSaoItem>(R.id.tv_title_version)
            .setOnClickListener {
                showHardware = !showHardware
                if (showHardware) {
                    requireView().findViewById<DividerSaoItem>(R.id.tv_title_version).title = "版本信息(硬件)"
                } else {
                    requireView().findViewById<DividerSaoItem>(R.id.tv_title_version).title = "版本信息"
                }
            }


    }

    private fun showOptionDialog() {
        // The dialog gets the current controller and newly constructed RCFlightOptions and
        // RCSprayOptions objects as its starting context.
        val dialog = ACSOptionDialog()

        dialog.session = session
        dialog.acsContext = ACSOptionDialog.AcsOptionContext(RCManager.getCurrent(), RCFlightOptions(), RCSprayOptions())

        dialog.show(childFragmentManager)
    }

    private fun showHotspotConfigDialog() {
        val dialog = WifiSsidPasswordDialog()
        // Prefilled from the controller's link state. Because the SSID is not editable, only the
        // password can differ from what was loaded.
        dialog.ssid = rc.xlink.hotspotSSID
        dialog.password = rc.xlink.hotspotPassword
        dialog.ssidEditable = false
        dialog.listener = object : WifiSsidPasswordDialog.OnDialogResultListener {
            override fun onYes(ssid: String, password: String?) {
                // A null password from the dialog is sent as an empty string.
                SetStaInfoTask(ssid, password ?: "")
                        .success {
                            kit.speak(Res.getString(R.string.xdk_rc_hotspot_edit_ok))
                            Dialogs.successOK(R.string.xdk_rc_hotspot_edit_ok).show(fragmentManager)
                        }
                        .error { error ->
                            var extra = ""
                            if (error is CommonException) {
                                // Only codes 35001–35003 get a specific sub-message; any other
                                // code passes 0 to message(). For an error that is not a
                                // CommonException, `extra` stays empty, so an empty string is
                                // spoken and set as the sub-message.
                                val sub = when (error.code) {
                                    35001 -> R.string.xdk_rc_hotspot_edit_fail_35001
                                    35002 -> R.string.xdk_rc_hotspot_edit_fail_35002
                                    35003 -> R.string.xdk_rc_hotspot_edit_fail_35003
                                    else -> 0
                                }
                                extra = ErrorStringBuilder()
                                        .message(sub)
                                        .build(error)
                            }

                            safeUI {
                                kit.speak(extra)
                                Dialogs.errorOK(R.string.xdk_rc_hotspot_edit_fail)
                                        .setSubMessage(extra)
                                        .show(fragmentManager)
                            }
                        }
                        .start()
            }

            override fun onNo() {

            }
        }
        dialog.show(childFragmentManager)
    }

    override fun onStart() {
        super.onStart()
        // Invalidates the module list on each start. onResume then calls onUIUpdated, which reads
        // `rc.modules.all`.
        rc.modules.invalidate()
    }

    override fun onResume() {
        super.onResume()
        onUIUpdated()
    }

    override fun onUIUpdated() {

        Log.d("RCDetailACS2Fragment", "onUIUpdated()")

        // The offline overlay is hidden while the link is up and shown otherwise.
        if(rc.linkStatus.isOnLine){
            requireView().findViewById<ConstraintLayout>(R.id.vg_offline).visibility = View.GONE
        }else{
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

        // All four firmware rows are hidden first; a row reappears only if a module of its type is
        // present. For example, with modules of types 1 and 5 only, the main row and the GPS row
        // show, while the link row and the key row stay hidden.
        requireView().findViewById<TextSaoItem>(R.id.tv_fw_main).isVisible = false
        requireView().findViewById<TextSaoItem>(R.id.tv_fw_xlink).isVisible = false
        requireView().findViewById<TextSaoItem>(R.id.tv_fw_gps).isVisible = false
        requireView().findViewById<TextSaoItem>(R.id.tv_fw_key).isVisible = false

            rc.modules.all.forEach {
                // Module types map to rows as 1 main, 2 link, 5 GPS, 6 key; any other type yields
                // null and is skipped by the `?.apply`.
                val version = when (it.type) {
                    1 -> requireView().findViewById<TextSaoItem>(R.id.tv_fw_main)
                    2 -> requireView().findViewById<TextSaoItem>(R.id.tv_fw_xlink)
                    5 -> requireView().findViewById<TextSaoItem>(R.id.tv_fw_gps)
                    6 -> requireView().findViewById<TextSaoItem>(R.id.tv_fw_key)
                    else -> null
                }
                version?.apply {
                    val showHardwareVersion=showHardware
                    isVisible = true

                    // With showHardware set, the row shows `hardwareString`; otherwise the inner
                    // check is also false and the row shows `firmwareString`.
                    if(showHardwareVersion){
                        text = it.hardwareString
                    }else{
                        if(showHardwareVersion){
                            text = "硬件 v${it.hardwareString}"
                        }else{
                            text = it.firmwareString
                        }
                    }
                }
            }

        // Until the hotspot data is loaded, both rows are blanked rather than showing stale values
        // from `rc.xlink`.
        if (hotspotLoaded) {
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ssid)
                    .text = rc.xlink.hotspotSSID
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_password)
                    .text = rc.xlink.hotspotPassword
        } else {
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ssid).text = ""
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_password).text = ""
        }

        if (dataLevel1 == 10 || debug) {
            requireView().findViewById<GroupSaoItem>(R.id.vg_debug_info).isVisible = true
            // The mesh id and MAC are rendered as hex and uppercased with the default locale; the
            // address is formatted by MeshAddress.
            requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_id)
                    .text = HexString.valueOf(rc.xlink.meshId).uppercase(Locale.getDefault())
            requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_mac).text = HexString.valueOf(rc.xlink.meshMAC).uppercase(Locale.getDefault())
            requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_address).text = MeshAddress(rc.xlink.meshAddress).toString()

            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ap_ip)
                    .text = rc.xlink.hotspotIP
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_client_ip)
                    .text = rc.xlink.hotspotClientIP

        } else {
            requireView().findViewById<GroupSaoItem>(R.id.vg_debug_info).isVisible = false

        }

        // The channel row is refreshed on every update, so the value set through the channel menu
        // appears the next time onUIUpdated runs.
        requireView().findViewById<TextSaoItem>(R.id.tv_xlink_channel)
                .text = rc.xlink.channel.toString()

    }

}
