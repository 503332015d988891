/*
 * Collects headers, interceptors, an optional logger, SSL settings and a result interceptor
 * through chained setters, then turns them into a Retrofit service proxy in build. Each build call
 * puts together a new OkHttp client from the current state, so changes made after a build reach
 * only later builds. Responses go through RxJava2 call adapters and a Gson-based converter that
 * also receives the result interceptor.
 */
package com.ralranix.cloud.util

import com.google.gson.Gson
import com.ralranix.cloud.util.header.BaseHeader
import com.ralranix.geomatics.cloud.utils.HttpUtils
import com.ralranix.cloud.util.header.HeaderInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class ServiceBuilder(private val baseUrl: String) {
    private val headers = ArrayList<BaseHeader>()
    private var interceptors = ArrayList<Interceptor>()
    private var logger: HttpLogger? = null
    private var sslSocketFactory: SSLSocketFactory? = null
    private var x509TrustManager: X509TrustManager? = null
    private var resultInterceptor: ResultInterceptor? = null

    fun addHeader(name: String, value: String): ServiceBuilder {
        headers.add(BaseHeader(name, value))
        return this
    }

    fun addHeader(header: BaseHeader): ServiceBuilder {
        headers.add(header)
        return this
    }

    fun addInterceptor(interceptor: Interceptor): ServiceBuilder {
        interceptors.add(interceptor)
        return this
    }

    fun setLogger(logger: HttpLogger?): ServiceBuilder {
        this.logger = logger
        return this
    }

    fun setSSL(ssl: HttpUtils.SSLParams): ServiceBuilder {
        sslSocketFactory = ssl.sSLSocketFactory
        x509TrustManager = ssl.trustManager
        return this
    }

    fun setResultInterceptor(interceptor: ResultInterceptor): ServiceBuilder {
        resultInterceptor = interceptor
        return this
    }

    /**
     * Application interceptors run in the order they are added. A request therefore passes
     * HostMapping first, then gets the collected headers, then the custom interceptors, and
     * reaches the logger's interceptor last, where it carries its final headers. Failed
     * connections are retried.
     */
    fun <T> build(service: Class<T>): T {
        val builder = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .addInterceptor(HostMapping)

        // Custom SSL is applied only when both the socket factory and the trust manager are set;
        // otherwise the client keeps OkHttp's default TLS setup.
        if (sslSocketFactory != null && x509TrustManager != null) {
            builder.apply {
                sslSocketFactory(sslSocketFactory!!, x509TrustManager!!)
            }
        }

        builder.addInterceptor(HeaderInterceptor(headers))

        for (interceptor in interceptors) {
            builder.addInterceptor(interceptor)
        }

        // No logging interceptor is added when the logger is null or its getInterceptor returns
        // null.
        val interceptor = logger?.getInterceptor()

        if (interceptor != null) {
            builder.addInterceptor(interceptor)
        }

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(
                ResultGsonConverterFactory.create(
                    gson,
                    resultInterceptor
                )
            )
            .client(builder.build())
            .build()
            .create(service)
    }

    companion object {
        const val VERSION = 3.0
        /**
         * Every service built by this class shares this one Gson instance.
         */
        private val gson = Gson()
    }
}
