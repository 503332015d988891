/*
 * Passes a response through only when both the HTTP status and the status field of the JSON body
 * equal 200. Any other response is closed and turned into a thrown HttpServerException, which is
 * an IOException and so fails the call. The body is peeked rather than consumed, so later
 * converters can still read it. It is parsed twice: once with JSONObject for the status, and on
 * failure with Gson into ApiResult for an error code and message.
 */
package com.ralranix.deviceactivation.network.interceptor

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.ralranix.deviceactivation.network.bean.ApiResult
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
* @Description:  这是一个过滤器，过信接口错误
 */
class HttpOKInterceptor : Interceptor {


    private var mGson = Gson()


    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val response = chain.proceed(request)


        LogUtils.d("hjq " +  response.code + " " + response.message)

        // Null when the body cannot be read; getStatusCode then returns 0, which forces the error
        // path.
        val responseString = getResponseString(response)
        // 获取 status 字段
        val statusCode = getStatusCode(responseString)

        /**
         * 如果相应成功  返回数据
         *
         */
        if (response.code == 200 && statusCode == 200) {
            // An HTTP 200 whose body status is, say, 500 does not return here; it throws below.
            return response
        }
        //http请求错误
        val httpServerException: HttpServerException
        // An empty or unreadable body skips parsing and reports the HTTP code and reason phrase
        // instead.
        if (!responseString.isNullOrEmpty()) {
            var error: String = ""
            // If the body is not JSON or does not fit ApiResult, Gson throws; the exception is
            // caught as null so the HTTP fallback below is used.
            var baseResult: ApiResult<*>? = try {
                mGson.fromJson(responseString, ApiResult::class.java)
            } catch (e: Exception) {
                null
            }
            if (baseResult != null) {
                var message = baseResult.message
                // Splits at the first colon into code and text: E100:bad input gives error E100
                // and message bad input. With no colon, or a colon as the last character, the
                // whole message stays and error is empty.
                if (message.contains(":") && message.indexOf(":") + 1 != message.length) {
                    error = message.subSequence(0, message.indexOf(":")).toString()
                    message = message.subSequence(message.indexOf(":") + 1, message.length).toString()
                }
                LogUtils.e("error: $error  error: $message")
                // The body's status becomes httpCode, so ExceptionHandler sees that value rather
                // than response.code.
                httpServerException = HttpServerException(
                        baseResult.status,
                        error,
                        message,
                    )

            } else {
                httpServerException = HttpServerException(
                        response.code,
                        "",
                        response.message,
                    )

            }
        } else {
            httpServerException = HttpServerException(
                    response.code,
                    "",
                    response.message,
                )

        }
        // The response is closed before throwing because no caller will receive it to close it.
        response.close()
        throw httpServerException

    }


    private fun getResponseString(response: Response): String? {
        var  responseString: String? = null
        try {
            // 获取 response 的 content
            val charset = Charset.forName("UTF-8")
            // peekBody copies up to the given byte count without consuming the original body;
            // Long.MAX_VALUE buffers the whole body in memory.
            val responseBody = response.peekBody(Long.MAX_VALUE)
            val `is`: Reader = InputStreamReader(responseBody.byteStream(), charset)
            // Only the first line is read, so the status and message are parsed only if the JSON
            // sits on that line.
            responseString = BufferedReader(`is`).readLine()
            LogUtils.e("response: $responseString")
            `is`.close()
        } catch (e: Exception) {
            LogUtils.e("getStatusCode: $e")
        }
        return responseString
    }

    /**
     * Returns 0 for a null or empty string, for non-JSON text, and for a missing or non-integer
     * status; 0 never equals 200.
     */
    private fun getStatusCode(jsonString: String?): Int {
        if (jsonString.isNullOrEmpty()) {
            return 0
        }
        var statusCode = 0
        try {
            val jsonObject = JSONObject(jsonString)
            // 获取 status 字段
            statusCode = jsonObject.getInt("status")
            LogUtils.d("statusCode: $statusCode")
        } catch (e: Exception) {
            LogUtils.e("getStatusCode: $e")
        }
        return statusCode
    }


}
