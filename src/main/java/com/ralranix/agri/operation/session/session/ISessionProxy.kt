package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ITracker

/**
 * 会话运行态管理对象
 */
interface ISessionProxy {

    fun start()

    fun stop()

    fun getSession(): ISession?

    fun isSessionConnect(): Boolean

    fun setOnSessionStatusListener(listener: OnSessionStatusListener)

    fun setSessionCallTracker(tracker: ITracker)

    fun dispose()

    interface OnSessionStatusListener {
        fun onOpenSuccess()

        fun onOpenFault(e: SessionError)

        fun onDisconnect()
    }

    /**
     * Wraps the underlying cause that is passed to onOpenFault.
     */
    class SessionError(cause: Throwable) : Exception(cause)
}
