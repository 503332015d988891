/*
 * Fails every response whose status is not exactly 200, so 204 or 304 also throw
 * HttpServerException.
 */
package com.ralranix.geomatics.cloud.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class HttpOKInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code != 200) {
            // Closing first releases the body and connection, since the caller never receives this
            // response.
            response.close()
            throw HttpServerException(response.code, response.message)
        }
        return response
    }
}
