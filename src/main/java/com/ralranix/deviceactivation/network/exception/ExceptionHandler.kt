/*
 * Turns any Throwable from a request into a LoadState.Fail that carries a message and a numeric
 * code. An HttpServerException gets its text from ApiErrorUtil, looked up by code, apiTag and the
 * server's error code and message. A code of 4304 also pushes a ReLogin state to
 * ActivationUtil.loginStateLiveData. A Retrofit HttpException keeps its HTTP status, and every
 * other error is reported with code 0.
 */
package com.ralranix.deviceactivation.network.exception

import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.entity.LoginState
import com.ralranix.deviceactivation.network.interceptor.HttpServerException
import com.ralranix.deviceactivation.network.util.ApiErrorUtil
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import retrofit2.HttpException

object ExceptionHandler {
    fun handleException(e: Throwable, apiTag: String): LoadState.Fail {
        var errorMsg: String
        var code = 0
        when (e) {
            is HttpServerException -> {
                // httpCode may hold the status field from the response body rather than the HTTP
                // status, because HttpOKInterceptor fills it that way when the body parses.
                code = e.httpCode
                errorMsg = ApiErrorUtil.getApiErrorMsg(
                    code,
                    apiTag,
                    e.errorCode,
                    e.errorMsg,
                )

                if (code == 4304) {
                    ActivationUtil.loginStateLiveData.value = LoginState.ReLogin()
                }
            }
            is HttpException -> {
                code = e.code()
                errorMsg = e.message ?: ResUtil.getString(R.string.api_error_base_error)
            }
            else -> {
                // If the exception has no message, the generic base error string is used, and code
                // stays 0.
                errorMsg = e.message ?: ResUtil.getString(R.string.api_error_base_error)
            }
        }
        return LoadState.Fail(errorMsg, code)
    }
}
