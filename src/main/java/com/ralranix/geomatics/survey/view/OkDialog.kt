/*
 * A one-button dialog showing an icon, a message and an optional checkbox. Callers fill its fields
 * through the setters before it is shown. onViewCreated reads those fields once to fill the views,
 * so setter calls made later do not change a dialog already on screen. Pressing OK passes the
 * checkbox state to the listener and, unless isClickAndDismiss is false, dismisses the dialog.
 */
package com.ralranix.geomatics.survey.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseDialogFragment

class OkDialog : BaseDialogFragment() {

    private var mMessage: String? = null
    /**
     * 0 means no icon was set, which selects the default warning image.
     */
    private var mIconResId = 0
    private var optionText = ""
    private var optionEnabled = false
    private var optionCheck = false

    private var mListener: OnDialogResultListener? = null
    /**
     * null selects the shared OK string resource.
     */
    private var okText: String? = null
    /**
     * When false, pressing OK only notifies the listener and the dialog stays open.
     */
    var isClickAndDismiss = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.dialog_ok)
        isCancelable = true
        setNavigationVisible(false)

        return rootView

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.iv_icon).setImageResource(if (mIconResId == 0) R.mipmap.ic_warning_big else mIconResId)

        // When the option is disabled, the checkbox is set to GONE, so it takes no space in the
        // layout.
        if (optionEnabled) {
            requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).visibility = View.VISIBLE
            requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).text = optionText
            requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).isChecked = optionCheck
        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).visibility = View.GONE
        }

        requireView().findViewById<Button>(R.id.btn_ok).text =
            (if (okText == null) view.resources.getString(R.string.common_btn_ok) else okText)

        requireView().findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // The checkbox starts from optionCheck when the option is shown; otherwise it keeps
            // the layout's state.
            mListener?.onOK(requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).isChecked)

            if (isClickAndDismiss) {
                dismiss()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_message).text = mMessage
    }

    fun setMessage(message: String) {
        mMessage = message
    }

    fun setOption(text: String, enabled: Boolean, checked: Boolean) {
        this.optionText = text
        this.optionEnabled = enabled
        this.optionCheck = checked
    }

    fun setOKText(yesText: String) {
        this.okText = yesText
    }

    fun setIconId(iconResId: Int) {
        this.mIconResId = iconResId
    }

    fun setListener(listener: OnDialogResultListener) {
        mListener = listener
    }

    interface OnDialogResultListener {
        /**
         * Callers may omit the argument, which then defaults to false; this dialog always passes
         * the checkbox state.
         */
        fun onOK(option: Boolean = false)
    }
}
