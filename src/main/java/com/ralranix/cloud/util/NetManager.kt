/*
 * Reports whether the device has a connected active network, using the system connectivity
 * service. The check goes through one process-wide instance. init must run with a Context before
 * getInstance is called, or getInstance throws. Later init calls are ignored.
 */
package com.ralranix.cloud.util

import android.content.Context
import android.net.ConnectivityManager

class NetManager constructor(context: Context) {

    private val connectivityManager: ConnectivityManager?

    init {
        // A missing service, or a service of another type, leaves this null, and isConnected then
        // reports false.
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    fun isConnected(): Boolean {
        if (connectivityManager != null) {
            val info = connectivityManager?.activeNetworkInfo
            if (info != null && info.isConnected) {
                return true
            }
        }

        return false
    }

    companion object {

        private var netManager: NetManager? = null

        fun init(context: Context) {
            if (netManager == null) {
                netManager = NetManager(context)
            }
        }

        fun getInstance() = netManager ?: throw NullPointerException("please init netManager first")

    }
}
