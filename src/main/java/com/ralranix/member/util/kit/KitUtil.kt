/*
 * Holds the Application passed to init and derives package version info, dimension resources and
 * dp-to-pixel conversions from it. init must run before any other member is used, because each of
 * them goes through getApp, which throws NullPointerException while app is still null.
 */
package com.ralranix.member.util.kit

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object KitUtil {
    private var app: Application? = null

    /**
     * 使用应用程序上下文作为全局参考
     */
    fun init(app: Application) {
        this.app = app
    }

    /**
     * 获取应用程序实例
     *
     * @return app
     */
    fun getApp(): Application {
        return app ?: throw NullPointerException("KitUtil must preDeploy!")
    }

    /**
     * Looks up this app's own package; on NameNotFoundException the stack trace is printed and an
     * empty string is returned.
     */
    val version: String
        /**
         * 获取应用包版本名字
         *
         * @return 版本名如:1.0.1
         */
        get() {
            val pm = getApp().packageManager
            var packageInfo: PackageInfo? = null
            var strVersion = ""
            try {
                packageInfo = pm.getPackageInfo(
                    getApp().packageName,
                    0
                )
                strVersion = packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return strVersion
        }

    /**
     * Reads the int versionCode field of the package info and returns 0 if the package lookup
     * fails.
     */
    val versionCode: Int
        /**
         * 获取应用包版本号
         *
         * @return 版本号
         */
        get() {
            val pm = getApp().packageManager
            var packageInfo: PackageInfo? = null
            var strVersion = 0
            try {
                packageInfo = pm.getPackageInfo(
                    getApp().packageName,
                    0
                )
                strVersion = packageInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return strVersion
        }

    /**
     * 获取尺寸资源
     */
    fun getDimens(resId: Int): Float {
        return getApp().resources.getDimension(resId)
    }


    /**
     * dp转px
     */
    fun dp2px(dp: Float): Int {
        val displayMetrics = getApp().resources.displayMetrics
        // Adding 0.5 before toInt rounds positive results to the nearest pixel: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5 rather than 4.
        return (dp * displayMetrics.density + 0.5f).toInt()
    }


}
