/*
 * Forwards every session call to the replaceable ISessionProxy held in proxy. Device, open, close
 * and receiver calls go through checkProxy() first and throw when no proxy is set. getType,
 * getSession, setSessionListener and canClose instead fall back to TYPE_UNKNOWN, null, doing
 * nothing or false.
 */
package com.ralranix.agri.rtkbasesetting.util

import android.content.Context
import com.ralranix.agri.operation.session.core.ISession

class SessionManager : ISessionProxy {

    companion object {
        const val timeout = 200L
    }

    /**
     * Must be assigned before open, close or the device calls, or checkProxy throws.
     */
    var proxy: ISessionProxy? = null

    override fun getType(): Int {
        return proxy?.getType() ?: ISessionProxy.TYPE_UNKNOWN
    }

    override fun isOpened(): Boolean {
        checkProxy()
        return proxy?.isOpened() ?: false
    }

    override fun setDevice(device: IDevice) {
        checkProxy()
        proxy?.setDevice(device)
    }

    override fun getDevice(): IDevice? {
        checkProxy()
        return proxy?.getDevice()
    }

    override fun getLastOpenDevice(): IDevice? {
        checkProxy()
        return proxy?.getLastOpenDevice()
    }

    override fun unregisterReceiver(context: Context) {
        checkProxy()
        proxy?.unregisterReceiver(context)
    }

    override fun registerReceiver(context: Context) {
        checkProxy()
        proxy?.registerReceiver(context)
    }

    override fun open() {
        checkProxy()
        proxy?.open()
    }

    override fun close() {
        checkProxy()
        proxy?.close()
    }

    override fun getSession(): ISession? {
        return proxy?.getSession()
    }

    override fun setSessionListener(listener: ISessionProxy.SessionListener) {
        proxy?.setSessionListener(listener)
    }

    override fun canClose(): Boolean {
        return proxy?.canClose() ?: false
    }

    /**
     * Throws a plain RuntimeException, not a SessionException, when proxy is null.
     */
    fun checkProxy() {
        if (proxy == null) {
            throw RuntimeException("session proxy is null")
        }
    }
}
