/*
 * An OkHttp interceptor that appends every configured header to each request; values are read per
 * request, so dynamic ones stay current.
 */
package com.ralranix.cloud.util.header

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(private val headers: List<BaseHeader>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        headers.forEach { header ->
            requestBuilder.addHeader(header.name, header.value)
        }
        return chain.proceed(requestBuilder.build())
    }
}
