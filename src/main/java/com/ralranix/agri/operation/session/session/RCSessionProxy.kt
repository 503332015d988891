/*
 * Wraps an RCSession over a given link behind the session proxy interface. start() opens the
 * session on the calling thread and reports success or failure to the status listener instead of
 * throwing. isSessionConnect() asks the session whether it is open.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ITracker
import com.ralranix.agri.operation.session.link.Link

class RCSessionProxy(val link: Link, val option: RCSession.Option) : ISessionProxy {
    override fun dispose() {

    }

    override fun setSessionCallTracker(tracker: ITracker) {
        this.tracker = tracker
    }

    private var session: ISession? = null
    private var listener: ISessionProxy.OnSessionStatusListener? = null
    private var tracker: ITracker? = null

    override fun start() {
        // syncObj lives in the companion object, so opens are serialized across all RCSessionProxy
        // instances, not only across calls on this one.
        synchronized(syncObj) {
            try {
                debug("Open RC Session")
                session = RCSession(link, option)
                session!!.open()
                debug("Open RC Session OK")
                // The listener is read at this point, so it must be set before start() to hear the
                // result.
                listener?.onOpenSuccess()
            } catch (e: Exception) {
                debug("Open RC Session Fail: ${e.message}")
                listener?.onOpenFault(ISessionProxy.SessionError(e))
            }
        }
    }

    override fun stop() {
        synchronized(syncObj) {
            try {
                session?.link
            } catch (e: Exception) {
            }
        }
    }

    private fun retry(number: Int, func: () -> Boolean) {
        var count = number
        while (!func() && --count > 0) {
        }
    }

    override fun getSession(): ISession? {
        return session
    }

    override fun isSessionConnect(): Boolean {
        // False while start() has not yet created a session.
        return session?.isOpened ?: false
    }

    private fun sleep(time: Long) {
        try {
            Thread.sleep(time)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    override fun setOnSessionStatusListener(listener: ISessionProxy.OnSessionStatusListener?) {
        this.listener = listener
    }

    companion object {
        private val syncObj = Object()
    }

    fun debug(message: String) {
        Log.d("RCSessionProxy", message)
    }
}
