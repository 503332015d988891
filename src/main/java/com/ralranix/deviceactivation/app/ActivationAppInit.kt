/*
 * Sets up the device-activation module on an Application: it initializes app utilities, builds the
 * Device header from the app version and build display string, configures logging and starts the
 * X5 web environment. The setters write client credentials and the WeChat app id into shared
 * static configuration and return this, so they chain after init.
 */
package com.ralranix.deviceactivation.app

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.tencent.smtt.sdk.QbSdk
import com.ralranix.deviceactivation.network.api.AuthLoginApi
import com.ralranix.deviceactivation.network.header.DeviceHeader
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.wxapi.WXConstants

class ActivationAppInit : IModuleInitializable {
    override fun init(context: Application): ActivationAppInit {
        ActivationUtil.initApp(context)
        // The version comes from PackageManager; an unknown package or a null version name yields
        // an empty string.
        AuthLoginApi.config.deviceInfo = DeviceHeader(getAppVersion(context), Build.DISPLAY)

        Utils.init(context)
        LogUtils.getConfig().setLogHeadSwitch(false).setBorderSwitch(false)
        // Both callbacks ignore their results, so nothing here reacts to whether X5 setup
        // succeeds.
        QbSdk.initX5Environment(context, object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(p0: Boolean) {
            }

            override fun onCoreInitFinished() {
            }
        })
        return this
    }

    fun setAuthIdAndSecret(
        clientId: String,
        clientSecret: String
    ): ActivationAppInit {
        AuthLoginApi.config.clientId = clientId
        AuthLoginApi.config.clientSecret = clientSecret
        return this
    }

    private fun getAppVersion(context: Context): String {
        var versionName: String
        val packageManager: PackageManager = context.packageManager
        try {
            var packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionName = packageInfo.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionName = ""
        }
        return versionName
    }

    fun setWxAppId(appId: String): ActivationAppInit {
        WXConstants.APP_ID = appId
        return this
    }

    override fun getModuleName() = "DeviceActivation"

    /**
     * Fails with a NullPointerException if the class's package is unavailable.
     */
    override fun getModulePackageName() = this.javaClass.`package`!!.name

    override fun getModuleVersion() = ""
}
