/*
 * Relays system USB broadcasts to one listener: register() subscribes this receiver to the four
 * device and accessory attach and detach actions, and onReceive() wraps the broadcast's extra in a
 * UsbInfo and calls onUsbAttached or onUsbDetached. The registered flag makes extra unregister()
 * calls do nothing. Because register() first calls unregister(), which clears the listener when
 * already registered, a listener should be set after register().
 */
package com.ralranix.geomatics.survey.utils.usb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Parcelable
import android.util.Log

class UsbActionReceiver : BroadcastReceiver() {
    
    /**
     * True only between a successful registerReceiver and a successful unregisterReceiver;
     * unregister() returns early while it is false.
     */
    private var registered = false

    private var listener: OnUsbActionListener? = null

    /**
     * 注册
     */
    fun register(context: Context) {
        debug("Register USB Action Receiver")
        // Drops any earlier registration so the receiver is not registered twice; if it was
        // registered, this also clears the listener.
        unregister(context)
        val filter = IntentFilter()
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        try {
            context.registerReceiver(this, filter)
            registered = true
        } catch (e: Exception) {
            unregister(context)
        }
    }

    /**
     * 反注册
     */
    fun unregister(context: Context) {
        if (!registered) return
        debug("Unregister USB Action Receiver")
        try {
            context.unregisterReceiver(this)
            registered = false
        } catch (e: Exception) {
        } finally {
            // Runs even when unregisterReceiver throws, so the listener is always detached here.
            listener = null
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        // Actions other than the four registered ones are ignored; device actions read
        // EXTRA_DEVICE and accessory actions read EXTRA_ACCESSORY.
        when (intent.action) {
            UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                val device = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice
                listener?.onUsbAttached(UsbInfo.from(device))
            }
            UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                val device = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice
                listener?.onUsbDetached(UsbInfo.from(device))
            }
            UsbManager.ACTION_USB_ACCESSORY_ATTACHED -> {
                val accessory = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_ACCESSORY) as UsbAccessory
                listener?.onUsbAttached(UsbInfo.from(accessory))
            }
            UsbManager.ACTION_USB_ACCESSORY_DETACHED -> {
                val accessory = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_ACCESSORY) as UsbAccessory
                listener?.onUsbDetached(UsbInfo.from(accessory))
            }
        }

    }

    fun setOnUsbActionListener(listener : OnUsbActionListener?){
        this.listener = listener
    }

    private fun debug(log: String) {
        Log.d("UsbActionReceiver", log)
    }
    
    interface OnUsbActionListener{
        fun onUsbDetached(usb : UsbInfo)
        
        fun onUsbAttached(usb: UsbInfo)
    }
}
