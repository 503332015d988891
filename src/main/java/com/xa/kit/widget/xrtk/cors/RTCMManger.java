/*
 * Process-wide singleton that holds at most one CorsTask and one XRTCMTask and starts or stops
 * them. Starting a CORS login cancels both earlier tasks, and connecting XRTCM cancels the CORS
 * task, so a new source replaces the CORS stream.
 */
package com.xa.kit.widget.xrtk.cors;

import com.xa.kit.widget.xrtk.cors.interfaces.LoginCorsCallBack;
import com.xa.kit.widget.xrtk.cors.interfaces.OnRequiredXRTCMListener;
import com.xa.kit.widget.xrtk.cors.model.CorsUser;

public class RTCMManger {

    private static RTCMManger mRTCMManger;
    private CorsTask mCorsTask;
    private XRTCMTask mXRTCMTask;

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized RTCMManger getRTCMManger() {
        if (mRTCMManger == null) {
            mRTCMManger = new RTCMManger();
        }
        return mRTCMManger;
    }

    private RTCMManger() {
    }

    /**
     * 登录CROSS服务器
     */
    public void loginCross(CorsUser cUser, LoginCorsCallBack loginCorsCallBack) {
        if (mXRTCMTask != null) {
            mXRTCMTask.cancel();
        }
        if (mCorsTask != null) {
            mCorsTask.cancel();
        }
        // A fresh CorsTask is built each time because a task's socket is discarded after one
        // session.
        mCorsTask = new CorsTask(cUser);
        mCorsTask.setCallBack(loginCorsCallBack);
        mCorsTask.start();
    }

    /**
     * 登出CROSS服务器
     */
    public void loginOutCross() {
        // Does nothing if no task was started or it has already stopped.
        if (mCorsTask != null && mCorsTask.isRunning()) {
            mCorsTask.cancel();
        }
    }

    /**
     * 关闭XRTCM连接
     */
    public void disconnectXRTCM() {
        if (mXRTCMTask != null && mXRTCMTask.isRunning()) {
            mXRTCMTask.cancel();
        }
    }

    /**
     * 连接XRTCM
     */
    public void connectXRTCM(OnRequiredXRTCMListener onRequiredXRTCMListener) {
        if (mCorsTask != null) {
            mCorsTask.cancel();
        }
        mXRTCMTask = new XRTCMTask();
        mXRTCMTask.setOnRequiredXRTCMListener(onRequiredXRTCMListener);
        mXRTCMTask.start();
    }

    /**
     * Cors是否有连接
     */
    public boolean isCorsConnected() {
        return mCorsTask != null && mCorsTask.isRunning();
    }

    /**
     * XRTCM是否连接
     */
    public boolean isXRTCMConnected() {
        return mXRTCMTask != null && mXRTCMTask.isRunning();
    }

    /**
     * True when either source's task is still running.
     */
    public boolean isConnected() {
        return isCorsConnected() || isXRTCMConnected();
    }

}
