/*
 * Sets up the inherited web screen for payment: it sets the title, records the refresh result at
 * once in onCreate, then loads the nextUrl extra as webUrl.
 */
package com.renrato.app.ui.activity;

import android.os.Bundle;

/**
 * 订单支付页：加载传入的支付地址 nextUrl。无论怎样离开都返回结果码8528，
 * 让订单列表（请求码8528）知道需要刷新
 */
public class Pay1Activity extends PayBaseActivity {
	private static final int RESULT_REFRESH = 8528;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(null, "订单支付");
		setResult(RESULT_REFRESH);
		webUrl = getIntent().getStringExtra("nextUrl");
		mWebView.loadUrl(webUrl);
	}
}
