/*
 * Lets the user type a base latitude, longitude and altitude by hand and apply them through the
 * shared BaseSourceController. When the view is created, the three fields are filled from the
 * current RTK configuration in RTKDataRepo. Each field's validator flags bad input, writes an
 * in-range value into config and rechecks whether the config button should be enabled. Pressing
 * the button submits config. On success the action set with setOnSuccess runs; on failure a
 * message is spoken and a failure dialog is shown. Both outcomes run on the UI thread.
 */
package com.xa.kit.widget.xrtk.station

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.xa.kit.widget.item.EasyEditTextSaoItem
import com.xa.kit.widget.xrtk.util.BaseSourceController
import com.xa.kit.widget.xrtk.util.RTKDataRepo
import com.xa.xdk.R
import com.ralranix.agri.base.widget.dialog.ActionBarFullScreenDialog
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.utils.FloatFormat

class BaseSourceManualDialog : ActionBarFullScreenDialog() {
    /**
     * Invoked on the UI thread when the manual base setting succeeds.
     */
    private var successAction : (()->Unit)?=null
    /**
     * Returns this so the call can be chained.
     */
    fun setOnSuccess(action:()->Unit):BaseSourceManualDialog{
        successAction = action
        return this
    }
    override fun getLayoutId() = R.layout.fragment_base_source_manual_dialog
    data class LocationData(
        var lat : Double = 0.0,
        var lng : Double = 0.0,
        var alt : Double = 0.0
    )
    /**
     * Holds the values submitted when the button is pressed. A field's value is copied in only
     * when its validator accepts it, so an invalid or cleared field leaves the last accepted value
     * in place.
     */
    var config = LocationData()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "手工输入"
        /**
         * Seeds config from the stored RTK configuration, so a field the user never edits submits
         * its existing value.
         */
        RTKDataRepo.getInstance().rtkStatusData.apply {
            config.lat = rtkConfig.latitude
            config.lng = rtkConfig.longitude
            config.alt = rtkConfig.altitude
        }
        view.findViewById<EasyEditTextSaoItem>(R.id.lat_edit).editMessage = FloatFormat.f7(config.lat)
        view.findViewById<EasyEditTextSaoItem>(R.id.lng_edit).editMessage = FloatFormat.f7(config.lng)
        view.findViewById<EasyEditTextSaoItem>(R.id.alt_edit).editMessage = FloatFormat.f1(config.alt)
        // Each validator returns true when the input is invalid
        view.findViewById<EasyEditTextSaoItem>(R.id.lat_edit).errorTipsMessage = getString(R.string.xdk_edittext_error_latitude)
        view.findViewById<EasyEditTextSaoItem>(R.id.lat_edit).volatileEditError = setVolatileEditError@{ s ->
            resetConfigButtonEnable()
            // An empty field is not flagged as an error, but the button check still treats it as
            // missing. For example, "95" is flagged and leaves config.lat unchanged, while "45.5"
            // sets it.
            return@setVolatileEditError if (s?.isNotEmpty() == true) {
                val d = s.toString().toDoubleOrNull() ?: return@setVolatileEditError true
                if (d < -90.0 || d > 90.0) {
                    true
                } else{
                    config.lat = d
                    false
                }
            } else false
        }
        view.findViewById<EasyEditTextSaoItem>(R.id.lng_edit).errorTipsMessage = getString(R.string.xdk_edittext_error_longitude)
        view.findViewById<EasyEditTextSaoItem>(R.id.lng_edit).volatileEditError = setVolatileEditError@{ s ->
            resetConfigButtonEnable()
            return@setVolatileEditError if (s?.isNotEmpty() == true) {
                val d = s.toString().toDoubleOrNull() ?: return@setVolatileEditError true
                if (d < -180.0 || d > 180.0) {
                    true
                } else{
                    config.lng = d
                    false
                }
            } else false
        }
        view.findViewById<EasyEditTextSaoItem>(R.id.alt_edit).errorTipsMessage = getString(R.string.xdk_edittext_error_altitude)
        view.findViewById<EasyEditTextSaoItem>(R.id.alt_edit).volatileEditError = setVolatileEditError@{ s ->
            resetConfigButtonEnable()
            return@setVolatileEditError if (s?.isNotEmpty() == true) {
                val d = s.toString().toDoubleOrNull() ?: return@setVolatileEditError true
                // Altitude accepts -430 to 8844.43 inclusive, the same bounds
                // resetConfigButtonEnable uses when deciding whether to enable the button.
                if (d < -430 || d > 8844.43) {
                    true
                } else{
                    config.alt = d
                    false
                }
            } else false
        }
        view.findViewById<Button>(R.id.config_button).setOnClickListener {
            // Submits the current config object; onBefore announces that positioning may take a
            // long time.
            BaseSourceController.instance.setBaseSourceManual(config)
                .onBefore { BaseSourceController.kit?.speak("手工输入基准，正在定位，所需时间较长，请耐心等待") }
                .onSuccess { activity?.runOnUiThread { successAction?.invoke() } }
                .onError {
                    activity?.runOnUiThread {
                        BaseSourceController.kit?.speak("手动输入基准设置失败")
                        Dialogs.failureOK().setMessage("手动输入基准设置失败").show(childFragmentManager)
                    }
                }.apply()
        }
    }
    /**
     * Enables the button only while all three fields hold parsable values within their ranges.
     */
    private fun resetConfigButtonEnable(){
       // Reparses the raw text of all three fields instead of reading config, because config keeps
       // its old values while a field is invalid.
       val lat = requireView().findViewById<EasyEditTextSaoItem>(R.id.lat_edit).editMessage?.toString()?.toDoubleOrNull()
       val lng = requireView().findViewById<EasyEditTextSaoItem>(R.id.lng_edit).editMessage?.toString()?.toDoubleOrNull()
       val alt = requireView().findViewById<EasyEditTextSaoItem>(R.id.alt_edit).editMessage?.toString()?.toDoubleOrNull()
       requireView().findViewById<Button>(R.id.config_button).isEnabled =
           (lat != null && lat in -90.0..90.0) &&
           (lng != null && lng in -180.0..180.0) &&
           (alt != null && alt in -430.0..8844.43)
    }
}
