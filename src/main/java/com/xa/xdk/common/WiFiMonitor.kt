/*
 * Watches Wi-Fi connection and hotspot broadcasts and turns them into listener callbacks that
 * carry address details. register stores one shared listener and attaches the single receiver
 * instance for three actions. Each broadcast then reaches NetworkConnectChangedReceiver.onReceive,
 * which reads DHCP data or interface addresses and calls whichever listener is stored at that
 * moment. register can be called again at any time, because it detaches the receiver first.
 */
package com.xa.xdk.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.util.Log

import java.net.Inet4Address
import java.net.NetworkInterface

@Suppress("unused", "RedundantSuspendModifier")
object WiFiMonitor {
    private const val TAG = "WiFiMonitor"

    private const val WIFI_AP_STATE_DISABLING = 10
    private const val WIFI_AP_STATE_ENABLING = 12
    private const val WIFI_AP_STATE_FAILED = 14

    /**
     * These hold the hotspot action name and state values. Only the enabled and disabled states
     * are compared in onReceive; any other state is ignored.
     */
    private var WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED"
    private var WIFI_AP_STATE_DISABLED = 11
    private var WIFI_AP_STATE_ENABLED = 13

    @Suppress("MemberVisibilityCanBePrivate")
    var listener: Listener? = null

    interface Listener {
        fun onWiFiConnected(info: WiFiInfo)
        fun onWiFiDisconnected()
        fun onWiFiAPEnabled(info: WiFiAPInfo)
        fun onWiFiAPDisabled()
    }

    data class WiFiInfo(
        var ssid: String = "",
        var ip: String = "",
        var mask: String = "",
        var gateway: String = "",
        var broadcast: String = ""
    )

    data class WiFiAPInfo(
        var interfaceName: String = "",
        var ip: String = "",
        var broadcast: String = ""
    )

    fun register(context: Context, listener: Listener) {
        /**
         * Detaching first keeps the single receiver from being registered twice when register is
         * repeated.
         */
        unregister(context)
        this.listener = listener
        val filter = IntentFilter().also {
            it.addAction(WIFI_AP_STATE_CHANGED_ACTION)
            it.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            it.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        }
        try {
            context.registerReceiver(receiver, filter)
        } catch (e: Exception) {
            // If registration fails, the receiver is detached again, but the new listener stays
            // stored.
            unregister(context)
        }
    }

    fun unregister(context: Context) {
        // Android throws when the receiver is not registered, and that exception is swallowed
        // here, so unregister can be called any number of times.
        try {
            context.unregisterReceiver(receiver)
        } catch (ignored: Exception) {
        } finally {
        }
    }

    val receiver = NetworkConnectChangedReceiver()

    class NetworkConnectChangedReceiver : BroadcastReceiver() {
        private fun intToIp(addressInt: Int) =
            "${(addressInt and 0xFF)}" +
                    ".${(addressInt shr 8 and 0xFF)}" +
                    ".${(addressInt shr 16 and 0xFF)}" +
                    ".${(addressInt shr 24 and 0xFF)}"

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                val netInfo = intent.getParcelableExtra<NetworkInfo?>(WifiManager.EXTRA_NETWORK_INFO)
                // When the network-info extra is missing, the broadcast does nothing.
                netInfo?.let { info ->
                    if (info.isConnected) {
                        val mgr = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        val dhcp = mgr.dhcpInfo
                        val wifiInfo = mgr.connectionInfo
                        val ssid = wifiInfo.ssid
                        val ip = intToIp(dhcp.ipAddress)
                        val mask = intToIp(dhcp.netmask)
                        val gateway = intToIp(dhcp.gateway)
                        val broadcast = intToIp(dhcp.ipAddress and dhcp.netmask or (dhcp.netmask.inv()))
                        Log.i(TAG, "WIFI is connected: $ssid")
                        Log.i(TAG, "dhcp")
                        Log.i(TAG, "ip      : $ip")
                        Log.i(TAG, "mask    : $mask")
                        Log.i(TAG, "gateway : $gateway")
                        Log.i(TAG, "broadcat: $broadcast")
                        listener?.onWiFiConnected(WiFiInfo(ssid, ip, mask, gateway, broadcast))
                    } else {
                        Log.i(TAG, "WIFI is disconnected")
                        listener?.onWiFiDisconnected()
                    }
                }
            } else if (intent.action == WIFI_AP_STATE_CHANGED_ACTION) {
                // A missing state extra reads as 0, which matches neither branch below, so nothing
                // is reported.
                val state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
                Log.d(TAG, "WIFI_AP_STATE_CHANGED, state=$state, intent=$intent")
                if (state == WIFI_AP_STATE_ENABLED) {
                    // This takes the first IPv4 address on wlan0. If the interface is absent or
                    // has no IPv4 address, the result is an empty string.
                    val ip = NetworkInterface.getByName("wlan0")?.inetAddresses?.toList()
                        ?.firstOrNull { it is Inet4Address }?.hostAddress ?: ""
                    // interface name and broadcast address are fixed values; the ip is read from the interface
                    listener?.onWiFiAPEnabled(WiFiAPInfo("wlan0", ip, "192.168.43.255"))
                } else if (state == WIFI_AP_STATE_DISABLED) {
                    listener?.onWiFiAPDisabled()
                }
            } else {
                Log.d(TAG, ">> $intent")
            }
        }
    }
}
