/*
 * Answers two network questions through platform services reached from the application context:
 * whether the active network is connected, and which IPv4 address the Wi-Fi interface holds.
 */
package com.ralranix.agri.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import java.net.InetAddress

/**
 * Network state queries.
 */
object NetworkUtil {

    /**
     * True when the active network is connected; a null context counts as no network.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context?): Boolean {
        // The as? cast with the elvis return gives false both for a null context and for a service
        // that is not a ConnectivityManager.
        val cm = context?.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // With no active network the answer is false.
        val info = cm.activeNetworkInfo ?: return false
        return info.isConnected
    }

    /**
     * The IPv4 address of this device on the current Wi-Fi network (0.0.0.0 when not joined).
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getWiFiAddress(context: Context): InetAddress {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // WifiInfo gives the address as a little-endian int.
        val ip = wifiManager.connectionInfo?.ipAddress ?: 0
        val bytes = byteArrayOf(
            (ip and 0xFF).toByte(),
            (ip shr 8 and 0xFF).toByte(),
            (ip shr 16 and 0xFF).toByte(),
            (ip shr 24 and 0xFF).toByte()
        )
        // Four bytes give an Inet4Address without any name lookup.
        return InetAddress.getByAddress(bytes)
    }
}
