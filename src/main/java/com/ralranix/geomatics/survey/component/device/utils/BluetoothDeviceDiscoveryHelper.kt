/*
 * Wraps Android Bluetooth discovery. startDiscovery registers a broadcast receiver for the found,
 * started and finished actions, then starts an adapter scan unless one is already running. The
 * inner receiver routes each action to a private handler, which filters found devices by name
 * keywords and forwards them to the Callback. When the system reports that discovery finished, the
 * helper stops and unregisters itself before telling the callback it stopped.
 */
package com.ralranix.geomatics.survey.component.device.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import timber.log.Timber

class BluetoothDeviceDiscoveryHelper(
    var context: Context,
    var bluetoothAdapter: BluetoothAdapter,
    var keywords: List<String>,
    var callback: Callback
) : IDeviceDiscoveryHelper {

    override fun startDiscovery() {
        registerReceiver()
        if (!bluetoothAdapter.isDiscovering) {
            bluetoothAdapter.startDiscovery()
        }
    }

    override fun isDiscovering(): Boolean {
        return bluetoothAdapter.isDiscovering
    }

    override fun stopDiscovery() {
        if (bluetoothAdapter.isDiscovering) {
            bluetoothAdapter.cancelDiscovery()
        }
        unregisterReceiver()
    }

    interface Callback {
        fun onBluetoothFound(device: BluetoothDevice?)
        fun onBluetoothDiscoveryStarted()
        fun onBluetoothDiscoveryStopped()
    }

    /**
     * One receiver instance is reused across every register and unregister cycle.
     */
    private var receiver: BroadcastReceiver = BluetoothFoundReceiver()

    private var isReceiverRegistered = false

    private fun onBluetoothDiscoveryStarted() {
        callback.onBluetoothDiscoveryStarted()
    }

    private fun onBluetoothDiscoveryStopped() {
        // This unregisters the receiver from inside its own onReceive; the isDiscovering guard
        // skips cancelDiscovery once the scan has ended.
        stopDiscovery()
        callback.onBluetoothDiscoveryStopped()
    }

    private fun onBluetoothFound(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        // Devices without a name are dropped, since keyword matching needs one.
        if (device!!.name == null) {
            return
        }
        if (keywords.isEmpty()) {
            Timber.d("Bluetooth device found: ${device.name}, address=${device.address}")
            callback.onBluetoothFound(device)
        } else {
            // Matching is a case-sensitive substring test, and there is no break. A name
            // "RTK-Base" with keywords ["RTK", "Base"] gives two onBluetoothFound calls for the
            // same device.
            for (keyword in keywords) {
                if (device.name.contains(keyword)) {
                    Timber.d("Bluetooth device found: ${device.name}, address=${device.address}")
                    callback.onBluetoothFound(device)
                }
            }
        }
    }

    private inner class BluetoothFoundReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    onBluetoothFound(intent)
                }
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    onBluetoothDiscoveryStarted()
                }
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    onBluetoothDiscoveryStopped()
                }
            }
        }
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND)
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        context.registerReceiver(receiver, intentFilter)
        isReceiverRegistered = true
    }

    private fun unregisterReceiver() {
        // The flag avoids unregistering a receiver that was never registered, which
        // Context.unregisterReceiver rejects with IllegalArgumentException.
        if (isReceiverRegistered) {
            context.unregisterReceiver(receiver)
            isReceiverRegistered = false
        }
    }
}
