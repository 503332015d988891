/*
 * Full-screen, non-cancelable dialog that asks the stored user to re-enter a password and logs in
 * again with the mobile number kept in shared preferences. It serves as the IReLogin entry point,
 * holding the callback, and as the ILoginState listener of its own LoginPresenter, which onCreate
 * creates along with a reusable loading dialog. reLogin sets AccountManager's isLogging flag and
 * both results clear it; showReLogin refuses to show while the flag is set. On success the
 * callback's onSuccess runs and the dialog closes. On failure a toast appears and the dialog stays
 * open for another try. The toolbar navigation closes it and reports onCancelled.
 */
package com.ralranix.agri.auth.ui

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.intefaces.IReLogin
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.auth.domain.ILoginState
import com.ralranix.agri.auth.domain.LoginPresenter
import com.ralranix.agri.auth.util.ExceptionMessage2
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog

class ReLoginDialogFragment : BaseDialogFragment(),IReLogin,ILoginState {
    /**
     * Created once in onCreate and reused; the isAdded checks stop it from being shown twice or
     * dismissed when it is not showing.
     */
    private lateinit var loading: LoadingDialog
    private var reLoginCallBack: IReLoginCallBack?=null
    private lateinit var reLoginPasswordEt: EditText
    private lateinit var loginPresenter: LoginPresenter
    /**
     * Starts false to match the password field's default hidden state.
     */
    private var visiblePassword = false
    private lateinit var passwordCb: ImageButton


    override fun getReLoginCallBack(): IReLoginCallBack? = reLoginCallBack
    override fun setReLoginCallBack(reLoginCallBack: IReLoginCallBack?) {
        this.reLoginCallBack=reLoginCallBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginPresenter = LoginPresenter(this, requireContext())
        loading = Dialogs.loading(getString(R.string.auth_logging))
    }

    override fun getLayoutId(): Int = R.layout.auth_dialog_relogin_2

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // Back presses and outside touches cannot close the dialog, so only the navigation button
        // or a successful login does.
        isCancelable=false
        setFullScreen(true)
        topBar.setTitleTextColor(uiHelper.getColor(R.color.base_color_text))
        setTitle(getString(R.string.auth_fragment_title_re_login))
        val reLoginConfirm = container.findViewById<Button>(R.id.btn_re_login_confirm)
        val userName = container.findViewById<TextView>(R.id.tv_re_login_user_name)
        reLoginPasswordEt = container.findViewById(R.id.et_re_login_password)
        reLoginConfirm.setOnClickListener {
            reLogin()
        }
        // The IME send action also submits; returning false leaves the default editor-action
        // handling in place.
        reLoginPasswordEt.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                reLogin()
            }
            false
        }
        //初始化用户名字
        val name = kit.sharedPreHelper.getString("name")
        userName.text = name
        //默认密码不可见
        passwordCb = container.findViewById<ImageButton>(R.id.auth_cb_login_password_visible).apply {
            setOnClickListener {
                // When visible, the plain-text transformation and the open-eye icon are used; when
                // hidden, the password dots and the closed-eye icon are used.
                visiblePassword = !visiblePassword
                if (visiblePassword) {
                    reLoginPasswordEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    passwordCb.setImageResource(R.drawable.auth_ic_eye)
                } else {
                    reLoginPasswordEt.transformationMethod = PasswordTransformationMethod.getInstance()
                    passwordCb.setImageResource(R.drawable.auth_ic_eye_closed)
                }
            }
        }
        setNavigationClickListener {
            // The dialog is dismissed before the caller is told the re-login was cancelled.
            dismiss()
            reLoginCallBack?.onCancelled()
        }
    }

    private fun reLogin() {
        // Trimming every character up to ' ' strips spaces and control characters at both ends, so
        // "  abc\n" becomes "abc". Whitespace-only input becomes empty, triggers the toast and
        // sends no request.
        val password = reLoginPasswordEt.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(password)) {
            kit.showToast(getString(R.string.auth_hit_password_empty))
            return
        }
        // The flag is set before the request so that showReLogin ignores further calls while it is
        // pending.
        AccountManager.getInstance().isLogging = true
        // If no mobile number is stored, an empty string is passed to the presenter.
        val mobile = kit.sharedPreHelper.getString("mobile") ?: ""
        loginPresenter.loginByPassword(mobile, password)
    }

    override fun showReLogin(fragmentManager: FragmentManager?) {
        // Three guards keep at most one copy showing: a null manager, a login already in progress,
        // or a fragment already present under this class's simple-name tag.
        if (fragmentManager == null) return
        if (AccountManager.getInstance().isLogging) return
        if (fragmentManager.findFragmentByTag(this.javaClass.simpleName) != null) return
        show(fragmentManager, this.javaClass.simpleName)
    }

    override fun onLoading() {
        showLoading()
    }

    private fun showLoading(){
        safeUI{
            if (!loading.isAdded){
                // The loading dialog is shown on this fragment's fragmentManager, inside safeUI.
                loading.show(fragmentManager)
            }
        }
    }

    override fun onSuccess() {
        hideLoading()
        AccountManager.getInstance().isLogging = false
        reLoginCallBack?.onSuccess()
        dismiss()
    }

    override fun onFail(e: Throwable) {
        hideLoading()
        // The dialog stays open after a failure, so the user can correct the password and submit
        // again.
        AccountManager.getInstance().isLogging = false
        // The error text is resolved with Res.context rather than this fragment's context.
        kit.showToast(ExceptionMessage2.getErrorMsg(Res.context,e))
    }

    private fun hideLoading(){
        safeUI{
            if (loading.isAdded){
                loading.dismiss()
            }
        }
    }

}
