/*
 * Receives WeChat callbacks. onCreate and onNewIntent each pass the delivering intent to the
 * WeChat API, which calls back onReq or onResp on this activity. onReq only logs, while onResp
 * logs the response code and type and then closes the activity. onCreate must run first so that
 * the api field is set before onNewIntent uses it.
 */
package com.ralranix.geomatics.geosurvey.shell.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import timber.log.Timber;

//微信回调类
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private MyHandler handler;
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID, true);

        handler = new MyHandler(this);

        try {
            Intent intent = getIntent();
            // A failure while handling the launch intent is only printed, and the activity then
            // stays open because onResp is never reached.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this delivery rather than
        // the original launch.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Timber.d("onReq==" + "baseReq is ");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Timber.d("baseResp==" + "errCode is " + baseResp.errCode + ",type is " + baseResp.getType());

        // Closes the activity after every response, whatever its error code.
        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Timber.d("onPointerCaptureChanged==" + "hasCapture is " + hasCapture);
    }

    /**
     * Holds the activity through a weak reference, so pending messages do not keep a finished
     * activity in memory.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity wxEntryActivity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(wxEntryActivity);
        }

        @Override
        public void handleMessage(Message msg) {

            final int what = msg.what;
        }
    }
}
