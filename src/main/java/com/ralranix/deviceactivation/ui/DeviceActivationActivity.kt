/*
 * Sets up the activation screen, asks for permissions and starts location updates once they are
 * granted. In debug builds it then shows a login dialog; otherwise it reads a JSON user from the
 * launching intent into ActivationUtil.mUser and opens ActivationDB for that user's guid. The
 * login and re-login dialogs both send credentials to LoginViewModel.login, store a returned token
 * with setUserData, and show the dialog again on error. A ReLogin value posted to
 * ActivationUtil.loginStateLiveData opens the re-login dialog, after which the state is reset to
 * NONE.
 */
package com.ralranix.deviceactivation.ui

import android.content.DialogInterface
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseActivity
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.db.ActivationDB
import com.ralranix.deviceactivation.entity.LoginState
import com.ralranix.deviceactivation.entity.account.User
import com.ralranix.deviceactivation.manager.XaLocationManager
import com.ralranix.deviceactivation.network.bean.OAuthTokenBean
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.PermissionHelper
import com.ralranix.deviceactivation.util.StatusBarUtil
import com.ralranix.deviceactivation.widget.dialog.ActivationDialog
import com.ralranix.deviceactivation.widget.dialog.BaseDialog
import com.ralranix.deviceactivation.widget.dialog.BaseLoginDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DeviceActivationActivity : BaseActivity<LoginViewModel>() {

    /**
     * Held as a field so that showReLoginDialog can refuse to build a second dialog while one is
     * showing, and so that the success callback can dismiss it.
     */
    var reLoginDialog: ReLoginDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_device_activation
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        StatusBarUtil.setStatusBarStyle(this, true)
        requestPermission()
    }

    override fun initData() {
        super.initData()
        initLoadingData()
        // The observer is registered before either login path runs, so it sees ReLogin states
        // posted after this point.
        initReloginData()
        if (ActivationUtil.IS_DEBUG) {
            showLoginDialog()
        } else {
            getUserData()
        }
    }

    private fun initReloginData() {
        ActivationUtil.loginStateLiveData.observe(this, Observer<LoginState> { it: LoginState? ->
            it?.let {
                LogUtils.i(it.toString())
                if (it is LoginState.ReLogin) {
                    // Waits 200 ms and then offers re-login only when mUser has a non-empty mobile
                    // number; without one the state is cleared and no dialog appears.
                    lifecycleScope.launch {
                        delay(200)
                        if (!ActivationUtil.mUser.mobile.isNullOrEmpty()) {
                            showReLoginDialog()
                        }
                        // LiveData replays its last value to new observers, so leaving ReLogin in
                        // place would reopen the dialog the next time this screen observes.
                        ActivationUtil.loginStateLiveData.value = LoginState.NONE()
                    }
                }
            }
        })
    }

    private fun showLoginDialog() {
        val loginDialog = LoginDialog(this, object : BaseLoginDialog.LoginListener {
            override fun onLogin(userName: String, password: String, dialog: BaseDialog) {
                mViewModel?.login(userName, password, object : ResultListener<OAuthTokenBean> {
                    override fun onResult(data: OAuthTokenBean) {
                        mViewModel?.setUserData(data)
                        dialog.dismiss()
                        ToastUtils.showShort(R.string.device_active_login_successful)
                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        ToastUtils.showShort(errorMsg)
                        // A failed login keeps the dialog on screen, or shows it again if it was
                        // closed, so the user can retry.
                        if (!dialog.isShowing) {
                            dialog.show()
                        }
                    }

                })
            }
        })
        loginDialog.show()
        // Any dismissal, including one after a successful login, checks mUser.accessToken; if it
        // is still empty the user is told they are not logged in and gets the exit prompt.
        loginDialog.setOnDismissListener { dialog: DialogInterface? ->
            if (ActivationUtil.mUser.accessToken.isEmpty()) {
                ToastUtils.showShort(R.string.user_not_login)
                showExitDialog()
            }
        }
    }

    internal fun showReLoginDialog() {
        // Returns early if a re-login dialog is already visible; a dismissed one is replaced by a
        // new instance.
        reLoginDialog?.let {
            if (it.isShowing) {
                return
            }
        }
        reLoginDialog = ReLoginDialog(this, ActivationUtil.mUser, object : BaseLoginDialog.LoginListener {
            override fun onLogin(userName: String, password: String, dialog: BaseDialog) {
                mViewModel?.login(userName, password, object : ResultListener<OAuthTokenBean> {
                    override fun onResult(data: OAuthTokenBean) {
                        mViewModel?.setUserData(data)
                        // Dismisses through the field rather than the callback's dialog argument,
                        // so it relies on reLoginDialog still being set when the response arrives.
                        reLoginDialog!!.dismiss()
                        ToastUtils.showShort(R.string.device_active_login_successful)
                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        ToastUtils.showShort(errorMsg)
                        if (!dialog.isShowing) {
                            dialog.show()
                        }
                    }
                })
            }
        })
        reLoginDialog?.show()
        reLoginDialog?.setOnDismissListener { dialog -> }
    }

    private fun showExitDialog() {
        // The right button goes back to the login dialog and the left button closes the activity,
        // so the user cannot stay here without logging in.
        ActivationDialog.Builder(this)
                .setMessage("账号未登录，相关功能将无法使用？")
                .setRightListener(DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                    showLoginDialog()
                })
                .setLeftListener(DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                    finish()
                }).create().show()
    }

    /**
     * Expects the "user" extra to hold a User serialised as JSON; a missing intent or an empty
     * extra ends the activity through finishActivity.
     */
    private fun getUserData() {
        if (intent != null) {
            val user = intent.getStringExtra("user")
            if (user.isNullOrEmpty()) {
                finishActivity()
            } else {
                val fromJson = Gson().fromJson(user, User::class.java)
                // The let block skips a null result from Gson, which leaves mUser and the database
                // untouched.
                fromJson?.let {
                    LogUtils.i(it.toString())
                    ActivationUtil.mUser = it
                    // Runs after mUser is assigned, so the database is keyed by the guid of the
                    // user just parsed.
                    ActivationDB.init(ActivationUtil.app, ActivationUtil.mUser.guid)
                }
            }

        } else {
            finishActivity()
        }
    }

    /**
     * Shared by both not-logged-in exits in getUserData, so each shows the same toast before
     * finishing.
     */
    private fun finishActivity() {
        ToastUtils.showShort(R.string.user_not_login)
        finish()
    }

    override fun providerVMClass(): Class<LoginViewModel> {
        return LoginViewModel::class.java
    }

    private fun requestPermission() {
        PermissionHelper.request(object : PermissionHelper.OnPermissionGrantedListener {
            override fun onPermissionGranted() {
                LogUtils.i("onPermissionGranted")
                // Location updates start only after the grant; a denial closes the activity
                // instead.
                XaLocationManager.getInstance(applicationContext).onStart()
            }
        }, object : PermissionHelper.OnPermissionDeniedListener {
            override fun onPermissionDenied() {
                finish()
            }
        }, "android.permission-group.CAMERA", "android.permission-group.STORAGE", "android.permission-group.LOCATION")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the same application-context instance that was started in requestPermission.
        XaLocationManager.getInstance(applicationContext).onDestroy()
    }
}
