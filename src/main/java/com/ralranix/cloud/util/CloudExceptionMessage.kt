/*
 * Maps a throwable to user-facing error text by its runtime type. App exceptions build the text
 * from their own message and code. Network, TLS and JSON failures get a fixed numeric code plus a
 * localized resource string. Any other throwable, including null, yields null, so callers must
 * supply their own fallback text.
 */
package com.ralranix.cloud.util

import android.content.Context
import com.google.gson.JsonParseException
import com.ralranix.cloud.R
import com.ralranix.cloud.exception.ApiException
import com.ralranix.cloud.exception.HttpServerException
import com.ralranix.cloud.util.exception.NoNetworkException
import com.ralranix.cloud.util.exception.XAHttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import org.json.JSONException

class CloudExceptionMessage(private val context: Context) {
    fun getMessage(e: Throwable?): String? {
        // The first matching branch wins, so a subclass listed after its superclass would never be
        // reached.
        return when (e) {
            is NoNetworkException -> context.getString(R.string.xag_cloud_net_not_connected)
            is HttpServerException -> "请求服务器出错，错误码：H${e.code}"
            is ApiException -> e.message + "，错误码: C${e.code}"
            is XAHttpException -> e.message + "，错误码：" + e.code
            is SocketTimeoutException -> {
                val message = context.getString(R.string.xag_cloud_connect_time_out)
                "1002 \n$message"
            }
            is UnknownHostException -> {
                val message = context.getString(R.string.xag_cloud_server_connect_fail)
                "$message, 错误码：1003"
            }
            // SSLHandshakeException is a subclass of SSLException, so it has to be checked first
            is SSLHandshakeException -> {
                val message = context.getString(R.string.xag_cloud_server_connect_fail)
                "1005 \n$message"
            }
            is SSLException -> {
                val message = context.getString(R.string.xag_cloud_server_connect_fail)
                "1004 \n$message"
            }
            is ConnectException -> {
                val message = context.getString(R.string.xag_cloud_server_connect_fail)
                "1006 \n$message"
            }
            is JsonParseException -> {
                val message = context.getString(R.string.xag_cloud_json_parse_wrong)
                "1007 \n$message"
            }
            is JSONException -> {
                val message = context.getString(R.string.xag_cloud_json_parse_wrong)
                "1007 \n$message"
            }
            else -> {
                // A null argument matches none of the type checks and also lands here.
                null
            }
        }
    }
}
