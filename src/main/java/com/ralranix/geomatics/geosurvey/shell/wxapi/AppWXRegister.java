/*
 * On any broadcast it receives, creates a WeChat API instance without an app id and then registers
 * the app id with it.
 */
package com.ralranix.geomatics.geosurvey.shell.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppWXRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null, true);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

}
