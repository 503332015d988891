/*
 * Wraps a Link as a session. The constructor registers the session as the link's receive listener,
 * and open, close and isOpened forward to the link. The call method builds a SessionCall bound to
 * this session, with the trackers set so far and the session's own dispatcher. Responses are kept
 * per command id and created on first lookup.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log
import android.util.SparseArray

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.ILink
import com.ralranix.agri.operation.session.core.ILogTracker
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ISessionCall
import com.ralranix.agri.operation.session.core.ITracker
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.LinkGlobalSetting

import java.io.IOException
import java.util.concurrent.locks.ReentrantLock

abstract class BaseSession(private val link: Link) : ISession, ILink.OnReceivedListener {
    private var logTracker: ILogTracker? = null
    private var tracker: ITracker? = null
    private val responses = SparseArray<IResponse>()
    private val dispatcher = Dispatcher()
    private val defaultResponse = Response()

    protected fun getDefaultResponse(): IResponse = defaultResponse

    @Throws(IOException::class, InterruptedException::class)
    override fun initConfig() {}

    /**
     * Runs during construction, so the listener is in place before open is called.
     */
    init {
        link.setOnReceivedListener(this)
    }

    @Throws(IOException::class, InterruptedException::class)
    override fun open() {
        link.open()
    }

    override fun close() {
        link.close()
    }

    /**
     * Ignores the command and returns the same shared default response every time.
     */
    override fun <T> justWait(command: ICommand<T>): IResponse {
        return defaultResponse
    }

    override fun isOpened(): Boolean {
        return link.isOpen()
    }

    /**
     * Creates and stores a Response the first time an id is requested, so later lookups with that
     * id return the same object.
     */
    fun getResponse(commandId: Int): IResponse {
        var response = responses[commandId]
        if (response == null) {
            response = Response()
            response.id = commandId
            responses.put(commandId, response)
        }
        return response
    }

    /**
     * Trackers are copied into the call when it is built; setting them later affects only calls
     * made afterwards.
     */
    override fun <T> call(command: ICommand<T>): ISessionCall<T> {
        var call = SessionCall(command).session(this)
        if (tracker != null) {
            call.tracker(tracker!!)
        }
        if (logTracker != null) {
            call.logTracker(logTracker!!)
        }
        call = call.dispatcher(dispatcher)
        return call
    }

    override fun getLink(): ILink {
        return link
    }

    fun setTracker(tracker: ITracker): BaseSession {
        this.tracker = tracker
        return this
    }

    fun setLogTracker(tracker: ILogTracker): BaseSession {
        logTracker = tracker
        return this
    }

    protected fun debug(msg: String) {
        if (LinkGlobalSetting.DEBUG) {
            Log.d(this.javaClass.simpleName, msg)
        }
    }

    companion object {
        /**
         * Held in the companion object, so one lock is shared by every session instance.
         */
        val sessionOperationLock = ReentrantLock()
    }
}
