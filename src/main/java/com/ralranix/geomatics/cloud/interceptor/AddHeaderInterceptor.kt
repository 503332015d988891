/*
 * OkHttp interceptor that copies each outgoing request and adds every configured header, in list
 * order, before passing it down the chain.
 */
package com.ralranix.geomatics.cloud.interceptor

import com.ralranix.geomatics.cloud.header.IHeader
import okhttp3.Interceptor
import okhttp3.Response

class AddHeaderInterceptor(private val headers: List<IHeader>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        headers.forEach {
            // addHeader appends, so a name already on the request keeps its old value too. value()
            // is read again for every request.
            requestBuilder.addHeader(it.name(), it.value())
        }
        return chain.proceed(requestBuilder.build())
    }
}
