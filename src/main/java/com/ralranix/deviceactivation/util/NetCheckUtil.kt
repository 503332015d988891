/*
 * checkNet asks the ConnectivityManager. It prefers the capability API on Android 6.0 and later,
 * and falls back to the older network info call when that API is unavailable or gives no answer.
 */
package com.ralranix.deviceactivation.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * Tells whether the device has a usable network connection before a request is made.
 */
object NetCheckUtil {

    /**
     * True when the active network is connected; a null context or no connectivity service gives
     * false.
     */
    @Suppress("DEPRECATION")
    fun checkNet(context: Context?): Boolean {
        // The as? cast turns a missing or unexpected service into null, and the elvis then returns
        // false.
        val manager = context?.applicationContext
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = manager.activeNetwork
            if (network != null) {
                val capabilities = manager.getNetworkCapabilities(network)
                if (capabilities != null) {
                    // A network with the internet capability counts as usable even if it has not
                    // been validated.
                    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }
            }
        }
        // Reached on versions before 6.0, or when no active network or no capabilities were found.
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }
}
