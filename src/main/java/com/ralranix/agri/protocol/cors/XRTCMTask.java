/*
 * Polls an HTTP endpoint about once a second for correction data and hands the decoded bytes to an
 * OnRequiredXRTCMListener. run loops while the task is running: it sleeps 1 s, then calls
 * requestXRTCM. That method asks the listener for a station id and position, builds the query and
 * parses the JSON reply into XRTCMModel. The shared counter failTime holds consecutive failed
 * polls, and once it passes mMaxRetryOut the task ends with XRTCMRequestFailException. The
 * SimpleTask hooks forward to the listener: onPrepare to onPreRequest, onError to onRequestError
 * then onDisconnect, and onSuccess and onCancelled to onDisconnect.
 */
package com.ralranix.agri.protocol.cors;

import android.util.Log;

import com.google.gson.Gson;
import com.ralranix.agri.common.executor.SimpleTask;
import com.ralranix.agri.operation.session.util.HexString;
import com.ralranix.agri.protocol.cors.exception.XRTCMRequestFailException;
import com.ralranix.agri.protocol.cors.interfaces.OnRequiredXRTCMListener;
import com.ralranix.agri.protocol.cors.model.XRTCMInfo;
import com.ralranix.agri.protocol.cors.model.XRTCMModel;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kotlin.text.Charsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;

/**
 * 定时从服务器拉取差分的任务,将获取到的差分信息回调出来
 */
public class XRTCMTask extends SimpleTask<Integer, String> {

    /**
     * requestXRTCM overwrites this before every request, so the value chosen in the constructor is
     * never the URL actually called.
     */
    private String baseUrl;
    /**
     * Counts consecutive failed polls; every failure path increments it, and only a status-200
     * reply sets it back to 0.
     */
    private int failTime;
    /**
     * With a limit of 20 the 21st consecutive failure throws, because the counter reaches 21 and
     * 21 > 20.
     */
    private final int mMaxRetryOut = 20;
    private Gson mGson = new Gson();
    private final OkHttpClient mOkHttpClient;
    private OnRequiredXRTCMListener mOnRequiredXRTCMListener;

    public XRTCMTask() {
        // One client is reused for all polls; each call waits at most 10 s to connect and 10 s for
        // a read.
        mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(com.ralranix.cloud.util.HostMapping.INSTANCE)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        if (Config.isDebug) {
            baseUrl = "http://debug-mgr.example";
        } else {
            baseUrl = "http://rtk-mgr.example/default.aspx?method=api&action=get_rtcm_data";
        }
    }

    @Override
    protected String run() throws Exception {
        while (isRunning()) {
            printLog("running....");
            // The sleep sits outside the try, so an interrupt ends run with InterruptedException
            // instead of counting as a failed poll; the first request happens about 1 s after
            // start.
            Thread.sleep(1000);
            try {
                // Any exception from a poll counts one failure here, such as an IOException from
                // the call or a JSON parse error.
                requestXRTCM();
            } catch (Exception e) {
                //超过指定的次数则抛出异常
                if (++failTime > mMaxRetryOut) {
                    throw new XRTCMRequestFailException("请求失败");
                }
            }
        }
        return null;
    }

