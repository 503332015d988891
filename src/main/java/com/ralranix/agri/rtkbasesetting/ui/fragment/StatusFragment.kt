/*
 * Shows the live status of an RTK base station and lets the user choose how the base position is
 * set. After the layout is inflated, clicks on the status items open sheet dialogs, and the
 * base-source button opens a bottom sheet with four datum choices. While the fragment is resumed,
 * each UIUpdater.Event on the main thread rereads RTK.data and rewrites every status field. Each
 * datum choice leads to its own dialog, except low precision, which runs LowApplyLogic directly
 * and speaks the result.
 */
package com.ralranix.agri.rtkbasesetting.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.xa.xdk.common.Res
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.logic.KitSingle
import com.ralranix.agri.rtkbasesetting.logic.LowApplyLogic
import com.ralranix.agri.rtkbasesetting.model.RtkBaseData
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.ui.dialog.BaseSourceCorsDialog
import com.ralranix.agri.rtkbasesetting.ui.dialog.BaseSourceHighDialog
import com.ralranix.agri.rtkbasesetting.ui.dialog.BaseSourceManualDialog
import com.ralranix.agri.rtkbasesetting.ui.dialog.DiagramSheetDialog
import com.ralranix.agri.rtkbasesetting.ui.dialog.HighPrecisionCollectionDatum
import com.ralranix.agri.rtkbasesetting.ui.dialog.HighSamplingCorsDatum
import com.ralranix.agri.rtkbasesetting.ui.dialog.InputDatum
import com.ralranix.agri.rtkbasesetting.ui.dialog.LatLngAltSheetDialog
import com.ralranix.agri.rtkbasesetting.ui.dialog.LowPrecisionCollectionDatum
import com.ralranix.agri.rtkbasesetting.ui.dialog.RTKDatum
import com.ralranix.agri.rtkbasesetting.ui.dialog.RTKSettingDatumBotttomSheet
import com.ralranix.agri.rtkbasesetting.util.Constants
import com.ralranix.agri.rtkbasesetting.util.ContentRes
import com.ralranix.agri.rtkbasesetting.util.UIUpdater
import com.ralranix.agri.rtkbasesetting.widget.StatusItemView
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.LengthUnits

