/*
 * An OkHttp interceptor that turns any non-2xx response into AuthApiException2, carrying the
 * status code and the body text, or empty text when there is no body.
 */
package com.ralranix.cloud.util.interceptor

import com.ralranix.cloud.agri.exception.AuthApiException2
import okhttp3.Interceptor
import okhttp3.Response

class AuthHttpErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            throw AuthApiException2(response.code, response.body?.string() ?: "")
        }
        return response
    }
}
