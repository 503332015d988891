/*
 * Supplies OkHttp logging interceptors that record request and response lines, headers and bodies.
 * The default writes through the library's own logger, while the alternative sends every log line
 * to standard output.
 */
package com.ralranix.cloud.util

import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

interface HttpLogger {
    fun getInterceptor(): Interceptor

    companion object {
        val default: HttpLogger = object : HttpLogger {
            // Each call builds a new interceptor instance.
            override fun getInterceptor(): Interceptor {
                return HttpLoggingInterceptor().apply {
                    // BODY level logs full bodies, so each payload is buffered in memory to be
                    // printed.
                    level = HttpLoggingInterceptor.Level.BODY
                }
            }

        }

        val printlnHttpLogger: HttpLogger = object : HttpLogger {
            override fun getInterceptor(): Interceptor {
                return HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                    override fun log(message: String) {
                        println(message)
                    }
                })
                    .apply {
                        level = HttpLoggingInterceptor.Level.BODY
                    }
            }

        }
    }
}
