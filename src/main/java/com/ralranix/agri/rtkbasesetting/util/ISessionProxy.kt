package com.ralranix.agri.rtkbasesetting.util

import android.content.Context
import com.ralranix.agri.operation.session.core.ISession

interface ISessionProxy {

    val session: ISession
    val type: Int
    var device: IDevice
    fun registerReceiver(context: Context)
    fun unregisterReceiver(context: Context)
    fun setSessionListener(sessionListener: SessionListener)
    fun open()
    fun close()
    fun isOpened():Boolean
    fun canClose():Boolean
    val lastOpenDevice: IDevice?

    interface SessionListener {
        fun onSessionOpening(progress: Int)
        fun onSessionOpened(device: IDevice)
        fun onSessionClosing()
        fun onSessionClosed()
        fun onSessionError(error: Throwable?)
    }

    /**
     * TYPE_* and the state values reuse the same numbers (3 is both TYPE_EMU and OPENED), so a
     * type and a state must never be stored in one field.
     */
    companion object {
        const val TYPE_UNKNOWN = 0
        const val TYPE_MESH = 1
        const val TYPE_BLUETOOTH = 2
        const val TYPE_EMU = 3
        const val OPENED = 3
        const val OPENING = 2
        const val CLOSED = 1
        const val PAIRING = 4
        /**
         * Matches the 200 ms per-request timeout that DeviceDataLooper passes to each call.
         */
        const val timeout = 200L

        /**
         * Codes 400 to 402 are plain ints, suited for use as the errorCode of ErrorCodeException.
         */
        const val ERROR_400 = 400
        const val ERROR_401 = 401
        const val ERROR_402 = 402
    }
}
