/*
 * A full-screen dialog that registers an account from a phone number, SMS verification code and
 * password. It hands the work to LoginPresenter and gets the results back through its ILoginState
 * callbacks: onLoading, onSuccess and onFail. Text watchers on the four fields keep the register
 * button in step with the input. The get-code button starts a 60-second countdown after a
 * successful request. The calling code picked in a child dialog is sent with both presenter calls.
 * The countdown is torn down in onStop and rebuilt in onStart, and a successful registration opens
 * the home route and finishes the host activity.
 */
package com.ralranix.agri.auth.ui

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.xa.xdk.R
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.auth.config.AuthConfig
import com.ralranix.agri.auth.domain.ILoginState
import com.ralranix.agri.auth.domain.LoginPresenter
import com.ralranix.agri.auth.util.ExceptionMessage2
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.impl.KitImpl
import com.ralranix.agri.common.interfaces.IKit
import kotlinx.android.synthetic.main.dialog_register.*

class RegisterDialogFragment : BaseFullDialog(), ILoginState {

    // Built in onCreate with this fragment as its listener, so register() reports back through
    // onLoading, onSuccess and onFail below.
    private lateinit var mLoginPresenter: LoginPresenter

    // Counts down 60 seconds in 1-second ticks and relabels btn_get_code on each tick. It is
    // started only after a successful code request.
    private var timer: CountDownTimer? = null

    private lateinit var kit: IKit

    // Shown by onLoading. Both onSuccess and onFail dismiss it and clear the reference.
    private var mLoadDialog: LoadingDialog? = null

    // Country calling code of the phone number
    private var mQCellCore = 86

    override fun getLayoutId() = R.layout.dialog_register

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mLoginPresenter = LoginPresenter(this, context!!)
        kit = KitImpl(context!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initEditText()
        initClickListener()
        initTimer()
    }

    private fun initEditText() {
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateRegisterButton()
            }
        }
        et_phone.addTextChangedListener(textWatcher)
        et_code.addTextChangedListener(textWatcher)
        et_set_password.addTextChangedListener(textWatcher)
        et_confirm_password.addTextChangedListener(textWatcher)
    }

    private fun updateRegisterButton() {
        val phone = et_phone.text.toString().trim()
        val code = et_code.text.toString().trim()
        val password = et_set_password.text.toString().trim()
        val passwordConfirm = et_confirm_password.text.toString().trim()
        // Only checks that each trimmed field is non-empty, so whitespace-only input keeps the
        // button disabled. The length and match checks happen later, in doRegister.
        btn_register.isEnabled = phone.isNotEmpty() && code.isNotEmpty()
                && password.isNotEmpty() && passwordConfirm.isNotEmpty()
    }

    private fun initTimer() {
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millsUntilFinish: Long) {
                // Integer division rounds down, so 59500 ms remaining shows as "59".
                val time = (millsUntilFinish / 1000).toString()
                btn_get_code.text = getString(R.string.auth_resend, time)
            }

            // onStop also calls this directly to restore the button's enabled state, label and
            // colour.
            override fun onFinish() {
                btn_get_code.isEnabled = true
                btn_get_code.setText(R.string.auth_get_verify_code)
                btn_get_code.setTextColor(Color.parseColor("#00B405"))
            }
        }
    }

    private fun initClickListener() {
        tv_back.setOnClickListener { dismiss() }
        btn_get_code.setOnClickListener { getVerifyCode() }
        btn_register.setOnClickListener { doRegister() }
        tv_QCellCore.setOnClickListener {
            val dialog = QCellCoreDialogFragment()
            // Choosing 44, for example, shows "+44", and later code and register requests use 44.
            dialog.setSelectedCountryCode {
                mQCellCore = it
                tv_QCellCore.text = "+$mQCellCore"
            }
            dialog.show(childFragmentManager, "QCellCore")
        }
        tv_Agreement.text = "《" + getString(R.string.auth_user_protocols) + "》"
        tv_Agreement.setOnClickListener {
            val dialog = AgreementDialogFragment()
            dialog.setTitle(R.string.auth_user_protocols)
            dialog.show(childFragmentManager)
        }
    }

    private fun getVerifyCode() {
        val phone = et_phone.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            et_phone.error = getString(R.string.auth_hint_phone)
            et_phone.requestFocus()
            return
        }
        btn_get_code.isEnabled = false
        // The button stays disabled while the request runs; any failure re-enables it, and a
        // success waits for onFinish of the started timer.
        mLoginPresenter.getVerifyCode(mQCellCore, phone) { resp, msg ->
            if (view == null) return@getVerifyCode
            if (resp) {
                timer?.start()
                btn_get_code.setTextColor(Color.parseColor("#999999"))
            } else {
                if (!msg.isNullOrBlank()) kit.showToast(msg)
                btn_get_code.isEnabled = true
            }
        }
    }

    private fun doRegister() {
        val username = et_phone.text.toString().trim()
        val code = et_code.text.toString().trim()
        val password = et_set_password.text.toString().trim()
        val passwordConfirm = et_confirm_password.text.toString().trim()
        // The trimmed length must be 6 to 16 inclusive, so a 5- or 17-character password is
        // rejected. The trimmed value is also the one sent.
        if (password.length < 6 || password.length > 16) {
            et_set_password.error = getString(R.string.auth_enter_new_password)
            et_set_password.requestFocus()
            return
        }
        if (password != passwordConfirm) {
            et_confirm_password.error = getString(R.string.auth_password_inconsistent)
            et_confirm_password.requestFocus()
            return
        }
        // The phone number serves as both user name and phone
        mLoginPresenter.register(mQCellCore, username, code, username, password)
    }

    private fun enterHome() {
        // Opens the route held in AuthConfig.homeNav, then finishes the host activity.
        ARouter.getInstance().build(AuthConfig.homeNav).navigation()
        activity!!.finish()
    }

    override fun onLoading() {
        // The shared AccountManager flag stays true for the whole request, and both onSuccess and
        // onFail set it back to false.
        AccountManager.instance.isLogging = true
        mLoadDialog = Dialogs.loading(getString(R.string.auth_registering)).show(childFragmentManager)
    }

    override fun onSuccess() {
        AccountManager.instance.isLogging = false
        // The flag is cleared at once, while the dismissal and navigation are posted through
        // kit.uiHelper.handler instead of running inside the callback.
        kit.uiHelper.handler.post {
            mLoadDialog?.dismiss()
            mLoadDialog = null
            enterHome()
        }
    }

    override fun onFail(e: Throwable) {
        e.printStackTrace()
        mLoadDialog?.dismiss()
        mLoadDialog = null

        // ExceptionMessage2 turns the throwable into a message, which is shown as a toast.
        val errorMsg = ExceptionMessage2.getErrorMsg(context!!, e)
        kit.showToast(errorMsg)
        AccountManager.instance.isLogging = false
    }

    override fun onStart() {
        super.onStart()
        // timer is null only after onStop, so this rebuilds it when the dialog comes back. The
        // first time through, onViewCreated has already created it.
        if (timer == null) initTimer()
    }

    // The timer is cancelled, the button reset and the timer nulled here; onStart creates it again
    // when the dialog returns.
    override fun onStop() {
        super.onStop()
        timer?.cancel()
        // cancel() does not call onFinish, so it is called here by hand to re-enable and relabel
        // the button.
        timer?.onFinish()
        timer = null
    }

}
