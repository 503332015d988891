/*
 * Collects settings through chained calls and turns them into a Retrofit proxy for a given API
 * interface. Each setter stores its value in a field and returns the same builder. build then
 * reads every field to assemble a fresh OkHttpClient and Retrofit instance, so one builder can
 * produce several services. Gson conversion and RxJava 2 call adapting are always registered, and
 * the base URL must be set before build is called.
 */
package com.ralranix.geomatics.cloud

import com.ralranix.geomatics.cloud.header.IHeader
import com.ralranix.geomatics.cloud.interceptor.AddHeaderInterceptor
import com.ralranix.geomatics.cloud.interceptor.HttpOKInterceptor
import com.ralranix.geomatics.cloud.interceptor.SystemOutOfDateInterceptor
import com.ralranix.geomatics.cloud.utils.CustomGsonConverterFactory
import com.ralranix.geomatics.cloud.utils.HttpUtils

import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class ServiceBuilder {

    private var mBaseUrl: String? = null
    private val mHeaders = mutableListOf<IHeader>()
    private var mEnableHttpCodeInterceptor = false
    private val mNetworkInterceptor = mutableListOf<Interceptor>()
    /**
     * Defaults to NONE, so the logging interceptor is always installed but prints nothing until a
     * level is set.
     */
    private var mLogLevel: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.NONE
    /**
     * Fixed at 15 seconds and used for the connect, write and read timeouts alike; no setter
     * changes it.
     */
    private val mTimeoutSeconds = 15L
    private var mEnableValidateOutOfDate = false
    private var mSSLSocketFactory: SSLSocketFactory? = null
    private var mX509TrustManager: X509TrustManager? = null

    fun baseURL(baseUrl: String) = apply {
        mBaseUrl = baseUrl
    }

    fun addHeader(header: IHeader) = apply {
        this.mHeaders.add(header)
    }

    fun enableHttpCodeInterceptor(enable: Boolean) = apply {
        mEnableHttpCodeInterceptor = enable
    }

    fun setLogLevel(level: HttpLoggingInterceptor.Level) = apply {
        mLogLevel = level
    }

    fun enableValidateOutOfDate(enable: Boolean) = apply {
        mEnableValidateOutOfDate = enable
    }

    /**
     * Both parts come from the same SSLParams and are only applied together in build.
     */
    fun setSSL(ssl: HttpUtils.SSLParams) = apply {
        mSSLSocketFactory = ssl.sSLSocketFactory
        mX509TrustManager = ssl.trustManager
    }

    fun addNetworkInterceptor(interceptor: Interceptor) = apply {
        mNetworkInterceptor.add(interceptor)
    }

    fun <T> build(service: Class<T>): T {
        // OkHttp runs interceptors in the order they are added. Host mapping therefore runs first
        // among the application interceptors, and the header interceptor runs before logging, so
        // logged requests include the added headers.
        val builder = OkHttpClient.Builder()
                .addInterceptor(com.ralranix.cloud.util.HostMapping)
                .connectTimeout(mTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(mTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(mTimeoutSeconds, TimeUnit.SECONDS)
                .addNetworkInterceptor(AddHeaderInterceptor(mHeaders))
                .addNetworkInterceptor(HttpLoggingInterceptor().setLevel(mLogLevel))

        // Custom TLS is applied only when both the socket factory and the trust manager are set;
        // otherwise the client keeps OkHttp's defaults.
        if (mSSLSocketFactory != null && mX509TrustManager != null) {
            builder.sslSocketFactory(mSSLSocketFactory!!, mX509TrustManager!!)
        }
        if (mEnableValidateOutOfDate) {
            builder.addInterceptor(SystemOutOfDateInterceptor())
        }
        if (mEnableHttpCodeInterceptor) {
            builder.addInterceptor(HttpOKInterceptor())
        }
        if (mNetworkInterceptor.isNotEmpty()) {
            for (interceptor in mNetworkInterceptor) {
                // These come after the logging interceptor, so changes they make to a request do
                // not appear in the logged request.
                builder.addNetworkInterceptor(interceptor)
            }
        }
        // The base URL step throws a NullPointerException when baseURL was never called.
        return Retrofit.Builder()
                .baseUrl(mBaseUrl!!)
                .addConverterFactory(CustomGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build().create(service)
    }
}
