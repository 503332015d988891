/*
 * Finds a local IPv4 address in two independent ways. getWiFiAddress reads the address from
 * WifiManager's connection info and turns the packed int into a dotted string with intToIp.
 * getWifiApIpAddress scans the Java network interfaces instead.
 */
package com.ralranix.geomatics.survey.utils

import android.content.Context
import android.net.wifi.WifiManager
import timber.log.Timber
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.UnknownHostException

object NetworkUtil {

    /**
     * 获取 WiFi IP地址
     */
    @Throws(UnknownHostException::class)
    fun getWiFiAddress(context: Context): InetAddress {
        val wifiManager: WifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // Wi-Fi is switched on when it is off, and connectionInfo is read right afterwards,
        // without waiting.
        if (!wifiManager.isWifiEnabled) {
            wifiManager.setWifiEnabled(true)
        }

        val wifiInfo = wifiManager.connectionInfo

        return InetAddress.getByName(intToIp(wifiInfo.ipAddress))
    }

    private fun intToIp(i: Int): String {
        return StringBuilder().apply {
            append(i and 0xFF).append(".")
            append(i shr 8 and 0xFF).append(".")
            append(i shr 16 and 0xFF).append(".")
            append(i shr 24 and 0xFF)
        }.toString()
    }

    /**
     * Returns the first non-loopback address on any interface whose name contains "wlan". Any
     * exception is swallowed, and the method then returns null.
     */
    fun getWifiApIpAddress(): String? {
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                val name = intf.name
                if (name.contains("wlan")) {
                    for (enumIpAddress in intf.inetAddresses) {
                        if (!enumIpAddress.isLoopbackAddress) { //判断不是 loopback
                            // A 4-byte raw address means IPv4, so IPv6 addresses on the same
                            // interface are skipped.
                            if (enumIpAddress.address.size == 4) {
                                Timber.d(enumIpAddress.hostAddress)
                                return enumIpAddress.hostAddress
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
        }
        return null
    }
}
