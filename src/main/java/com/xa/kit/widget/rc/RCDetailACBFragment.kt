/*
 * Shows a remote controller's status screen, filling rows for device type, battery, volume, module
 * firmware, link and hotspot values from the inherited rc object in onUIUpdated, which onResume
 * calls. Taps on the volume and main firmware rows raise two counters, and those counters or the
 * debug flag decide, at the next refresh, whether a group of diagnostic rows is shown. A hotspot
 * edit button is shown only when the module of type 2 reports a high enough software version and
 * the hotspot data has loaded. The button opens an SSID/password dialog whose result runs
 * SetStaInfoTask and reports success or a coded failure by speech and an OK dialog.
 */
package com.xa.kit.widget.rc

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xa.kit.util.ModuleVersion
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.OKDialog
import com.ralranix.agri.common.exception.CommonException
import com.ralranix.agri.common.exception.ErrorStringBuilder
import com.ralranix.agri.operation.session.protocol.xlinkhs.MeshAddress
import com.ralranix.agri.operation.session.util.HexString
import java.util.Locale

class RCDetailACBFragment : BaseRCDetailFragment() {

    /**
     * When true, onUIUpdated shows the diagnostic rows whatever the tap counters hold.
     */
    var debug: Boolean = false

    /**
     * RC
     */
    private var dataLevel1: Int = 0
    /**
     * The counters only grow. The diagnostic check passes only while dataLevel1 is exactly 3 and
     * dataLevel2 is exactly 6, so a fourth volume tap makes dataLevel1 4 and the rows hide again
     * at the next refresh.
     */
    private var dataLevel2: Int = 0

