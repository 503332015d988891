/*
 * Reads the app's own package info from the package manager to report its version name.
 */
package com.ralranix.agri.common.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Facts about the installed app package.
 */
object AppUtil {

    /**
     * The versionName of the app's package, or "" when the package manager does not know it.
     */
    @JvmStatic
    fun getAppVersion(context: Context): String {
        return try {
            // Flags 0 request no extra package data; a null versionName also becomes "".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
