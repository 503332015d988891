/*
 * Shows a dialog that cannot be cancelled, asks for an invitation code and checks it with the
 * server through LoginViewModel. initView binds the views, initListener wires their clicks, and
 * initData builds the view model. The view model must exist before a click reaches invite. On
 * success, the "appInvited" flag is saved, the dialog closes and onValidateListener is told. The
 * close button instead finishes the hosting activity.
 */
package com.ralranix.agri.auth.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.xa.xdk.R
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.auth.viewModel.LoginViewModel
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.util.RequestState

class AppInviteDialogFragment : BaseDialogFragment() {
    interface OnValidateListener {
        fun onValidatePass()
    }

    /**
     * Called only after the server accepts a code, and after the dialog has been dismissed; when
     * it is null, nobody is notified.
     */
    var onValidateListener: OnValidateListener? = null

    private lateinit var loginViewModel: LoginViewModel
    private lateinit var closeBtn: ImageButton
    private lateinit var invitedCodeEt: EditText
    private lateinit var invitedBtn: Button
    override fun getLayoutId(): Int {
        return R.layout.auth_dialog_app_invite
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        setCancelable(false)
        setTopBarVisible(false)
        closeBtn = container.findViewById(R.id.auth_btn_app_invited_close)
        invitedCodeEt = container.findViewById(R.id.auth_et_app_invite_code)
        invitedBtn = container.findViewById(R.id.auth_btn_app_invite)
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // Closing without a valid code also finishes the activity, so the screen behind cannot be
        // reached without passing.
        closeBtn.setOnClickListener {
            dismiss()
            activity?.finish()
        }
        invitedBtn.setOnClickListener {
            // Trimming means input of only spaces, such as "  ", becomes "" and shows the prompt
            // instead of sending a request.
            val code=invitedCodeEt.text.toString().trim()
            if(code.isEmpty()){
                kit.showToast("请输入要求码")
            }else{
                invite(code)
            }
        }
    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // A custom factory is needed because LoginViewModel takes constructor arguments; scoping
        // it to this fragment keeps it across configuration changes.
        loginViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return LoginViewModel(
                    Cloud.AUTH,
                    kit.sharedPreHelper
                ) as T
            }
        }).get(LoginViewModel::class.java)
    }


    private fun invite(code: String) {
        val accessToken = AccountManager.getInstance().user.accessToken
        val data = loginViewModel.appInvite(accessToken, code)
        // The loading dialog is shown before observing and is dismissed in both the SUCCESS and
        // FAIL branches.
        val loading = Dialogs.loading().show(fragmentManager)
        data.observe(this, Observer {
            // Null values and any other state fall to the empty branch and keep the observer
            // attached until a final result arrives.
            when (it?.state) {
                RequestState.SUCCESS -> {
                    // Removing observers stops a later emission from repeating the toast, the flag
                    // write and the dismiss.
                    data.removeObservers(this)
                    if (loading.isAdded) {
                        loading.dismiss()
                    }
                    kit.showToast("验证通过")
                    // The stored flag records in shared preferences that the check has passed.
                    kit.sharedPreHelper.setBoolean("appInvited", true)
                    dismiss()
                    onValidateListener?.onValidatePass()
                }
                RequestState.FAIL -> {
                    data.removeObservers(this)
                    if (loading.isAdded) {
                        loading.dismiss()
                    }
                    // With a null throwable no toast is shown; in either case the dialog stays
                    // open so the user can try another code.
                    val exception = it.throwable
                    exception?.apply {
                        kit.showToast("验证失败:${this.message}")
                    }
                }
                else -> {
                }
            }
        })
    }
}
