/*
 * Shows the payment result layout and hands the delivering intent to the WeChat API, which reports
 * the payment outcome through onResp. onResp turns the response code into a toast for success,
 * user cancellation or failure, and then closes the activity.
 */
package com.ralranix.geomatics.geosurvey.shell.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.utils.ToastUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "WXPayEntryActivity";
	
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wx_pay_result);
		api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest delivery before it is handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			ToastUtils.INSTANCE.showToast( "支付成功");
		} else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			ToastUtils.INSTANCE.showToast( "取消支付");
		}else {
			ToastUtils.INSTANCE.showToast( "支付失败, errCode = " + resp.errCode);
		}
		finish();
	}
}
