/*
 * Supplies one shared client per backend, each built by ServiceBuilder on its getter's first call
 * and cached in a private field for reuse. ActivationUtil.IS_DEBUG picks test or production base
 * URLs and whether HTTP traffic is logged in full, but only when a client is built, so later
 * changes to it or to the URL fields leave built clients unchanged. The auth client is built
 * differently: it adds client-credential and device-info headers and an SSL socket factory loaded
 * from a certificate that is copied from a raw resource into app storage on first use.
 */
package com.ralranix.deviceactivation.network

import android.content.Context
import android.util.Log

import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.network.api.AuthLoginApi
import com.ralranix.deviceactivation.network.api.DeviceApi
import com.ralranix.deviceactivation.network.api.InvoiceApi
import com.ralranix.deviceactivation.network.api.LoginApi
import com.ralranix.deviceactivation.network.api.ReceiveAddressApi
import com.ralranix.deviceactivation.network.api.WxApi
import com.ralranix.deviceactivation.network.header.ClientAuthHeader
import com.ralranix.deviceactivation.network.util.HttpUtils
import com.ralranix.deviceactivation.network.util.ServiceBuilder
import com.ralranix.deviceactivation.util.ActivationUtil

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import okhttp3.logging.HttpLoggingInterceptor

object ActivationNetService {

    /**
     * Each stays null until its getter first runs and is never reset afterwards.
     */
    private var mLoginApi: LoginApi? = null
    private var mAuthLoginApi: AuthLoginApi? = null
    private var mDeviceApi: DeviceApi? = null
    private var mInvoiceApi: InvoiceApi? = null
    private var mAddressApi: ReceiveAddressApi? = null
    private var mWxApi: WxApi? = null


    /**
     * 登录
     */
    var loginTestUrl = "http://platform-test.example:9000"
    /**
     * Always uses loginTestUrl, whatever IS_DEBUG says, and leaves the HTTP code interceptor off,
     * unlike the other services.
     */
    fun getLoginService(): LoginApi {
        if (null == mLoginApi) {
            mLoginApi = ServiceBuilder()
                .baseURL(loginTestUrl)
                .setLogLevel(getLogLevel())
                .build(LoginApi::class.java)
        }
        return mLoginApi!!
    }

    /**
     * 生物统一平台登录
     */
    var authLoginUrl = "https://auth.example/"
    /**
     * If createAuthAPI throws, the field stays null, so the next call tries the whole build again.
     */
    fun getAuthLoginService(): AuthLoginApi {
        if (null == mAuthLoginApi) {
            mAuthLoginApi = createAuthAPI()
        }
        return mAuthLoginApi!!
    }

    /**
     * 绑定设备
     */
    private var deviceTestUrl = "https://device-test.example"
    private var deviceUrl = "https://device.example"
    /**
     * Built with the debug or production device URL and the HTTP code interceptor enabled; the
     * invoice, address and WX getters follow the same pattern.
     */
    fun getDeviceService(): DeviceApi {
        if (null == mDeviceApi) {
            mDeviceApi = ServiceBuilder()
                .baseURL(getDeviceApiUrl())
                .enableHttpCodeInterceptor(true)
                .setLogLevel(getLogLevel())
                .build(DeviceApi::class.java)
        }
        return mDeviceApi!!
    }

    private fun getDeviceApiUrl(): String {
        if (ActivationUtil.IS_DEBUG) {
            return deviceTestUrl
        } else {
            return deviceUrl
        }
    }

    /**
     * 开票
     */
    private var invoiceTestUrl = "http://platform-test.example"
    private var invoiceUrl = "https://platform.example"
    fun getInvoiceService(): InvoiceApi {
        if (null == mInvoiceApi) {
            mInvoiceApi = ServiceBuilder()
                .baseURL(getInvoiceApiUrl())
                .enableHttpCodeInterceptor(true)
                .setLogLevel(getLogLevel())
                .build(InvoiceApi::class.java)
        }
        return mInvoiceApi!!
    }

