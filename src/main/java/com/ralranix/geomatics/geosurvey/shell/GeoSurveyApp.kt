/*
 * Sets up the app process on launch: routing, light UI mode, map and common SDKs, cloud API
 * credentials, feature modules, device activation and network monitoring, and then stores the
 * current locale language. Its own lifecycle callbacks, registered last in onCreate, keep
 * activityList in step with live activities. onConfigurationChanged compares the locale language
 * with the stored one and, on a mismatch, finishes every tracked activity and ends the process.
 * cloud() fills each API config before Cloud.init runs.
 */
package com.ralranix.geomatics.geosurvey.shell

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.mapapi.SDKInitializer
import com.xa.xdk.common.Res
import com.xa.xdk.common.XDK
import com.ralranix.agri.auth.config.AuthConfig
import com.ralranix.agri.common.ModuleInitializer
import com.ralranix.agri.common.config.SPUtils
import com.ralranix.agri.common.utils.AppUtil
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.AgriAPI
import com.ralranix.cloud.agri.AuthAPI
import com.ralranix.cloud.agri.UserAPI
import com.ralranix.cloud.gis.XGisApi
import com.ralranix.cloud.util.HttpLogger
import com.ralranix.cloud.util.header.DeviceHeader
import com.ralranix.deviceactivation.app.ActivationAppInit
import com.ralranix.geomatics.utils.NetWork.NetWorkMonitorManager
import java.util.Locale

class GeoSurveyApp : MultiDexApplication(),Application.ActivityLifecycleCallbacks {
    /**
     * Preference key that onCreate writes the launch language under and onConfigurationChanged
     * reads it back from.
     */
    private val LANGUAGE_KEY = "language_key"
    /**
     * Added to in onActivityCreated and removed from in onActivityDestroyed, so it holds strong
     * references to activities that are created but not yet destroyed.
     */
    val activityList: MutableList<Activity> = ArrayList()
    override fun onCreate() {
        super.onCreate()
        ARouter.openDebug()
        ARouter.openLog()
        AppRoutes.register()
        ARouter.init(this)
        // Forces the light theme whatever the system night setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        Res.init(this)
        XDK.init(this)
        SDKInitializer.initialize(this);
        cloud()

        val moduleInitializer = ModuleInitializer();
        // The home route is assigned before dispatchInit runs the registered modules.
        AuthConfig.homeNav = "/geosurvey/home2"
        moduleInitializer.register("com.ralranix.geomatics.survey");
        moduleInitializer.register("com.ralranix.agri.rtkbasesetting");
        moduleInitializer.register("com.ralranix.geo.xstation");
        moduleInitializer.register("com.ralranix.member");
        moduleInitializer.dispatchInit(this);
        ActivationAppInit()
            .init(this)
            .setWxAppId("YOUR_WX_APP_ID")
            .setAuthIdAndSecret(
                "YOUR_AUTH_CLIENT_ID",
                "YOUR_AUTH_CLIENT_SECRET"
            );

        NetWorkMonitorManager.getInstance().init(this)
        // Written on every process start, so later comparisons are against the language this
        // process started with.
        val currentLanguage: String = Locale.getDefault().language
        SPUtils.getInstance(this).put(LANGUAGE_KEY, currentLanguage)

        // Registered after all init work, so tracking starts with the first activity created after
        // this point.
        registerActivityLifecycleCallbacks(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val currentLanguage: String = Locale.getDefault().language
        // Falls back to an empty string when nothing is stored, so any non-empty current language
        // counts as changed.
        val lastLanguage: String? = SPUtils.getInstance(this).getString(LANGUAGE_KEY, "")
        // Example: a rotation keeps "en" equal to "en" and nothing happens, while switching the
        // system to "zh" differs from the stored "en" and triggers the shutdown.
        if (currentLanguage != lastLanguage) {
            for (activity in activityList) {
                activity.finish()
            }
            // Ends the process after the finish calls; the next launch runs onCreate again and
            // stores the new language.
            System.exit(0)
        }
    }

    /**
     * Sets client credentials for each API object and device headers for the auth and user APIs,
     * then calls Cloud.init only after all of them are set.
     */
    private fun cloud() {
        Cloud.logger(HttpLogger.default)
        AuthAPI.config.clientId = "YOUR_AUTH_CLIENT_ID";
        AuthAPI.config.clientSecret = "YOUR_AUTH_CLIENT_SECRET"
        AuthAPI.config.deviceInfo = DeviceHeader(AppUtil.getAppVersion(this), Build.DISPLAY)

        UserAPI.config.clientId = "YOUR_AUTH_CLIENT_ID";
        UserAPI.config.clientSecret = "YOUR_AUTH_CLIENT_SECRET"
        UserAPI.config.deviceInfo = DeviceHeader(AppUtil.getAppVersion(this), Build.DISPLAY)

        AgriAPI.config.clientId = "YOUR_AUTH_CLIENT_ID";
        AgriAPI.config.clientSecret = "YOUR_AUTH_CLIENT_SECRET"

        XGisApi.config.clientId = "YOUR_GIS_CLIENT_ID";
        XGisApi.config.clientSecret = "YOUR_GIS_CLIENT_SECRET"

        Cloud.init(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d("GeoSurveyApp","onActivityCreated===${activity.javaClass.simpleName}")

        //让activity集中管理，以便在语言改变时统一finish掉
        activityList.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        // Keeps activityList from holding destroyed activities, which onConfigurationChanged would
        // otherwise try to finish.
        Log.d("GeoSurveyApp","onActivityDestroyed===${activity.javaClass.simpleName}")

        //同步删除集合中这个activity
        activityList.remove(activity)
    }
}
