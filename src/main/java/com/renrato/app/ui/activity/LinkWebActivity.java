/*
 * Shows a web page inside the inherited WebView, taking the page title and address from the
 * launching Intent's "title" and "linkUrl" extras.
 */
package com.renrato.app.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 展示加载网页通用界面
 */
public class LinkWebActivity extends PayBaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferencesManager.setIfToubao("toubao");
		initView();
	}

	private void initView() {
		setTitle(null, getIntent().getStringExtra("title"));
		mWebView.setWebViewClient(new SampleWebViewClient());
		webUrl = getIntent().getStringExtra("linkUrl");
		mWebView.loadUrl(webUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class SampleWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load each followed link itself rather than handing
			// it to another app.
			return false;
		}

	}
}
