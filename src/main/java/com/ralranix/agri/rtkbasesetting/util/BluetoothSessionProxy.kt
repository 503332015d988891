/*
 * Manages a single Bluetooth session to an RTK device behind ISessionProxy. The caller sets a
 * device first; open() then runs a progress task that builds a BluetoothLink with the XRTK
 * adapter, opens the session, exchanges a stored token, and fills RTK.data with four rounds of
 * updates. After that it starts a DeviceDataLooper, and progress steps 1 to 5 plus the outcome go
 * to the listener. close() cancels that task, stops the looper, closes the session, and clears the
 * state and the device. It also runs on any open failure and when an ACL disconnect broadcast
 * names the current device. One preference file stores the last opened address, and another stores
 * per-device tokens.
 */
package com.ralranix.agri.rtkbasesetting.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.IntentFilter
import android.util.Log

import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.bt.BluetoothLink
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolAdapter
import com.ralranix.agri.operation.session.session.BluetoothSession
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.rtkbasesetting.repo.RTK

class BluetoothSessionProxy(val context: Context): ISessionProxy {

    /**
     * Sent when no token is stored for the device. A reply carrying this same value is not saved.
     */
    private val DEFAULT_TOKEN = "00000000"

    private var sessionDevice: IDevice? = null

    private lateinit var bluetoothStatusReceiver: BluetoothStatusReceiver

    private var session: ISession? = null

    private var dataLooper: DeviceDataLooper? = null

    private var listener: ISessionProxy.SessionListener? = null

    /**
     * Kept so close() can cancel an open that is still running.
     */
    private var openTask: ProgressTask<Int, IDevice>? = null

    // 1: closed, 2: opening, 3: opened
    var state: Int = ISessionProxy.CLOSED
        private set

    /**
     * Throws, rather than returning null, when there is no adapter or it is disabled. Returns a
     * device only if the saved address belongs to a device that is currently bonded; otherwise
     * returns null.
     */
    override fun getLastOpenDevice(): IDevice? {
        val pref = context.getSharedPreferences("pref_rtkbasesetting", Context.MODE_PRIVATE)
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

        val adapter = manager.adapter ?: throw RuntimeException("no bluetooth")
        if (!adapter.isEnabled) {
            throw RuntimeException("bluetooth is disabled")
        }

        val address = pref.getString("LAST_BLUETOOTH_ADDRESS", null)
        // 首先判断临时地址是否可用
        if (!address.isNullOrEmpty()) {
            val d = adapter.getRemoteDevice(address)
            if (d != null) {
                adapter.bondedDevices.forEach {
                    if ((it.address == address) && (it.bondState == BluetoothDevice.BOND_BONDED)) {
                        return BluetoothSessionDevice(it)
                    }
                }
            }
        }
        return null
    }

    override fun getType(): Int {
        return ISessionProxy.TYPE_BLUETOOTH
    }

    override fun isOpened(): Boolean {
        return state == ISessionProxy.OPENED
    }

    /**
     * True only while an open is in progress for a device that is not yet bonded.
     */
    override fun canClose(): Boolean {
        return (sessionDevice != null) && (state == ISessionProxy.OPENING) && (sessionDevice!!.isPairing)
    }

    override fun setDevice(device: IDevice) {
        sessionDevice = device
    }

    override fun getDevice(): IDevice? {
        return sessionDevice
    }

    /**
     * Must run before unregisterReceiver, because the receiver field is lateinit and reading it
     * earlier fails.
     */
    override fun registerReceiver(context: Context) {
        bluetoothStatusReceiver = BluetoothStatusReceiver(object : BluetoothStatusReceiver.Callback {
            override fun onDeviceConnected(device: BluetoothDevice) {
                Log.d("RTKBASESETTING", "onBluetoothConnected")
            }

            override fun onDeviceDisconnected(device: BluetoothDevice) {
                Log.d("RTKBASESETTING", "onBluetoothDisconnected")
                // tokenKey is the Bluetooth address for BluetoothSessionDevice, so disconnects of
                // any other device are ignored.
                if (device.address.equals(getDevice()?.tokenKey)) {
                    close()
                }
            }
        })
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        context.registerReceiver(bluetoothStatusReceiver, filter)
    }

    override fun unregisterReceiver(context: Context) {
        context.unregisterReceiver(bluetoothStatusReceiver)
    }

