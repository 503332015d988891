/*
 * Builds every cloud API handle in one place. init first sets up NetManager with the application
 * context, then builds five services. The two account APIs add client credentials, an optional
 * device-info header, and their own error and result interceptors. The RTK and firmware services
 * only log. Each handle is lateinit, so reading it before init throws.
 */
package com.ralranix.cloud

import android.content.Context
import com.ralranix.cloud.agri.AuthAPI
import com.ralranix.cloud.agri.UserAPI
import com.ralranix.cloud.agri.interceptor.AgriApiResultInterceptor
import com.ralranix.cloud.agri.interceptor.AuthApiResultInterceptor
import com.ralranix.cloud.rtk.RTKApi
import com.ralranix.cloud.util.HttpLogger
import com.ralranix.cloud.util.NetManager
import com.ralranix.cloud.util.ServiceBuilder
import com.ralranix.cloud.util.header.ClientAuthHeader
import com.ralranix.cloud.util.interceptor.AuthHttpErrorInterceptor
import com.ralranix.cloud.util.interceptor.HttpErrorInterceptor
import com.ralranix.geomatics.cloud.api.FirmwareService

/**
 * Facade of the cloud API clients. Set the logger and each API's `config`, then call [init]; the
 * handles are built from the configs as they are at that moment (call [init] again after changing
 * a config).
 */
object Cloud {

    private var logger: HttpLogger? = null

    /** Sign-in, registration, SMS codes and aircraft binding (AuthAPI.config). */
    lateinit var AUTH: AuthAPI
        private set

    /** Teams of the signed-in account (UserAPI.config). */
    lateinit var USER: UserAPI
        private set

    /** RTK station service; callers read the HTTP code and the body status themselves. */
    lateinit var rtk: RTKApi
        private set

    /** Module firmware lookup (get_module_firmware). */
    lateinit var FIRMWARE: FirmwareService
        private set

    /** Flight-controller firmware lookup, a plain text reply. */
    lateinit var FCFIRMWARE: FirmwareService
        private set

    /**
     * Renaming the property getter to RTK keeps it from clashing on the JVM with the explicit
     * getRTK below; both return the same rtk handle.
     */
    @get:JvmName("RTK")
    val RTK: RTKApi
        get() = rtk

    fun getRTK(): RTKApi = rtk

    /**
     * The HTTP logger of the services built by the next [init]; null logs nothing.
     */
    fun logger(logger: HttpLogger?) {
        this.logger = logger
    }

    fun init(context: Context) {
        // Falls back to the given context when applicationContext is null.
        NetManager.init(context.applicationContext ?: context)

        val authConfig = AuthAPI.config
        // Auth calls use AuthHttpErrorInterceptor and AuthApiResultInterceptor, which handle
        // errors and results apart from the user API.
        AUTH = ServiceBuilder(authConfig.baseUrl)
            .addHeader(ClientAuthHeader(authConfig.clientId, authConfig.clientSecret))
            .apply { authConfig.deviceInfo?.let { addHeader(it) } }
            .addInterceptor(AuthHttpErrorInterceptor())
            .setResultInterceptor(AuthApiResultInterceptor())
            .setLogger(logger)
            .build(AuthAPI::class.java)

        // Built like AUTH but from its own config, so the two can point at different hosts and
        // credentials.
        val userConfig = UserAPI.config
        USER = ServiceBuilder(userConfig.baseUrl)
            .addHeader(ClientAuthHeader(userConfig.clientId, userConfig.clientSecret))
            .apply { userConfig.deviceInfo?.let { addHeader(it) } }
            .addInterceptor(HttpErrorInterceptor())
            .setResultInterceptor(AgriApiResultInterceptor())
            .setLogger(logger)
            .build(UserAPI::class.java)

        rtk = ServiceBuilder(RTKApi.baseUrl)
            .setLogger(logger)
            .build(RTKApi::class.java)

        // Both firmware handles use FirmwareService but have different base URLs, so each endpoint
        // must be called on the matching handle.
        FIRMWARE = ServiceBuilder(FirmwareService.getModuleBaseURL())
            .setLogger(logger)
            .build(FirmwareService::class.java)

        FCFIRMWARE = ServiceBuilder(FirmwareService.getFcBaseURL())
            .setLogger(logger)
            .build(FirmwareService::class.java)
    }
}
