/*
 * Holds the mutable Config and caches one Retrofit client per service along with the base URL it
 * was built from. Each getter compares the current config URL with the remembered one and builds a
 * new client when they differ, so a config change takes effect on the next call. Both getters are
 * synchronized on this object, so two threads never build at the same time. getSignature needs no
 * client and only reads the key from config.
 */
package com.ralranix.geomatics.cloud

import com.ralranix.geomatics.cloud.api.BingMapApi
import com.ralranix.geomatics.cloud.api.GeoApi
import com.ralranix.geomatics.survey.utils.SecuritySHA1Utils
import java.util.UUID
import okhttp3.Interceptor

/**
 * The geo service (lands' cloud state, uploads, DEM, data sharing), the place search, and the
 * signature of the private tile addresses. Base URLs and keys are in [config]; a service is built
 * again when its URL changes.
 */
object GeoService {

    class Config {
        var baseUrl: String = "https://geo-service.example/"
        var bingBaseUrl: String = "https://dev.virtualearth.net/"
        var bingKey: String = "YOUR_BING_MAPS_KEY"

        /**
         * Key of the tile signature: sha1(timestamp + noise + key).
         */
        var signatureKey: String = "YOUR_SIGNATURE_KEY"
    }

    val config = Config()

    private var api: GeoApi? = null
    private var apiUrl: String? = null
    private var bingApi: BingMapApi? = null
    private var bingUrl: String? = null

    @Synchronized
    fun getApi(): GeoApi {
        val url = config.baseUrl
        val current = api
        // A client is reused only when it exists and was built from the same URL. The first call,
        // or a changed config.baseUrl, falls through and builds a new one.
        if (current != null && url == apiUrl) return current
        return ServiceBuilder()
            .baseURL(url)
            .build(GeoApi::class.java)
            .also {
                api = it
                apiUrl = url
            }
    }

    /**
     * Bing Maps place search; the key goes on every request.
     */
    val bingPlaceApi: BingMapApi
        @Synchronized get() {
            val url = config.bingBaseUrl
            val current = bingApi
            if (current != null && url == bingUrl) return current
            return ServiceBuilder()
                .baseURL(url)
                .addNetworkInterceptor(Interceptor { chain ->
                    val request = chain.request()
                    // bingKey is read from config on every request, so a new key applies without a
                    // rebuild; only a URL change rebuilds the client.
                    val withKey = request.url.newBuilder().addQueryParameter("key", config.bingKey).build()
                    chain.proceed(request.newBuilder().url(withKey).build())
                })
                .build(BingMapApi::class.java)
                .also {
                    bingApi = it
                    bingUrl = url
                }
        }

    /**
     * Query string that signs a private tile address, to append after its path:
     * "?timestamp=..&noise=..&signature=sha1(timestamp + noise + key)".
     */
    fun getSignature(): String {
        val timestamp = System.currentTimeMillis()
        // A random UUID without its dashes gives 32 hex characters, so two signatures made in the
        // same millisecond still differ.
        val noise = UUID.randomUUID().toString().replace("-", "")
        // The hash input is the decimal milliseconds, then the noise, then the key, joined with no
        // separator.
        val signature = SecuritySHA1Utils.shaEncode(timestamp.toString() + noise + config.signatureKey)
        return "?timestamp=$timestamp&noise=$noise&signature=$signature"
    }
}
