/*
 * Shows a full-screen dialog for editing an APN address, username and password, prefilled from a
 * private preferences file, and sends them to the RTK base station. onViewCreated fills the fields
 * and wires the callbacks: the address field's error hook switches the apply button on or off, and
 * focus on the password field scrolls the form. onApply saves the values locally, then runs a
 * background task that builds an APN record with the network value and calls the current session,
 * reporting the outcome by toast. setTitle only takes effect if called before the view is created.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView
import com.xa.kit.widget.item.EasyEditTextSaoItem
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.protocol.xrtk.model.APN
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.widget.FullScreenDialog

class APNSettingDialog: FullScreenDialog() {

    var debug: Boolean = false
    private var title: String = ""
    /**
     * Passed unchanged to APN.create when applying; stays 1 unless setNetwork is called.
     */
    private var network: Int = 1

    val ipRegex = """((2[0-4]\d|25[0-5]|[01]?\d\d?)\.){3}(2[0-4]\d|25[0-5]|[01]?\d\d?)""".toRegex()
    val netRegex = """^[a-zA-Z0-9\-\.]+\.(com|org|net|mil|edu|COM|ORG|NET|MIL|EDU|au|AU)$""".toRegex()
    val webRegex = """/(http|https):\/\/([\w.]+\/?)\S*/""".toRegex()

    private val passwordAction: () -> Unit = {
        if (view!!.findViewById<EasyEditTextSaoItem>(R.id.et_password).isEditFocus) {
            changeInputLayout()
        }
    }

    override fun getLayoutId(): Int = R.layout.rtkbasesetting_setting_apn_dialog

    fun setTitle(title: String) {
        this.title = title
    }

    fun setNetwork(network: Int) {
        this.network = network
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing keys fall back to empty strings, so on first use every field opens blank.
        val sp = view.context.getSharedPreferences("pref_rtkbasesetting_apn", Activity.MODE_PRIVATE)
        var apn = sp.getString("address", "") ?:""
        var username = sp.getString("username", "") ?:""
        var password = sp.getString("password", "") ?:""

        view.findViewById<TextView>(R.id.tv_title).also {
            it.text = title
        }

        view.findViewById<ImageButton>(R.id.btn_back).also {
            it.setOnClickListener {
                dismiss()
            }
        }
        view.findViewById<EasyEditTextSaoItem>(R.id.et_address).also {
            it.editMessage = apn
        }
        view.findViewById<EasyEditTextSaoItem>(R.id.et_username).also {
            it.editMessage = username
        }
        view.findViewById<EasyEditTextSaoItem>(R.id.et_password).also {
            it.editMessage = password
        }
        view.findViewById<EasyEditTextSaoItem>(R.id.et_address).also {
            // Turns the apply button on only while the value handed to this hook is non-empty. The
            // lambda always returns false.
            it.volatileEditError = { message ->
                val text = message?.toString() ?: ""
                if(text.isEmpty()) {
                    setApplyButtonEnabled(false)
                } else {
                    setApplyButtonEnabled(true)
                }
                false
            }
        }
        view.findViewById<EasyEditTextSaoItem>(R.id.et_username).also {
            it.volatileEditError = { _ ->
                false
            }
        }
        view.findViewById<EasyEditTextSaoItem>(R.id.et_password).also {
            it.volatileEditError = { _ ->
                false
            }
        }
        view.findViewById<EasyEditTextSaoItem>(R.id.et_password).also {
            // Gaining focus on the password field runs changeInputLayout so the field can be
            // scrolled into the visible area.
            it.focusCall = { _, isFocus ->
                if(isFocus) {
                    changeInputLayout()
                }
            }
        }
        view.findViewById<Button>(R.id.btn_apply).also {
            it.setOnClickListener {
                onApply()
            }
        }
    }

    private fun onApply() {

        val apn = view!!.findViewById<EasyEditTextSaoItem>(R.id.et_address).editMessage
        val username = view!!.findViewById<EasyEditTextSaoItem>(R.id.et_username).editMessage
        val password = view!!.findViewById<EasyEditTextSaoItem>(R.id.et_password).editMessage

        context?.let{ context ->
            if(!apn.isNullOrEmpty()) {
                context.getSharedPreferences("pref_rtkbasesetting_apn", Activity.MODE_PRIVATE).edit().also{
                    it.putString("address", apn)
                    if(username.isNullOrEmpty()){
                        it.remove("username")
                    } else {
                        it.putString("username", username)
                    }
                    if(password.isNullOrEmpty()){
                        it.remove("password")
                    } else {
                        it.putString("password", password)
                    }
                }.apply()
                // The password is left out of the log line.
                Log.d("XYQ", "Update APN Preference, address=${apn}, username=${username}")
            }
        }

        // Any exception thrown in this block, such as a missing session or a false result, is
        // delivered to the error callback instead of success.
        Task.singleTask {
            val session = RTK.session.session
            val to = RTK.endpoint
            session?: throw IllegalArgumentException("No Session")
            val data = APN.create(network, apn, username, password)
            // setTo addresses the command to the RTK endpoint. A false boolean result is turned
            // into an exception so the failure reaches the error toast.
            val result = session.call(RTK.api.setAPN(data)).setTo(to).execute().getBooleanResult()
            if(!result) {
                throw RuntimeException("Set APN Failure")
            }
        }.success {
            // Closing the dialog happens only after the device confirms the change.
            safeUI {
                iKit.showToast("Set APN OK")
                dismiss()
            }
        }.error {
            safeUI {
                // Timeouts get their own message. Any other error shows its message, or an empty
                // toast when it has none.
                when(it) {
                    is CommandTimeoutException -> {
                        iKit.showToast("Set APN Timeout")
                    }
                    else -> {
                        iKit.showToast(it.message ?: "")
                    }
                }
            }
        }.start()

    }

    private fun changeInputLayout() {
        val outHeight = Rect()
        view!!.findViewById<ScrollView>(R.id.input_layout).getWindowVisibleDisplayFrame(outHeight)
        val screenHeight = outHeight.bottom
        view!!.findViewById<ScrollView>(R.id.input_layout).rootView.let { rootView ->
            if(rootView.measuredHeight - screenHeight > 100) {
                var array = IntArray(2)
                array.forEach { array[it] = 0 }
                view!!.findViewById<EasyEditTextSaoItem>(R.id.et_password).getLocationInWindow(array)
                // Example: visible bottom 1100, password top 400 and scroll view height 500 give
                // 1100 > 900, so the form scrolls to y = 700.
                if(outHeight.bottom > array[1] + view!!.findViewById<ScrollView>(R.id.input_layout).height) {
                    view!!.findViewById<ScrollView>(R.id.input_layout).scrollTo(0, outHeight.bottom - array[1])
                }
            }
        }
    }

    /**
     * Called from the address field's error hook.
     */
    private fun setApplyButtonEnabled(enabled: Boolean) {
        view!!.findViewById<Button>(R.id.btn_apply).also{
            it.isEnabled = enabled
        }
    }
}
