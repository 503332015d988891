/*
 * Works on the activity's window: setStatusBarColor paints the bar, and setStatusBarStyle flips
 * only the light-status-bar flag. The two calls are independent, so matching colour and icons
 * takes both.
 */
package com.ralranix.deviceactivation.util

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Colours the status bar and picks dark or light status bar icons to match the page theme.
 */
object StatusBarUtil {

    /**
     * lightBar true asks for dark icons on a light bar, false for light icons on a dark bar.
     */
    @Suppress("DEPRECATION")
    fun setStatusBarStyle(activity: Activity, lightBar: Boolean) {
        // The light flag exists only from Android 6.0, so nothing changes on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decorView = activity.window.decorView
        // Starting from the current flags keeps all other system UI settings as they were.
        var flags = decorView.systemUiVisibility
        flags = if (lightBar) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // and with inv() clears only the light-status-bar bit.
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decorView.systemUiVisibility = flags
    }

    @Suppress("DEPRECATION")
    fun setStatusBarColor(activity: Activity, color: Int) {
        val window = activity.window
        // statusBarColor takes effect only once translucent status is cleared and the window draws
        // bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }
}
