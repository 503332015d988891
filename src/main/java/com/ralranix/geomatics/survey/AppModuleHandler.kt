/*
 * Initializes the survey module's libraries when the host app starts the module. The host calls
 * init with a context that must be an Application, because init casts it. init sets up, in
 * sequence, the unit converters, fragment navigation, the utility, resource and kit helpers, and
 * the mobile API with a device info string. It then sets up no-fly data, statistics and crash
 * reporting, the X5 web engine and the osmdroid user agent. The toast colour is read through Res
 * only after Res.init has run.
 */
package com.ralranix.geomatics.survey

import android.app.Application
import android.content.Context
import android.os.Build

import com.blankj.utilcode.util.Utils
import com.tencent.smtt.sdk.QbSdk
import com.tencent.stat.StatCrashReporter
import com.tencent.stat.StatService
import com.ralranix.agri.common.interfaces.IModuleInitializable
import com.ralranix.agri.common.utils.AppUtil
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.survey.model.exception.RxJavaErrorHandler
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.utils.UtilsInit
import com.ralranix.nofly.NoFly
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits
import com.dorravia.support.unit.VolumeUnits

import es.dmoral.toasty.Toasty

import java.util.Locale

import me.yokeyword.fragmentation.Fragmentation

import timber.log.Timber

class AppModuleHandler : IModuleInitializable {
    /**
     * Falls back to "survey" when the class has no package object.
     */
    override fun getModulePackageName()= javaClass.`package`?.name ?: "survey"

    override fun getModuleName()= Res.getString(R.string.geosurvey_app_name)

    override fun init(context: Context) {
        AreaUnits.init(context)
        LengthUnits.init(context)
        VolumeUnits.init(context)
        SpeedUnits.init(context)
        Fragmentation.builder()
            .stackViewMode(0)
            .debug(false) // true时，遇到异常："Can not perform this action after onSaveInstanceState!"时，会抛出
            .install()
        // The cast throws ClassCastException if init receives a non-Application context such as an
        // Activity.
        Utils.init(context as Application)
        MobileAPI.init(context, false)
        Res.init(context)
        KitUtil.init(context)

        Toasty.Config.getInstance()
            .tintIcon(true)
            .setInfoColor(Res.getColor(R.color.geosurvey_color_primary))
            .apply()
        // Builds a string shaped like ID=serial;APP=version;OS=display, which is sent to MobileAPI
        // as device info and logged.
        val tmpName = String.format(
            Locale.getDefault(),
            "ID=%s;APP=%s;OS=%s",
            Build.SERIAL,
            AppUtil.getAppVersion(context),
            Build.DISPLAY
        )
        MobileAPI.setDeviceInfo(tmpName)
        Timber.d("DeviceInfo: $tmpName")
        NoFly.init(context);
        NoFly.install(context);


        StatService.registerActivityLifecycleCallbacks(context);

        val sc = StatCrashReporter.getStatCrashReporter(context);
        sc.setEnableInstantReporting(true);
        sc.setJavaCrashHandlerStatus(true);
        sc.setJniNativeCrashStatus(true);
        RxJavaErrorHandler.setErrorHandler();

        QbSdk.setDownloadWithoutWifi(true);
        // Both callbacks are empty, so the outcome of X5 initialization is not acted on here.
        QbSdk.initX5Environment(context, object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(p0: Boolean) {
            }

            override fun onCoreInitFinished() {
            }
        })


        UtilsInit.init(context)

        // osmdroid sends this value as the User-Agent header when fetching tiles; here it is the
        // app's package name.
        org.osmdroid.config.Configuration.getInstance().userAgentValue = context.applicationContext.packageName
    }

    override fun getModuleVersion() = "1.0"
}
