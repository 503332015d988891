/*
 * Opens a WiFiSession on a background thread and reports the outcome to an optional status
 * listener. start and stop both hold a lock kept in the companion object, so an open and a close
 * never overlap, even across different proxy instances. stop interrupts the opening thread, then
 * waits for the lock before closing whatever session exists.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ITracker
import com.ralranix.agri.operation.session.link.Link

class WiFiSessionProxy : ISessionProxy {
    private var session: ISession? = null
    private var startThread: Thread? = null
    private var tracker: ITracker? = null
    private var listener: ISessionProxy.OnSessionStatusListener? = null
    val link: Link
    val _option: WiFiSession.Option

    constructor(link: Link, _option: WiFiSession.Option = WiFiSession.Option()) {
        this.link = link
        this._option = _option
    }

    override fun dispose() {
    }

    override fun start() {
        startThread = Thread {
            synchronized(syncObj) {
                try {
                    debug("Open WiFi Session")
                    // The session is stored before open runs, so getSession may return a session
                    // that is still opening or whose open failed.
                    session = WiFiSession(link, _option)
                    session?.open()
                    debug("Open WiFi Session OK")
                    listener?.onOpenSuccess()
                } catch (e: Exception) {
                    debug("Open RC Session Fail: ${e.message}")
                    listener?.onOpenFault(ISessionProxy.SessionError(e))
                }
            }
        }
        startThread?.start()
    }

    override fun stop() {
        // Interrupting does not release the lock, so close runs only after an open already in
        // progress finishes.
        startThread?.interrupt()
        synchronized(syncObj) {
            try {
                session?.close()
            } catch (ignored: Exception) {
            }
        }
    }

    override fun getSession(): ISession? {
        return session
    }

    override fun isSessionConnect(): Boolean {
        // Returns false when start has not yet created a session.
        return session?.isOpened() ?: false
    }

    override fun setOnSessionStatusListener(listener: ISessionProxy.OnSessionStatusListener?) {
        this.listener = listener
    }

    override fun setSessionCallTracker(tracker: ITracker) {
        this.tracker = tracker
    }

    private fun sleep(time: Long) {
        try {
            Thread.sleep(time)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    // Calls func until it returns true, at most number times but always at least once.
    private fun retry(number: Int, func: () -> Boolean) {
        var remaining = number
        // With number 3 and func always false, remaining goes 2, 1, 0, so func is called three
        // times.
        while (!func() && --remaining > 0) {
        }
    }

    fun debug(message: String) {
        Log.d("RCSessionProxy", message)
    }

    companion object {
        /**
         * A single lock shared by every instance of the class.
         */
        private val syncObj = Object()

    }
}