    @SuppressLint("MissingPermission")
    override fun open() {
        if (state == ISessionProxy.OPENED) {
            Log.w("RTKBASESETTING", "session is opened")
            return
        }
        // The local copy keeps the task working on the device captured at call time, even after
        // close() clears the field.
        val sessionDevice = this.sessionDevice
        if (sessionDevice == null) {
            Log.w("RTKBASESETTING", "session device is null")
            return
        }
        Log.d("RTKBASESETTING", "open: $sessionDevice")
        val task = Task.progressTask<Int, IDevice> { task ->
            state = ISessionProxy.OPENING
            task.publishProgress(1)  // start open session
            try {
                // Any other IDevice type leaves session null. The ?. calls then skip open and
                // initConfig, and session!! further down throws outside the try, which is reported
                // as code 400.
                session = when (sessionDevice) {
                    is BluetoothSessionDevice -> {
                        val device = sessionDevice.device as BluetoothDevice
                        val link = BluetoothLink(context, device)
                        link.dataPackAdapter = XRTKProtocolAdapter()
                        BluetoothSession(link)
                    }
                    else -> {
                        null
                    }
                }
                session?.open()
                session?.initConfig()

                // save device address
                saveLastDevice(sessionDevice)
            } catch (e: Exception) {
                // Failures while opening or saving the address are reported as code 401, without
                // the cause attached.
                throw SessionException(401, "open session fail")
            }
            Log.d("RTKBASESETTING", "session open ok")
            val tokenPref = context.getSharedPreferences("pref_rtkbasesetting_token", Context.MODE_PRIVATE)
            // Tokens are keyed by address, so the first open of a device sends DEFAULT_TOKEN.
            val token = tokenPref.getString(sessionDevice.tokenKey, DEFAULT_TOKEN)
            RTK.reset()
            val data = RTK.data
            session = session!!
            // A stored token that HexString.toBytes cannot convert makes the !! throw, which is
            // also reported as code 400.
            val v = session!!.call(RTK.api.getToken(HexString.toBytes(token)!!))
                .setTo(RTK.endpoint)
                .execute()
                .result!!
            // A result of zero or below ends the open with error 402, and the error handler then
            // closes everything.
            if (v.result <= 0) {
                throw SessionException(402, "invalid token")
            }
            Log.d("RTKBASESETTING", "response TOKEN, result=${v.result}")
            // The device may reply with a different token; it is stored and sent on this device's
            // next open.
            if (v.token != DEFAULT_TOKEN) {
                // update token
                tokenPref.edit()
                    .putString(sessionDevice.tokenKey, v.token)
                    .apply()
                Log.d("RTKBASESETTING", "save TOKEN")
            }
            // Values 1 to 5 mark the open stages and reach the listener through onSessionOpening.
            task.publishProgress(2)  // updating device status
            // The four updates run in this order and all finish before the looper is created.
            DeviceDataLooper.updateDeviceStatus(session!!, data, 2)
            task.publishProgress(3)  // updating station config
            DeviceDataLooper.updateStationConfig(session!!, data, 2)
            task.publishProgress(4)  // updating rtk config
            DeviceDataLooper.updateRTKConfig(session!!, data, 2)
            task.publishProgress(5)  // updating device info
            DeviceDataLooper.updateDeviceInfo(session!!, data, 2)
            
            // start loop
            dataLooper = DeviceDataLooper(session!!)
            dataLooper?.start()
            // OPENED is set only after every step succeeds. On failure the state stays OPENING
            // until the error handler's close() sets CLOSED.
            state = ISessionProxy.OPENED
            // send open sessionDevice
            sessionDevice
        }
        .progress {
            listener?.onSessionOpening(it)
        }
        .success {
            listener?.onSessionOpened(sessionDevice)
        }
        .error {
            // Closing first releases the state, looper and session before the listener sees the
            // error. Any cause that is not a SessionException is wrapped as code 400, with the
            // cause attached.
            close()
            it.printStackTrace()
            if (it is SessionException) {
                listener?.onSessionError(it)
            } else {
                listener?.onSessionError(SessionException(400, "unknown error", it))
            }
        }
        openTask = task
        task.start()
    }

    override fun close() {
        Log.d("RTKBASESETTING", "close()")
        openTask?.cancel()
        Log.d("RTKBASESETTING", "cancel open task")
        dataLooper?.stop()
        Log.d("RTKBASESETTING", "stop looper")
        // The local val lets the smart cast apply to the mutable field.
        val session = session
        if ((session != null) && (session.isOpened)) {
            session.close()
            Log.d("RTKBASESETTING", "close session")
        }
        // Clearing sessionDevice means open() after close() needs setDevice again, or it returns
        // early.
        this.state = ISessionProxy.CLOSED
        this.sessionDevice = null
        Log.d("RTKBASESETTING", "close() completed")
    }

    override fun getSession(): ISession? {
        return session
    }

    override fun setSessionListener(listener: ISessionProxy.SessionListener) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    private fun saveLastDevice(device: IDevice) {
        when (device) {
            is BluetoothSessionDevice -> {
                val d = device.device as BluetoothDevice
                val pref = context.getSharedPreferences("pref_rtkbasesetting", Context.MODE_PRIVATE)
                pref
                    .edit()
                    .putString("LAST_BLUETOOTH_ADDRESS", d.address)
                    .apply()
            }
            else -> {}
        }
    }

}
