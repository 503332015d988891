/*
 * Runs a Bluetooth discovery scan and reports its events to a Callback, optionally keeping only
 * devices whose names contain a keyword. startDiscovery registers an inner broadcast receiver for
 * the found, started and finished actions, then starts the adapter scan. The receiver passes each
 * broadcast to a private handler. When a scan finishes, that handler calls cancelDiscovery itself,
 * so the receiver is unregistered without any action from the caller. The registerReceiver flag
 * records whether the receiver is currently registered.
 */
package com.ralranix.agri.rtkbasesetting.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

class BluetoothFinder(var context: Context, var bluetoothAdapter: BluetoothAdapter, var keywords: List<String>, var onBluetoothFoundListener: Callback?) {

    /**
     * Set by startDiscovery and cleared by cancelDiscovery. Android throws when unregistering a
     * receiver that is not registered, so cancelDiscovery checks this flag first.
     */
    private var registerReceiver: Boolean = false

    private val bluetoothFoundReceiver: BluetoothFoundReceiver = BluetoothFoundReceiver()

    @Suppress("unused")
    @SuppressLint("MissingPermission")
    fun startDiscovery() {
        val filter = IntentFilter()
        filter.addAction(android.bluetooth.BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        context.registerReceiver(bluetoothFoundReceiver, filter)
        registerReceiver = true
        Log.d("RTKBASESETTING", "register receiver")
        // If a scan is already running, the receiver is still registered and picks up that scan's
        // events, but no new scan is started.
        if (!bluetoothAdapter.isDiscovering) {
            bluetoothAdapter.startDiscovery()
            Log.d("RTKBASESETTING", "start discovery")
        }
    }

    @Suppress("unused")
    @SuppressLint("MissingPermission")
    fun isDiscovery(): Boolean {
        return bluetoothAdapter.isDiscovering
    }

    @Suppress("unused")
    @SuppressLint("MissingPermission")
    fun cancelDiscovery() {
        // Once the flag is false and no scan is running, further calls do nothing.
        if (registerReceiver) {
            context.unregisterReceiver(bluetoothFoundReceiver)
            registerReceiver = false
            Log.d("RTKBASESETTING", "unregister receiver")
        }
        if (bluetoothAdapter.isDiscovering) {
            bluetoothAdapter.cancelDiscovery()
            Log.d("RTKBASESETTING", "cancel discovery")
        }
    }

    @SuppressLint("MissingPermission")
    private fun onDiscoveryStarted() {
        onBluetoothFoundListener?.onDiscoveryStarted()
    }

    @SuppressLint("MissingPermission")
    private fun onDiscoveryStopped() {
        // The receiver is unregistered before the listener is told. A listener that calls
        // startDiscovery from onDiscoveryStopped therefore gets a fresh registration.
        cancelDiscovery()
        onBluetoothFoundListener?.onDiscoveryStopped()
    }

    @SuppressLint("MissingPermission")
    private fun onFound(intent: Intent) {
        // The !! throws if the broadcast carries no device extra.
        val device = intent.getParcelableExtra<BluetoothDevice>(android.bluetooth.BluetoothDevice.EXTRA_DEVICE)!!
        Log.d("RTKBASESETTING", "found bluetooth device: ${device.address}, name=${device.name}")
        // Devices without a name are dropped, even when the keyword list is empty.
        if (device.name != null) {
            if (keywords.isEmpty()) {
                Log.d("RTKBASESETTING", "found device: ${device.address}, name=${device.name}")
                onBluetoothFoundListener?.onDeviceFound(device)
            } else {
                // Matching is a case-sensitive substring test, and every matching keyword triggers
                // its own call. With keywords ["RTK", "Base"], a device named "RTK-Base" is
                // reported twice.
                keywords.forEach { keyword ->
                    if (device.name.contains(keyword)) {
                        Log.d("RTKBASESETTING", "found match device: ${device.address}, name=${device.name}")
                        onBluetoothFoundListener?.onDeviceFound(device)
                    }
                }
            }
        }
    }

    /**
     * Declared inner so it can call the finder's private handlers.
     */
    private inner class BluetoothFoundReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> onFound(intent)
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> onDiscoveryStarted()
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> onDiscoveryStopped()
            }
        }
    }

    interface Callback {
        fun onDiscoveryStarted()
        fun onDiscoveryStopped()
        fun onDeviceFound(device: BluetoothDevice)
    }
}