    /**
     * SSID
     */
    private var showHotspotButton: Boolean = false
    private var counter: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.kit_fragment_rcdetail_acb, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls use view!!, so they must run here, after the view exists; onResume fills in
        // the values later.
        initView()
        initListener()
    }

    private fun initView() {
        /**
         * RC
         */
        view!!.findViewById<TextSaoItem>(R.id.tv_xlink_mesh_id).visibility = View.GONE
        view!!.findViewById<TextSaoItem>(R.id.tv_xlink_mesh_mac).visibility = View.GONE
        view!!.findViewById<TextSaoItem>(R.id.tv_xlink_mesh_address).visibility = View.GONE
        view!!.findViewById<TextSaoItem>(R.id.tv_hotspot_ap_ip).visibility = View.GONE
        view!!.findViewById<TextSaoItem>(R.id.tv_hotspot_client_ip).visibility = View.GONE

        /**
         * SSID
         */
        view!!.findViewById<TextSaoItem>(R.id.btn_ssid).visibility = View.VISIBLE
        // The VISIBLE set on the line above is overwritten at once by this flag.
        view!!.findViewById<TextSaoItem>(R.id.btn_ssid).visibility =
            if(showHotspotButton) View.VISIBLE else View.GONE
    }


    private fun initListener() {
        /**
         * RC
         */
        view!!.findViewById<TextSaoItem>(R.id.tv_volume).setOnClickListener {
            // This only counts the tap; row visibility changes when onUIUpdated next runs, not on
            // the click itself.
            dataLevel1++
        }

        view!!.findViewById<TextSaoItem>(R.id.tv_fw_main).setOnClickListener {
            dataLevel2++
        }

        /**
         * SSID
         */
        view!!.findViewById<TextSaoItem>(R.id.btn_ssid).setOnClickListener {
            showHotspotConfigDialog()
        }
    }


    private fun showHotspotConfigDialog() {
        val dialog = WifiSsidPasswordDialog()
        // The dialog is prefilled with the currently known hotspot values, and the SSID can be
        // edited.
        dialog.ssid = rc.xlink.hotspotSSID
        dialog.password = rc.xlink.hotspotPassword
        dialog.ssidEditable = true
        dialog.listener = object : WifiSsidPasswordDialog.OnDialogResultListener {
            override fun onYes(ssid: String, password: String?) {
                // A null password is sent as an empty string.
                SetStaInfoTask(ssid, password?:"").success {
                    kit.speak(Res.getString(com.xa.xdk.R.string.xdk_rc_hotspot_edit_ok))
                    OKDialog().setTitle(R.string.xdk_rc_hotspot_edit_ok).show(dialog.activity?.supportFragmentManager)
                }.error {
                    // The message stays empty when the error is not a CommonException, so the
                    // failure dialog then has only its title.
                    var message = ""
                    if(it is CommonException) {
                        // Codes not listed give resId 0, which is passed to ErrorStringBuilder as
                        // is.
                        val resId = when(it.code) {
                            35001 -> R.string.xdk_rc_hotspot_edit_fail_35001
                            35002 -> R.string.xdk_rc_hotspot_edit_fail_35002
                            35003 -> R.string.xdk_rc_hotspot_edit_fail_35003
                            else -> 0
                        }
                        message = ErrorStringBuilder().message(resId).build(it)
                    }
                    // The spoken text and the dialog message are the same string built above.
                    dialog.safeUI {
                        kit.speak(message)
                        OKDialog().setTitle(R.string.xdk_rc_hotspot_edit_fail).setMessage(message).show(dialog.activity?.supportFragmentManager)
                    }
                }.start()
            }
            override fun onNo() {

            }
        }
        dialog.show(childFragmentManager)
    }

    override fun onStart() {
        super.onStart()
        rc.modules.invalidate()
     }

    override fun onResume() {
        super.onResume()
        onUIUpdated()
    }

    override fun onUIUpdated() {
        try {
            println("onUIUpdated" + Thread.currentThread())
            //设备类型
            view!!.findViewById<TextSaoItem>(R.id.tv_device_type).text = getDeviceTypeString(rc.deviceType)
            //电池
            view!!.findViewById<TextSaoItem>(R.id.tv_battery).text = getPowerString(rc.status.battery_power)
            //查看音量
            view!!.findViewById<TextSaoItem>(R.id.tv_volume).text = getVoiceString(rc.status.voice_level)
            //查看RC的固件版本
            rc.modules.all.forEach { module ->
                Log.d("RCDetailACS2Fragment", "modult=$module")
                // Maps the module type to its firmware row, for example type 5 to tv_fw_gps; any
                // other type yields null, so the safe call below skips it.
                when (module.type) {
                    1 -> view!!.findViewById<TextSaoItem>(R.id.tv_fw_main)
                    6 -> view!!.findViewById<TextSaoItem>(R.id.tv_fw_key)
                    5 -> view!!.findViewById<TextSaoItem>(R.id.tv_fw_gps)
                    2 -> view!!.findViewById<TextSaoItem>(R.id.tv_fw_xlink)
                    else -> null
                }?.text = module.firmwareString
            }
            // hotspotLoaded comes from the base class; until it is true both hotspot rows show the
            // loading text.
            if(hotspotLoaded) {
                view!!.findViewById<TextSaoItem>(R.id.tv_hotspot_ssid).text = rc.xlink.hotspotSSID
                view!!.findViewById<TextSaoItem>(R.id.tv_hotspot_password).text = rc.xlink.hotspotPassword
            } else {
                view!!.findViewById<TextSaoItem>(R.id.tv_hotspot_ssid).text = getString(R.string.xdk_loading)
                view!!.findViewById<TextSaoItem>(R.id.tv_hotspot_password).text = getString(R.string.xdk_loading)
            }
            // Diagnostic rows appear after exactly 3 volume taps and 6 main firmware taps, or in debug mode
            if(dataLevel1 == 3 || debug) {
                if(dataLevel2 == 6 || debug) {
                    view!!.findViewById<TextSaoItem>(R.id.tv_hotspot_ap_ip).visibility = View.VISIBLE
                    view!!.findViewById<TextSaoItem>(R.id.tv_hotspot_client_ip).visibility = View.VISIBLE
                    view!!.findViewById<TextSaoItem>(R.id.tv_xlink_mesh_id).visibility = View.VISIBLE
                    view!!.findViewById<TextSaoItem>(R.id.tv_xlink_mesh_mac).visibility = View.VISIBLE
                    view!!.findViewById<TextSaoItem>(R.id.tv_xlink_mesh_address).visibility = View.VISIBLE
                }
            } else {
                view!!.findViewById<TextSaoItem>(R.id.tv_xlink_mesh_id).visibility = View.GONE
                view!!.findViewById<TextSaoItem>(R.id.tv_xlink_mesh_mac).visibility = View.GONE
                view!!.findViewById<TextSaoItem>(R.id.tv_xlink_mesh_address).visibility = View.GONE
                view!!.findViewById<TextSaoItem>(R.id.tv_hotspot_ap_ip).visibility = View.GONE
                view!!.findViewById<TextSaoItem>(R.id.tv_hotspot_client_ip).visibility = View.GONE                }
            // The texts are set even while their rows are hidden, so they are current once the
            // rows appear.
            view!!.findViewById<TextSaoItem>(R.id.tv_xlink_channel).text = rc.xlink.channel.toString()
            view!!.findViewById<TextSaoItem>(R.id.tv_xlink_mesh_id).text = HexString.valueOf(rc.xlink.meshId).uppercase(Locale.getDefault())
            view!!.findViewById<TextSaoItem>(R.id.tv_xlink_mesh_mac).text = HexString.valueOf(rc.xlink.meshMAC).uppercase(Locale.getDefault())
            view!!.findViewById<TextSaoItem>(R.id.tv_xlink_mesh_address).text = MeshAddress(rc.xlink.meshAddress).toString()
            view!!.findViewById<TextSaoItem>(R.id.tv_hotspot_ap_ip).text = rc.xlink.hotspotIP
            view!!.findViewById<TextSaoItem>(R.id.tv_hotspot_client_ip).text = rc.xlink.hotspotClientIP

            // 根据版本和其它信息控制运维热点按钮显示
            val link = rc.modules.find(2)
            // The link module must exist, its software version must be strictly greater than the
            // parsed threshold, and the hotspot data must be loaded; an equal version hides the
            // button.
            showHotspotButton = link != null && (link.softwareVersion > ModuleVersion.toLong("1.0.2004") && hotspotLoaded)
            println("showHotspotButtonx=$showHotspotButton, link=$link, hotspotLoaded=$hotspotLoaded")
            view!!.findViewById<TextSaoItem>(R.id.btn_ssid).visibility = View.VISIBLE
            view!!.findViewById<TextSaoItem>(R.id.btn_ssid).visibility =
                if (showHotspotButton) View.VISIBLE else View.GONE
            println("btn_ssid.visibility =${view!!.findViewById<TextSaoItem>(R.id.btn_ssid).visibility}")
        }catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }
}
