package com.ralranix.member.net

import com.ralranix.member.net.api.GeoApi
import com.ralranix.member.net.util.ServiceBuilder

/**
 * The member module's client of the geo service (cloud storage size, data distribution). Its base
 * URL is MobileAPI.config.geoBaseUrl; the service is built again when that URL changes.
 */
object GeoService {

    private var api: GeoApi? = null
    private var apiUrl: String? = null

    @JvmStatic
    @Synchronized
    fun getApi(): GeoApi {
        val url = MobileAPI.config.geoBaseUrl
        val current = api
        if (current != null && url == apiUrl) return current
        return ServiceBuilder()
            .baseURL(url)
            .build(GeoApi::class.java)
            .also {
                api = it
                apiUrl = url
            }
    }
}
