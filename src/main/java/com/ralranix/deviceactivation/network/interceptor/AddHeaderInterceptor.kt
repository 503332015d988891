/*
 * Copies each IHeader onto every request before passing the request down the chain.
 */
package com.ralranix.deviceactivation.network.interceptor

import com.ralranix.deviceactivation.network.header.IHeader
import okhttp3.Interceptor
import okhttp3.Response

class AddHeaderInterceptor(private val headers: List<IHeader>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // addHeader appends, so a header with the same name already on the request is kept rather
        // than replaced; value() is read again on each request.
        headers.forEach { header ->
            builder.addHeader(header.name(), header.value())
        }
        return chain.proceed(builder.build())
    }
}
