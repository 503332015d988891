package com.ralranix.member.net

import android.content.Context
import com.ralranix.member.net.api.CloudApi
import com.ralranix.member.net.header.DynamicHeader
import com.ralranix.member.net.util.ServiceBuilder
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The member module's cloud clients: member grades and orders (vip service) and discount cards
 * (coupon service), both on the platform service. Base URLs are in [config]; a service is built on
 * first use and again when its URL changes. Every request carries the Device header set by
 * [setDeviceInfo].
 */
object MobileAPI {

    class Config {
        /** The platform service: members, orders, coupons, and the coupon transfer page. */
        var baseUrl: String = "https://platform.example"

        /** The platform's test service, used when [init] is given debug = true. */
        var testBaseUrl: String = "http://platform-test.example"

        /** The geo service of [GeoService]: cloud storage and data distribution. */
        var geoBaseUrl: String = "https://geo-service.example/"
    }

    val config = Config()

    var debug: Boolean = false
        private set

    private var deviceInfo: String = ""

    private val services = HashMap<String, CloudApi>()

    private val deviceHeader = DynamicHeader("Device", object : DynamicHeader.ValueCallback {
        override fun onValueCreated(): String = deviceInfo
    })

    fun init(context: Context, debug: Boolean) {
        this.debug = debug
        synchronized(services) { services.clear() }
    }

    /**
     * The Device header value, e.g. "ID=<serial>;APP=<version>;OS=<build>".
     */
    fun setDeviceInfo(deviceInfo: String) {
        this.deviceInfo = deviceInfo
    }

    private fun baseUrl(): String = if (debug) config.testBaseUrl else config.baseUrl

    /**
     * Address of the platform's web pages (no trailing slash), e.g. the coupon transfer page
     * discountCardUrl + "/pm/v4/#/coupon/transfer/" + transfer_guid.
     */
    val discountCardUrl: String
        get() = baseUrl().trimEnd('/')

    @get:JvmName("vipService")
    val vipService: CloudApi
        get() = getVipService()

    /** Member grades, the user's grade, orders and payment. */
    fun getVipService(): CloudApi = service(baseUrl())

    @get:JvmName("discountCardService")
    val discountCardService: CloudApi
        get() = getDiscountCardService()

    /** The user's discount cards: list, transfer and activation. */
    fun getDiscountCardService(): CloudApi = service(baseUrl())

    private fun service(baseUrl: String): CloudApi {
        synchronized(services) {
            return services.getOrPut(baseUrl) {
                ServiceBuilder()
                    .baseURL(baseUrl)
                    .addHeader(deviceHeader)
                    .enableHttpCodeInterceptor(true)
                    .setLogLevel(if (debug) HttpLoggingInterceptor.Level.BASIC else HttpLoggingInterceptor.Level.NONE)
                    .build(CloudApi::class.java)
            }
        }
    }
}
