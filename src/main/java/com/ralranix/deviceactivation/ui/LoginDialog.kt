/*
 * A login dialog that collects a user name and password and hands them to the LoginListener given
 * to the constructor. initView looks up the four views and then wires the text watchers and click
 * listeners. Every edit to either field re-checks whether the login button is enabled. The
 * password field empties itself when LanguageUtil reports Chinese text or emoji in it. A toggle
 * button flips visiblePassword and switches both the password masking and the toggle's icon.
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
import android.widget.Toast
import com.blankj.utilcode.util.ToastUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.util.LanguageUtil
import com.ralranix.deviceactivation.widget.dialog.BaseLoginDialog

class LoginDialog(context: Context, listener: BaseLoginDialog.LoginListener) :
    BaseLoginDialog(context, listener) {

    /**
     * Tracks whether the password shows as plain text. It starts false to match the masking set in
     * initEditText, and only the toggle button changes it.
     */
    private var visiblePassword = false

    /**
     * These are assigned in initView. Reading any of them before initView runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var editUserName: EditText
    private lateinit var editPassword: EditText
    private lateinit var loginBtn: Button
    private lateinit var passWordVisibleBtn: ImageButton

    override fun getLayoutId(): Int {
        return R.layout.dialog_device_login
    }

    override fun initView(view: View) {
        // Together these stop outside taps and the back key from closing the dialog. Closing is
        // left to code that holds it, such as the listener that receives it in onLogin.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        editUserName = view.findViewById(R.id.auth_et_login_user_name)
        editPassword = view.findViewById(R.id.auth_et_login_password)
        loginBtn = view.findViewById(R.id.btn_login)
        passWordVisibleBtn =
            view.findViewById(R.id.auth_cb_login_password_visible)
        // Both helpers use the lateinit views, so they must run after all four findViewById
        // lookups.
        initEditText()
        initListener()
    }

    private fun initListener() {
        loginBtn.setOnClickListener {
            val userName = editUserName.text.toString()
            val password = editPassword.text.toString()
            // This tests the raw text, so a value made only of spaces passes this check. The
            // toasts show the hint strings for the missing field.
            if (userName.isEmpty()) {
                ToastUtils.showShort(R.string.login_hint_user_name)
                return@setOnClickListener
            }
            if (password.isEmpty()) {
                ToastUtils.showShort(R.string.login_hint_password)
                return@setOnClickListener
            }
            // The dialog passes itself so the listener can dismiss it or keep it open once the
            // login result is known.
            listener.onLogin(userName, password, this)
        }

        passWordVisibleBtn.setOnClickListener {
            // The first tap sets the flag to true, which shows plain text and the seen icon. A
            // second tap restores masking and the unseen icon.
            visiblePassword = !visiblePassword
            if (visiblePassword) { //显示明文
                editPassword.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                passWordVisibleBtn.setImageResource(R.mipmap.device_login_ic_seen_normal)
            } else { //隐藏密码
                editPassword.transformationMethod =
                    PasswordTransformationMethod.getInstance()
                passWordVisibleBtn.setImageResource(R.mipmap.device_login_ic_unseen_normal)
            }
        }
    }

    private fun initEditText() {
        editUserName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Runs on every change so the button state always follows the current contents of
                // both fields.
                updateLoginButton()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        //不显示密码
        editPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        editPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                updateLoginButton()
            }

            // The Editable parameter is declared non-null here, unlike the user-name watcher.
            override fun afterTextChanged(s: Editable) {
                // Calling setText("") below fires this watcher again. The text is then empty, so
                // the check is skipped and the watcher does not loop.
                if (s.isNotEmpty()) {
                    if (LanguageUtil.isChinese(s.toString()) || LanguageUtil.containsEmoji(
                            s.toString()
                        )
                    ) {
                        Toast.makeText(
                            context,
                            R.string.device_active_login_password_error,
                            Toast.LENGTH_SHORT
                        ).show()
                        // Clearing the field also triggers onTextChanged, which disables the login
                        // button.
                        editPassword.setText("")
                    }
                }
            }
        })
    }

    /**
     * The button is enabled only when both trimmed fields are non-empty. For example, user "a"
     * with password "  " trims the password to empty, so the button stays disabled.
     */
    private fun updateLoginButton() {
        val userName = editUserName.text.toString().trim()
        val password = editPassword.text.toString().trim()
        loginBtn.isEnabled = userName.isNotEmpty() && password.isNotEmpty()
    }

}
