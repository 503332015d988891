/*
 * Shows a full-screen splash and, after a short delay, routes the user based on the stored token
 * expiry. If the expiry is still in the future, it copies the persisted session fields from shared
 * preferences into the shared AccountManager user and team, then opens the home route. Otherwise
 * it asks LoginViewModel to refresh the token using the stored refresh token. It goes home on
 * success and to the login screen on failure. The delayed check relies on initData having already
 * created loginViewModel, because refreshToken reads that lateinit field.
 */
package com.ralranix.agri.auth.ui

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.xa.xdk.R
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.auth.config.AuthConfig
import com.ralranix.agri.auth.viewModel.LoginViewModel
import com.ralranix.agri.base.BaseActivity
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.OAuthTokenBean
import com.ralranix.cloud.util.RequestResult
import com.ralranix.cloud.util.RequestState

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature and fullscreen flags are set before super.onCreate so that they apply
        // before any content is added. requestWindowFeature fails once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.auth_acitivity_splash
    }

    override fun onStart() {
        super.onStart()
        // Both sides of the comparison are whole seconds. For example, a stored 1000500 against
        // now 1000000 takes the home branch, while equal values count as expired and force a
        // refresh.
        kit.runDelay({
            // expireIn is stored in seconds
            val expireIn = kit.sharedPreHelper.getLong("expireIn")
            val now = System.currentTimeMillis() / 1000
            if (expireIn > now) {
                saveUserInfo()
                onEnterHome()
            } else {
                refreshToken()
            }
        }, 200)
    }

    /**
     * Rebuilds the in-memory session from preferences so later screens see the logged-in user and
     * team without a network call. It runs only on the unexpired branch. The team keys must match
     * the ones TeamManageDialogFragment.saveTeamInfo writes.
     */
    private fun saveUserInfo() {
        val sharedPreHelper = kit.sharedPreHelper
        val accessToken = sharedPreHelper.getString("accessToken")
        val refreshToken = sharedPreHelper.getString("refreshToken")
        val userAvatar = sharedPreHelper.getString("userAvatar")
        val userGuid = sharedPreHelper.getString("userGuid")
        val userId = sharedPreHelper.getLong("userId")
        val name = sharedPreHelper.getString("name")
        val expireIn = sharedPreHelper.getLong("expireIn")
        val username = sharedPreHelper.getString("username")
        val icc = sharedPreHelper.getString("icc")
        val mobile = sharedPreHelper.getString("mobile")
        val teamName = sharedPreHelper.getString("teamName")
        val teamLeaderName = sharedPreHelper.getString("teamLeaderName")
        val teamId = sharedPreHelper.getLong("teamId")
        val teamGuid = sharedPreHelper.getString("teamGuid")
        val teamAvatar = sharedPreHelper.getString("teamAvatar")
        val user = AccountManager.instance.user
        val myTeam = AccountManager.instance.myTeam
        user.accessToken = accessToken
        user.refreshToken = refreshToken
        user.avatar = userAvatar
        user.guid = userGuid
        user.id = userId
        user.name = name
        user.username = username
        user.expireIn = expireIn
        user.icc = icc
        user.mobile = mobile
        myTeam.avatar = teamAvatar
        myTeam.guid = teamGuid
        myTeam.id = teamId
        myTeam.leader_name = teamLeaderName
        myTeam.name = teamName
    }

    /**
     * The factory always builds a LoginViewModel from Cloud.AUTH and the preferences helper. The
     * unchecked cast holds because only LoginViewModel is ever requested. The provider reuses an
     * existing instance for this activity, so create is called only when none exists yet.
     */
    override fun initData(savedInstanceState: Bundle?) {
        loginViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val viewModel = LoginViewModel(Cloud.AUTH, kit.sharedPreHelper)
                return viewModel as T
            }
        }).get(LoginViewModel::class.java)
    }

    private fun refreshToken() {
        val refreshToken = kit.sharedPreHelper.getString("refreshToken")
        // isLogging stays true while the refresh is pending and is cleared on both SUCCESS and
        // FAIL. Any other state, including null, does nothing and leaves it set.
        AccountManager.instance.isLogging = true
        loginViewModel.refreshToken(refreshToken)
            .observe(this, Observer<RequestResult<OAuthTokenBean>> {
                when (it?.state) {
                    RequestState.SUCCESS -> {
                        AccountManager.instance.isLogging = false
                        // On success this goes home directly and does not call saveUserInfo.
                        onEnterHome()
                    }
                    RequestState.FAIL -> {
                        AccountManager.instance.isLogging = false
                        enterLogin()
                    }
                    else -> {}
                }
            })
    }

    private fun onEnterHome() {
        enterHome()
    }

    private fun enterHome() {
            // The splash finishes after navigating, so pressing back from home does not return to
            // it.
            ARouter.getInstance().build(AuthConfig.homeNav).navigation()
            finish()
    }

    private fun showInviteDialog() {
        val dialogFragment = AppInviteDialogFragment()
        dialogFragment.onValidateListener = (object : AppInviteDialogFragment.OnValidateListener {
            override fun onValidatePass() {
                enterHome()
            }
        })
        dialogFragment.show(supportFragmentManager)
    }

    private fun enterLogin() {
        // The login screen is opened with an explicit intent, and the splash is finished so it
        // drops out of the back stack.
        val intent = Intent(applicationContext, LoginV2Activity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Assigned in initData; reading it before then throws.
     */
    private lateinit var loginViewModel: LoginViewModel

}
