/*
 * Fails with an IOException when the response's Date header differs from the device clock by more
 * than timeout milliseconds, which defaults to five minutes; responses without a Date header pass
 * through unchanged.
 */
package com.ralranix.member.net.interceptor

import java.io.IOException
import java.util.Date
import okhttp3.Interceptor
import okhttp3.Response

class SystemOutOfDateInterceptor(val timeout: Long = (5 * 60 * 1000L)) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        //系统时间过期
        val response = chain.proceed(chain.request())
        val date = response.headers.getDate("Date")
        if (null != date) {
            // Either direction counts, so a device clock six minutes fast or six minutes slow both
            // throw.
            if (Math.abs(Date().time - date.time) > timeout) {
                throw IOException("system out of date")
            }
        }
        return response
    }
}
