/*
 * A full-screen dialog fragment for editing a hotspot SSID and password. The caller sets ssid,
 * password, ssidEditable and listener before showing it, and onViewCreated copies them into the
 * two fields. OK checks the trimmed field text and passes it to onYes, the back button calls onNo,
 * and reset restores the defaults; OK and back both dismiss afterwards.
 */
package com.xa.kit.widget.rc

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.xa.xdk.R
import com.ralranix.agri.base.fragment.BaseDialogFragment

class WifiSsidPasswordDialog : BaseDialogFragment() {

    var ssid: String? = null
    var password: String? = null
    var listener: OnDialogResultListener? = null
    var ssidEditable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // This runs on both key down and key up, and a repeatCount of 0 skips auto-repeats. Back
        // dismisses without calling onNo, and returning false leaves the event to the dialog's own
        // handling.
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialogInterface: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                if (event.keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                    dismiss()
                }
                return false
            }
        })
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Throws IllegalArgumentException if the base class made no view.
        requireNotNull(view)
        view.setBackground(ColorDrawable(Color.TRANSPARENT))
        setContentView(inflater, R.layout.xdk_rc_dialog_hotspot_settting)
        isCancelable = true
        setNavigationVisible(false)
        setFullScreen(true)
        topBar.visibility = View.GONE

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateEdittexts()

        view.findViewById<TextView>(R.id.btn_reset).setOnClickListener {
            // The SSID is left alone while its field is disabled. Anything typed into the password
            // field is replaced.
            if (ssidEditable) {
                ssid = DEFAULT_SSID
            }
            password = DEFAULT_PASSWORD
            updateEdittexts()
        }
        view.findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // The fields are read directly, so the ssid and password properties stay unchanged.
            // Because of trimming, a password of eight spaces counts as empty and fails the length
            // check.
            val ssid = view.findViewById<EditText>(R.id.et_ssid).text.toString().trim()
            val pwd = view.findViewById<EditText>(R.id.et_pwd).text.toString().trim()
            if (ssid.isEmpty()) {
                Toast.makeText(context, "SSID不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (pwd.length < 8) {
                Toast.makeText(context, "密码字符不能少于8个", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            listener?.onYes(ssid, pwd)
            dismiss()
        }
        view.findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            listener?.onNo()
            dismiss()
        }
    }

    private fun updateEdittexts() {
        // view is null until onCreateView has returned, so calls made before that do nothing; this
        // is why onViewCreated calls this method.
        view?.findViewById<EditText>(R.id.et_ssid)?.setText(ssid ?: "")
        view?.findViewById<EditText>(R.id.et_ssid)?.isEnabled = ssidEditable
        view?.findViewById<EditText>(R.id.et_pwd)?.setText(password ?: "")
    }

    interface OnDialogResultListener {
        fun onYes(ssid: String, password: String?)

        fun onNo()
    }

    companion object {
        /**
         * Used only by the reset button.
         */
        private const val DEFAULT_SSID = "Hotspot123"
        private const val DEFAULT_PASSWORD = "20070401"
    }

}
