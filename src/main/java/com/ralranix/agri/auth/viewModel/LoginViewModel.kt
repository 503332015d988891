/*
 * Runs sign-in, token refresh, team lookup and app-invite requests on a three-thread pool and
 * reports each one through its own LiveData of RequestResult. Every public method creates a fresh
 * MutableLiveData and returns it at once. A worker thread then posts LOADING, followed by either
 * SUCCESS with the payload or FAIL with an exception. Token responses are written to shared
 * preferences by saveUserInfo and team responses by saveTeamInfo, so the stored keys change only
 * after a successful request. login chains two requests, fetching the team with the newly issued
 * access token before anything is saved.
 */
package com.ralranix.agri.auth.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralranix.agri.auth.util.NoTeamException
import com.ralranix.agri.common.utils.SharedPreHelper
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.AuthAPI
import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.agri.model.MyTeamBean
import com.ralranix.cloud.agri.model.OAuthTokenBean
import com.ralranix.cloud.agri.model.TeamBean
import com.ralranix.cloud.util.RequestResult
import com.ralranix.cloud.util.RequestState
import com.ralranix.cloud.util.XARequest

import java.util.concurrent.Executors

class LoginViewModel(private val authApi: AuthAPI, private val sharedPreHelper: SharedPreHelper) :
    ViewModel() {
    /**
     * Up to three requests run at once and further calls wait in the pool's queue. Each call gets
     * its own LiveData, so concurrent requests never share a result object.
     */
    private val pool = Executors.newFixedThreadPool(3)

    fun login(userName: String, password: String): MutableLiveData<RequestResult<OAuthTokenBean>> {
        val loginResult = MutableLiveData<RequestResult<OAuthTokenBean>>()

        pool.execute {
            try {
                // postValue is used because this runs off the main thread. If several values are
                // posted before the main thread handles them, only the last is delivered, so an
                // observer may never see LOADING.
                loginResult.postValue(RequestResult(RequestState.LOADING, null, null))

                val authTokenCall = authApi.loginByPassword(userName, password)
                val oAuthTokenBean = XARequest(authTokenCall).execute()
                if (oAuthTokenBean != null) {
                    val myTeamCall = Cloud.USER.getMyTeam(oAuthTokenBean.access_token)
                    val myTeam = XARequest(myTeamCall).execute()
                    if (myTeam != null) {
                        // A team counts as present if either identifier is set: id 0 with guid ""
                        // posts NoTeamException, while id 5 with an empty guid succeeds. In the
                        // failing case neither the token nor the team is stored.
                        if (myTeam.id > 0 || myTeam.guid.isNotEmpty()) {
                            saveUserInfo(oAuthTokenBean)
                            saveTeamInfo(myTeam)
                            loginResult.postValue(RequestResult(RequestState.SUCCESS, null, oAuthTokenBean))
                        } else {
                            loginResult.postValue(RequestResult(RequestState.FAIL, NoTeamException()))
                        }
                    } else {
                        // A null team body yields the same code 2001 error as a null token body
                        // below.
                        loginResult.postValue(RequestResult(RequestState.FAIL, AuthApiException(2001, "\u8bf7\u6c42\u7ed3\u679c\u4e3a\u7a7a")))
                    }
                } else {
                    loginResult.postValue(RequestResult(RequestState.FAIL, AuthApiException(2001, "\u8bf7\u6c42\u7ed3\u679c\u4e3a\u7a7a")))
                }
            } catch (e: Exception) {
                // Any exception from building or executing either request, or from saving, ends
                // the stream as FAIL with that exception.
                loginResult.postValue(RequestResult(RequestState.FAIL, e))
            }
        }

        return loginResult
    }

    /**
     * Unlike login, this saves whatever team is returned without checking its id or guid.
     */
    fun getMyTeam(accessToken: String): MutableLiveData<RequestResult<MyTeamBean>> {
        val loginResult = MutableLiveData<RequestResult<MyTeamBean>>()

        pool.execute {
            try {
                loginResult.postValue(RequestResult(RequestState.LOADING, null, null))

                val myTeamCall = Cloud.USER.getMyTeam(accessToken)
                val myTeam = XARequest(myTeamCall).execute()
                if (myTeam != null) {
                    saveTeamInfo(myTeam)
                    loginResult.postValue(RequestResult(RequestState.SUCCESS, null, myTeam))
                } else {
                    loginResult.postValue(RequestResult(RequestState.FAIL, AuthApiException(2001, "\u8bf7\u6c42\u7ed3\u679c\u4e3a\u7a7a")))
                }
            } catch (e: Exception) {
                loginResult.postValue(RequestResult(RequestState.FAIL, e))
            }
        }

        return loginResult
    }

    fun getTeams(accessToken: String): MutableLiveData<RequestResult<List<TeamBean>>> {
        val teamsLiveData = MutableLiveData<RequestResult<List<TeamBean>>>()

        pool.execute {
            try {
                teamsLiveData.postValue(RequestResult(RequestState.LOADING, null))
                val myTeamCall = Cloud.USER.getTeams(accessToken, 0)
                // This reads the call's body directly rather than through XARequest. A null body
                // makes !! throw, and the catch below turns that into FAIL.
                val teamsData = myTeamCall.execute().body()!!.data

                teamsLiveData.postValue(RequestResult(RequestState.SUCCESS, null, teamsData))

            } catch (e: Exception) {
                teamsLiveData.postValue(RequestResult(RequestState.FAIL, e))
            }
        }

        return teamsLiveData
    }

    fun refreshToken(refreshToken: String): MutableLiveData<RequestResult<OAuthTokenBean>> {
        val loginResult = MutableLiveData<RequestResult<OAuthTokenBean>>()

        pool.execute {
            try {
                loginResult.postValue(RequestResult(RequestState.LOADING, null, null))

                // The first argument is the fixed string refresh_token, the OAuth 2 grant type for
                // renewing a token.
                val authTokenCall = authApi.refreshToken("refresh_token", refreshToken)
                val oAuthTokenBean = XARequest(authTokenCall).execute()
                if (oAuthTokenBean != null) {
                    // Overwrites the stored user and token keys; the saved team keys are left as
                    // they were.
                    saveUserInfo(oAuthTokenBean)
                    loginResult.postValue(RequestResult(RequestState.SUCCESS, null, oAuthTokenBean))
                } else {
                    loginResult.postValue(RequestResult(RequestState.FAIL, AuthApiException(2001, "\u8bf7\u6c42\u7ed3\u679c\u4e3a\u7a7a")))
                }
            } catch (e: Exception) {
                loginResult.postValue(RequestResult(RequestState.FAIL, e))
            }
        }

        return loginResult
    }

    fun appInvite(accessToken: String, code: String): MutableLiveData<RequestResult<String>> {
        val result = MutableLiveData<RequestResult<String>>()

        pool.execute {
            try {
                result.postValue(RequestResult(RequestState.LOADING, null))
                val call = authApi.checkApp(accessToken, code)
                // Nothing is saved here; the body's data string is only passed on, and a null body
                // fails through the !! as in getTeams.
                val url = call.execute().body()!!.data
                result.postValue(RequestResult(RequestState.SUCCESS, null, url))

            } catch (e: Exception) {
                result.postValue(RequestResult(RequestState.FAIL, e))
            }
        }

        return result
    }

    /**
     * Writes ten preference keys, replacing any earlier values; expireIn is stored exactly as
     * received, not turned into a point in time.
     */
    private fun saveUserInfo(oAuthTokenBean: OAuthTokenBean) {
        sharedPreHelper.setString("accessToken", oAuthTokenBean.access_token)
        sharedPreHelper.setString("refreshToken", oAuthTokenBean.refresh_token)
        sharedPreHelper.setString("userAvatar", oAuthTokenBean.avatar)
        sharedPreHelper.setString("userGuid", oAuthTokenBean.guid)
        sharedPreHelper.setLong("userId", oAuthTokenBean.id)
        sharedPreHelper.setString("name", oAuthTokenBean.name)
        sharedPreHelper.setLong("expireIn", oAuthTokenBean.expire_in)
        sharedPreHelper.setString("username", oAuthTokenBean.username)
        sharedPreHelper.setString("mobile", oAuthTokenBean.mobile)
        sharedPreHelper.setString("icc", oAuthTokenBean.icc)
    }

    private fun saveTeamInfo(teamBean: MyTeamBean) {
        sharedPreHelper.setString("teamAvatar", teamBean.avatar)
        sharedPreHelper.setString("teamGuid", teamBean.guid)
        sharedPreHelper.setLong("teamId", teamBean.id)
        // A null leader name is stored as an empty string, so the key is written on every save.
        sharedPreHelper.setString("teamLeaderName", teamBean.leader_name ?: "")
        sharedPreHelper.setString("teamName", teamBean.name)
    }
}
