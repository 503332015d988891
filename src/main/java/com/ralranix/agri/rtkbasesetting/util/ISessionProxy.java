/*
 * Describes a switchable device session. It holds the chosen device and its transport type,
 * registers broadcast receivers with a context, and opens or closes the session. It reports
 * progress, opening, closing, closure and errors to a single SessionListener.
 */
package com.ralranix.agri.rtkbasesetting.util;

import android.content.Context;

import com.ralranix.agri.operation.session.core.ISession;

public interface ISessionProxy {

    ISession getSession();

    int getType();

    void setDevice(IDevice device);

    IDevice getDevice();

    void registerReceiver(Context context);

    void unregisterReceiver(Context context);

    void setSessionListener(SessionListener sessionListener);

    void open();

    void close();

    boolean isOpened();

    boolean canClose();

    IDevice getLastOpenDevice();

    interface SessionListener {
        void onSessionOpening(int progress);

        void onSessionOpened(IDevice device);

        void onSessionClosing();

        void onSessionClosed();

        void onSessionError(Throwable error);
    }

    /*
     * TYPE_* and the state values reuse the same numbers (3 is both TYPE_EMU and OPENED), so a
     * type and a state must never be stored in one field.
     */
    int TYPE_UNKNOWN = 0;
    int TYPE_MESH = 1;
    int TYPE_BLUETOOTH = 2;
    int TYPE_EMU = 3;
    /**
     * The numeric order does not follow the names: PAIRING is 4, above OPENED, so compare states
     * for equality rather than by size.
     */
    int OPENED = 3;
    int OPENING = 2;
    int CLOSED = 1;
    int PAIRING = 4;
    /**
     * Matches the 200 ms per-request timeout that DeviceDataLooper passes to each call.
     */
    long timeout = 200L;

    /**
     * Codes 400 to 402 are plain ints, suited for use as the errorCode of ErrorCodeException.
     */
    int ERROR_400 = 400;
    int ERROR_401 = 401;
    int ERROR_402 = 402;
}
