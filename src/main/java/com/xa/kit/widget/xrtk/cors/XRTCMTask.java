/*
 * Polls a cloud service once a second on the task's thread and hands the returned correction data
 * to an OnRequiredXRTCMListener as bytes. Each cycle asks the listener for the station id and
 * position, calls the cloud API synchronously, joins five hex strings and decodes them. Every kind
 * of failure feeds one counter, which resets only on a reply with status 200. Once the counter
 * passes mMaxRetryOut, run throws and the listener gets onRequestError and then onDisconnect.
 */
package com.xa.kit.widget.xrtk.cors;

import android.util.Log;

import com.google.gson.Gson;
import com.xa.kit.widget.xrtk.cors.exception.XRTCMRequestFailException;
import com.xa.kit.widget.xrtk.cors.interfaces.OnRequiredXRTCMListener;
import com.ralranix.agri.protocol.cors.model.XRTCMInfo;
import com.ralranix.agri.common.executor.SimpleTask;
import com.ralranix.agri.operation.session.util.HexString;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.rtk.model.RTCMResult;

import java.io.IOException;

import retrofit2.Response;

/**
 * 循环请求xRTCM数据的任务
 */
public class XRTCMTask extends SimpleTask<Integer, String> {
    /**
     * 请求失败次数上限,连续超过20次则结束任务
     */
    private final int mMaxRetryOut = 20;

    private Gson mGson = new Gson();
    /**
     * Counts consecutive failures. Both requestXRTCM and run's catch block increment it, and it
     * resets only after a reply with status 200.
     */
    private int failTime;
    private String baseUrl;

    private OnRequiredXRTCMListener mOnRequiredXRTCMListener;

    @Override
    protected String run() throws Exception {
        // Loops until isRunning() turns false. The one-second sleep comes before each request, so
        // even the first request waits one second.
        while (isRunning()) {
            printLog("running....");
            Thread.sleep(1000L);
            try {
                //请求xRTCM
                requestXRTCM();
            } catch (Exception e) {
                // Every exception from a cycle lands here, including IOException from the call and
                // XRTCMRequestFailException thrown inside requestXRTCM. The latter is counted
                // again and, since the counter is already past the limit, is thrown anew, which
                // ends run.
                Log.e("XYQ", "RTCM request fail");
                failTime++;
                if (failTime > mMaxRetryOut) {
                    throw new XRTCMRequestFailException("请求失败");
                }
            }
        }
        return null;
    }

    /**
     * 请求RTCM
     */
    private void requestXRTCM() throws IOException, XRTCMRequestFailException {
        // With no listener the cycle is skipped without counting a failure, so the task keeps
        // looping idle.
        if(mOnRequiredXRTCMListener == null){
            return;
        }
        XRTCMInfo xrtcmInfo = mOnRequiredXRTCMListener.onRequiredXRTCMInfo();
        // Missing request info counts as a failure. With the limit at 20, the 21st consecutive
        // failure throws.
        if (xrtcmInfo == null) {
            failTime++;
            if(failTime > mMaxRetryOut){
                throw new XRTCMRequestFailException("请求失败");
            }
            return;
        }
        long id = xrtcmInfo.getId();
        double lat = xrtcmInfo.getLat();
        double lng = xrtcmInfo.getLng();

        // execute() blocks this thread. The long id is narrowed to int, which keeps only its low
        // 32 bits.
        Response<RTCMResult> response = Cloud.INSTANCE.getRTK()
                           .getRTCM("YOUR_CLOUD_TOKEN", (int) id, lat, lng)
                            .execute();
        RTCMResult rtcmResult = response.body();
        if (response.isSuccessful() && rtcmResult != null) {

            if (rtcmResult.getStatus() != 200) {
                failTime++;
                if(failTime > mMaxRetryOut){
                    throw new XRTCMRequestFailException("请求失败");
                }
                return;
            }

            // If getData() or getRtcm() returns null, the NullPointerException is caught in run
            // and counted, starting again from the value reset here.
            failTime = 0;
            RTCMResult.RtcmEntity rtcmEntity = rtcmResult.getData().getRtcm();
            String m1074 = rtcmEntity.getValue1074();
            String m1006 = rtcmEntity.getValue1006();
            String m1033 = rtcmEntity.getValue1033();
            String m1084 = rtcmEntity.getValue1084();
            String m1124 = rtcmEntity.getValue1124();

            // Null pieces become empty and the order is fixed as 1074, 1006, 1033, 1084, 1124. For
            // example, if only m1006 is "AB" and m1124 is "CD", the result is "ABCD".
            String last = (m1074 == null ? "" : m1074) +
                    (m1006 == null ? "" : m1006) +
                    (m1033 == null ? "" : m1033) +
                    (m1084 == null ? "" : m1084) +
                    (m1124 == null ? "" : m1124);

            byte[] xRTCMBytes = HexString.toBytes(last);

            if (mOnRequiredXRTCMListener != null && xRTCMBytes != null) {
                //用字节返回数据
                mOnRequiredXRTCMListener.onRequestRTCM(xRTCMBytes);
            }
        } else {
            response.code();
            failTime++;
            if(failTime > mMaxRetryOut){
                throw new XRTCMRequestFailException("请求失败");
            }
        }
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        if (mOnRequiredXRTCMListener != null) {
            mOnRequiredXRTCMListener.onPreRequest();
        }
    }

    /**
     * All three end callbacks report onDisconnect. onError reports the throwable first.
     */
    @Override
    protected void onSuccess(String s) {
        if (mOnRequiredXRTCMListener != null) {
            mOnRequiredXRTCMListener.onDisconnect();
        }
    }

    @Override
    protected void onError(Throwable e) {
        if (mOnRequiredXRTCMListener != null) {
            mOnRequiredXRTCMListener.onRequestError(e);
            mOnRequiredXRTCMListener.onDisconnect();
        }
    }

    @Override
    protected void onCancelled() {
        if (mOnRequiredXRTCMListener != null) {
            mOnRequiredXRTCMListener.onDisconnect();
        }
    }

    private void printLog(String msg) {
    }

    public void setOnRequiredXRTCMListener(OnRequiredXRTCMListener onRequiredXRTCMListener) {
        mOnRequiredXRTCMListener = onRequiredXRTCMListener;
    }

}
