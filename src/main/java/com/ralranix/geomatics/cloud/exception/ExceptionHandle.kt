/*
 * Turns any Throwable into a message string for the user, printing its stack trace first. The when
 * checks types in the order written, and the first match wins. A null argument reaches the else
 * branch and gets the unknown-error text.
 */
package com.ralranix.geomatics.cloud.exception

import android.net.ParseException
import com.google.gson.JsonParseException
import com.xa.xdk.common.Res
import com.ralranix.geomatics.R
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

object ExceptionHandle {

    fun handleException(ex: Throwable?): String {
        var msg = ""
        ex?.printStackTrace()
        when (ex) {
            is HttpException -> {
                val code = ex.code()
                msg = "网络连接不稳定, 请稍后重试"
                // Statuses with no entry here, such as 502 or 503, keep the generic network
                // message set just above.
                when (code) {
                    ErrorCode.Http.NOT_FOUND -> msg = "没有找到资源"
                    ErrorCode.Http.UNAUTHORIZED -> msg = "请先登录账号"
                    ErrorCode.Http.FORBIDDEN -> msg = "您没有权限使用该功能"
                    ErrorCode.Http.INTERNAL_SERVER_ERROR -> msg = "服务器异常"
                    ErrorCode.Http.REQUEST_TIMEOUT -> msg = "服务器异常"
                    ErrorCode.Http.GATEWAY_TIMEOUT -> msg = "服务器异常"
                }
            }
            is RequestException -> {
                when (ex.code) {
                    // Only ERROR_LOGIN uses a string resource. Every other code, including
                    // ERROR_LOGIN_EXPIRE, shows the exception's own message, or an empty string
                    // when that is null.
                    ErrorCode.Request.ERROR_LOGIN -> {
                        msg = Res.getString(R.string.surveylib_account_error)
                    }
                    ErrorCode.Request.ERROR_LOGIN_EXPIRE -> {
                        msg = ex.message ?: ""
                    }
                    else -> msg = ex.message ?: ""
                }
            }
            is JsonParseException, is JSONException, is ParseException -> {
                msg = "数据解析异常"
            }
            is ConnectException -> {
                msg = "网络连接超时, 请稍后重试"
            }
            is SSLHandshakeException -> {
                msg = "SSL证书异常"
            }
            is SocketTimeoutException -> {
                msg = "网络连接超时, 请稍后重试"
            }
            is NullPointerException -> {
                msg = "空指针异常: ${ex.message}"
            }
            else -> {
                // HttpServerException from HttpOKInterceptor is an IOException, not a Retrofit
                // HttpException, so it lands here and shows its "httpCode: …, message: …" text.
                msg = ex?.message ?: "未知错误"
            }
        }
        return msg
    }

    /**
     * Returns 0 for anything that is not a Retrofit HttpException, including HttpServerException.
     */
    fun getHttpExceptionCode(e: Throwable): Int = (e as? HttpException)?.code() ?: 0
}
