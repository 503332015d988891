/*
 * Registers itself for USB accessory attach and detach broadcasts and hands each accessory to a
 * single listener. isRegister records whether the receiver is currently registered, so unregister
 * does nothing when it is not. register calls unregister first, and unregister clears the
 * listener. Because of that, setOnUsbAccessoryListener must be called after register, or the
 * listener is lost.
 */
package com.ralranix.agri.rtkbasesetting.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Parcelable
import android.util.Log

class UsbReceiverManager : BroadcastReceiver() {

    interface OnUsbAccessoryListener {
        fun onAttached(accessory: UsbAccessory)
        fun onDetached(accessory: UsbAccessory)
    }

    private var listener: OnUsbAccessoryListener? = null
    private var isRegister: Boolean = false

    fun register(context: Context) {
        debug("register Usb Receiver")
        // Drops any earlier registration so the same receiver is never registered twice.
        unregister(context)
        val count = IntentFilter()
        count.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
        count.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
        try {
            context.registerReceiver(this, count)
            isRegister = true
        } catch (e: Exception) {
            // Reached only if registering threw. The flag is still false unless the earlier
            // unregister also failed, so this normally returns at once.
            unregister(context)
        }
    }

    fun unregister(context: Context) {
        if (!isRegister) return
        debug("unRegister Usb Receiver")
        try {
            context.unregisterReceiver(this)
            // Cleared only on success. If unregistering throws, the flag stays true and a later
            // call tries again.
            isRegister = false
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs whether or not unregistering succeeded, so every call that gets past the
            // isRegister check drops the listener.
            listener = null
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        val action = intent.action
        // The two checks are separate ifs, but an intent carries one action, so at most one of
        // them fires.
        if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED == action) {
            val usbAccessory =
                intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_ACCESSORY) as UsbAccessory
            listener?.onAttached(usbAccessory)
        }
        if (UsbManager.ACTION_USB_ACCESSORY_DETACHED == action) {
            val usbAccessory =
                intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_ACCESSORY) as UsbAccessory
            listener?.onDetached(usbAccessory)
        }
    }

    fun setOnUsbAccessoryListener(
        listener: OnUsbAccessoryListener?
    ) {
        this.listener = listener
    }

    private fun debug(log: String) {
        Log.d("UsbReceiverManager", log)
    }
}
