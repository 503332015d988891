/*
 * An OkHttp interceptor that closes any non-2xx response and throws HttpServerException with its
 * status code and reason phrase; successful responses pass through untouched.
 */
package com.ralranix.cloud.util.interceptor

import com.ralranix.cloud.exception.HttpServerException
import okhttp3.Interceptor
import okhttp3.Response

class HttpErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            response.close()
            throw HttpServerException(response.code, response.message)
        }
        return response
    }
}
