/*
 * Shows the connected base station's identity and module versions as rows of a dialog tab, reading
 * them from RTK.data. onResume fills every row through updateViews. updateViews formats the device
 * id with getDeviceIdString, renders version fields with ProtocolVersion.toString, and decodes the
 * IMEI, ICCID and GPS byte arrays as text. It first hides the rows tied to extra cellular modules,
 * then shows them again according to the device model, so each refresh starts from the same state.
 * A tap counter set up in onViewCreated reveals the bootloader and hardware rows; updateViews
 * never changes their visibility, so once shown they stay shown across refreshes.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.xa.kit.widget.item.DividerSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolVersion as ProtocolVersion
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.model.RtkBaseData
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.ui.dialog.ITabFragment
import com.ralranix.agri.rtkbasesetting.util.Constants

class DeviceVersionFragment : BaseDialogFragment(), ITabFragment {
    /**
     * Counts taps on the firmware row and is never reset, so the reveal lasts for the life of this
     * fragment instance.
     */
    private var hideClickCount = 0
    private var moreDetail = false

    override fun getLayoutId(): Int = R.layout.rtkbasesetting_device_detail_version
    override val tabIcon: Int get() = R.drawable.rtkbasesetting_ic_tab_info

    /**
     * Tap threshold for the reveal: the fifth tap and every tap after it make the bootloader and
     * hardware rows visible.
     */
    private val MAX_HIDE_CLICK_COUNT = 5

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            // Clears any touch listener on the root view returned by the base class.
            setOnTouchListener(null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Repeated taps on the firmware item reveal the bootloader and hardware versions
        requireView().findViewById<TextSaoItem>(R.id.info_firmware)
                .setOnClickListener {
                    hideClickCount++
                    if (hideClickCount >= MAX_HIDE_CLICK_COUNT) {
                        moreDetail = true
                        requireView().findViewById<TextSaoItem>(R.id.info_bootloader).visibility = View.VISIBLE
                        requireView().findViewById<TextSaoItem>(R.id.info_hardware).visibility = View.VISIBLE
                    }
                }
    }

    override fun onResume() {
        super.onResume()

        // Re-reads RTK.data on every resume, so values that changed while the tab was in the
        // background are shown; context!! throws if the fragment is detached.
        updateViews(context!!, RTK.data)
    }

    /**
     * Turns raw id bytes into uppercase hex, two digits per byte; a null or empty array gives an
     * empty string.
     */
    fun getDeviceIdString(buffer: ByteArray?): String {
        if (buffer == null)
            return ""

        if (buffer.isEmpty())
            return ""

        val builder = StringBuilder()
        buffer.forEach {
            // Masking with 0xFF drops sign extension, so the byte -1 becomes "ff" rather than
            // "ffffffff".
            val hex = Integer.toHexString(it.toInt() and 0xFF)
            // toHexString leaves out leading zeros, so 0x0A gives "a", which is padded here to
            // "0a".
            if (hex.length < 2) {
                builder.append("0").append(hex)
            } else {
                builder.append(hex)
            }
        }

        // Only a 12-byte id (24 hex digits) is split into groups; an id of any other length is
        // returned without dashes.
        if (builder.length != 24) {
            return builder.toString().toUpperCase()
        }

        builder.insert(8, '-')
        // Index 17 already counts the dash inserted at 8, so the result is three groups of eight:
        // 0102030405060708090A0B0C becomes 01020304-05060708-090A0B0C.
        builder.insert(17, '-')
        return builder.toString().toUpperCase()
    }

    /**
     * Writes every field into its row, then sets which optional rows are visible for the reported
     * device model.
     */
    private fun updateViews(context: Context, data: RtkBaseData) {
        val info = data.info

        requireView().findViewById<TextSaoItem>(R.id.info_device_id)
                .text = getDeviceIdString(info.deviceId)
        requireView().findViewById<TextSaoItem>(R.id.info_hardware)
                .text = ProtocolVersion.toString(info.hardwareVersion)
        requireView().findViewById<TextSaoItem>(R.id.info_firmware)
                .text = ProtocolVersion.toString(info.firmwareVersion)
        requireView().findViewById<TextSaoItem>(R.id.info_bootloader)
                .text = ProtocolVersion.toString(info.bootloaderVersion)
        requireView().findViewById<TextSaoItem>(R.id.info_mod_rf)
                .text = ProtocolVersion.toString(info.rfVersion)
        // The GPS version, IMEI and ICCID arrive as bytes and are decoded as UTF-8 text; a null
        // array shows as an empty row.
        requireView().findViewById<TextSaoItem>(R.id.info_mod_gps)
                .text = String(info.gpsVersion ?: ByteArray(0))
        requireView().findViewById<TextSaoItem>(R.id.info_mod_4g)
                .text = ProtocolVersion.toString(info._4GVersion)
        requireView().findViewById<TextSaoItem>(R.id.info_imei_1)
                .text = String(info.IMEI ?: ByteArray(0))
        requireView().findViewById<TextSaoItem>(R.id.info_imei_2)
                .text = String(info.IMEI2 ?: ByteArray(0))
        requireView().findViewById<TextSaoItem>(R.id.info_imei_3)
                .text = String(info.IMEI3 ?: ByteArray(0))
        requireView().findViewById<TextSaoItem>(R.id.info_iccid_1)
                .text = String(info.ICCID ?: ByteArray(0))
        requireView().findViewById<TextSaoItem>(R.id.info_iccid_2)
                .text = String(info.ICCID2 ?: ByteArray(0))
        requireView().findViewById<TextSaoItem>(R.id.info_iccid_3)
                .text = String(info.ICCID3 ?: ByteArray(0))

        // Hides the 4G row, the second and third IMEI and ICCID rows, and their section headers
        // first, so the when below only has to turn rows back on.
        requireView().findViewById<TextSaoItem>(R.id.info_mod_4g)
                .visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.info_imei_2)
                .visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.info_imei_3)
                .visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.info_iccid_2)
                .visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.info_iccid_3)
                .visibility = View.GONE
        requireView().findViewById<DividerSaoItem>(R.id.tv_network2_title)
                .visibility = View.GONE
        requireView().findViewById<DividerSaoItem>(R.id.tv_network3_title)
                .visibility = View.GONE

        // The 2G and XRTK3 models keep the single-network layout, and so does any model not listed
        // here. The 4G model adds only the 4G module row. Both 3GW variants show all three network
        // sections.
        when (info.deviceModel) {
            Constants.DEVICE_MODEL_XRTK2_2G -> {
            }
            Constants.DEVICE_MODEL_XRTK2_4G -> {
                requireView().findViewById<TextSaoItem>(R.id.info_mod_4g)
                        .visibility = View.VISIBLE
            }
            Constants.DEVICE_MODEL_XRTK3 -> {
            }
            Constants.DEVICE_MODEL_XRTK3_3GW_F,
            Constants.DEVICE_MODEL_XRTK3_3GW_M -> {
                requireView().findViewById<TextSaoItem>(R.id.info_mod_4g)
                        .visibility = View.VISIBLE
                requireView().findViewById<TextSaoItem>(R.id.info_imei_2)
                        .visibility = View.VISIBLE
                requireView().findViewById<TextSaoItem>(R.id.info_imei_3)
                        .visibility = View.VISIBLE
                requireView().findViewById<TextSaoItem>(R.id.info_iccid_2)
                        .visibility = View.VISIBLE
                requireView().findViewById<TextSaoItem>(R.id.info_iccid_3)
                        .visibility = View.VISIBLE
                requireView().findViewById<DividerSaoItem>(R.id.tv_network2_title)
                        .visibility = View.VISIBLE
                requireView().findViewById<DividerSaoItem>(R.id.tv_network3_title)
                        .visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }
}
