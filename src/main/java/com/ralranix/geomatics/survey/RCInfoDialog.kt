/*
 * A full-screen dialog fragment that shows the remote controller's battery, volume, per-module
 * firmware and link settings, and lets the user change the link channel and the hotspot SSID and
 * password. While the fragment is resumed, GetXLinkConfigTask reads hotspot, channel, mesh and
 * address data from the local session into RCManager.current.xlink and sets hotspotLoaded.
 * updateViews only copies that shared state into the views, and it runs on each UIUpdateEvent from
 * Bus. onResume starts the timer and registers for events, and onPause stops and unregisters both,
 * so reads and redraws happen only while the dialog is in the foreground. Writes run as SimpleTask
 * jobs and report back through toasts.
 */
package com.ralranix.geomatics.survey

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isVisible

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.ralranix.agri.common.device.rc.RCModule
import com.ralranix.agri.common.executor.SimpleTimerTask
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xlinkhs.MeshAddress
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSExtCmdGetWiFi
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSExtCmdSetWiFi
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSOnBoardProfile
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.ralranix.agri.operation.session.session.XLinkProfileUtils
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.geomatics.survey.base.BaseDialogFragment
import com.ralranix.geomatics.survey.component.device.RCManager
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.constant.ModuleVersion
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask

import java.util.Arrays

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * Reads nothing itself: every field shown comes from RCManager.current, which the timer task fills
 * in and updateViews renders.
 */
class RCInfoDialog : BaseDialogFragment() {

