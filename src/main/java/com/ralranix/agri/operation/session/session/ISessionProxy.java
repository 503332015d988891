/*
 * Controls a session's run state: start and stop drive it, isSessionConnect reports the link, and
 * the status listener hears of an open success, an open failure wrapped as SessionError, or a
 * disconnect.
 */
package com.ralranix.agri.operation.session.session;

import com.ralranix.agri.operation.session.core.ISession;
import com.ralranix.agri.operation.session.core.ITracker;

/**
 * 会话运行态管理对象
 */
public interface ISessionProxy {
    void start();

    void stop();

    ISession getSession();

    boolean isSessionConnect();

    void setOnSessionStatusListener(OnSessionStatusListener listener);

    void setSessionCallTracker(ITracker tracker);

    void dispose();

    interface OnSessionStatusListener {
        void onOpenSuccess();

        void onOpenFault(SessionError e);

        void onDisconnect();
    }

    /**
     * Wraps the underlying cause that is passed to onOpenFault.
     */
    class SessionError extends Exception {
        /**
         * Exception's cause constructor makes the message the cause's toString, or null when the
         * cause is null.
         */
        public SessionError(Throwable cause) {
            super(cause);
        }
    }
}
