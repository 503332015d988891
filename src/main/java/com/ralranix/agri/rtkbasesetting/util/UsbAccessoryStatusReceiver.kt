/*
 * Forwards USB accessory attach and detach broadcasts to an optional callback, taking the
 * accessory from the intent's EXTRA_ACCESSORY extra. Any other action is ignored. With a null
 * callback, broadcasts are still read but nothing is reported.
 */
package com.ralranix.agri.rtkbasesetting.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Parcelable

class UsbAccessoryStatusReceiver(val callback: Callback?) : BroadcastReceiver() {

    interface Callback {
        fun onDeviceConnected(device: UsbAccessory)
        fun onDeviceDisconnected(device: UsbAccessory)
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            UsbManager.ACTION_USB_ACCESSORY_ATTACHED -> {
                // A missing extra makes this cast throw instead of passing null on, because
                // UsbAccessory here is a non-null type.
                val accessory =
                    intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_ACCESSORY) as UsbAccessory
                callback?.onDeviceConnected(accessory)
            }
            UsbManager.ACTION_USB_ACCESSORY_DETACHED -> {
                val accessory =
                    intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_ACCESSORY) as UsbAccessory
                callback?.onDeviceDisconnected(accessory)
            }
        }
    }
}
