/*
 * Callbacks for a CORS login: the implementer supplies a GGA position and receives RTCM bytes,
 * source-table text, connection errors and a normal disconnect.
 */
package com.xa.kit.widget.xrtk.cors.interfaces;

import com.ralranix.agri.protocol.cors.model.GGAInfo;

/**
 * 登录Cors回调
 */
public interface LoginCorsCallBack {
    void onLoginSuccess();

    /**
     * 获取GGA回调接口
     */
    GGAInfo onRequiredGGA();

    /**
     * 获取RTCM回调接口
     */
    void onRequestRTCM(byte[] bytes);

    /**
     * 获取RTCMSource接口
     */
    void onRequestRTCMSource(String source);

    /**
     * 连接出错
     * @param t
     */
    void onConnectError(Throwable t);

    /**
     * 断开连接成功接口（连接正常断开）
     */
    void onDisconnect();
}
