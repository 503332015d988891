/*
 * Shows the RTK base station's device ID and version data from RTK.data in a full-screen dialog
 * fragment. It registers with the default EventBus on resume and redraws at once. It redraws again
 * on each UIUpdater.Event delivered on the main thread, and it unregisters on pause, so refreshes
 * happen only while the fragment is resumed. updateViews formats the ID bytes as hex, passes
 * version values through ProtocolVersion.toString and decodes the GPS, IMEI and ICCID bytes as
 * UTF-8. It then shows the 4G or network rows according to the device model.
 */
package com.ralranix.agri.rtkbasesetting.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.FragmentManager
import com.xa.kit.widget.item.TextMessageSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolVersion as ProtocolVersion
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.model.RtkBaseData
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.util.Constants
import com.ralranix.agri.rtkbasesetting.util.UIUpdater
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.text.Charsets

class RTKDeviceVersionActivity : BaseDialogFragment() {

    /**
     * Tap threshold for the firmware row: the fifth tap is the first one that reveals the extra
     * rows.
     */
    private val MAX_HIDE_CLICK_COUNT = 5
    /**
     * Never reset, so every tap after the threshold also passes the check. updateViews never
     * touches bootloader or hardware visibility, so those rows stay shown once revealed.
     */
    private var hideClickCount = 0
    private var moreDetail: Boolean = false

    override fun getLayoutId() = R.layout.rtkbasesetting_activity_rtk_device_version

    override fun initListener(inflater: LayoutInflater, parent: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            this@RTKDeviceVersionActivity.dismiss()
        }