    /**
     * 请求服务器Rtcm
     */
    private void requestXRTCM() throws IOException, XRTCMRequestFailException {
        // Without a listener a poll does nothing and is not counted, so the loop keeps polling
        // until stopped.
        if (mOnRequiredXRTCMListener == null) {
            return;
        }

        // A null station info counts as a failed poll, just like a bad reply.
        if (mOnRequiredXRTCMListener.onRequiredXRTCMInfo() == null) {
            if (++failTime > mMaxRetryOut) {
                throw new XRTCMRequestFailException("请求失败");
            }
            return;
        }

        XRTCMInfo xrtcmInfo = mOnRequiredXRTCMListener.onRequiredXRTCMInfo();

        long id = xrtcmInfo.getId();
        double lat = xrtcmInfo.getLat();
        double lng = xrtcmInfo.getLng();

        // The requested types are the same five keys that RtcmEntity maps from the reply.
        JSONArray mJSONArray = new JSONArray();
        mJSONArray.put(1074);
        mJSONArray.put(1084);
        mJSONArray.put(1124);
        mJSONArray.put(1006);
        mJSONArray.put(1033);

        StringBuilder mBuilder = new StringBuilder();
        // The base URL already holds a query, so each parameter starts with &; for id 7, lat 30.5
        // and lng 114.2 this appends
        // &station_id=7&lat=30.5&lng=114.2&types=[1074,1084,1124,1006,1033].
        mBuilder.append("&station_id=")
                .append(id)
                .append("&lat=")
                .append(lat)
                .append("&lng=")
                .append(lng)
                .append("&types=")
                .append(mJSONArray.toString());

        if (Config.isDebug) {
            baseUrl = "http://debug-mgr.example/default.aspx?method=api&action=get_rtcm_data";
        } else {
            baseUrl = "http://rtk-mgr.example/default.aspx?method=api&action=get_rtcm_data";
        }

        Request mRequest = new Request.Builder()
                .url(baseUrl + mBuilder.toString())
                .build();

        Response mResponse = mOkHttpClient.newCall(mRequest).execute();
        ResponseBody mBody = mResponse.body();
        if (mResponse != null && mResponse.isSuccessful() && mBody != null) {
            byte[] data = mBody.bytes();
            String strBody = new String(data, 0, data.length, Charsets.US_ASCII);
            String rtcmContent;

            XRTCMModel model = mGson.fromJson(strBody, XRTCMModel.class);
            if (model.getStatus() == 200) {
                //成功..
                failTime = 0;

                XRTCMModel.DataEntity.RtcmEntity entity = model.getData().getRtcm();

                String value1074 = entity.getValue1074();
                String value1006 = entity.getValue1006();
                String value1033 = entity.getValue1033();
                String value1084 = entity.getValue1084();
                String value1124 = entity.getValue1124();

                // Missing values become empty, so the concatenation never inserts the text null.
                if (value1074 == null) {
                    value1074 = "";
                }

                if (value1006 == null) {
                    value1006 = "";
                }

                if (value1033 == null) {
                    value1033 = "";
                }

                if (value1084 == null) {
                    value1084 = "";
                }

                if (value1124 == null) {
                    value1124 = "";
                }

                // The order here differs from the request order: 1074, 1006, 1033, 1084, 1124; for
                // example the parts "AB", null, "CD", null, null give "ABCD".
                rtcmContent = value1074 + value1006 + value1033 + value1084 + value1124;

                byte[] bytes = HexString.toBytes(rtcmContent);
                Log.d("XRTCMTask", "请求服务器获取RTCM: OK, (" + bytes.length + " bytes)");
                if (mOnRequiredXRTCMListener != null && bytes != null) {
                    mOnRequiredXRTCMListener.onRequestRTCM(bytes);
                }
            } else {
                if (++failTime > mMaxRetryOut) {
                    throw new XRTCMRequestFailException("请求失败");
                }
            }
        } else {
            // On a non-success HTTP status the response is closed before the failure is counted.
            printLog("请求失败code=" + (mResponse != null ? mResponse.code() : 0));
            if (mResponse != null) {
                mResponse.close();
            }
            if (++failTime > mMaxRetryOut) {
                throw new XRTCMRequestFailException("请求失败");
            }
        }
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        if (mOnRequiredXRTCMListener != null){
            mOnRequiredXRTCMListener.onPreRequest();
        }
    }

    @Override
    protected void onSuccess(String s) {
        if (mOnRequiredXRTCMListener != null) {
            mOnRequiredXRTCMListener.onDisconnect();
        }
    }

    @Override
    protected void onError(Throwable throwable) {
        if (mOnRequiredXRTCMListener != null) {
            mOnRequiredXRTCMListener.onRequestError(throwable);
            mOnRequiredXRTCMListener.onDisconnect();
        }
    }

    @Override
    protected void onCancelled() {
        if (mOnRequiredXRTCMListener != null) {
            mOnRequiredXRTCMListener.onDisconnect();
        }
    }

    public void setOnRequiredXRTCMListener(OnRequiredXRTCMListener onRequiredXRTCMListener) {
        mOnRequiredXRTCMListener = onRequiredXRTCMListener;
    }

    private void printLog(String msg) {
    }
}
