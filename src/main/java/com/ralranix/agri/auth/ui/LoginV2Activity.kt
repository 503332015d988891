/*
 * Hosts the login screen, swapping a password-login fragment and an SMS-code-login fragment in one
 * container, both driven by a single LoginPresenter. initView must run before either fragment is
 * built, because it creates the lateinit presenter that each fragment receives. The presenter
 * reports back through the ILoginState callbacks. onLoading sets AccountManager's isLogging flag
 * and shows a loading dialog. onSuccess and onFail clear the flag and the dialog, then either
 * navigate to the home route or show an error toast.
 */
package com.ralranix.agri.auth.ui

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.xa.xdk.R
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.auth.config.AuthConfig
import com.ralranix.agri.auth.domain.ILoginState
import com.ralranix.agri.auth.domain.LoginPresenter
import com.ralranix.agri.auth.util.ExceptionMessage2
import com.ralranix.agri.base.BaseActivity
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import java.util.Locale

class LoginV2Activity : BaseActivity(), ILoginState {

    private lateinit var mLoginPresenter: LoginPresenter

    /**
     * Kept so onSuccess and onFail can dismiss the dialog; it is null when no loading dialog is
     * showing.
     */
    private var mLoadDialog: LoadingDialog? = null

    override fun getLayoutId(): Int = R.layout.auth_activity_login_v2

    override fun initView(savedInstanceState: Bundle?) {
        // The register button stays visible only when the default locale language is "zh",
        // compared case-insensitively; for example, "en" hides it.
        if (!Locale.getDefault().language.equals("zh", ignoreCase = true)) findViewById<Button>(R.id.btn_register).visibility = View.GONE
        mLoginPresenter = LoginPresenter(this, this)
        initVersion()
        loginByPasswordUI()
    }

    private fun initVersion() {
        val pm: PackageManager = packageManager
        var versionName = ""
        try {
            // versionName can be null, so it falls back to an empty string; a lookup failure also
            // leaves it empty, and the label then reads "V ".
            versionName = pm.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // For example, versionName "2.3.1" gives the label "V 2.3.1".
        findViewById<TextView>(R.id.auth_tv_login_version).text = "V %s".format(versionName)
    }

    private fun loginByPasswordUI() {
        // Each switch builds a new fragment and replaces the previous one in the container; the
        // two change-way listeners call each other's method to flip back and forth.
        FragmentPasswordLogin().apply {
            setLoginPresenter(mLoginPresenter)
            setOnChangedLoginWayListener {
                loginBySMSCodeUI()
            }
        }.let { fragment ->
            supportFragmentManager.beginTransaction().replace(R.id.layout_container, fragment).commit()
        }
    }

    private fun loginBySMSCodeUI() {
        FragmentSMSCodeLogin().apply {
            setLoginPresenter(mLoginPresenter)
            setOnChangedLoginWayListener {
                loginByPasswordUI()
            }
        }.let { fragment ->
            supportFragmentManager.beginTransaction().replace(R.id.layout_container, fragment).commit()
        }
    }

    override fun initListener(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.btn_register).setOnClickListener {
            RegisterDialogFragment().show(supportFragmentManager, "REGISTER")
        }
    }

    override fun onLoading() {
        AccountManager.getInstance().isLogging = true
        mLoadDialog = Dialogs.loading(getString(R.string.auth_logging)).show(supportFragmentManager)
    }

    override fun onSuccess() {
        AccountManager.getInstance().isLogging = false
        // The flag is cleared at once, while the dialog dismissal and the navigation run later in
        // a runnable posted to the handler.
        uiHelper.handler.post {
            mLoadDialog?.dismiss()
            mLoadDialog = null
            enterHome()
        }
    }

    override fun onFail(e: Throwable) {
        e.printStackTrace()
        mLoadDialog?.dismiss()
        mLoadDialog = null
        kit.showToast(ExceptionMessage2.getErrorMsg(this, e))
        // The flag is cleared last, after the dialog is gone and the toast has been requested.
        AccountManager.getInstance().isLogging = false
    }

    private fun enterHome() {
        // finish() closes the login activity after navigating to the home route.
        ARouter.getInstance().build(AuthConfig.homeNav).navigation()
        finish()
    }

}
