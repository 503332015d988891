/*
 * Opens a mesh session for the chosen device on a task and reports progress, success or failure to
 * one listener. open() gets the session through a router lookup and opens it if needed. It then
 * exchanges a per-device token kept in shared preferences and loads device status, station config,
 * RTK config and device info into the shared RTK data. Finally it starts a DeviceDataLooper.
 * close() cancels the task, stops the looper, closes a USB session and forgets the device, so
 * setDevice() must run again before the next open().
 */
package com.ralranix.agri.rtkbasesetting.util

import android.content.Context
import android.hardware.usb.UsbManager
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.UsbDeviceLink
import com.ralranix.agri.operation.session.protocol.xrtk.model.Token
import com.ralranix.agri.operation.session.session.ISessionProvider
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.rtkbasesetting.model.RtkBaseData
import com.ralranix.agri.rtkbasesetting.repo.RTK

class RCSessionProxy(val context: Context) : ISessionProxy {
    /**
     * This token is sent when none is stored for the device, and a reply equal to it is never
     * saved.
     */
    private val DEFAULT_TOKEN = "00000000"

    private var sessionDevice: IDevice? = null
    private var dataLooper: DeviceDataLooper? = null
    private var bluetoothStatusReceiver: BluetoothStatusReceiver? = null
    private var session: ISession? = null
    private var listener: ISessionProxy.SessionListener? = null
    private var openTask: ProgressTask<Int, IDevice>? = null
    // 1 = closed, 2 = opening, 3 = opened
    var state: Int = ISessionProxy.CLOSED
        private set

    override fun registerReceiver(context: Context) {

    }

    override fun unregisterReceiver(context: Context) {

    }

    /**
     * Wraps only the first attached USB accessory and returns null when none is attached.
     */
    override fun getLastOpenDevice(): IDevice? {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val accessoryList = usbManager.accessoryList
        if (accessoryList != null && accessoryList.isNotEmpty()) {
            return WiFiMeshSessionDevice(accessoryList[0])
        }
        return null
    }

    override fun isOpened(): Boolean {
        return state == ISessionProxy.OPENED
    }

    override fun setDevice(device: IDevice) {
        sessionDevice = device
    }

    override fun getDevice(): IDevice? {
        return sessionDevice
    }

    /**
     * Returns at once when already opened or when no device is set; otherwise the state moves to
     * OPENING and reaches OPENED only after every step in the task succeeds.
     */
    override fun open() {
        if (state == ISessionProxy.OPENED) {
            Log.w("RTKBASESETTING", "session is opened")
            return
        }
        val device = sessionDevice
        if (device == null) {
            Log.w("RTKBASESETTING", "session device is null")
            return
        }
        Log.d("RTKBASESETTING", "open: $device")
        openTask = Task.progressTask<Int, IDevice> { task ->
            state = ISessionProxy.OPENING
            task.publishProgress(1)
            Thread.sleep(200)
            // Any exception from the lookup or from open(), including the 400 thrown just below,
            // reaches the listener as code 401.
            try {
                session = (ARouter.getInstance().build("/geosurvey/session").navigation() as? ISessionProvider)?.getSession()
                if (session == null) {
                    throw SessionException(400, "no session")
                } else {
                    session?.run {
                        if (!isOpened) {
                            open()
                        }
                    }
                }
            } catch (e: Exception) {
                throw SessionException(401, "open session fail")
            }
            Log.d("RTKBASESETTING", "session open ok")

            // Resets the shared RTK state before the steps below write into RTK.data.
            RTK.reset()
            val rtkDeviceData: RtkBaseData = RTK.data
            // step 0. update device status
            DeviceDataLooper.updateDeviceStatus(session!!, rtkDeviceData, retry = 5)
           DeviceDataLooper.updateDeviceStatus(session!!, rtkDeviceData, retry = 5)
            // step 1. check token
            val pref = context.getSharedPreferences("pref_rtkbasesetting_token", Context.MODE_PRIVATE)
            // Tokens are stored per device key, so each device resumes with the token it last
            // received.
            val key = device.tokenKey
            val last = pref.getString(key, DEFAULT_TOKEN)

            Log.d("RTKBASESETTING", "send TOKEN=$last")

            // A result above zero accepts the reply; anything else aborts the open with code 402.
            // If the call yields no result, result!! throws, and the error handler wraps that as
            // code 400.
            session!!.call(RTK.api.getToken(HexString.toBytes(last)!!)).setTo(RTK.endpoint).retry(10).execute().result!!.run {
                this.also {
                    if (result > 0) {
                        Log.d("RTKBASESETTING", "response TOKEN=$it")
                        // put token
                        if (it.token != DEFAULT_TOKEN) {
                            pref.edit().putString(key, it.token).apply()
                            Log.d("RTKBASESETTING", "save TOKEN=${it.token}")
                        }
                    } else throw SessionException(402, "invalid token")
                }
            }
            // Progress values 1 to 5 mark the steps and are passed unchanged to onSessionOpening.
            task.publishProgress(2)
            // step 2. device status
            DeviceDataLooper.updateDeviceStatus(session!!, rtkDeviceData, retry = 2)

            task.publishProgress(3)
            // step 3. station config
            DeviceDataLooper.updateStationConfig(session!!, rtkDeviceData, retry = 2)


            task.publishProgress(4)
            // step 4. rtk config
            DeviceDataLooper.updateRTKConfig(session!!, rtkDeviceData, retry = 2)

            task.publishProgress(5)
            // step 5. device info
            DeviceDataLooper.updateDeviceInfo(session!!, rtkDeviceData, retry = 2)

            dataLooper = DeviceDataLooper(session!!)
            // start data looper
            dataLooper?.start()

            state = ISessionProxy.OPENED

            device
        }.progress {
            listener?.onSessionOpening(it)
        }.success {
            listener?.onSessionOpened(device)
        }.error {
            // Closing first leaves the state CLOSED and the device cleared before the listener
            // hears of the failure; errors that are not a SessionException are wrapped with code
            // 400.
            close()
            it.printStackTrace()
            when (it) {
                is SessionException -> {
                    listener?.onSessionError(it)
                }
                else -> {
                    listener?.onSessionError(SessionException(400, "unknown error", it))
                }
            }
        }
        openTask?.start()
    }

    /**
     * Runs from the open task's error path as well as for callers. The session is closed only when
     * its link is a USB device link and it is open; other sessions stay open.
     */
    override fun close() {
        Log.d("RTKBASESETTING", "close()")
        openTask?.cancel()
        Log.d("RTKBASESETTING", "cancel open task")
        dataLooper?.stop()
        Log.d("RTKBASESETTING", "stop looper")
        session?.apply {
            if (link is UsbDeviceLink && isOpened) {
                close()
                Log.d("RTKBASESETTING", "close session")
            }
        }
        state = ISessionProxy.CLOSED
        sessionDevice =null
        Log.d("RTKBASESETTING", "close() completed")
    }

    override fun setSessionListener(listener: ISessionProxy.SessionListener) {
        this.listener = listener
    }

    override fun getSession(): ISession? {
        return session
    }

    override fun canClose(): Boolean {
        return true
    }

    override fun getType(): Int {
        return ISessionProxy.TYPE_MESH
    }

    override fun toString(): String {
        return "RCSessionProxy(session=$session)"
    }

    /**
     * True only while an open is in progress for a device that reports pairing.
     */
    fun isPairing(): Boolean {
        return sessionDevice != null && state == ISessionProxy.OPENING
                && sessionDevice!!.isPairing
    }

    private fun saveLastDevice(device: IDevice) {
    }
}
