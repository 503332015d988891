/*
 * Opens an IoT remote session on a background thread and reports the outcome to a status listener.
 * start() launches a thread that runs keepAliveRunnable once. That runnable builds a fresh
 * RemoteLink and RemoteSession for each attempt, hands them the account session, subscriptions and
 * message listener, then opens the session and authenticates it. stop() interrupts and joins that
 * thread before closing the session, and isSessionConnect() reports the flag the runnable sets.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ITracker
import com.ralranix.agri.operation.session.core.IotMessagePackListener
import com.ralranix.agri.operation.session.link.iot.IotUtils
import com.ralranix.agri.operation.session.link.iot.RemoteLink

class IotSessionProxy(private val subscribes: List<String>,
                      private val accountSession: IotUtils.AccountSession? = null)
    : ISessionProxy {

    private var keepAliveThread: Thread? = null
    private var isKeepAliveThreadRun = false
    private var session: RemoteSession? = null
    private var isConnected = false
    private var listener: ISessionProxy.OnSessionStatusListener? = null
    /**
     * Read when each open attempt runs, so it must be assigned before start() for the new session
     * to forward messages.
     */
    var messageListener: IotMessagePackListener? = null

    override fun start() {
        keepAliveThread = Thread(keepAliveRunnable)
        keepAliveThread!!.start()
    }

    override fun stop() {

        // Joining before the close lets a running open attempt finish, so the session it assigned
        // is the one closed and cleared below; join failures are ignored.
        keepAliveThread?.interrupt()
        isKeepAliveThreadRun = false

        try {
            keepAliveThread?.join()
        } catch (e: Exception) {

        }
        session?.close()
        session = null
        isConnected = false
    }

    override fun getSession(): ISession? {
        return session
    }

    override fun isSessionConnect(): Boolean {
        return isConnected
    }

    override fun setOnSessionStatusListener(listener: ISessionProxy.OnSessionStatusListener?) {
        this.listener = listener
    }

    override fun setSessionCallTracker(tracker: ITracker) {

    }

    override fun dispose() {

    }

    /**
     * Calls func until it returns true or number calls are used up: with number 5, five false
     * results take the count through 4, 3, 2, 1 and 0, and the loop then stops.
     */
    private fun retry(number: Int, func: () -> Boolean) {
        var count = number
        while (!func() && --count > 0) {
        }
    }

    private val retryCount = 5

    // Opens a new remote session, trying up to retryCount times
    private val keepAliveRunnable = Runnable {
        var error: Exception? = null
        retry(retryCount) {
            try {
                val link = RemoteLink()
                session = RemoteSession(link)
                session?.setAccountSession(accountSession)
                session?.setSubscribes(subscribes)
                session?.setIotMessagePackListener(messageListener)
                session?.open()
                // initConfig performs the auth exchange; if it throws, the catch below closes this
                // attempt's session and the next attempt starts again from a new link.
                session?.initConfig()
                isConnected = true
                listener?.onOpenSuccess()
                true
            } catch (e: Exception) {
                e.printStackTrace()
                error = e
                session?.close()
                false
            }
        }
        // The fault is reported only after every attempt has failed, and it carries the exception
        // from the last attempt.
        if (!isConnected) {
            listener?.onOpenFault(ISessionProxy.SessionError(error))
        }
    }

    fun debug(message: String) {
        Log.d("IotSessionProxy", message)
    }
}
