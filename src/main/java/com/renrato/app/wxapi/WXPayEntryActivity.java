/*
 * Receives a payment result from the WeChat SDK. Each incoming intent, at creation or on reuse,
 * goes to api.handleIntent, which calls onResp. onResp maps errCode to a result string, broadcasts
 * it, shows a toast and closes.
 */
package com.renrato.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页：把结果广播给投保页（TakeInsuranceActivity 等），
 * extra "payresult" 为 payok / paycancel / payfail，然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	/** 投保页注册的广播 action */
	private static final String ACTION_PAY_RESULT = "micromsg.sdksample.wxpayentryactivity";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the intent being handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * errCode：0 成功，-2 用户取消，其它为失败
	 */
	@Override
	public void onResp(BaseResp resp) {
		String result;
		String message;
		if (resp.errCode == 0) {
			result = "payok";
			message = "支付成功";
		} else if (resp.errCode == -2) {
			result = "paycancel";
			message = "支付已取消";
		} else {
			result = "payfail";
			message = "支付失败";
		}
		Intent intent = new Intent(ACTION_PAY_RESULT);
		intent.putExtra("payresult", result);
		// Sent as a plain broadcast, so any receiver registered for this action gets it.
		sendBroadcast(intent);
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		// Finishing after each result leaves no screen of this activity behind.
		finish();
	}
}
