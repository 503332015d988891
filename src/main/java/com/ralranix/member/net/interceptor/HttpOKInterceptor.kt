package com.ralranix.member.net.interceptor

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 解析HTTP错误码
 * 2xx 成功
 * 3xx 重定向
 * 4xx 客户端的请求
 * 5xx 服务器错误
 */
class HttpOKInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response: Response = chain.proceed(chain.request())
        // Only exactly 200 passes; 201, 204 and redirects that reach here also throw, after the
        // response is closed.
        return when (response.code) {
            200 -> {
                response
            }
            else -> {
                response.close()
                throw HttpServerException(response.code, response.message)
            }
        }
    }
}
