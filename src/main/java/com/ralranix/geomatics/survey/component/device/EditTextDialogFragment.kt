/*
 * Shows a rename dialog with a message and an editable name, and checks the input before passing
 * it to a listener. Callers chain setName, setMessage and setListener before the dialog is shown,
 * because onCreateView copies the values into the views only once. The OK button rejects empty
 * text with an error on the field and over-long text with a toast. Valid text goes to the
 * listener, and the dialog does not dismiss itself here.
 */
package com.ralranix.geomatics.survey.component.device

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseDialogFragment
import com.ralranix.geomatics.utils.ToastUtils

class EditTextDialogFragment : BaseDialogFragment() {

    private lateinit var tv_message:TextView
    private lateinit var et_text:EditText
    private lateinit var btn_ok:View

    private var mMessage: String? = null
    private var mName: String? = null

    private var mListener: OnEditTextOKListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.dialog_edittext_uav_rename)
        setTitle(getString(R.string.devices_uav_rename_title))

        tv_message = view.findViewById(R.id.tv_message)
        tv_message.text = mMessage

        et_text = view.findViewById(R.id.et_text)
        et_text.setText(mName)

        btn_ok = view.findViewById(R.id.btn_ok)
        btn_ok.setOnClickListener {
            val s = et_text.text.toString()
            if (TextUtils.isEmpty(s)) {
                et_text.error = getString(R.string.devices_rename_empty_name)
                et_text.requestFocus()
                return@setOnClickListener
            }
            // Length counts UTF-16 chars, so an 8-character name passes and a 9-character one is
            // rejected.
            if (s.length > 8) {
                ToastUtils.showToast(getString(R.string.devices_uav_rename_more_chars))
                return@setOnClickListener
            }

            mListener?.onEditTextOK(s)
        }
        return view
    }

    /**
     * Each setter returns this dialog for chaining. Values set after the view exists are not
     * shown.
     */
    fun setName(name: String) = apply { this.mName = name }
    fun setMessage(message: String) = apply { this.mMessage = message }
    fun setListener(listener: OnEditTextOKListener) = apply { this.mListener = listener }


    interface OnEditTextOKListener{
        fun onEditTextOK(editText:String)
    }
}
