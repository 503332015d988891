/*
 * Adds every configured header to each outgoing request, reading value() anew for each request so
 * that dynamic headers stay current.
 */
package com.ralranix.member.net.interceptor

import com.ralranix.member.net.header.IHeader
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 添加请求头拦截器
 */
class AddHeaderInterceptor(private val headers: List<IHeader>) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        for (header in headers) {
            // addHeader appends rather than replaces, so a name that is already set is sent twice.
            builder.addHeader(header.name(), header.value())
        }
        return chain.proceed(builder.build())
    }
}
