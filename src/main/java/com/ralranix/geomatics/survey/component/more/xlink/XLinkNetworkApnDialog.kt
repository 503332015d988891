/*
 * Dialog that edits the APN, user name and password for the XLink network and passes them to a
 * listener as an APNSetting. Values in apn that are set before the view is created pre-fill the
 * APN and name fields. Pressing OK checks all three fields and reports their trimmed values.
 */
package com.ralranix.geomatics.survey.component.more.xlink

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseDialogFragment
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res

class XLinkNetworkApnDialog : BaseDialogFragment() {

    private var mListener: OnEditTextOKListener? = null
    var uav: Uav? = null
    var apn: APNSetting? = null // APN参数

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setContentView(inflater, R.layout.dialog_xlink_apn_dialog)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(getString(R.string.link_network_apn_dialog_title))

        // TextUtils.isEmpty is true for null, so each !! below only runs on a non-empty value.
        // Empty values leave the field as laid out.
        apn?.let {
            if (!TextUtils.isEmpty(it.apn)) {
                val etApn = requireView().findViewById<EditText>(R.id.et_apn)
                etApn.setText(it.apn!!.trim())
            }

            if (!TextUtils.isEmpty(it.cameraName)) {
                val etName = requireView().findViewById<EditText>(R.id.et_name)
                etName.setText(it.cameraName!!.trim())
            }
        }

        requireView().findViewById<Button>(R.id.btn_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // Each field is checked on its own, so several can be flagged at once. Focus ends
                // on the last empty one, because each failed check requests focus in turn.
                val etApn = requireView().findViewById<EditText>(R.id.et_apn)
                val apn = checkEditText(etApn, "APN")
                val etName = requireView().findViewById<EditText>(R.id.et_name)
                val name = checkEditText(etName, Res.getString(R.string.xdk_username))
                val etPwd = requireView().findViewById<EditText>(R.id.et_pwd)
                val password = checkEditText(etPwd, Res.getString(R.string.xdk_password))

                // Empty fields arrive as null in the APNSetting, and the listener is still called.
                // For example, a blank password with the other fields filled yields
                // APNSetting(apn, name, null).
                if (mListener != null) {
                    mListener?.onEditTextOK(APNSetting(
                        apn?.trim(),
                        name?.trim(),
                        password?.trim( )
                    ))
                }
            }
        })
    }

    /**
     * Returns the raw text, or null when it is empty after setting an inline error from the given
     * label and focusing the field. Whitespace-only text counts as non-empty here and is trimmed
     * later by the caller.
     */
    private fun checkEditText(et: EditText, cameraName: String): String? {
        val text = et.text.toString()
        if (TextUtils.isEmpty(text)) {
            et.error = "Please input $cameraName"
            et.requestFocus()
            return null
        }
        return text
    }


    fun setListener(listener: OnEditTextOKListener): XLinkNetworkApnDialog {
        mListener = listener
        return this
    }

    interface OnEditTextOKListener {
        fun onEditTextOK(apn: APNSetting)
    }

    class APNSetting(
        var apn: String?,
        var cameraName: String?,
        var pwd: String?
    )

}
