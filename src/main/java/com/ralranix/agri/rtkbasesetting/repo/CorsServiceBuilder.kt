/*
 * Creates a new OkHttp client and Retrofit service on every call, with Gson parsing the bodies.
 */
package com.ralranix.agri.rtkbasesetting.repo

import com.google.gson.Gson
import com.ralranix.cloud.rtk.RTKApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the [CorsService] client of the RTK station service (the same host as the cloud's
 * RTKApi), logging each reply through [LogJsonInterceptor].
 */
object CorsServiceBuilder {

    fun build(): CorsService {
        // Application interceptors run in the order they are added, so LogJsonInterceptor sees the
        // request as HostMapping passes it on. Only the connect timeout differs from OkHttp's
        // defaults.
        val client = OkHttpClient.Builder()
            .addInterceptor(com.ralranix.cloud.util.HostMapping)
            .connectTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(LogJsonInterceptor())
            .build()
        return Retrofit.Builder()
            .baseUrl(RTKApi.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .client(client)
            .build()
            .create(CorsService::class.java)
    }
}
