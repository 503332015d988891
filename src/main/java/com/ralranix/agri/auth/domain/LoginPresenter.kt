/*
 * Signs a user in by password, SMS code or registration, then loads the user's team and stores
 * both. Each login path passes its prepared Retrofit call to executeLogin, which tells the
 * ILoginState listener onLoading first and then onSuccess or onFail. The token call runs first,
 * and the team call uses the token it returns. User and team data are written to shared
 * preferences and to the AccountManager singleton only after both calls succeed. Password reset
 * and verification-code requests run their own tasks and store nothing.
 */
package com.ralranix.agri.auth.domain

import android.content.Context
import android.text.TextUtils
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.auth.util.ExceptionMessage2
import com.ralranix.agri.auth.util.NoTeamException
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.SharedPreHelper
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.MyTeamBean
import com.ralranix.cloud.agri.model.OAuthTokenBean
import com.ralranix.cloud.agri.model.XagApiResult
import java.util.concurrent.Executors
import retrofit2.Call

class LoginPresenter(private val listener: ILoginState, private val context:Context) {

    private val sharedPreHelper = SharedPreHelper(context)

    private val pool = Executors.newFixedThreadPool(3)

    /**
     * A null body, null data or a missing team throws before saveUserInfo runs, so a failed login
     * stores nothing.
     */
    private fun executeLogin(accessTokenCall:Call<XagApiResult<OAuthTokenBean>>) {
        listener.onLoading()
        Task.singleTask {
            val result = accessTokenCall.execute().body()!!
            val token = (result.data?:throw RuntimeException("请求结果为空"))
            // Some responses leave access_token empty and carry the value in token instead;
            // isEmpty treats both null and "" as empty.
            if (TextUtils.isEmpty(token.access_token)){
                token.access_token = token.token
            }
            val teamResult = Cloud.USER.getMyTeam(token.access_token).execute().body()!!
            val teamBean = teamResult.data ?: throw RuntimeException("请求结果为空")
            // A team is rejected only when both identifiers are missing, so an id of 0 with a
            // non-empty guid still passes.
            if (teamBean.id <= 0 && teamBean.guid.isEmpty()) {
                throw NoTeamException()
            }
            saveUserInfo(token)
            saveTeamInfo(teamBean)
            updateAccount(token,teamBean)
        }.success {
            listener.onSuccess()
        }.error {
            listener.onFail(it)
        }.start()
    }

    fun loginByPassword(username: String, password: String) {
        executeLogin(Cloud.AUTH.loginByPassword(username,password))
    }

    fun loginByPhone(icc: Int, phone: String, verify_code:String){
       executeLogin(Cloud.AUTH.loginBySMS(icc, phone, verify_code))
    }

    /**
     * Registration takes the same path, so a successful sign-up also leaves the user logged in
     * with a team.
     */
    fun register(icc: Int, phone: String, verify_code: String, name: String, password: String) {
        executeLogin(Cloud.AUTH.register(icc, phone, verify_code, name, password))
    }


    /**
     * 忘记密码 修改密码
     */
    fun resetPassword(icc: Int, phone: String, verify_code: String, password: String) {
        listener.onLoading()
        Task.singleTask {
            // The response is not inspected, so success here only means that execute returned
            // without throwing.
            Cloud.AUTH.resetPassword(icc, phone, verify_code, password).execute()
        }.success {
            listener.onSuccess()
        }.error {
            listener.onFail(it)
        }.start()
    }

    /**
     * This listener parameter shadows the presenter's ILoginState and may be null. On error it
     * receives false and a message built by ExceptionMessage2. No onLoading is sent.
     */
    fun getVerifyCode(icc: Int, phone: String, listener: ((Boolean, String?) -> Unit)?){
        Task.singleTask{
            Cloud.AUTH.getVerifyCode(icc,phone).execute()

        }.success {
            listener?.invoke(true, null)
        }.error {
            it.printStackTrace()
            val errorMsg = ExceptionMessage2.getErrorMsg(context, it)
            listener?.invoke(false,errorMsg)
        }.start()
    }

    private fun saveUserInfo(oAuthTokenBean: OAuthTokenBean) {
        val accessToken = oAuthTokenBean.access_token
        val refreshToken = oAuthTokenBean.refresh_token
        val userAvatar = oAuthTokenBean.avatar
        val userGuid = oAuthTokenBean.guid
        val userId = oAuthTokenBean.id
        val name = oAuthTokenBean.name
        val expireIn = oAuthTokenBean.expire_in
        val username = oAuthTokenBean.username
        val mobile = oAuthTokenBean.mobile
        val icc = oAuthTokenBean.icc
        sharedPreHelper.setString("accessToken", accessToken)
        sharedPreHelper.setString("refreshToken", refreshToken)
        sharedPreHelper.setString("userAvatar", userAvatar)
        sharedPreHelper.setString("userGuid", userGuid)
        // userId and expireIn are stored as longs, and every other user field is stored as a
        // string.
        sharedPreHelper.setLong("userId", userId)
        sharedPreHelper.setString("name", name)
        sharedPreHelper.setLong("expireIn", expireIn)
        sharedPreHelper.setString("username",username)
        sharedPreHelper.setString("mobile",mobile)
        sharedPreHelper.setString("icc",icc)
    }

    private fun saveTeamInfo(teamBean: MyTeamBean) {
        val teamAvatar = teamBean.avatar
        val teamGuid = teamBean.guid
        val teamId = teamBean.id
        // A null leader name is stored as an empty string, while updateAccount copies it
        // unchanged, so it may be null there.
        val teamLeaderName = teamBean.leader_name ?: ""
        val teamName = teamBean.name
        sharedPreHelper.setString("teamAvatar", teamAvatar)
        sharedPreHelper.setString("teamGuid", teamGuid)
        sharedPreHelper.setLong("teamId", teamId)
        sharedPreHelper.setString("teamLeaderName", teamLeaderName)
        sharedPreHelper.setString("teamName", teamName)
    }

    /**
     * Changes the user and team objects held by AccountManager in place instead of replacing them.
     */
    private fun updateAccount(data: OAuthTokenBean, myTeamBean: MyTeamBean) {
        val user = AccountManager.instance.user
        val myTeam = AccountManager.instance.myTeam
        user.accessToken = data.access_token
        user.refreshToken = data.refresh_token
        user.expireIn = data.expire_in
        user.guid = data.guid
        user.id = data.id
        user.name = data.name
        user.username = data.username
        user.avatar = data.avatar
        user.mobile = data.mobile
        user.icc = data.icc

        myTeam.avatar = myTeamBean.avatar
        myTeam.guid = myTeamBean.guid
        myTeam.id = myTeamBean.id
        myTeam.leader_name = myTeamBean.leader_name
        myTeam.name = myTeamBean.name
    }
}
