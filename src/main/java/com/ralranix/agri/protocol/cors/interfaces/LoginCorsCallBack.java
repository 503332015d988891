/*
 * Callback contract with one method supplying a GGAInfo and five notifications: request text, byte
 * data, errors, login and disconnect.
 */
package com.ralranix.agri.protocol.cors.interfaces;

import com.ralranix.agri.protocol.cors.model.GGAInfo;

public interface LoginCorsCallBack {
    GGAInfo onRequiredGGA();

    void onRequestRTCMSource(String request);

    void onRequestRTCM(byte[] rtcm);

    void onConnectError(Throwable throwable);

    void onLoginSuccess();

    void onDisconnect();
}
