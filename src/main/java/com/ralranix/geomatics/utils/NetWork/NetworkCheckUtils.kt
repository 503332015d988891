package com.ralranix.geomatics.utils.NetWork

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.blankj.utilcode.util.Utils
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * Network checks: the kind of the active connection, whether one is up, and the IPv4 broadcast
 * address of the local (Wi-Fi or hotspot) subnet.
 */
object NetworkCheckUtils {

    /** 0: no network, 1: Wi-Fi, 2: any other (mobile) connection. */
    fun getAPNType(context: Context): Int {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return 0
        val caps = cm.getNetworkCapabilities(cm.activeNetwork ?: return 0) ?: return 0
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 1
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> 2
            else -> 0
        }
    }

    fun isConnected(): Boolean = getAPNType(Utils.getApp()) != 0

    /**
     * The broadcast address of the first up, non-loopback interface with an IPv4 address,
     * preferring Wi-Fi and hotspot interfaces (wlan*, ap*, swlan*). Throws when there is none.
     */
    fun getBroadcast(): String {
        val candidates = NetworkInterface.getNetworkInterfaces()?.toList()
            ?.filter { it.isUp && !it.isLoopback }.orEmpty()
        val ordered = candidates.sortedBy { if (it.name.startsWith("wlan") || it.name.startsWith("ap") || it.name.startsWith("swlan")) 0 else 1 }
        for (ni in ordered) {
            for (address in ni.interfaceAddresses) {
                if (address.address is Inet4Address && address.broadcast != null) {
                    return address.broadcast.hostAddress
                }
            }
        }
        throw IllegalStateException("no IPv4 interface with a broadcast address")
    }
}