import java.math.BigDecimal
import kotlin.math.absoluteValue

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StatusFragment : BaseFragment() {

    /**
     * Created on the first press of the base-source button and reused on later presses, so its
     * list and click action are built only once for each fragment instance.
     */
    private var datumBotttomSheet: RTKSettingDatumBotttomSheet? = null
    /**
     * The value is kept in the field so that a message set before the view exists is still shown,
     * because onViewCreated copies it into the text view; the setter writes to the view only while
     * the fragment is added and has a view.
     */
    var notifiMessage = ""
        set(value) {
            field = value
            if (isAdded && view != null) {
                val show_get_location_type =
                    requireView().findViewById<TextView>(R.id.show_get_location_type)
                show_get_location_type.text = value
            }
        }
    /**
     * Kept for the fragment's lifetime and used only by setLowApply.
     */
    private val lowApplyLogic = LowApplyLogic()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.rtkbasesetting_fragment_status, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every sheet opened here is shown through the activity's support fragment manager under
        // the tag "SHEET".
        requireView().findViewById<StatusItemView>(R.id.item_altitude)
            .setOnClickListener {
                val dialog = LatLngAltSheetDialog()
                dialog.show(this.activity!!.supportFragmentManager, "SHEET")
            }

        val show_get_location_type =
            requireView().findViewById<TextView>(R.id.show_get_location_type)
        show_get_location_type.text = notifiMessage

        requireView().findViewById<StatusItemView>(R.id.item_accuracy)
                .setOnClickListener {
                    val dialog = DiagramSheetDialog()
                    dialog.title = Res.getString(R.string.rtkbasesetting_accuracy)
                    dialog.isDoubleData = true
                    // The diagram dialog calls this to get each new value; the accuracy is rounded
                    // half up to two decimals, so 0.125 becomes 0.13.
                    dialog.updateDoubleDataAction = {
                        val value = BigDecimal(RTK.data.status.positionAccuracy)
                                .setScale(2, BigDecimal.ROUND_HALF_UP)
                        value.toDouble()
                    }
                    dialog.show(this.activity!!.supportFragmentManager, "SHEET")
                }
        requireView().findViewById<StatusItemView>(R.id.item_satellites)
                .setOnClickListener {
                    val dialog = DiagramSheetDialog()
                    dialog.title = Res.getString(R.string.rtkbasesetting_satellites)
                    dialog.isDoubleData = true
                    // The satellite count is converted to a double so it can feed the same
                    // double-data chart as accuracy.
                    dialog.updateDoubleDataAction = {
                        RTK.data.status.satellites.toDouble()
                    }
                    dialog.show(this.activity!!.supportFragmentManager, "SHEET")
                }

        val btn_setting_base_source =
            requireView().findViewById<Button>(R.id.btn_setting_base_source)
        // Tapping the button opens the datum bottom sheet, which is built on the first tap.
        btn_setting_base_source.setOnClickListener { gotoSettingBaseSourceDialog() }
    }

    override fun onResume() {
        super.onResume()
        // Registration is paired with unregistering in onPause, so status events reach this
        // fragment only while it is resumed.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread so it can touch views; the event's contents are ignored and the
     * current RTK.data is reread instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdate(event: UIUpdater.Event) {
        if (!isAdded) return
        updateData(RTK.data)
    }

    @SuppressLint("SetTextI18n")
    private fun updateData(data: RtkBaseData?) {
        val context = context
        if (!isAdded) return
        if (context == null) return
        if (data == null) return
        // A station id of 0 is treated as unset and shown as "ID:--".
        requireView().findViewById<TextView>(R.id.tv_station_id).text =
            if (data.stationId == 0) "ID:--" else "ID:${data.stationId}"
        requireView().findViewById<TextView>(R.id.tv_station_name).text = data.stationName
        // The raw battery voltage is divided by 1000 before formatting, so 12345 reaches f1 as
        // 12.345; when offline the item shows "--".
        if (data.online) {
            requireView().findViewById<StatusItemView>(R.id.item_battery)
                .value = "${FloatFormat.f1(data.status.batteryVoltage / 1000.0)}V"
        } else {
            requireView().findViewById<StatusItemView>(R.id.item_battery)
                .value = "--"
        }
        // Fewer than 6 satellites counts as a jam. Altitude and base source then show "--", while
        // the accuracy item keeps whatever value it last had.
        val hasJam = data.status.satellites < 6
        requireView().findViewById<StatusItemView>(R.id.item_fixmode).value =
            ContentRes.fixModeToString(data.status.fixMode, data.status.diffAge)
        requireView().findViewById<StatusItemView>(R.id.item_fixmode).valueColor =
            ContentRes.fixModeToColor(data.status.fixMode, data.status.diffAge)
        requireView().findViewById<StatusItemView>(R.id.item_satellites).value =
            data.status.satellites.toString()
        if (hasJam) {
            requireView().findViewById<StatusItemView>(R.id.item_altitude).value = "--"
            requireView().findViewById<StatusItemView>(R.id.item_base_source).value = "--"
        } else {
            requireView().findViewById<StatusItemView>(R.id.item_accuracy).value =
                "${FloatFormat.f2(data.status.positionAccuracy)}${LengthUnits.getDefault().symbol}"
            // While the station is collecting coordinates, in either of the two collect statuses,
            // there is no settled base source to show.
            if (data.status.systemStatus == Constants.STATUS_COLLECT_COORD || data.status.systemStatus == Constants.STATUS_COLLECT_LOW_COORD) {
                requireView().findViewById<StatusItemView>(R.id.item_base_source).value = "--"
            } else {
                requireView().findViewById<StatusItemView>(R.id.item_base_source).value =
                        ContentRes.collectTypeToString(
                        data.status.collectType, data.status.sourceType
                )
            }
            // The altitude is divided by 1000 before f0 formatting, so 45678 reaches it as 45.678.
            requireView().findViewById<StatusItemView>(R.id.item_altitude).value =
                "${FloatFormat.f0(data.status.altitude / 1000.0)}${LengthUnits.getDefault().symbol}"

        }
        // A simState of 0 shows the offline cloud icon, and any other value shows the online icon.
        if (data.status.simState == 0) {
            requireView().findViewById<ImageView>(R.id.iv_cloud)
                .setImageResource(R.drawable.base_ic_link_cloud_offline)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_cloud)
                .setImageResource(R.drawable.base_ic_link_cloud)
        }
    }

    private fun gotoSettingBaseSourceDialog() {
        activity?.apply {
            val fm = supportFragmentManager
            if (fm == null) return
            // If the sheet was already built, it is shown again with its original list and
            // handlers.
            if (datumBotttomSheet != null) {
                datumBotttomSheet?.show(fm, "datum")
                return
            }
            // The runtime type of each entry, not its icon or strings, decides which handler the
            // click action below calls.
            val list: List<RTKDatum> = listOf(
                HighPrecisionCollectionDatum(
                    R.drawable.xdk_ic_set_benchmark_high_precision,
                    R.string.high_precision_collection,
                    R.string.high_precision_collection
                ),
                HighSamplingCorsDatum(
                    R.drawable.xdk_ic_set_benchmark_cors,
                    R.string.high_sampling_cors,
                    R.string.high_sampling_cors
                ),
                LowPrecisionCollectionDatum(
                    R.drawable.xdk_ic_set_benchmark_low_precision,
                    R.string.rtkbasesetting_collect_type_03,
                    R.string.rtkbasesetting_collect_type_03
                ),
                InputDatum(
                    R.drawable.xdk_ic_set_benchmark_input,
                    R.string.rtkbasesetting_collect_type_01,
                    R.string.rtkbasesetting_collect_type_01
                )
            )
            datumBotttomSheet = RTKSettingDatumBotttomSheet(list)
            // The sheet is dismissed first, and then the handler matching the tapped datum's type
            // is called with the same fragment manager.
            datumBotttomSheet?.datumClickAction = { datum ->
                datumBotttomSheet?.dismiss()
                when (datum) {
                    is HighPrecisionCollectionDatum -> {
                        gotoSettingBaseSourceHigh(fm)
                    }
                    is HighSamplingCorsDatum -> {
                        gotoSettingBaseSourceCROS(fm)
                    }
                    is LowPrecisionCollectionDatum -> {
                        gotoSettingBaseSourceLow(fm)
                    }
                    is InputDatum -> {
                        gotoSettingBaseSourceManual(fm)
                    }
                }
            }
            datumBotttomSheet?.show(fm, "datum")
        }
    }

    /**
     * A high-precision base needs fixMode of at least 1, more than 6 satellites and a position
     * that is not at the origin. For example, latitude 0 with longitude 0 (both under 1e-7) fails,
     * while latitude 0 with longitude 120 passes. Any failure shows the no-location message
     * instead.
     */
    private fun gotoSettingBaseSourceHigh(fm: FragmentManager) {
        val data = RTK.data
        if (data.status.fixMode >= 1 && data.status.satellites > 6 && !(data.status.latitude.absoluteValue < 1.0e-7 && data.status.longitude.absoluteValue <1.0e-7)) {
            val dialog = BaseSourceHighDialog()
            // The dialog receives the station's current id and position as read from RTK.data at
            // the moment of the tap.
            dialog.localStationId = data.stationId
            dialog.localPosition = LatLng(data.status.latitude, data.status.longitude)

            dialog.show(fm)
        } else {
            Dialogs.failureOK()
                .setMessage(getString(R.string.rtkbasesetting_device_nolocation))
                .show(fm)
        }
    }

    private fun gotoSettingBaseSourceCROS(fm: FragmentManager) {
        BaseSourceCorsDialog().show(fm)
    }

    /**
     * The fragment manager is not used here; low precision opens no dialog and goes straight to
     * setLowApply.
     */
    private fun gotoSettingBaseSourceLow(fm: FragmentManager) {
        setLowApply()
    }

    private fun gotoSettingBaseSourceManual(fm: FragmentManager) {
        val dialog = BaseSourceManualDialog()
        // On success, this fragment's own fragment manager pops its back stack.
        dialog.sucessAction = {
            fragmentManager?.popBackStack()
        }
        dialog.show(fm)
    }

    /**
     * Both callbacks post to the UI thread before speaking the result. If the activity is gone or
     * no main kit is set, nothing is spoken.
     */
    private fun setLowApply() {
        lowApplyLogic.lowApply(error = {
            activity?.runOnUiThread {
                KitSingle.mainKit?.speak(getString(R.string.rtkbasesetting_setting_failed))
            }
        }) {
            activity?.runOnUiThread {
                KitSingle.mainKit?.speak(getString(R.string.rtkbasesetting_setting_succeed))
            }
        }
    }
}
