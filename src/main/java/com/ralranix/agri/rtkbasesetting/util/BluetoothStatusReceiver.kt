/*
 * Dispatches each broadcast by its action. An intent without a device extra is dropped, and
 * actions other than the two ACL ones reach no callback.
 */
package com.ralranix.agri.rtkbasesetting.util

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the ACL connected/disconnected broadcasts (registered with those two actions) and hands
 * the remote device to the callback.
 */
class BluetoothStatusReceiver(private val callback: Callback) : BroadcastReceiver() {

    interface Callback {
        fun onDeviceConnected(device: BluetoothDevice)
        fun onDeviceDisconnected(device: BluetoothDevice)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a missing device returns before the action is read, so the callbacks
        // always get a non-null device.
        val device: BluetoothDevice =
            intent?.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) ?: return
        when (intent.action) {
            BluetoothDevice.ACTION_ACL_CONNECTED -> callback.onDeviceConnected(device)
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> callback.onDeviceDisconnected(device)
        }
    }
}
