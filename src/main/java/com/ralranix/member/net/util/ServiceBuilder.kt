/*
 * Collects the base URL, headers, interceptors, SSL settings and log level through chained
 * setters, and build then creates an OkHttpClient and a Retrofit proxy for the given interface.
 * Settings are read at build time, but the header list is passed to AddHeaderInterceptor by
 * reference, so headers added after build still reach that client. Calls are adapted to RxJava 2
 * types.
 */
package com.ralranix.member.net.util

import com.ralranix.deviceactivation.network.util.HttpUtils
import com.ralranix.member.net.header.IHeader
import com.ralranix.member.net.interceptor.AddHeaderInterceptor
import com.ralranix.member.net.interceptor.HttpOKInterceptor
import com.ralranix.member.net.interceptor.SystemOutOfDateInterceptor
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.logging.HttpLoggingInterceptor.Level
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class ServiceBuilder {
    private var mBaseUrl: String? = null
    private var mEnableHttpCodeInterceptor = false
    private var mEnableValidateOutOfDate = false
    private var mSSLSocketFactory: SSLSocketFactory? = null
    private var mX509TrustManager: X509TrustManager? = null
    private val mHeaders: MutableList<IHeader> = ArrayList()
    private val mNetworkInterceptor: MutableList<Interceptor> = ArrayList()
    private var mLogLevel = Level.NONE
    /**
     * Used for the connect, write and read timeouts alike, and has no setter.
     */
    private val mTimeoutSeconds:Long = 15

    fun baseURL(baseUrl: String) : ServiceBuilder {
        mBaseUrl = baseUrl
        return this
    }

    fun addHeader(header: IHeader) : ServiceBuilder{
        mHeaders.add(header)
        return this
    }

    fun enableHttpCodeInterceptor(enable: Boolean) : ServiceBuilder{
        mEnableHttpCodeInterceptor = enable
        return this
    }

    fun setLogLevel(level: Level):ServiceBuilder{
        mLogLevel = level
        return this
    }

    fun enableValidateOutOfDate(enable: Boolean) : ServiceBuilder{
        mEnableValidateOutOfDate = enable
        return this
    }

    /**
     * build applies these only when both the factory and the trust manager are non-null; otherwise
     * the client keeps its default SSL setup.
     */
    fun setSSL(ssl: HttpUtils.SSLParams):ServiceBuilder{
        mSSLSocketFactory = ssl.sSLSocketFactory
        mX509TrustManager = ssl.trustManager
        return this
    }

    fun addNetworkInterceptor(interceptor: Interceptor):ServiceBuilder{
        mNetworkInterceptor.add(interceptor)
        return this
    }



    /**
     * baseURL must be called before this, because a null mBaseUrl throws at the !! below.
     */
    fun <T> build(service : Class<T>):T{
        // The header and logging interceptors are network interceptors added in this order, so the
        // log shows the added headers.
        val clientBuilder = OkHttpClient.Builder()
            .addInterceptor(com.ralranix.cloud.util.HostMapping)
            .connectTimeout(mTimeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(mTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(mTimeoutSeconds, TimeUnit.SECONDS)
            .addNetworkInterceptor(AddHeaderInterceptor(mHeaders))
            .addNetworkInterceptor(HttpLoggingInterceptor().setLevel(mLogLevel))

        val builder: OkHttpClient.Builder = clientBuilder

        mSSLSocketFactory?.let {factory->
            mX509TrustManager?.let {trustManager->
                builder.sslSocketFactory(factory,trustManager)
            }
        }

        //系统时间过期
        if (mEnableValidateOutOfDate){
            // Application interceptors run in the order they are added, so on the way back the
            // HTTP status check added next sees the response before this date check does.
            builder.addInterceptor(SystemOutOfDateInterceptor())
        }
        //解析HTTP错误码
        if (mEnableHttpCodeInterceptor){
            builder.addInterceptor(HttpOKInterceptor())
        }
        // Caller-supplied network interceptors run after logging, so any change they make to the
        // request does not appear in the log.
        if (mNetworkInterceptor.isNotEmpty()){
            for (interceptor in mNetworkInterceptor) {
                builder.addNetworkInterceptor(interceptor)
            }
        }

        val client = builder.build()
        // A new client and Retrofit are built on each call, so each service gets its own
        // connection pool.
        val retrofit = Retrofit.Builder()
            .baseUrl(mBaseUrl!!)
            .addConverterFactory(CustomGsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
        return retrofit.create(service)
    }
}