        // Repeated taps on the firmware item reveal the bootloader and hardware versions
        requireView().findViewById<TextSaoItem>(R.id.firmware).setOnClickListener {
            hideClickCount++
            if (hideClickCount >= MAX_HIDE_CLICK_COUNT) {
                moreDetail = true
                requireView().findViewById<TextSaoItem>(R.id.bootloader).visibility = View.VISIBLE
                requireView().findViewById<TextSaoItem>(R.id.hardware).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * The flags are set before super.show so they are already in place when the base class
     * displays the dialog.
     */
    override fun show(fragmentManager: FragmentManager) {
        isFullScreen = true
        isTopBarVisible = false
        super.show(fragmentManager)
    }

    override fun onResume() {
        super.onResume()
        // This registration pairs with the unregister in onPause. Events sent while paused are
        // missed, so the views are redrawn from RTK.data right away.
        EventBus.getDefault().register(this)
        updateViews(RTK.data)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN mode delivers the event on the UI thread, which the view updates in updateViews need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdated(event: UIUpdater.Event) {
        updateViews(RTK.data)
    }

    /**
     * A null or empty array returns "". Each byte becomes two lowercase hex digits and is
     * upper-cased at the end. For example, byte -1 masked with 0xff gives "ff", and byte 10 gives
     * "a", padded to "0a".
     */
    fun getDeviceIdString(buf : ByteArray?) : String {
        if(buf == null){
            return "";
        }
        if(buf.isEmpty()){
            return "";
        }
        val builder = StringBuilder()
        for (element in buf) {
            val temp = Integer.toHexString(0xff and element.toInt())
            if(temp.length < 2){
                builder.append("0")
                builder.append(temp)
            }else{
                builder.append(temp)
            }
        }
        // Only a 12-byte ID (24 hex digits) gets dashes; IDs of any other length come back as
        // plain hex.
        if(builder.length != 24){
            return builder.toString().toUpperCase()
        }
        builder.insert(8,'-')
        // Index 17 is 16 digits plus the dash already inserted, so 12 bytes read as
        // XXXXXXXX-XXXXXXXX-XXXXXXXX.
        builder.insert(17,'-')
        return builder.toString().toUpperCase()
    }

    private fun updateViews(data: RtkBaseData) = safeUI {
        with(data.info) {
            //基站设备ID
            requireView().findViewById<TextSaoItem>(R.id.device_id).text = getDeviceIdString(this.deviceId)?:"unkown ID"

            requireView().findViewById<TextSaoItem>(R.id.hardware).text = ProtocolVersion.toString(hardwareVersion)

            requireView().findViewById<TextSaoItem>(R.id.firmware).text = ProtocolVersion.toString(firmwareVersion)

            requireView().findViewById<TextSaoItem>(R.id.bootloader).text = ProtocolVersion.toString(bootloaderVersion)

            requireView().findViewById<TextSaoItem>(R.id.mod_rf).text = ProtocolVersion.toString(rfVersion)

            // A null gpsVersion is decoded as an empty array, so the row shows an empty string.
            // trim removes whitespace around the decoded text.
            requireView().findViewById<TextSaoItem>(R.id.mod_gps)
                .text = String(gpsVersion ?: ByteArray(0), Charsets.UTF_8).trim()

            requireView().findViewById<TextSaoItem>(R.id.mod_4g)
                .text = ProtocolVersion.toString(_4GVersion)
            // Each network row shows the IMEI as its text and the ICCID as its description, using
            // the same null-to-empty decoding as the GPS row.
            requireView().findViewById<TextMessageSaoItem>(R.id.network1).text = "${resources.getString(R.string.rtkbasesetting_network_imei)}:  ${
                    String(
                        IMEI ?: ByteArray(0), Charsets.UTF_8
                    ).trim()
                }"
            requireView().findViewById<TextMessageSaoItem>(R.id.network1).description = "${resources.getString(R.string.rtkbasesetting_network_iccid)}:  ${
                    String(
                        ICCID ?: ByteArray(0), Charsets.UTF_8
                    ).trim()
                }"
            requireView().findViewById<TextMessageSaoItem>(R.id.network2).text = "${resources.getString(R.string.rtkbasesetting_network_imei)}:  ${
                    String(
                        IMEI2 ?: ByteArray(0), Charsets.UTF_8
                    ).trim()
                }"
            requireView().findViewById<TextMessageSaoItem>(R.id.network2).description = "${resources.getString(R.string.rtkbasesetting_network_iccid)} ${
                    String(
                        ICCID2 ?: ByteArray(0), Charsets.UTF_8
                    ).trim()
                }"
            requireView().findViewById<TextMessageSaoItem>(R.id.network3).text = "${resources.getString(R.string.rtkbasesetting_network_imei)} ${
                    String(
                        IMEI3 ?: ByteArray(0), Charsets.UTF_8
                    ).trim()
                }"
            requireView().findViewById<TextMessageSaoItem>(R.id.network3).description = "${resources.getString(R.string.rtkbasesetting_network_iccid)} ${
                    String(
                        ICCID3 ?: ByteArray(0), Charsets.UTF_8
                    ).trim()
                }"

            // Every optional row is hidden first and then re-shown below by model, so a redraw
            // never leaves rows from an earlier model visible. Models not listed keep all of them
            // hidden.
            requireView().findViewById<TextSaoItem>(R.id.mod_4g).visibility = View.GONE
            requireView().findViewById<TextMessageSaoItem>(R.id.network1).visibility = View.GONE
            requireView().findViewById<TextMessageSaoItem>(R.id.network2).visibility = View.GONE
            requireView().findViewById<TextMessageSaoItem>(R.id.network3).visibility = View.GONE
            when (deviceModel) {
                Constants.DEVICE_MODEL_XRTK2_2G -> {}
                Constants.DEVICE_MODEL_XRTK2_4G -> {
                    requireView().findViewById<TextSaoItem>(R.id.mod_4g).visibility = View.VISIBLE
                }

                Constants.DEVICE_MODEL_XRTK3 -> {}
                // Both 3GW variants show all three network rows, while the 4G version row stays
                // hidden for them.
                Constants.DEVICE_MODEL_XRTK3_3GW_F, Constants.DEVICE_MODEL_XRTK3_3GW_M -> {
                    requireView().findViewById<TextMessageSaoItem>(R.id.network1).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextMessageSaoItem>(R.id.network2).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextMessageSaoItem>(R.id.network3).visibility =
                        View.VISIBLE
                }
            }
        }
    }
}
