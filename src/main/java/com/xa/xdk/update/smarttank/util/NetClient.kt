/*
 * Builds one Retrofit instance that parses JSON with Gson and sends every request through the
 * HostMapping interceptor, and creates typed API proxies from it. NetClientSingleManager builds
 * that client on first use, so NetClient.baseUrl must be set before the first getNetClient call.
 */
package com.xa.xdk.update.smarttank.util

import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit client of the module firmware server that the Bluetooth devices' firmware
 * (BluetoothFirmwareApi) comes from.
 */
class NetClient private constructor(baseUrl: String) {

    /**
     * Retrofit requires the base URL to end with '/' and throws otherwise.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().addInterceptor(com.ralranix.cloud.util.HostMapping).build())
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .build()

    /**
     * Each call returns a new proxy, while the Retrofit instance and its OkHttp client are shared.
     */
    fun <T> createApiObject(service: Class<T>): T = retrofit.create(service)

    /**
     * Holds the one NetClient, built on first use from NetClient.baseUrl.
     */
    class NetClientSingleManager private constructor() {

        // by lazy is synchronized by default, so concurrent first calls still build only one
        // client.
        private val client: NetClient by lazy { NetClient(baseUrl) }

        fun getNetClient(): NetClient = client

        companion object {
            private val manager = NetClientSingleManager()

            @JvmStatic
            fun getNetClientManager(): NetClientSingleManager = manager
        }
    }

    companion object {
        /**
         * The module firmware server; read once, when the client is first built.
         */
        @JvmStatic
        var baseUrl: String = "http://module-firmware.example:99/"
    }
}
