/*
 * Turns a throwable, possibly null, into a message string for the user. getMessage tests the
 * exception types in order, and the first match picks a helper. Auth errors map known codes to
 * string resources and get an "A" code suffix. HTTP errors keep their own message and get an "H"
 * suffix. Network exceptions get fixed texts, and anything else falls back to a class-name
 * description.
 */
package com.ralranix.agri.auth.util

import android.accounts.NetworkErrorException
import android.content.Context
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.exception.ClientTimeException
import com.ralranix.cloud.util.exception.HttpContentException
import com.ralranix.cloud.util.exception.XAHttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ExceptionMessage {
    companion object {
        /**
         * A null e matches none of the type checks and ends in getUnknownExceptionMessage, which
         * returns the bare unknown-error text.
         */
        fun getMessage(context: Context, e: Throwable?) = when (e) {
            is AuthApiException -> getApiExceptionMessage(context, e)
            is HttpContentException -> getHttpContentExceptionMessage(context, e)
            is XAHttpException -> getHttpExceptionMessage(context, e)
            else -> getOtherExceptionMessage(context, e)
        }

        private fun getApiExceptionMessage(context: Context, e: AuthApiException): String {
            val code = e.code
            // The suffix is added to every branch, so code 4304 yields the expired-login text
            // followed by "(错误码: A4304)". An unmapped code with a null message gives "null" before
            // the suffix, because Kotlin's nullable String plus writes null as text.
            return when (code) {
                4303, 4301-> Res.getString(R.string.libxdk_account_error)
                4304 -> Res.getString(R.string.libxdk_login_error_expired)
                4302 -> Res.getString(R.string.libxdk_refresh_token)
                4305 -> Res.getString(R.string.libxdk_login_err_client_expired)
                else -> e.message
            }.plus("(错误码: A$code)")
        }

        private fun getHttpContentExceptionMessage(context: Context, e: HttpContentException): String {
            val code = e.code
            return when (code) {
                // Only these two content codes have fixed texts; any other code uses the generic
                // unknown-error format.
                HttpContentException.ERR_CONTENT_EMPTY -> "无数据"
                HttpContentException.ERR_JSON_FORMAT -> "数据格式转换错误"
                else -> getUnknownExceptionMessage(context, e)
            }
        }

        private fun getHttpExceptionMessage(context: Context, e: XAHttpException): String {
            val code = e.code
            // A null message is written as the text "null" in front of the "H" code suffix.
            return e.message+"(错误码: H$code)"
        }

        private fun getOtherExceptionMessage(context: Context, e: Throwable?): String {
            return when (e) {
                is SocketTimeoutException -> "访问服务器超时，请检查网络"
                is UnknownHostException, is  NetworkErrorException-> "没有网络，请检查网络是否开启"
                is ClientTimeException -> "与服务器时间不同步，请设置正确的本地日期和时间"
                else -> getUnknownExceptionMessage(context, e)
            }
        }

        /**
         * The three cases give plain text for null, "prefix + class name" when there is no
         * message, or for example "prefix + IllegalStateException(bad)" when the message is "bad".
         */
        private fun getUnknownExceptionMessage(context: Context, e: Throwable?) = if (e == null)
            "未知错误"
        else if (e.message == null)
            "未知错误" + e::class.java.simpleName
        else
            "未知错误" + e::class.java.simpleName + '(' + e.message + ')'

    }
}
