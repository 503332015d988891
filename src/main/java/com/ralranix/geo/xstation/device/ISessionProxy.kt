/*
 * Contract for wrapping a device session: it holds the current device and exposes the session. It
 * opens and closes the session and reports opening progress, success with the device, errors,
 * closing and closed to a listener.
 */
package com.ralranix.geo.xstation.device

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.geo.xstation.device.model.IDevice

interface ISessionProxy {
    enum class State {
        OPENING, OPENED,CLOSE,
    }

    fun isDeviceConnected(): Boolean
    fun getDevice(): IDevice?
    fun setDevice(device: IDevice)
    val session: ISession?

    fun setSessionListener(listener: SessionListener)
    fun isOpen(): Boolean
    fun open()
    fun close()

    interface SessionListener {
        fun onSessionClosed()
        fun onSessionClosing()
        fun onSessionOpening(progress: Int)
        fun onSessionError(throwable: Throwable)
        fun onSessionOpened(device: IDevice)
    }

}
