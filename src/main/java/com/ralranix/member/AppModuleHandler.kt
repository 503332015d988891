/*
 * Sets up the Member module when the host calls init, after which its helpers can be used.
 * KitUtil, then MobileAPI, then ToastUtils are initialized with the given context. Between these
 * steps it builds a device info string and passes it to MobileAPI.
 */
package com.ralranix.member

import android.app.Application
import android.content.Context
import android.os.Build
import com.ralranix.agri.common.interfaces.IModuleInitializable
import com.ralranix.agri.common.utils.AppUtil
import com.ralranix.agri.common.utils.LogUtil
import com.ralranix.member.net.MobileAPI
import com.ralranix.member.util.ToastUtils
import com.ralranix.member.util.kit.KitUtil
import java.util.Locale

class AppModuleHandler : IModuleInitializable {

    val TAG = javaClass.simpleName

    override fun getModuleName(): String {
        return "Member"
    }

    override fun getModuleVersion(): String {
        return "1.0"
    }

    override fun getModulePackageName(): String {
        // The `!!` throws if the class has no package.
        return javaClass.`package`!!.name
    }

    override fun init(context: Context) {
        // The context must be an Application, or this cast throws ClassCastException.
        KitUtil.init(context as Application)
        MobileAPI.init(context, false)
        // The result has the form "ID=<serial>;APP=<app version>;OS=<build display>".
        val deviceInfo = String.format(Locale.getDefault(), "ID=%s;APP=%s;OS=%s",
            Build.SERIAL, AppUtil.getAppVersion(context), Build.DISPLAY)
        MobileAPI.setDeviceInfo(deviceInfo)
        LogUtil.d(TAG, "DeviceInfo: $deviceInfo")
        ToastUtils.init(context)
    }


}
