/*
 * Builds user-facing messages, mainly for AuthApiException2, whose message holds a JSON body.
 * getErrorMsg checks AuthApiException2 before AuthApiException. For AuthApiException2 the JSON is
 * parsed into an AuthErrorBean and its status is mapped to string resources. Unlike
 * ExceptionMessage, no error-code suffix is appended, and this version takes no null throwable.
 */
package com.ralranix.agri.auth.util

import android.accounts.NetworkErrorException
import android.content.Context
import android.text.TextUtils
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.agri.exception.AuthApiException2
import com.ralranix.cloud.agri.model.AuthErrorBean
import com.ralranix.cloud.exception.ClientTimeException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ExceptionMessage2 {
    fun getErrorMsg(context: Context, e: Throwable): String = when (e) {
        is AuthApiException2 -> getAuthApiExceptionMessage( e) ?: ""
        is AuthApiException -> "${e.message}"
        else -> getOtherExceptionMessage(context, e)
    }

    private fun getAuthApiExceptionMessage(e: AuthApiException2): String? {
        // A null or empty message returns early with toString() and is never parsed.
        if (TextUtils.isEmpty(e.message)) return "未知错误：" + e.toString()
        try {
            // Any exception during parsing or status lookup is caught below, and the fixed
            // parse-error text is returned.
            val authErrorBean = JsonUtils.gson.fromJson(e.message, AuthErrorBean::class.java)
            return when (authErrorBean.status) {
                4303, 4301 -> Res.getString(R.string.libxdk_account_error)
                4304 -> Res.getString(R.string.libxdk_login_error_expired)
                4302 -> Res.getString(R.string.libxdk_refresh_token)
                4305 -> Res.getString(R.string.libxdk_login_err_client_expired)
                else -> authErrorBean.message
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            return "解析出错"
        }
    }

    private fun getOtherExceptionMessage(context: Context, e: Throwable): String {
        return when (e) {
            is SocketTimeoutException -> "访问服务器超时，请检查网络"
            is UnknownHostException, is  NetworkErrorException-> "没有网络，请检查网络是否开启"
            is ClientTimeException -> "与服务器时间不同步，请设置正确的本地日期和时间"
            else -> getUnknownExceptionMessage(context, e)
        }
    }

    private fun getUnknownExceptionMessage(context: Context, e: Throwable?) = if (e == null)
        "未知错误"
    else if (e.message == null)
        "未知错误" + e::class.java.simpleName
    else
        "未知错误" + e::class.java.simpleName + '(' + e.message + ')'
}
