/*
 * Runs the password login screen, which enables the login button only when both fields hold text
 * after trimming and passes the trimmed user name and password to loginPresenter.loginByPassword.
 * onViewCreated calls super first and then initEditText and initClickListener, and every step
 * looks views up through requireView, so none of them can run before the view exists. The
 * visiblePassword flag is shared between the initial masking and the eye button, which flips it
 * and swaps the field's transformation method and icon.
 */
package com.ralranix.agri.auth.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import com.xa.xdk.R
import com.ralranix.agri.auth.util.LanguageUtil

class FragmentPasswordLogin : BaseLoginFragment() {

    override val layoutId: Int
        get() = R.layout.layout_login_password

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initEditText()
        initClickListener()
    }

    /**
     * Starts false to match the PasswordTransformationMethod set on the password field during
     * initEditText. The eye button flips it before choosing which method to apply.
     */
    private var visiblePassword = false

    private fun initEditText() {
        requireView().findViewById<EditText>(R.id.auth_et_login_user_name)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    // Fires on every edit, so the login button's enabled state always follows the
                    // current contents of both fields.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        updateLoginButton()
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                })

        requireView().findViewById<EditText>(R.id.auth_et_login_password).transformationMethod = PasswordTransformationMethod.getInstance()
        requireView().findViewById<EditText>(R.id.auth_et_login_password)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        updateLoginButton()
                    }

                    // Clearing the field here fires this watcher again. The length check then sees
                    // 0 and skips the test, which ends the cycle, and onTextChanged disables the
                    // login button because the password is now empty.
                    override fun afterTextChanged(s: Editable) {
                        if (s.length > 0) {
                            if (LanguageUtil.isChinese(s.toString()) || LanguageUtil.containsEmoji(s.toString())) {
                                Toast.makeText(context, R.string.xdk_password_can_not_contain_chainese, Toast.LENGTH_SHORT).show()
                                requireView().findViewById<EditText>(R.id.auth_et_login_password).setText("")
                            }
                        }
                    }
                })

        // The button that switches to SMS-code login is hidden here, so it cannot be tapped while
        // GONE even though a click listener is attached later.
        requireView().findViewById<Button>(R.id.btn_login_sms_code).visibility = View.GONE

    }

    /**
     * Trimming means whitespace-only input counts as empty. For example, a user name of "  "
     * leaves the button disabled.
     */
    private fun updateLoginButton() {
        val userName = requireView().findViewById<EditText>(R.id.auth_et_login_user_name).text.toString().trim()
        val password = requireView().findViewById<EditText>(R.id.auth_et_login_password).text.toString().trim()
        requireView().findViewById<Button>(R.id.btn_login).isEnabled = userName.isNotEmpty() && password.isNotEmpty()
    }

    private fun initClickListener() {
        requireView().findViewById<ImageButton>(R.id.auth_cb_login_password_visible).setOnClickListener {
            // Flipping first and then branching means the first tap (false → true) shows plain
            // text with HideReturnsTransformationMethod, and the next tap masks it again.
            visiblePassword = !visiblePassword
            when (visiblePassword) {
                true -> {
                    requireView().findViewById<EditText>(R.id.auth_et_login_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                    requireView().findViewById<ImageButton>(R.id.auth_cb_login_password_visible).setImageResource(R.drawable.ic_seen_normal)
                }
                false -> {
                    requireView().findViewById<EditText>(R.id.auth_et_login_password).transformationMethod = PasswordTransformationMethod.getInstance()
                    requireView().findViewById<ImageButton>(R.id.auth_cb_login_password_visible).setImageResource(R.drawable.ic_unseen_normal)
                }
            }
        }

        requireView().findViewById<Button>(R.id.btn_login_sms_code).setOnClickListener {
            mLoginWayListener?.invoke()
        }

        requireView().findViewById<Button>(R.id.btn_forget_password).setOnClickListener {
            // The dialog is hosted by childFragmentManager under the tag "FORGET", so it is tied
            // to this fragment's lifecycle.
            ForgetPasswordDialogFragment().show(childFragmentManager, "FORGET")
        }

        requireView().findViewById<Button>(R.id.btn_login).setOnClickListener {
            doLogin()
        }
    }

    /**
     * No emptiness check is made here; it relies on the login button being disabled until both
     * fields are non-empty. Surrounding spaces are stripped from the password too, so " abc " is
     * sent as "abc".
     */
    private fun doLogin(){
        val userName = requireView().findViewById<EditText>(R.id.auth_et_login_user_name).text.toString().trim()
        val password = requireView().findViewById<EditText>(R.id.auth_et_login_password).text.toString().trim()
        loginPresenter.loginByPassword(userName, password)
    }
}
