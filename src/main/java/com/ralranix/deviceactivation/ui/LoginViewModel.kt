/*
 * Runs the password login request and turns a successful token response into the in-memory user
 * and that user's database. login publishes progress through loadState and runs the request on
 * Dispatchers.IO, then reports to the ResultListener. The second lambda given to launch handles
 * failures thrown along the way. setUserData is a separate call made with the token once it is
 * obtained. It sets ActivationUtil.mUser, opens ActivationDB for the user's guid and, outside
 * debug mode, stores the token fields in SharedPreferences.
 */
package com.ralranix.deviceactivation.ui

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.ralranix.deviceactivation.base.BaseViewModel
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.db.ActivationDB
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.entity.account.User
import com.ralranix.deviceactivation.network.ActivationNetService
import com.ralranix.deviceactivation.network.bean.OAuthTokenBean
import com.ralranix.deviceactivation.util.ActivationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class LoginViewModel : BaseViewModel() {

    fun login(userName: String, password: String, listener: ResultListener<OAuthTokenBean>) {
        // The first lambda is the work and the second receives a failure. That failure value is
        // assigned to loadState and read for its code and msg.
        launch(
            {
                loadState.value = LoadState.Loading("")
                // async followed at once by await runs the request on an IO thread while this
                // coroutine suspends. The loadState updates before and after it stay on the
                // launching context.
                val data = async(Dispatchers.IO) {
                    // IS_DEBUG chooses between two services that expose the same loginByPassword
                    // call.
                    if (ActivationUtil.IS_DEBUG)
                        ActivationNetService.getLoginService().loginByPassword(userName, password)
                    else
                        ActivationNetService.getAuthLoginService()
                            .loginByPassword(userName, password)
                }.await()
                LogUtils.i("data $data")
                // Only status 200 counts as success. Every other status goes to the Fail branch
                // along with the server's message.
                if (data?.status == 200) {
                    loadState.value = LoadState.Success()
                    listener.onResult(data.data!!)
                } else {
                    loadState.value = LoadState.Fail(msg = data.message)
                    listener.onError(data.status, data.message)
                }
            },
            {
                // The same failure value feeds both the UI state and listener.onError, so
                // observers and the caller see one code and message.
                loadState.value = it
                LogUtils.e("login ${it.msg}   code ${it.code}")
                listener.onError(it.code, it.msg)
            }
        )
    }

    /**
     * Copies the token fields into a new User. ActivationDB needs user.guid, so this call belongs
     * after a successful login.
     */
    fun setUserData(data: OAuthTokenBean) {
        val user = User().also {
            it.accessToken = data.access_token
            it.icc = data.icc
            it.refreshToken = data.refresh_token
            it.expireIn = data.expire_in
            it.guid = data.guid
            it.name = data.name
            it.username = data.username
            it.id = data.id
            it.mobile = data.mobile
            it.avatar = data.avatar
        }
        // mUser is set before the database is initialised, and saving to preferences comes last.
        ActivationUtil.mUser = user
        // 初始化DB
        ActivationDB.init(ActivationUtil.app, user.guid)
        saveUserData(data)
    }

    private fun saveUserData(data: OAuthTokenBean) {
        // In debug builds nothing is written, so the session exists only in memory.
        if (!ActivationUtil.IS_DEBUG) {
            SPUtils.getInstance().put("accessToken", data.access_token)
            SPUtils.getInstance().put("refreshToken", data.refresh_token)
            SPUtils.getInstance().put("userAvatar", data.avatar)
            SPUtils.getInstance().put("userGuid", data.guid)
            SPUtils.getInstance().put("userId", data.id)
            SPUtils.getInstance().put("name", data.name)
            SPUtils.getInstance().put("expireIn", data.expire_in)
            SPUtils.getInstance().put("username", data.username)
            SPUtils.getInstance().put("mobile", data.mobile)
            SPUtils.getInstance().put("icc", data.icc)
        }
    }

}
