/*
 * Listener that XRTCMTask calls for station info and notifies of data, errors, start and
 * disconnect.
 */
package com.ralranix.agri.protocol.cors.interfaces;

import com.ralranix.agri.protocol.cors.model.XRTCMInfo;

public interface OnRequiredXRTCMListener {
    /**
     * Returning null makes XRTCMTask count a failed poll.
     */
    XRTCMInfo onRequiredXRTCMInfo();

    void onRequestRTCM(byte[] rtcm);

    void onRequestError(Throwable throwable);

    void onPreRequest();

    void onDisconnect();
}
