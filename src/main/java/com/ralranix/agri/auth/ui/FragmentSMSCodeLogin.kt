/*
 * Runs the phone-number login screen: the phone and code fields enable the login button, and a
 * dialog sets the calling code used for both requests. Tapping get-code disables that button and
 * asks loginPresenter for a code. The callback is posted through kit.uiHelper.handler. On success
 * it starts a 60-second countdown that relabels the button each second, and on failure it shows
 * the error message and re-enables the button. The timer is created in onViewCreated, cancelled,
 * reset and dropped in onStop, and rebuilt in onStart.
 */
package com.ralranix.agri.auth.ui

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.xa.xdk.R
import com.ralranix.agri.common.impl.KitImpl
import com.ralranix.agri.common.interfaces.IKit

class FragmentSMSCodeLogin : BaseLoginFragment() {

    override val layoutId: Int
        get() = R.layout.layout_login_sms_code

    /**
     * Assigned in onCreate, which runs before onViewCreated, so it is ready before any get-code
     * tap can use it in the callback.
     */
    private lateinit var kit: IKit

    private var timer: CountDownTimer? = null
    // Selected country calling code
    private var mQCellCore: Int = 86

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        kit = KitImpl(context!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initEditText()
        initTimer()
        initClickListener()
    }

    private fun initEditText() {
        // One watcher instance serves both fields, because updateLoginButton rereads both fields
        // on every change.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateLoginButton()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        }

        requireView().findViewById<EditText>(R.id.et_phone).addTextChangedListener(watcher)
        requireView().findViewById<EditText>(R.id.et_code).addTextChangedListener(watcher)
    }

    private fun updateLoginButton() {
        val username = requireView().findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val password = requireView().findViewById<EditText>(R.id.et_code).text.toString().trim()
        requireView().findViewById<Button>(R.id.btn_login).isEnabled = username.isNotEmpty() && password.isNotEmpty()
    }

    private fun initClickListener() {
        requireView().findViewById<Button>(R.id.btn_login_password).setOnClickListener {
            mLoginWayListener?.invoke()
        }

        requireView().findViewById<TextView>(R.id.tv_QCellCore).setOnClickListener {
            val dialog = QCellCoreDialogFragment()
            // Only the dialog's callback changes the stored code. Picking 1, for example, stores 1
            // and shows "+1".
            dialog.setSelectedCountryCode{
                mQCellCore = it
                requireView().findViewById<TextView>(R.id.tv_QCellCore).text = "+$mQCellCore"
            }
            dialog.show(childFragmentManager, "QCellCore")
        }

        requireView().findViewById<Button>(R.id.btn_get_code).setOnClickListener {
            getVerifyCode()
        }

        requireView().findViewById<Button>(R.id.btn_login).setOnClickListener {
            doLogin()
        }

    }

    private fun initTimer() {
        // The total is 60000 ms with a tick every 1000 ms. The integer division drops fractions,
        // so 59500 ms remaining shows as "59".
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                requireView().findViewById<Button>(R.id.btn_get_code).text = getString(R.string.auth_resend, (millisUntilFinished / 1000).toString())
            }

            // Restores the button's enabled state, text and text color. onStop also calls this
            // directly.
            override fun onFinish() {
                requireView().findViewById<Button>(R.id.btn_get_code).isEnabled = true
                requireView().findViewById<Button>(R.id.btn_get_code).setText(R.string.auth_get_verify_code)
                requireView().findViewById<Button>(R.id.btn_get_code).setTextColor(Color.parseColor("#00B405"))
            }
        }
    }
    private fun getVerifyCode() {
        val phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString().trim()
        // An empty phone number only sets an error on the field. No request is sent and the button
        // stays enabled.
        if (TextUtils.isEmpty(phone)) {
            requireView().findViewById<EditText>(R.id.et_phone).error = getString(R.string.auth_hit_user_name)
        } else {
            // The button is disabled before the request so repeated taps cannot send several
            // codes. It comes back on a failure, or when the countdown ends.
            requireView().findViewById<Button>(R.id.btn_get_code).isEnabled = false
            loginPresenter.getVerifyCode(mQCellCore, phone){ result, errMsg ->
                kit.uiHelper.handler.post {
                    // The reply can arrive after the view is destroyed, and requireView would then
                    // throw, so the callback does nothing in that case.
                    if (view == null) return@post
                    if (result) {
                        // The countdown keeps the button disabled until onFinish re-enables it.
                        timer?.start()
                        requireView().findViewById<Button>(R.id.btn_get_code).setTextColor(Color.parseColor("#999999"))
                    }else{
                        // A blank message shows no toast, but the button is still re-enabled so
                        // the user can retry.
                        if(!errMsg.isNullOrBlank()) {
                            kit.showToast(errMsg)
                        }
                        requireView().findViewById<Button>(R.id.btn_get_code).isEnabled = true
                    }
                }
            }
        }
    }

    private fun doLogin() {
        val phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val code = requireView().findViewById<EditText>(R.id.et_code).text.toString().trim()
        // Sends the currently selected calling code, which is 86 until the dialog changes it.
        loginPresenter.loginByPhone(mQCellCore, phone, code)
    }

    /**
     * Cancelling stops further ticks from touching the view, and the button is reset. Setting the
     * timer to null makes timer?.start a no-op until onStart or onViewCreated creates a new one.
     */
    override fun onStop() {
        super.onStop()
        timer?.cancel()
        timer?.onFinish()
        timer = null
    }

    override fun onStart() {
        super.onStart()
        // On first start onViewCreated has already created the timer, so this only rebuilds one
        // after onStop cleared it. The view check ensures the tick callbacks will have a view to
        // update.
        if (timer == null && view != null) {
            initTimer()
        }
    }
}
