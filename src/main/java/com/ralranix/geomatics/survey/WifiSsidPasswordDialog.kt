/*
 * Shows an SSID field and a password field and hands the trimmed entries to a listener when the
 * user confirms. The fields are filled from the ssid and password properties after the view
 * exists, and a reset button fills them with fixed values. Confirming with an empty SSID shows an
 * error toast and keeps the dialog open. Both yes and no notify the listener first and then
 * dismiss.
 */
package com.ralranix.geomatics.survey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.ralranix.geomatics.survey.base.BaseDialogFragment
import com.ralranix.geomatics.utils.ToastUtils

class WifiSsidPasswordDialog: BaseDialogFragment() {

    /**
     * Read only by updateEdittexts, so set these before the view is created or before a reset.
     * Typing in the fields never writes back to them.
     */
    var ssid: String? = null
    var password: String? = null

    /**
     * ssid editable
     */
    var ssidEditable = false

    /**
     * When null, the yes and no buttons still dismiss the dialog but report nothing.
     */
    var listener: OnDialogResultListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base class's setup runs first, so the settings on the following lines apply after
        // it.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.dialog_wifi_ssid_password)
        setCancelable(true)
        setNavigationVisible(false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view must exist here, because updateEdittexts looks its fields up through
        // requireView().
        updateEdittexts()

        requireView().findViewById<Button>(R.id.btn_reset).setOnClickListener {
            // These overwrite the properties, so a later refresh also shows them, and ssidEditable
            // still decides whether the SSID can be changed.
            ssid = "XAG123"
            password = "20070401"
            updateEdittexts()
        }

        requireView().findViewById<Button>(R.id.btn_yes).setOnClickListener {
            // These locals shadow the properties, so the confirmed values reach only the listener.
            val ssid = requireView().findViewById<EditText>(R.id.et_ssid).text.toString().trim()
            val password = requireView().findViewById<EditText>(R.id.et_pwd).text.toString().trim()
            // Only the SSID is checked. An empty password, or one made only of spaces that trim to
            // nothing, is passed on as an empty string.
            if (ssid.isEmpty()) {
                ToastUtils.showErrorToast(R.string.wifi_password_ssid_cannot_be_empty)
            }else {
                listener?.onYes(ssid, password)
                dismiss()
            }
        }

        requireView().findViewById<Button>(R.id.btn_no).setOnClickListener {
            listener?.onNo()
            dismiss()
        }

    }

    private fun updateEdittexts() {
        requireView().findViewById<EditText>(R.id.et_ssid).setText(ssid ?: "")
        requireView().findViewById<EditText>(R.id.et_ssid).isEnabled = ssidEditable
        requireView().findViewById<EditText>(R.id.et_pwd).setText(password ?: "")
    }

    interface OnDialogResultListener {
        fun onYes(ssid: String, password: String)
        fun onNo()
    }

}
