/*
 * Opens the URL passed in the nextUrl intent extra in a JavaScript-enabled WebView under the
 * shared title bar, and keeps every followed link inside that view. Loading progress drives a
 * progress dialog, JavaScript alerts become native dialogs and prompts are refused. The title-bar
 * back button walks the page history before closing the screen, and onDestroy detaches and
 * destroys the WebView.
 */
package com.renrato.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.renrato.app.R;

/*  客户信息
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class ClientDetailActivity extends BaseActivity {

	public WebView mWebView;
	public String webUrl;
	private LinearLayout ll;

	private void initView() {
		setTitle(null, "客户详情");
		initWebView();
	}

	private void initWebView() {

		// onDestroy removes the WebView from ll before destroying it.
		ll = findViewById(R.id.ll);

		mWebView = findViewById(R.id.webview);
		mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings webSettings = mWebView.getSettings();
		mWebView.setClickable(true);
		/***
		 * 使页面适应手机屏幕
		 */
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		webSettings.setJavaScriptEnabled(true);

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setWebViewClient(new SampleWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				showProgressBar(ClientDetailActivity.this, view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				alertByAndroid(message, result);

				// Returning true tells WebView the alert is handled here; the page's script waits
				// until alertByAndroid confirms or cancels result.
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
					JsPromptResult result) {

				// Every prompt is cancelled at once, so the page's prompt() gets null and no
				// dialog appears.
				result.cancel();
				return true;
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before any content is set, so it comes ahead of super.onCreate and
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_scroll);

		initView();

		// This is placed after setContentView because setTitleBack needs the title-bar button that
		// setContentView looks up.
		setTitleBack(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			}
		});
		webUrl = getIntent().getStringExtra("nextUrl");
		mWebView.loadUrl(webUrl);
	}

	private class SampleWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in this same WebView; returning true keeps the system from handling
			// it elsewhere.
			mWebView.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书无效时取消加载
			handler.cancel();
		}
	}

	// android的alert提示框（可以在网页里显示）
	public void alertByAndroid(String message, final JsResult result) {
		@SuppressWarnings("deprecation")
		AlertDialog dig = new AlertDialog.Builder(this).setTitle("JS提示").setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				}).setCancelable(true).create();
		dig.show();

	}

	/**
	 * 显示html的加载进度条
	 * 
	 * @param mActivity
	 */
	public void showProgressBar(BaseActivity mActivity, WebView view, int newProgress) {
		// For example, progress 50 shows the loading dialog and 95 dismisses it, so the dialog
		// closes from 90 onward, before the page reports 100.
		if (newProgress >= 90) {
			mActivity.dismissProgressDialog();
		} else {
			mActivity.showLoadProgressDilog("", "努力加载中...", true, true);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (mWebView != null && mWebView != null) {
				ll.removeView(mWebView);
				mWebView.removeAllViews();
				mWebView.clearHistory();
				mWebView.destroy();
			}
		} catch (Exception e) {
			System.out.println("");
		}
		super.onDestroy();
	}
}
