package com.xa.kit.widget.xrtk.cors.interfaces;

import com.ralranix.agri.protocol.cors.model.XRTCMInfo;

/**
 * 请求xRTCM回调接口
 */
public interface OnRequiredXRTCMListener {

    /**
     * 在请求之前调用
     */
    void onPreRequest();

    /**
     * 请求的网络参数
     * @return
     */
    XRTCMInfo onRequiredXRTCMInfo();

    /**
     * 获取RTCM回调接口
     *
     * @param bytes 返回字节型数据
     */
    void onRequestRTCM(byte[] bytes);

    /**
     * 请求时发生错误接口
     *
     * @param t
     */
    void onRequestError(Throwable t);

    /**
     * 断开连接成功接口（连接正常断开）
     */
    void onDisconnect();

}
