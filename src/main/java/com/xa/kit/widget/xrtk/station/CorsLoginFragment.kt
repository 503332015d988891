/*
 * Shows a full-screen CORS login dialog. It fills the host, port, username and password fields
 * from the private "pref_rtkbasesetting_cors" preferences, then checks the input as the user
 * types. Each field's error callback turns the login button on or off. Only the host must match an
 * IPv4 pattern; the other three fields just need to be non-empty. Pressing login copies all four
 * fields into a CorsAccount and passes it to the callback set through setCrosLoginAction.
 */
package com.xa.kit.widget.xrtk.station

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.xa.kit.widget.item.EasyEditTextSaoItem
import com.xa.xdk.R
import com.ralranix.agri.base.widget.dialog.AbstractFullScreenDialog

class CorsLoginFragment : AbstractFullScreenDialog() {

    override fun getLayoutId(): Int = R.layout.fragment_cors_login

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing keys read as empty strings, so a first launch shows blank fields and the login
        // button starts in whatever state the layout gives it.
        val sp = view.context.getSharedPreferences("pref_rtkbasesetting_cors", Context.MODE_PRIVATE)
        val hostAddress = sp.getString("address", "") ?: ""
        val port = sp.getString("port", "") ?: ""
        val username = sp.getString("username", "") ?: ""
        val password = sp.getString("password", "") ?: ""
        view.findViewById<EasyEditTextSaoItem>(R.id.ip_edit).editMessage = hostAddress
        view.findViewById<EasyEditTextSaoItem>(R.id.port_edit).editMessage = port
        view.findViewById<EasyEditTextSaoItem>(R.id.username_edit).editMessage = username
        view.findViewById<EasyEditTextSaoItem>(R.id.password_edit).editMessage = password
        // Each callback returns whether the field's current input is in error
        view.findViewById<EasyEditTextSaoItem>(R.id.ip_edit)
            .volatileEditError = setVolatileEditError@{ msg ->
                val msgStr = msg?.toString() ?: ""
                // An empty host is not flagged as an error, but the button is still disabled
                // because setInputLonginEnable needs a regex match.
                if (msgStr.isEmpty()) {
                    setInputLonginEnable()
                    return@setVolatileEditError false
                } else {
                    val result = ipRegex.matches(msgStr)
                    if (result) {
                        setInputLonginEnable()
                    } else {
                        view.findViewById<Button>(R.id.btn_login).isEnabled = false
                    }
                    // An invalid address is reported as an error and also forces the button off,
                    // whatever the other fields hold.
                    return@setVolatileEditError !result
                }
            }
        view.findViewById<EasyEditTextSaoItem>(R.id.port_edit)
            .volatileEditError = setVolatileEditError@{ msg ->
                val msgStr = msg?.toString() ?: ""
                // An empty port disables login without flagging an error. Any non-empty text
                // passes, so "abc" is accepted here.
                if (msgStr.isEmpty()) {
                    view.findViewById<Button>(R.id.btn_login).isEnabled = false
                    return@setVolatileEditError false
                } else {
                    setInputLonginEnable()
                    return@setVolatileEditError false
                }
            }
        view.findViewById<EasyEditTextSaoItem>(R.id.username_edit)
            .volatileEditError = setVolatileEditError@{ msg ->
                val msgStr = msg?.toString() ?: ""
                if (msgStr.isEmpty()) {
                    view.findViewById<Button>(R.id.btn_login).isEnabled = false
                    return@setVolatileEditError false
                } else {
                    setInputLonginEnable()
                    return@setVolatileEditError false
                }
            }
        view.findViewById<EasyEditTextSaoItem>(R.id.password_edit)
            .volatileEditError = setVolatileEditError@{ msg ->
                val msgStr = msg?.toString() ?: ""
                if (msgStr.isEmpty()) {
                    view.findViewById<Button>(R.id.btn_login).isEnabled = false
                    return@setVolatileEditError false
                } else {
                    setInputLonginEnable()
                    return@setVolatileEditError false
                }
            }
        // Values are read again from the fields at click time, not taken from the callbacks' last
        // input.
        view.findViewById<Button>(R.id.btn_login).setOnClickListener {
            val account = CorsAccount()
            account.host = view.findViewById<EasyEditTextSaoItem>(R.id.ip_edit).editMessage
                .toString()
            account.port = view.findViewById<EasyEditTextSaoItem>(R.id.port_edit).editMessage
                .toString()
            account.username =
                view.findViewById<EasyEditTextSaoItem>(R.id.username_edit).editMessage
                    .toString()
            account.password =
                view.findViewById<EasyEditTextSaoItem>(R.id.password_edit).editMessage
                    .toString()
            // If no action was registered, the click only builds the account and then drops it.
            corsLoginAction?.invoke(account)
        }
    }

    /**
     * Full-string IPv4 check: four dot-separated octets from 0 to 255, with optional leading zeros
     * such as "01" or "001".
     */
    val ipRegex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)".toRegex()

    private var corsLoginAction: ((CorsAccount) -> Unit)? = null

    /**
     * Returns this so the caller can chain it right after construction, before the dialog is
     * shown.
     */
    fun setCrosLoginAction(action: ((CorsAccount) -> Unit)): CorsLoginFragment {
        this.corsLoginAction = action
        return this
    }

    /**
     * Recomputes the button state from all four fields together, so one field's callback cannot
     * enable login while another field is invalid.
     */
    private fun setInputLonginEnable() {
        val login = view?.findViewById<Button>(R.id.btn_login)
        // The !! calls throw if this runs when the fragment has no view, so it must only be called
        // while the view exists.
        login!!.isEnabled =
            ipRegex.matches(view?.findViewById<EasyEditTextSaoItem>(R.id.ip_edit)!!
                .editMessage
                .toString()) && view?.findViewById<EasyEditTextSaoItem>(R.id.port_edit)!!
                .editMessage
                .toString()
                .isNotEmpty() && view?.findViewById<EasyEditTextSaoItem>(R.id.username_edit)!!
                .editMessage
                .toString()
                .isNotEmpty() && view?.findViewById<EasyEditTextSaoItem>(R.id.password_edit)!!
                .editMessage
                .toString()
                .isNotEmpty()
    }

    /**
     * Fields are nullable with null defaults, but the login click always sets all four to strings.
     */
    data class CorsAccount(
        var host: String? = null,
        var port: String? = null,
        var username: String? = null,
        var password: String? = null
    )
}
