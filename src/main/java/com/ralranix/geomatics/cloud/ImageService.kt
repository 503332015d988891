/*
 * Caches one ImageApi client with the base URL it was built from, and rebuilds it under the
 * object's lock when config.baseUrl changes. The api property only calls getApi() and is exposed
 * to Java as api().
 */
package com.ralranix.geomatics.cloud

import com.ralranix.geomatics.cloud.api.ImageApi

/**
 * The image processing service: task processing times and queues, exports and 3D maps. The base
 * URL is in [config]; the service is built again when it changes.
 */
object ImageService {

    class Config {
        var baseUrl: String = "https://image-service.example/"
    }

    val config = Config()

    private var imageApi: ImageApi? = null
    private var apiUrl: String? = null

    @get:JvmName("api")
    val api: ImageApi
        get() = getApi()

    @Synchronized
    fun getApi(): ImageApi {
        val url = config.baseUrl
        val current = imageApi
        // Reused only when a client exists and the URL is unchanged; otherwise a new client
        // replaces it.
        if (current != null && url == apiUrl) return current
        return ServiceBuilder()
            .baseURL(url)
            .build(ImageApi::class.java)
            .also {
                imageApi = it
                apiUrl = url
            }
    }
}
