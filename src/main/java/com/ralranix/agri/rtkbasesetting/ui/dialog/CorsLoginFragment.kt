/*
 * Shows a full-screen dialog that collects a CORS host, port, username and password and passes
 * them to a listener as a CorsAccount. The four fields start with values read from the
 * "pref_rtkbasesetting_cors" shared preferences, or with fixed values when debug is true. Each
 * field's change callback recomputes whether the login button is enabled. Port, username and
 * password disable it at once when they become empty; otherwise setInputLonginEnable requires all
 * four fields to be non-empty. A login click reads the fields as they stand at that moment and
 * hands the account to listener. The fragment itself neither saves nor sends the account.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import com.xa.kit.widget.item.EasyEditTextSaoItem
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.widget.FullScreenDialog

class CorsLoginFragment : FullScreenDialog() {

    /**
     * Matches four dot-separated decimal octets, each from 0 to 255, such as 192.168.1.10.
     */
    val ipRegex =
            "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)".toRegex()

    /**
     * Matches host names made of letters, digits, dots and hyphens that end in one of the listed
     * top-level domains, such as a.b.com.
     */
    val netRegex =
            """^[a-zA-Z0-9\-\.]+\.(com|org|net|mil|edu|COM|ORG|NET|MIL|EDU|au|AU)${'$'}""".toRegex()

    val webRegex =
            """/(http|https):\/\/([\w.]+\/?)\S*/""".toRegex()

    override fun getLayoutId(): Int {
        return R.layout.rtkbasesetting_fragment_cors_login
    }

    /**
     * Read only once, in onViewCreated, so it must be set before the view is created to take
     * effect.
     */
    var debug = false

    /**
     * Read when the login button is clicked, so it can be assigned or replaced at any time before
     * that.
     */
    var listener: OnLoginListener? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These keys are only read here, never written; a missing key leaves its field as an empty
        // string.
        val sharedPreferences = view.context.getSharedPreferences("pref_rtkbasesetting_cors", Context.MODE_PRIVATE)
        var address = sharedPreferences.getString("address", "")?:""
        var port = sharedPreferences.getString("port", "")?:""
        var username = sharedPreferences.getString("username", "")?:""
        var password = sharedPreferences.getString("password", "")?:""

        if(debug){
            address = "tier3.auscors.ga.gov.au"
            port = "2101"
            username = "YOUR_USERNAME"
            password = "YOUR_PASSWORD"
        }


        requireView().findViewById<EasyEditTextSaoItem>(R.id.ip_edit).editMessage = address
        requireView().findViewById<EasyEditTextSaoItem>(R.id.port_edit).editMessage = port
        requireView().findViewById<EasyEditTextSaoItem>(R.id.username_edit).editMessage = username
        requireView().findViewById<EasyEditTextSaoItem>(R.id.password_edit).editMessage = password


        //输入框发生改变时,回调此方法
        requireView().findViewById<EasyEditTextSaoItem>(R.id.ip_edit).volatileEditError = {
            val text = it?.toString() ?: ""
            text.matches(netRegex) || text.matches(ipRegex) || text.matches(webRegex)
            if (text.isEmpty()) {
                // For the host field, both branches recompute the button from all four fields.
                // Returning false keeps the error highlight off, as on the other fields.
                setInputLonginEnable()
            } else {
                setInputLonginEnable()
            }
            false
        }
        requireView().findViewById<EasyEditTextSaoItem>(R.id.port_edit).volatileEditError = {
            val text = it?.toString() ?: ""
            if (text.isEmpty()) {
                // An empty port disables login straight away. A non-empty port defers to the
                // four-field check, so one filled field cannot enable the button while another is
                // still empty.
                requireView().findViewById<Button>(R.id.btn_login).isEnabled = false
            } else {
                setInputLonginEnable()
            }
            // 不显示红色
            false
        }
        requireView().findViewById<EasyEditTextSaoItem>(R.id.username_edit).volatileEditError = {
            val text = it?.toString() ?: ""
            if (text.isEmpty()) {
                requireView().findViewById<Button>(R.id.btn_login).isEnabled = false
            } else {
                setInputLonginEnable()
            }
            false
        }
        requireView().findViewById<EasyEditTextSaoItem>(R.id.password_edit).volatileEditError = {
            val text = it?.toString() ?: ""
            if (text.isEmpty()) {
                requireView().findViewById<Button>(R.id.btn_login).isEnabled = false
            } else {
                setInputLonginEnable()
            }
            false
        }

        requireView().findViewById<Button>(R.id.btn_login).setOnClickListener {
            // When no listener is set, the click does nothing.
            listener?.let {
                val account = CorsAccount()
                // Values come from the fields at click time, not from the preference values loaded
                // above.
                account.host = requireView().findViewById<EasyEditTextSaoItem>(R.id.ip_edit).editMessage.toString()
                account.port = requireView().findViewById<EasyEditTextSaoItem>(R.id.port_edit).editMessage.toString()
                account.username = requireView().findViewById<EasyEditTextSaoItem>(R.id.username_edit).editMessage.toString()
                account.password = requireView().findViewById<EasyEditTextSaoItem>(R.id.password_edit).editMessage.toString()
                it.onLogin(account)
            }
        }



        //输入框获取焦点时，当键盘遮盖住输入框时调整输入框位置
        requireView().findViewById<EasyEditTextSaoItem>(R.id.password_edit)
                .focusCall = { _, hasFocus ->
                    if (hasFocus) {
                        // Runs only when the password field gains focus; losing focus causes no
                        // scroll.
                        changeInputLayout()
                    }
                }

    }

    private val passwordAction: () -> Unit = {
        if (requireView().findViewById<EasyEditTextSaoItem>(R.id.password_edit).isEditFocus) {
            changeInputLayout()
        }
    }

    /**
     * 调整输入框位置
     */
    private fun changeInputLayout() {
        // 输入框滑动
        val r = Rect()
        // r receives the window's visible area, so with the keyboard up r.bottom is the keyboard's
        // top edge.
        requireView().findViewById<ScrollView>(R.id.input_layout).getWindowVisibleDisplayFrame(r)
        val screenHeight: Int = r.bottom
        val heightDiff: Int = requireView().findViewById<ScrollView>(R.id.input_layout).rootView
                .measuredHeight - screenHeight
        // For example, a 1920-pixel root with r.bottom at 1200 gives heightDiff 720, so the
        // keyboard counts as shown.
        if (heightDiff > 100) { // adjust your reasonable threshold
            val location = IntArray(2)
            for (i in location.indices) {
                location[i] = 0
            }
            requireView().findViewById<EasyEditTextSaoItem>(R.id.password_edit).getLocationInWindow(location)
            // For example, a field top at y 900 with r.bottom 1200 gives offset 300. A ScrollView
            // 250 tall passes the check because 1200 > 1150, so the content scrolls by 300.
            val offset: Int = r.bottom - location[1]
            if (r.bottom > location[1] + requireView().findViewById<ScrollView>(R.id.input_layout).height) {
                requireView().findViewById<ScrollView>(R.id.input_layout).scrollTo(0, offset)
            }
        }
    }

    /**
     * Enables login only when all four editMessage values are non-null and non-empty; a null value
     * counts as empty. Because && short-circuits, checking stops at the first empty field.
     */
    private fun setInputLonginEnable() {
        val text = requireView().findViewById<EasyEditTextSaoItem>(R.id.ip_edit).editMessage ?: ""
        text.matches(netRegex) || text.matches(ipRegex) || text.matches(webRegex)
        requireView().findViewById<Button>(R.id.btn_login).isEnabled = requireView().findViewById<EasyEditTextSaoItem>(R.id.ip_edit).editMessage?.let {
            return@let it.length > 0
        } ?: kotlin.run { false } &&
                requireView().findViewById<EasyEditTextSaoItem>(R.id.port_edit).editMessage?.let {
                    return@let it.length > 0
                } ?: kotlin.run { false } &&
                requireView().findViewById<EasyEditTextSaoItem>(R.id.username_edit).editMessage?.let {
                    return@let it.length > 0
                } ?: kotlin.run { false } &&
                requireView().findViewById<EasyEditTextSaoItem>(R.id.password_edit).editMessage?.let {
                    return@let it.length > 0
                } ?: kotlin.run { false }
    }

    /**
     * Implemented by the host to receive the entered account from the login click.
     */
    interface OnLoginListener {
        fun onLogin(account: CorsAccount)
    }
}
