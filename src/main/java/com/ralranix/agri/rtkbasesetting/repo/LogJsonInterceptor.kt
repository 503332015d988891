/*
 * OkHttp interceptor that prints each request and its response body to standard output, splitting
 * bodies longer than 3072 characters into pieces, and returns a copy of the response rebuilt from
 * the text it read.
 */
package com.ralranix.agri.rtkbasesetting.repo

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

class LogJsonInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val str = response.body?.string() ?: ""
        val LOG_MAX_LENGTH = 3 * 1024
        println(request.toString())
        if (str.length <= LOG_MAX_LENGTH) {
            println(str)
        } else {
            var temp = str
            while (temp.length > LOG_MAX_LENGTH) {
                val log = temp.substring(0, LOG_MAX_LENGTH)
                temp = temp.replace(log, "")
                println(log)
            }
            println(temp)
        }
        // string() has already consumed the original body, so a new body is built from the same
        // text and content type, which lets later readers still get the payload.
        return response.newBuilder()
            .body(ResponseBody.create(response.body?.contentType(), str))
            .build()
    }
}
