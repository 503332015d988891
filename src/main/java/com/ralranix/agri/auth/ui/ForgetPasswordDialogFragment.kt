/*
 * Runs a password-reset dialog: the user enters a phone number, requests a verification code, then
 * types and confirms a new password before the reset is sent through LoginPresenter. Text watchers
 * on the four fields keep the confirm button enabled only while all of them hold non-blank text,
 * and the two password watchers also wipe a field that contains Chinese characters or emoji. A
 * 60-second CountDownTimer, started only after a successful code request, keeps the get-code
 * button locked and is reset in onStop. The reset result comes back through the ILoginState
 * callbacks, which show and clear a loading dialog and then either close this dialog or toast the
 * mapped error.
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
import android.widget.Toast
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.ralranix.agri.auth.domain.ILoginState
import com.ralranix.agri.auth.domain.LoginPresenter
import com.ralranix.agri.auth.util.ExceptionMessage2
import com.ralranix.agri.auth.util.LanguageUtil
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.impl.KitImpl
import com.ralranix.agri.common.interfaces.IKit

class ForgetPasswordDialogFragment : BaseFullDialog(), ILoginState {

    /**
     * Set in onLoading and cleared by onSuccess or onFail, so it only references a dialog while a
     * reset is in progress.
     */
    private var mLoadDialog: LoadingDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_forget_password
    }

    private lateinit var mLoginPresenter: LoginPresenter

    /**
     * Country code sent with both the code request and the reset call; it starts at 86 and is
     * replaced by the picker set up in initClickListener.
     */
    var mQCellCore = 86

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This fragment is handed to the presenter as its ILoginState listener, which is the route
        // by which the state callbacks below can reach it.
        mLoginPresenter = LoginPresenter(this, requireContext())

        // kit is lateinit and is read by the code-request callback and the state callbacks, so it
        // has to be set here before any of them can run.
        kit = KitImpl(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each of these steps looks up views through requireView, so they can only run once the
        // view exists, as it does here.
        initEditText()
        initClickListener()
        initTimer()
    }

    private fun initEditText() {
        // Shared by the phone and code fields; it only re-evaluates the confirm button.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateConfirmButton()
            }

            override fun afterTextChanged(s: Editable) {}
        }

        requireView().findViewById<EditText>(R.id.et_phone).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(R.id.et_code).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(R.id.et_set_password).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateConfirmButton()

            }

            override fun afterTextChanged(s: Editable) {
                // Clearing the field with setText fires this watcher again with empty text, and
                // this check stops that second pass from showing the toast again.
                if (s.isNotEmpty()) {
                    // 去除输入中的中文或表情
                    if (LanguageUtil.isChinese(s.toString()) || LanguageUtil.containsEmoji(s.toString())){
                        Toast.makeText(
                            context,
                            R.string.xdk_password_can_not_contain_chainese,
                            Toast.LENGTH_SHORT
                        ).show()
                        requireView().findViewById<EditText>(R.id.et_set_password).setText("")
                    }
                }
            }

        })
        // Same rule as the new-password field: re-check the button on each change and wipe the
        // whole entry if it holds Chinese characters or emoji.
        requireView().findViewById<EditText>(R.id.et_confirm_password).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateConfirmButton()

            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    // 去除输入中的中文或表情
                    if (LanguageUtil.isChinese(s.toString()) || LanguageUtil.containsEmoji(s.toString())){
                        Toast.makeText(
                            context,
                            R.string.xdk_password_can_not_contain_chainese,
                            Toast.LENGTH_SHORT
                        ).show()
                        requireView().findViewById<EditText>(R.id.et_confirm_password).setText("")
                    }
                }
            }

        })
    }

    private fun updateConfirmButton() {
        val phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val code = requireView().findViewById<EditText>(R.id.et_code).text.toString().trim()
        val password = requireView().findViewById<EditText>(R.id.et_set_password).text.toString().trim()
        val confirmPassword = requireView().findViewById<EditText>(R.id.et_confirm_password).text.toString().trim()

        val confirmButton = requireView().findViewById<Button>(R.id.btn_confirm)
        // Checks trimmed text, so a field holding only spaces keeps the button disabled; length
        // and match checks are left to doSetPassword.
        confirmButton.isEnabled = phone.isNotEmpty() && code.isNotEmpty() && password.isNotEmpty() && confirmPassword.isNotEmpty()
    }

    private fun initClickListener() {
        requireView().findViewById<TextView>(R.id.tv_back).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.btn_get_code).setOnClickListener {
            getVerifyCode()
        }

        requireView().findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            doSetPassword()
        }

        requireView().findViewById<TextView>(R.id.tv_QCellCore).setOnClickListener {
            val dialog = QCellCoreDialogFragment()
            // The picked code replaces mQCellCore and is shown with a plus sign, so 44 becomes
            // "+44"; later code and reset requests read the new value.
            dialog.setSelectedCountryCode { code ->
                mQCellCore = code
                requireView().findViewById<TextView>(R.id.tv_QCellCore).text = "+$mQCellCore"
            }
            dialog.show(childFragmentManager, "QCellCore")
        }
    }

    private fun initTimer() {
        // Runs 60 seconds with a tick each second; it is built once here and restarted with
        // start() on each successful code request.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59400 ms left shows as 59.
                val second = (millisUntilFinished / 1000).toString()
                requireView().findViewById<Button>(R.id.btn_get_code).text = getString(R.string.auth_resend, second)
            }

            // Also called directly from onStop, so this is the single path that restores the
            // button's enabled state, label and color.
            override fun onFinish() {
                requireView().findViewById<Button>(R.id.btn_get_code).isEnabled = true
                requireView().findViewById<Button>(R.id.btn_get_code).setText(R.string.auth_get_verify_code)
                requireView().findViewById<Button>(R.id.btn_get_code).setTextColor(Color.parseColor("#00B405"))
            }
        }
    }

    private fun getVerifyCode() {
        val phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString().trim()
        // A blank number never reaches the presenter; the field shows an inline error and takes
        // focus instead.
        if (TextUtils.isEmpty(phone)) {
            requireView().findViewById<EditText>(R.id.et_phone).error = getString(R.string.auth_hint_phone)
            requireView().findViewById<EditText>(R.id.et_phone).requestFocus()
        } else {
            // Disabled before the request so repeated taps cannot send several code requests. It
            // is enabled again by the countdown's onFinish, or on any failure.
            requireView().findViewById<Button>(R.id.btn_get_code).isEnabled = false
            mLoginPresenter.getVerifyCode(mQCellCore, phone) { ok, message ->
                if (view == null) return@getVerifyCode
                // On success the button stays disabled and the countdown takes over its label; on
                // failure it is enabled at once so the user can retry.
                if (ok) {
                    timer?.start()
                    requireView().findViewById<Button>(R.id.btn_get_code).setTextColor(Color.parseColor("#999999"))
                } else {
                    // Null or blank messages are skipped so no empty toast appears.
                    if (!message.isNullOrBlank()) {
                        kit.showToast(message)
                    }
                    requireView().findViewById<Button>(R.id.btn_get_code).isEnabled = true
                }
            }
        }
    }

    private fun doSetPassword() {
        val phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val code = requireView().findViewById<EditText>(R.id.et_code).text.toString().trim()
        val password = requireView().findViewById<EditText>(R.id.et_set_password).text.toString().trim()
        val confirmPassword = requireView().findViewById<EditText>(R.id.et_confirm_password).text.toString().trim()

        // Length is measured after trimming, so 6 to 16 characters pass: "abc12" (5 characters)
        // and any 17-character entry are both rejected with the field focused.
        if (password.length < 6 || password.length > 16) {
            requireView().findViewById<EditText>(R.id.et_set_password).error = getString(R.string.auth_enter_new_password)
            requireView().findViewById<EditText>(R.id.et_set_password).requestFocus()
            return
        }

        // Checked only after the length test, so a mismatch error appears only for a password of
        // valid length.
        if (password != confirmPassword) {
            requireView().findViewById<EditText>(R.id.et_confirm_password).error = getString(R.string.auth_password_inconsistent)
            requireView().findViewById<EditText>(R.id.et_confirm_password).requestFocus()
            return
        }

        // Sends the current country code with the trimmed fields; the outcome is reported back
        // through the ILoginState callbacks below.
        mLoginPresenter.resetPassword(mQCellCore, phone, code, password)
    }

    /**
     * Null until initTimer runs in onViewCreated; the ?. calls tolerate use before that.
     */
    private var timer: CountDownTimer? = null
    private lateinit var kit: IKit

    override fun onLoading() {
        mLoadDialog = Dialogs.loading(R.string.password_setting_processing)
        mLoadDialog?.show(childFragmentManager)
    }

    /**
     * The loading dialog is closed before the success toast, and dismiss() then closes this reset
     * dialog.
     */
    override fun onSuccess() {
        mLoadDialog?.dismiss()
        mLoadDialog = null
        kit.showToast(Res.getString(R.string.passsword_set_success))
        dismiss()
    }

    override fun onFail(e: Throwable) {
        e.printStackTrace()
        mLoadDialog?.dismiss()
        mLoadDialog = null
        // ExceptionMessage2 turns the throwable into the shown text; the dialog stays open so the
        // user can correct the input and retry.
        val message = ExceptionMessage2.getErrorMsg(requireContext(), e)
        kit.showToast(message)
    }

    /**
     * Cancelled so ticks no longer update the button after the fragment stops. The button is
     * restored so a code can be requested again on return.
     */
    override fun onStop() {
        super.onStop()
        timer?.cancel()
        timer?.onFinish()
    }
}