    /**
     * Created anew on each onResume and stopped in onPause, so each resume starts its own reading
     * cycle.
     */
    var timerTask: SimpleTimerTask? = null
    /**
     * Set by GetXLinkConfigTask after the first hotspot read that does not throw, even when the
     * result is null; until then the hotspot rows show a reading placeholder and the SSID button
     * stays hidden.
     */
    internal var hotspotLoaded = false
    private val showDebug = Res.getBoolean(R.bool.config_debug)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setContentView(inflater, R.layout.dialog_usb_info)
        setFullScreen(true)
        setTitle(getString(R.string.acb_info_title))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taps here and on the rows below only raise counters; the hidden rows change only on the
        // next updateViews.
        requireView().findViewById<FrameLayout>(R.id.vg_volume).setOnClickListener {
            dataLevel1++
        }
        requireView().findViewById<FrameLayout>(R.id.vg_xlink_channel).setOnClickListener {
            dataLevel2++
        }
        requireView().findViewById<FrameLayout>(R.id.vg_fw_main).setOnClickListener {
            dataLevel3++
        }
        // The mesh, hotspot IP and SSID-button rows start hidden; updateViews decides later
        // whether to show them.
        requireView().findViewById<FrameLayout>(R.id.vg_xlink_mesh_id).isVisible = false
        requireView().findViewById<FrameLayout>(R.id.vg_xlink_mesh_mac).isVisible = false
        requireView().findViewById<FrameLayout>(R.id.vg_xlink_mesh_address).isVisible = false
        requireView().findViewById<FrameLayout>(R.id.vg_hotspot_ap_ip).isVisible = false
        requireView().findViewById<FrameLayout>(R.id.vg_hotspot_client_ip).isVisible = false
        requireView().findViewById<AppCompatButton>(R.id.btn_ssid).isVisible = false
        // Only device type 21 gets a tappable channel row with an arrow; for any other type the
        // row is disabled and its drawable removed.
        if (RCManager.current.deviceType == 21) {
            requireView().findViewById<FrameLayout>(R.id.vg_xlink_channel).isEnabled = true
            val img = Res.getDrawable(R.mipmap.ic_arrow_right)
            img?.setBounds(0, 0, img.intrinsicWidth, img.intrinsicHeight)
            requireView().findViewById<TextView>(R.id.tv_xlink_channel).setCompoundDrawables(null, null, img, null)
        } else {
            requireView().findViewById<FrameLayout>(R.id.vg_xlink_channel).isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_xlink_channel).setCompoundDrawables(null, null, null, null)
        }
        val versionWifi = RCManager.current.modules.find(2)
        // The button needs a type 2 module whose software version is above the ModuleVersion
        // threshold, and hotspot data already read; updateViews re-checks the same condition.
        requireView().findViewById<AppCompatButton>(R.id.btn_ssid).isVisible = versionWifi != null &&
                versionWifi.softwareVersion > ModuleVersion.toLong("") && hotspotLoaded
        requireView().findViewById<AppCompatButton>(R.id.btn_ssid).setOnClickListener {
            showHotspotConfigDialog()
        }
        requireView().findViewById<FrameLayout>(R.id.vg_xlink_channel).setOnClickListener {
            // Builds the items 0 to 18, so the tapped index equals the channel value, e.g. tapping
            // the fourth item "3" writes the single byte 3.
            val list = listOf(*Array(19) { i -> i })
            val builder = QMUIDialog.MenuDialogBuilder(context)
            builder.setTitle(R.string.rc_channel_setting)
            builder.addItems(list.map { it.toString() }.toTypedArray(), DialogInterface.OnClickListener { d, which ->
                d?.dismiss()
                // A throw from run, such as a missing local session or a failed write, is handled
                // by onError, which shows the failure message in a toast.
                object : SimpleTask<Boolean>() {

                    override fun onSuccess(result: Boolean) {
                        super.onSuccess(result)
                        ToastUtils.showToast(R.string.common_cmd_ok)
                    }

                    override fun run(): Boolean {
                        val session = SessionManager.getLocalSession()!!
                        // Config mode is entered before the write and left in the finally block.
                        XLinkProfileUtils.enterConfigMode(session, 0x14)
                        val b = byteArrayOf(which.toByte())
                        // Config mode is left even when the write fails.
                        try {
                            // The write is tried up to 10 more times with a 300 ms timeout.
                            session.call(XLinkHSCommands.writeConfig(0x01, b, true))
                                    .retry(10)
                                    .timeout(300)
                                    .execute()
                        } finally {
                            XLinkProfileUtils.exitConfigMode(session)
                        }
                        return true
                    }

                    override fun onError(error: Throwable) {
                        super.onError(error)
                        Timber.d(error.message)
                        ToastUtils.showToast(Res.getString(R.string.common_cmd_failed) + "," + error.message)
                    }
                }.start()
            })
            builder.show()
        }
    }

    /**
     * Pre-fills the dialog with the last SSID and password read by the timer task; on confirm,
     * SetStaInfoTask sends the new values and waits for the device to answer again.
     */
    private fun showHotspotConfigDialog() {
        val dialog = WifiSsidPasswordDialog()
        dialog.ssid = RCManager.current.xlink.hotspotSSID
        dialog.password = RCManager.current.xlink.hotspotPassword
        dialog.ssidEditable = true
        dialog.listener = (object : WifiSsidPasswordDialog.OnDialogResultListener {
            override fun onYes(ssid: String, password: String) {
                val session = SessionManager.getLocalSession()!!
                SetStaInfoTask(session, ssid, password?:"")
                        .onSuccess{ ch ->
                            KitUtil.speak(dialog.getString(R.string.surveymain_saved))
                            ToastUtils.showSuccessToast(dialog.getString(R.string.surveymain_saved))
                        }
                        .onError {
                            // SetStaInfoTask throws an empty message when the first read or the
                            // write fails, so those cases fall through to the generic save-failed
                            // text, while the timeout after polling carries its own message and is
                            // shown as is.
                            if (it != null && !it.message.isNullOrEmpty()) {
                                ToastUtils.showErrorToast(it?.message!!)
                            } else {
                                ToastUtils.showErrorToast(dialog.getString(R.string.surveymain_save_failed))
                            }
                        }
                        .start()

            }

            override fun onNo() {

            }

        })
        dialog.show(childFragmentManager)
    }


    override fun onStart() {
        super.onStart()
        // Marks the module list stale when the dialog becomes visible, before onResume reads it.
        RCManager.current.modules.invalidate()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the offline notice before starting the timer.
        initOnlineView()
        initList()
        checkUpdates()
        timerTask = GetXLinkConfigTask()
        timerTask?.mainThread = false
        timerTask?.start()
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        timerTask?.stop()
        Bus.unregister(this)
    }

    /**
     * Each UI update event redraws the whole dialog from RCManager.current.
     */
    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        updateViews();
    }

    // Tap counters that unlock the hidden hotspot and mesh rows
    private var dataLevel1: Int = 0
    private var dataLevel2: Int = 0
    private var dataLevel3: Int = 0

    /**
     * Pairs module types 1, 6 and 2 with keys 131, 132 and 135.
     */
    private fun checkUpdates() {
        val current = RCManager.current
        current.modules.find(1)?.let {
            checkUpdate(131, it);
        }
        current.modules.find(6)?.let {
            // Raises the hardware version of the module object itself to at least 1.0.0 before
            // checking, so the change stays on RCManager.current.modules.
            if (it.hardwareVersion < ModuleVersion.toLong("1.0.0")) {
                it.hardwareVersion = ModuleVersion.toLong("1.0.0")
            }
            checkUpdate(132, it);
        }
        current.modules.find(2)?.let {
            if (it.hardwareVersion < ModuleVersion.toLong("1.0.0")) {
                it.hardwareVersion = ModuleVersion.toLong("1.0.0")
            }
            checkUpdate(135, it);
        }
    }

    /**
     * The message view is shown only while the link is offline; initList applies the same rule.
     */
    private fun initOnlineView() {
        if (RCManager.current.linkStatus.isOnLine) {
            requireView().findViewById<TextView>(R.id.tv_message).setVisibility(View.GONE);
        } else {
            requireView().findViewById<TextView>(R.id.tv_message).setVisibility(View.VISIBLE);
        }
    }

    private fun updateViews() {
        val current = RCManager.current
        requireView().findViewById<TextView>(R.id.tv_battery).setText(getPowerString(current.status.battery_power))
        requireView().findViewById<TextView>(R.id.tv_volume).setText(getVoiceString(current.status.voice_level))
        var vFwMain: TextView? = null
        // Maps module type to its firmware row: 2 to XLink, 5 to GPS, 1 to main, 6 to key; any
        // other type has no row and is skipped.
        for (m in current.modules.all) {
            Timber.d("modult=$m")
            when (m.type) {
                2 -> {
                    vFwMain = requireView().findViewById<TextView>(R.id.tv_fw_xlink)
                }
                5 -> {
                    vFwMain = requireView().findViewById<TextView>(R.id.tv_fw_gps)
                }
                1 -> {
                    vFwMain = requireView().findViewById<TextView>(R.id.tv_fw_main)
                }
                6 -> {
                    vFwMain = requireView().findViewById<TextView>(R.id.tv_fw_key)
                }
                else -> vFwMain = null
            }
            // The XLink module shows firmwareString4, while the others show firmwareString.
            if (m.type == 2) {
                vFwMain?.setText(m.firmwareString4)
            } else {
                vFwMain?.setText(m.firmwareString)
            }
        }

        if (current.status.link_status == 1 && showDebug) {
            val uav = UavManager.getAll().find {
                val localEndpoint = it.localEndpoint
                localEndpoint is EndPointGroup && Arrays.equals(current.status.air_address, localEndpoint.get("mesh").address)
            }
        }

        // Until the timer task has finished its first hotspot read, both hotspot fields show the
        // reading placeholder instead of empty strings.
        if (hotspotLoaded) {
            requireView().findViewById<TextView>(R.id.tv_hotspot_ssid).text = current.xlink.hotspotSSID
            requireView().findViewById<TextView>(R.id.tv_hotspot_password).text = current.xlink.hotspotPassword
        } else {
            requireView().findViewById<TextView>(R.id.tv_hotspot_ssid).text = getString(R.string.acb_devices_reading_data)
            requireView().findViewById<TextView>(R.id.tv_hotspot_password).text = getString(R.string.acb_devices_reading_data)
        }

        when {
            // The hotspot IP rows appear only when dataLevel1 is exactly 3 and dataLevel2 exactly
            // 6, and the mesh rows also need dataLevel3 exactly 9. Once dataLevel1 passes 3, all
            // five rows hide again on the next update; other non-matching counts leave rows as
            // they were.
            dataLevel1 == 3 -> {
                if (dataLevel2 == 6) {
                    requireView().findViewById<FrameLayout>(R.id.vg_hotspot_ap_ip).isVisible = true
                    requireView().findViewById<FrameLayout>(R.id.vg_hotspot_client_ip).isVisible = true
                    if (dataLevel3 == 9) {
                        requireView().findViewById<FrameLayout>(R.id.vg_xlink_mesh_id).isVisible = true
                        requireView().findViewById<FrameLayout>(R.id.vg_xlink_mesh_mac).isVisible = true
                        requireView().findViewById<FrameLayout>(R.id.vg_xlink_mesh_address).isVisible = true
                    }
                }
            }
            else -> {
                requireView().findViewById<FrameLayout>(R.id.vg_xlink_mesh_id).isVisible = false
                requireView().findViewById<FrameLayout>(R.id.vg_xlink_mesh_mac).isVisible = false
                requireView().findViewById<FrameLayout>(R.id.vg_xlink_mesh_address).isVisible = false
                requireView().findViewById<FrameLayout>(R.id.vg_hotspot_ap_ip).isVisible = false
                requireView().findViewById<FrameLayout>(R.id.vg_hotspot_client_ip).isVisible = false
            }
        }

        // These texts are set even while their rows are hidden, so a row shows current data as
        // soon as it appears.
        requireView().findViewById<TextView>(R.id.tv_xlink_channel).text = current.xlink.channel.toString()
        // Mesh ID and MAC are shown as uppercase hex; the mesh address is formatted by
        // MeshAddress.
        requireView().findViewById<TextView>(R.id.tv_xlink_mesh_id).text = HexString.valueOf(current.xlink.meshId).uppercase()
        requireView().findViewById<TextView>(R.id.tv_xlink_mesh_mac).text = HexString.valueOf(current.xlink.meshMAC).uppercase()
        requireView().findViewById<TextView>(R.id.tv_xlink_mesh_address).text = MeshAddress(current.xlink.meshAddress).toString()
        requireView().findViewById<TextView>(R.id.tv_hotspot_ap_ip).text = current.xlink.hotspotIP
        requireView().findViewById<TextView>(R.id.tv_hotspot_client_ip).text = current.xlink.hotspotClientIP

        val versionWifi = current.modules.find(2)
        requireView().findViewById<AppCompatButton>(R.id.btn_ssid).isVisible = versionWifi != null &&
                versionWifi.softwareVersion > ModuleVersion.toLong("") && hotspotLoaded
    }

    private fun initList() {
        if (RCManager.current.linkStatus.isOnLine) {
            requireView().findViewById<TextView>(R.id.tv_message).setVisibility(View.GONE);
        } else {
            requireView().findViewById<TextView>(R.id.tv_message).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Battery levels 1 to 6 map to fixed percentage bands; any other value shows the unknown text
     * with the raw number, e.g. 0 gives unknown(0).
     */
    private fun getPowerString(power: Int): String {
        return when (power) {
            1 -> "0~5%"
            2 -> "5~20%"
            3 -> "20~40%"
            4 -> "40~60%"
            5 -> "60~80%"
            6 -> "80~100%"
            else -> (Res.getString(R.string.unknown) + "(" + power + ")").toString()
        }

    }

    /**
     * Volume levels 0 to 3 map to silent, low, mid and high; other values show the unknown text
     * with the number.
     */
    private fun getVoiceString(level: Int): String {
        return when (level) {
            0 -> getString(R.string.acb_devices_volumn_silent)
            1 -> getString(R.string.acb_devices_volumn_low)
            2 -> getString(R.string.acb_devices_volumn_mid)
            3 -> getString(R.string.acb_devices_volumn_hight)
            else -> (Res.getString(R.string.unknown) + "(" + level + ")").toString()
        }
    }

    private fun checkUpdate(mtKey: Int, mod: RCModule) {
    }

    /**
     * Built with a 2000 ms interval and run off the main thread by onResume. It does nothing
     * without a local session. Its four reads sit in separate try blocks, so a failed hotspot read
     * still lets the channel, MAC and IP reads run.
     */
    inner class GetXLinkConfigTask : SimpleTimerTask(2000L, Runnable {
        val session = SessionManager.getLocalSession()
        if(session != null) {
            val xlink = RCManager.current
            try {
                Timber.d("get xlink hotspot config")
                // Extended command 128 carries a two-byte payload, so length is 2 + 2 = 4; the
                // empty address plus setTo send it to the local endpoint with package type 2.
                val cmd = XLinkHSCommand<XLinkHSExtCmdGetWiFi>(128, XLinkHSExtCmdGetWiFi::class.java)
                cmd.payload = byteArrayOf(131.toByte(), 132.toByte())
                cmd.length = cmd.payload!!.size + 2
                cmd.address = byteArrayOf()
                val result: XLinkHSExtCmdGetWiFi? = session.call(cmd)
                        .retry(1)
                        .setTo(XLinkEndPoint.local.packageType(2))
                        .timeout(200)
                        .execute()
                        .result
                // A null result stores empty strings, and hotspotLoaded is still set, so the
                // fields show empty values rather than the placeholder.
                val ssid = result?.ssid ?: ""
                val pwd = result?.password ?: ""
                xlink.xlink.hotspotSSID = ssid
                xlink.xlink.hotspotPassword = pwd
                hotspotLoaded = true
                Timber.e("get xlink hotspot config ok, ssid=$ssid")
            } catch (e: Exception) {
                Timber.e("get xlink hotspot config fail")
                e.printStackTrace()
            }

            try {
                Timber.d("get xlink config")
                val config = XLinkProfileUtils.readConfig(session)
                // The channel is always replaced; address and mesh ID are kept from before unless
                // the read returns exactly 4 bytes.
                xlink.xlink.channel = config.channel
                if (config.localAddress != null && config.localAddress.size == 4) {
                    xlink.xlink.meshAddress = config.localAddress
                }
                if (config.meshId != null && config.meshId.size == 4) {
                    xlink.xlink.meshId = config.meshId
                }
                // Stamped only when the config read succeeds.
                xlink.xlink.updateAt = System.currentTimeMillis()
            } catch (e: Exception) {
                Timber.e("get xlink hotspot config fail")
                e.printStackTrace()
            }

            try {
                Timber.d("get mac")
                val mac = XLinkProfileUtils.readMAC(session)
                // Only a 6-byte value replaces the stored MAC.
                if (mac != null && mac.size == 6) {
                    xlink.xlink.meshMAC = mac
                }
            } catch (e: Exception) {
                Timber.e("get xlink hotspot config fail")
                e.printStackTrace()
            }
            try {
                val localSession = SessionManager.getLocalSession()
                if (localSession != null) {
                    val link = localSession.link
                    if (link is WiFiLink) {
                        xlink.xlink.hotspotIP = link.localAddress.toString().removePrefix("/")
                        xlink.xlink.hotspotClientIP = link.remoteAddress.toString().removePrefix("/")
                    }
                }
            }catch (e: Exception) {
            }
        }
    })

    /**
     * Sends new hotspot credentials in three steps: read the profile, send the set command, then
     * poll until the device answers again. Returns the channel from the last profile read.
     */
    class SetStaInfoTask(val session: ISession, val ssid: String, val password: String) : SimpleTask<Int>() {

        override fun run(): Int {
            var profile: XLinkHSOnBoardProfile

            // This first read gets a 1000 ms timeout and up to 10 retries; a failure ends the task
            // with an empty message.
            try {
                XLinkProfileUtils.debug("READ CONFIG")
                profile = XLinkHSOnBoardProfile(
                        session.call(XLinkHSCommands.readConfig(0x00, 12, true))
                                .timeout(1000)
                                .retry(10)
                                .execute().result?.buffer)
                XLinkProfileUtils.debug("READ CONFIG OK: $profile")
            } catch (ex: Exception) {
                throw RuntimeException("")
            }

            // Polling budget: each failed read lowers this by one, and a failure at zero throws,
            // so there are at most 31 reads of up to 500 ms each.
            var checkCount = 30

            try {
                // Sent once, with a 3000 ms timeout and no retry count set; the payload is built
                // by XLinkHSExtCmdSetWiFi, and length is its size plus 2.
                val cmd = XLinkHSCommand<Boolean>(128, Boolean::class.java)
                cmd.payload = XLinkHSExtCmdSetWiFi.create(ssid, password).buffer
                cmd.length = cmd.payload!!.size + 2
                cmd.address = byteArrayOf()
                session.call(cmd)
                        .setTo(XLinkEndPoint.local.packageType(2))
                        .timeout(3000)
                        .execute()
            } catch (error: Exception) {
                throw RuntimeException("")
            }

            // The first read that does not throw ends the loop and replaces profile.
            do {
                try {
                    XLinkProfileUtils.debug("READ CONFIG")
                    profile = XLinkHSOnBoardProfile(
                            session.call(XLinkHSCommands.readConfig(0x00, 12, true))
                                    .timeout(500)
                                    .retry(0)
                                    .execute().result?.buffer)
                    XLinkProfileUtils.debug("READ CONFIG OK")
                    break
                } catch (ex: Exception) {
                    if (checkCount <= 0) {
                        // Thrown when all polling reads have failed; this message reaches the user
                        // through onError.
                        throw RuntimeException("密码修改后背夹没响应（错误码35003）")
                    }
                    checkCount--
                }
            } while (true)

            // The channel comes from the profile read after the change, or from the first read if
            // no poll ever returned.
            return profile.channel
        }

    }

}
