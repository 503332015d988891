/*
 * Builds the Retrofit service for NoFlyAPI on a new OkHttp client with 15-second connect, read and
 * write timeouts, decoding JSON bodies with Gson. Call url and showLog before build. Each build
 * makes a new client and service, and later setter calls don't change one already built.
 */
package com.ralranix.nofly.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the [NoFlyAPI] service for one server address, optionally logging requests.
 */
class NoFlyAPIBuilder {

    /**
     * Read from NoFlyAPI.BASE_URL when the builder is made, so changing BASE_URL afterwards does
     * not reach a builder that already exists.
     */
    private var url: String = NoFlyAPI.BASE_URL
    private var showLog = false

    fun url(url: String) = apply { this.url = url }

    fun showLog(showLog: Boolean) = apply { this.showLog = showLog }

    fun build(): NoFlyAPI {
        // HostMapping is added before the logging interceptor, so it runs first on each request.
        val client = OkHttpClient.Builder()
            .addInterceptor(com.ralranix.cloud.util.HostMapping)
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(
                HttpLoggingInterceptor().setLevel(
                    if (showLog) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                )
            )
            .build()
        // Retrofit rejects a base URL that does not end in a slash; both addresses in NoFlyAPI end
        // in one.
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NoFlyAPI::class.java)
    }

    private companion object {
        const val TIMEOUT_SECONDS = 15L
    }
}
