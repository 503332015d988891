/*
 * Rejects a response whose Date header differs from the device clock by more than timeout
 * milliseconds, in either direction. The default is 300000, which is five minutes.
 */
package com.ralranix.geomatics.cloud.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.Date
import kotlin.math.abs

class SystemOutOfDateInterceptor(val timeout: Long = 1000 * 60 * 5) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // A missing or unparsable Date header skips the check and returns the response unchanged.
        response.headers.getDate("Date")?.apply {
            val now = Date().time
            if (abs(now - this.time) > timeout) {
                throw IOException("system out of date")
            }
        }
        return response
    }
}
