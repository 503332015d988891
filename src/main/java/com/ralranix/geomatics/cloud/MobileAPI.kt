/*
 * Keeps every built Retrofit service in one map keyed by interface name plus base URL, so a new
 * URL adds an entry rather than replacing the old one. init empties the map. Every service gets
 * the shared Device header, whose callback returns deviceInfo as it stands when asked. Each
 * service also gets a logging level chosen from debug when it is built. The base URL is looked up
 * on every getter call, so a changed URL in a source config applies on the next call.
 */
package com.ralranix.geomatics.cloud

import android.content.Context
import com.ralranix.cloud.agri.AgriAPI
import com.ralranix.cloud.agri.AuthAPI
import com.ralranix.cloud.rtk.RTKApi
import com.ralranix.geomatics.cloud.api.AuthApi
import com.ralranix.geomatics.cloud.api.CloudApi
import com.ralranix.geomatics.cloud.api.FirmwareService
import com.ralranix.geomatics.cloud.api.NewFirmwareService
import com.ralranix.geomatics.cloud.api.RTKCloudApi
import com.ralranix.geomatics.cloud.header.ClientAuthHeader
import com.ralranix.geomatics.cloud.header.DynamicHeader
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The survey app's cloud services. Each service is built on first use from the base URL its own
 * API gives (AgriAPI.config, AuthAPI.config, RTKApi, FirmwareService, NewFirmwareService), and is
 * built again when that URL changes. Every request carries the Device header set by
 * [setDeviceInfo].
 */
object MobileAPI {

    /**
     * Picks the test servers of the firmware services.
     */
    var debug: Boolean = false
        private set

    /**
     * Empty until setDeviceInfo is called.
     */
    private var deviceInfo: String = ""

    private val services = HashMap<String, Any>()

    private val deviceHeader = DynamicHeader("Device", object : DynamicHeader.ValueCallback {
        override fun onValueCreated(): String = deviceInfo
    })

    fun init(context: Context, debug: Boolean) {
        this.debug = debug
        // Emptying the map forces every service to be rebuilt on next use, so a changed debug flag
        // reaches the logging level.
        synchronized(services) { services.clear() }
    }

    /**
     * The Device header value, e.g. "ID=<serial>;APP=<version>;OS=<build>".
     */
    fun setDeviceInfo(deviceInfo: String) {
        this.deviceInfo = deviceInfo
    }

    /** Contracts, lands, account detail and sharing on the cloud service. */
    fun getCloudService(): CloudApi = service(CloudApi::class.java, AgriAPI.config.baseUrl)

    /** Sign-in and aircraft binding on the login service, with the client's Basic auth. */
    fun getAuthService(): AuthApi {
        // The credentials are read here but only used when a new service is built. With the same
        // URL, the cached service keeps its old header until init clears the map.
        val config = AuthAPI.config
        return service(AuthApi::class.java, config.baseUrl) {
            addHeader(ClientAuthHeader(config.clientId, config.clientSecret))
        }
    }

    /** RTK stations of the station service. */
    fun getRtkCloudService(): RTKCloudApi = service(RTKCloudApi::class.java, RTKApi.baseUrl)

    @get:JvmName("firmwareService")
    val firmwareService: FirmwareService
        get() = getFirmwareService()

    /** Module firmware lookup and firmware file download. */
    fun getFirmwareService(): FirmwareService =
        service(FirmwareService::class.java, FirmwareService.getModuleBaseURL())

    /**
     * Uses the same FirmwareService interface as firmwareService but a different base URL, so the
     * map holds the two as separate entries.
     */
    @get:JvmName("fcFirmwareService")
    val fcFirmwareService: FirmwareService
        get() = getFcFirmwareService()

    /** Flight-controller firmware lookup (a plain text reply). */
    fun getFcFirmwareService(): FirmwareService =
        service(FirmwareService::class.java, FirmwareService.getFcBaseURL())

    @get:JvmName("newFirmwareService")
    val newFirmwareService: NewFirmwareService
        get() = getNewFirmwareService()

    /** The firmware management system (firmware of several modules at once). */
    fun getNewFirmwareService(): NewFirmwareService =
        service(NewFirmwareService::class.java, NewFirmwareService.getModuleBaseURL())

    private fun <T> service(service: Class<T>, baseUrl: String, setup: ServiceBuilder.() -> Unit = {}): T {
        // For example, the key is "com.ralranix.geomatics.cloud.api.CloudApi@" followed by the
        // URL. Entries built for an old URL stay until init clears them.
        val key = service.name + "@" + baseUrl
        // The lock covers both the lookup and the build, so two threads asking for one key get a
        // single instance. Requests for other keys wait while a build runs.
        synchronized(services) {
            @Suppress("UNCHECKED_CAST")
            return services.getOrPut(key) {
                ServiceBuilder()
                    .baseURL(baseUrl)
                    .addHeader(deviceHeader)
                    .setLogLevel(if (debug) HttpLoggingInterceptor.Level.BASIC else HttpLoggingInterceptor.Level.NONE)
                    .apply(setup)
                    .build(service) as Any
            } as T
        }
    }
}
