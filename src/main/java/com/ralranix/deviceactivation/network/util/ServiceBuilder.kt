/*
 * Fluent builder: each setter stores its value and returns the builder, and build turns the stored
 * values into a new OkHttp client and Retrofit instance, so two build calls give two separate
 * clients. Headers build up across addHeader calls, while the other settings keep their last
 * value. Replies are parsed with Gson.
 */
package com.ralranix.deviceactivation.network.util

import com.ralranix.deviceactivation.network.header.IHeader
import com.ralranix.deviceactivation.network.interceptor.AddHeaderInterceptor
import com.ralranix.deviceactivation.network.interceptor.HttpOKInterceptor
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds a Retrofit service for one base URL, with the given fixed headers, optional TLS settings,
 * the HTTP status check of HttpOKInterceptor and request logging.
 */
class ServiceBuilder {
    private var mBaseUrl: String? = null
    private val mHeaders = mutableListOf<IHeader>()
    /**
     * Off by default; when on, build adds HttpOKInterceptor as an application interceptor.
     */
    private var mEnableHttpCodeInterceptor = false
    /**
     * NONE by default, so nothing is logged until a level is set.
     */
    private var mLogLevel: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.NONE
    private var mSSLSocketFactory: SSLSocketFactory? = null
    private var mX509TrustManager: X509TrustManager? = null
    /**
     * One 15 s limit serves connect, write and read alike.
     */
    private val mTimeoutSeconds = 15L

    fun baseURL(baseUrl: String) = apply {
        mBaseUrl = baseUrl
    }

    fun addHeader(header: IHeader) = apply {
        mHeaders.add(header)
    }

    fun enableHttpCodeInterceptor(enable: Boolean) = apply {
        mEnableHttpCodeInterceptor = enable
    }

    fun setLogLevel(level: HttpLoggingInterceptor.Level) = apply {
        mLogLevel = level
    }

    fun setSSL(ssl: HttpUtils.SSLParams) = apply {
        mSSLSocketFactory = ssl.sSLSocketFactory
        mX509TrustManager = ssl.trustManager
    }

    /**
     * baseURL must have been set.
     */
    fun <T> build(service: Class<T>): T {
        // HostMapping runs as an application interceptor, before the network interceptors, so the
        // added headers and the log already see the rewritten address.
        val builder = OkHttpClient.Builder()
            .addInterceptor(com.ralranix.cloud.util.HostMapping)
            .connectTimeout(mTimeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(mTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(mTimeoutSeconds, TimeUnit.SECONDS)
            .addNetworkInterceptor(AddHeaderInterceptor(mHeaders))
            .addNetworkInterceptor(HttpLoggingInterceptor().setLevel(mLogLevel))
        // Both values are copied to locals so the null checks smart-cast; the client's TLS is
        // changed only when setSSL supplied both.
        val factory = mSSLSocketFactory
        val trustManager = mX509TrustManager
        if (factory != null && trustManager != null) {
            builder.sslSocketFactory(factory, trustManager)
        }
        // Added after HostMapping, so it runs later in the application chain.
        if (mEnableHttpCodeInterceptor) {
            builder.addInterceptor(HttpOKInterceptor())
        }
        // mBaseUrl!! throws NullPointerException if baseURL was never called, and Retrofit rejects
        // a base URL whose path doesn't end in a slash.
        return Retrofit.Builder()
            .baseUrl(mBaseUrl!!)
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build())
            .build()
            .create(service)
    }
}