    /**
     * Public, unlike the other URL selectors; it rereads IS_DEBUG on every call, though the built
     * client keeps the URL it was built with.
     */
    fun getInvoiceApiUrl(): String {
        if (ActivationUtil.IS_DEBUG) {
            return invoiceTestUrl
        } else {
            return invoiceUrl
        }
    }

    /**
     * 收货地址
     */
    private var addressTestUrl = "http://platform-test.example"
    private var addressUrl = "https://platform.example"
    fun getAddressService(): ReceiveAddressApi {
        if (null == mAddressApi) {
            mAddressApi = ServiceBuilder()
                .baseURL(getAddressApiUrl())
                .enableHttpCodeInterceptor(true)
                .setLogLevel(getLogLevel())
                .build(ReceiveAddressApi::class.java)
        }
        return mAddressApi!!
    }

    private fun getAddressApiUrl(): String {
        if (ActivationUtil.IS_DEBUG) {
            return addressTestUrl
        } else {
            return addressUrl
        }
    }


    private var wxTestUrl = "http://203.0.113.10:9106"
    private var wxUrl = "http://payment.example"
    fun getWxService(): WxApi {
        if (null == mWxApi) {
            mWxApi = ServiceBuilder()
                .baseURL(getWxApiUrl())
                .enableHttpCodeInterceptor(true)
                .setLogLevel(getLogLevel())
                .build(WxApi::class.java)
        }
        return mWxApi!!
    }

    private fun getWxApiUrl(): String {
        if (ActivationUtil.IS_DEBUG) {
            return wxTestUrl
        } else {
            return wxUrl
        }
    }


    private fun createAuthAPI(): AuthLoginApi {
        val config = AuthLoginApi.config
        // Getting the certificate file here copies it from resources on the first run, before the
        // device-info check below.
        val socketFactory = HttpUtils.getSslSocketFactory(
            bks = emptyArray(),
            cert = FileInputStream(getCertFile(ActivationUtil.app)),
            pwd = "KEYSTORE_PASSWORD"
        )
        // A null deviceInfo aborts the build with a RuntimeException, even though the certificate
        // file has already been written.
        val deviceInfo = config.deviceInfo
            ?: throw RuntimeException("Device info is null")
        return ServiceBuilder()
            .baseURL(authLoginUrl)
            .addHeader(ClientAuthHeader(config.clientId, config.clientSecret))
            .addHeader(deviceInfo)
            .enableHttpCodeInterceptor(true)
            .setSSL(socketFactory)
            .setLogLevel(getLogLevel())
            .build(AuthLoginApi::class.java)
    }

    /**
     * BODY logs full request and response headers and bodies; NONE logs nothing.
     */
    private fun getLogLevel(): HttpLoggingInterceptor.Level {
        return if (ActivationUtil.IS_DEBUG) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }
    }

    /**
     * Returns filesDir/certs/cert_xair_dsl, creating the folder if needed; a file already there is
     * reused as is, otherwise the raw resource is copied in first.
     */
    private fun getCertFile(context: Context): File {
        val sdCache = File(context.filesDir, "/certs")
        if (!sdCache.exists()) sdCache.mkdirs()
        val certFile = File(sdCache.absolutePath, "cert_xair_dsl")
        if (certFile.exists()) {
            return certFile
        }
        copyCerts(context, R.raw.xair_dsl, certFile)
        Log.d("Cloud", "Cloud initialize OK")
        return File(sdCache.absolutePath, "cert_xair_dsl")
    }

    /**
     * Reads the whole resource into memory and writes it in one go; FileOutputStream truncates any
     * existing target, and use closes both streams even on failure.
     */
    private fun copyCerts(context: Context, certsRes: Int, targetFile: File) {
        val inputStream = context.resources.openRawResource(certsRes)
        inputStream.use { input ->
            val outputStream = FileOutputStream(targetFile)
            outputStream.use { output ->
                output.write(input.readBytes())
            }
        }
    }
}
