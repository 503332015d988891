/*
 * Keeps the local session in step with USB connections: register() checks for an already attached
 * accessory or matching device, vibrates and stops a running WiFiSession, then subscribes the
 * shared receiver. After that, a detach restarts a running RCSession on a background thread, and
 * an attach only vibrates. unregister() stops the callbacks.
 */
package com.ralranix.geomatics.survey.utils.usb

import android.content.Context

import com.ralranix.agri.operation.session.session.RCSession
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.geomatics.survey.session.SessionManager
import com.xa.kit.util.VibrationUtils
import com.ralranix.geomatics.survey.utils.kit.KitUtil

import timber.log.Timber

object UsbConnectionManager {

    private val receiverManager = UsbActionReceiver()

    fun register(context: Context) {
        val accessory = UsbUtil.getUsbAccessory(context)
        // Looks only for a device with these vendor and product ids; the accessory check runs
        // first and takes precedence.
        val device = UsbUtil.getUsbDevice(context, 0x0483, 0x5740)
        if (accessory != null) {
            Timber.d("当前USB接入方式为USB Accessory")
            VibrationUtils.vibrate(context)
            if (SessionManager.getLocalSession() is WiFiSession) {
                SessionManager.stopLocal()
            }
        } else if (device != null) {
            Timber.d("当前USB接入方式为USB Accessory")
            VibrationUtils.vibrate(context)
            if (SessionManager.getLocalSession() is WiFiSession) {
                SessionManager.stopLocal()
            }
        }
        receiverManager.register(context)
        receiverManager.setOnUsbActionListener(object : UsbActionReceiver.OnUsbActionListener {
            override fun onUsbDetached(usb: UsbInfo) {
                // Runs on its own thread so the 30 ms sleep between stopping and restarting the
                // session does not block the broadcast callback.
                Thread(Runnable {
                    if (SessionManager.getLocalSession() is RCSession) {
                        SessionManager.stopLocal()
                        Thread.sleep(30)
                        SessionManager.startLocal(KitUtil.app as Context)
                    }
                }).start()
            }

            override fun onUsbAttached(usb: UsbInfo) {
                VibrationUtils.vibrate(KitUtil.app as Context)
            }
        })
    }

    fun unregister(context: android.content.Context) {
        receiverManager.unregister(context)
        receiverManager.setOnUsbActionListener(null)
    }
}
