/*
 * Shows a re-login dialog for a known user. It displays the user's name, takes only a password,
 * and passes the user's mobile number and the typed password to the base dialog's login listener.
 * initView must run first, because both listener setups read the lateinit views it assigns. A text
 * watcher keeps the confirm button's enabled state in step with the password and wipes any input
 * that holds Chinese characters or emoji. A separate button switches the password between masked
 * and plain text.
 */
package com.ralranix.deviceactivation.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ToastUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.entity.account.User
import com.ralranix.deviceactivation.util.LanguageUtil
import com.ralranix.deviceactivation.widget.dialog.BaseLoginDialog

/**
 * mUser supplies both the name shown in the dialog and the mobile number sent as the login user
 * name.
 */
class ReLoginDialog(
    context: Context,
    var mUser: User,
    listener: BaseLoginDialog.LoginListener
): BaseLoginDialog(context, listener) {

    private lateinit var userName: TextView
    private lateinit var loginBtn: Button
    private lateinit var passWordVisibleBtn: ImageButton
    private lateinit var editPassword: EditText
    /**
     * Holds the state of the masking toggle. It starts false, which matches the
     * PasswordTransformationMethod that initEditText sets.
     */
    private var visiblePassword = false
    override fun getLayoutId(): Int {
        return R.layout.dialog_device_relogin
    }

    override fun initView(loginView: View) {
        // Stops a stray tap outside the dialog from dismissing it.
        setCanceledOnTouchOutside(false)
        userName = loginView.findViewById(R.id.tv_re_login_user_name)
        editPassword = loginView.findViewById(R.id.et_re_login_password)
        userName.setText(mUser.name)
        loginBtn = loginView.findViewById(R.id.btn_re_login_confirm)
        passWordVisibleBtn = loginView.findViewById(R.id.auth_cb_login_password_visible)
        // Order matters: both helpers read the lateinit views assigned just above, and they would
        // throw if called before those assignments.
        initEditText()
        initListener()
    }

    private fun initListener(){
        loginBtn.setOnClickListener {
            // Logs in with the mobile number, not the displayed name. The checks below show a hint
            // toast for whichever value is empty, and the mobile number is checked first.
            val user_name = mUser.mobile
            val password = editPassword.text.toString()
            if ( user_name.isNotEmpty()) {
                if (password.isNotEmpty()) {
                    listener.onLogin(user_name,password,this)
                } else {
                    ToastUtils.showShort(R.string.login_hint_password)
                }
            } else {
                ToastUtils.showShort(R.string.login_hint_user_name)
            }
        }
        passWordVisibleBtn.setOnClickListener {
            // Each tap flips the flag, and the masking and the eye icon then follow it. For
            // example, going from false to true shows plain text with the seen icon.
            visiblePassword = !visiblePassword
            if (visiblePassword) {
                editPassword!!.transformationMethod = HideReturnsTransformationMethod.getInstance()
                passWordVisibleBtn.setImageResource(R.mipmap.device_login_ic_seen_normal)
            } else {
                editPassword!!.transformationMethod = PasswordTransformationMethod.getInstance()
                passWordVisibleBtn.setImageResource(R.mipmap.device_login_ic_unseen_normal)
            }
        }
    }

    private fun initEditText() {
        val passWordTextWatch = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit, including the programmatic clear below, so the button is
                // disabled again after invalid input is wiped.
                updateLoginButton()
            }
            override fun afterTextChanged(s: Editable) {
                // Chinese characters and emoji are not allowed in the password
                if (s.isNotEmpty() && (LanguageUtil.isChinese(s.toString()) || LanguageUtil.containsEmoji(s.toString()))) {
                    val toast =
                        Toast.makeText(
                            context,
                            R.string.device_active_login_password_error,
                            Toast.LENGTH_SHORT
                        )
                    toast.show()
                    // Clearing the field fires this watcher again, but the empty text fails the
                    // isNotEmpty check, so the clear does not loop.
                    editPassword.setText("")
                }
            }
        }
        editPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        editPassword.addTextChangedListener(passWordTextWatch)
    }
    private fun updateLoginButton() {
        val password = editPassword!!.text.toString()
        // Whitespace-only input counts as empty here; for example, three spaces leave the button
        // disabled. The click handler itself only rejects a truly empty string.
        if (password.trim().isNotEmpty()) {
            loginBtn.setEnabled(true)
        } else {
            loginBtn.setEnabled(false)
        }
    }
}
