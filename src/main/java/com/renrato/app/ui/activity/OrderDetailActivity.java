/*
 * Displays an order page in a WebView. onCreate reads the page address from the nextUrl intent
 * extra and loads it, and every followed link stays inside the same WebView. JavaScript alerts
 * become native dialogs that confirm or cancel the page's JsResult, prompts are cancelled, and
 * load progress drives the shared loading dialog. The title back button walks the WebView history
 * before closing the activity.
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

@SuppressLint("SetJavaScriptEnabled")
public class OrderDetailActivity extends BaseActivity {

	public WebView mWebView;
	private LinearLayout ll;
	public String webUrl;

	private void initView() {
		setTitle(null, "订单详情");

		initWebView();
	}

	private void initWebView() {
		ll = findViewById(R.id.ll);
		mWebView = findViewById(R.id.webview);
		mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = mWebView.getSettings();

		mWebView.setClickable(true);

		webSettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放。大视图模式
		webSettings.setSupportZoom(true); // 设置可以支持缩放
		webSettings.setBuiltInZoomControls(true); // 设置出现缩放工具 是否使用WebSettings.
		webSettings.setJavaScriptEnabled(true); // 设置是否支持JavaScript
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存

		mWebView.setWebViewClient(new SampleWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				showProgressBar(OrderDetailActivity.this, view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				alertByAndroid(message, result);
				return true;
			}

			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				// Every prompt is cancelled without showing anything, so the page receives the
				// cancel outcome.
				result.cancel();
				return true;
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_scroll);
		initView();

		setTitleBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

	public void alertByAndroid(String message, final JsResult result) {
		// OK confirms the page's alert and dismissing the dialog cancels it, so result is always
		// answered once the dialog closes.
		AlertDialog dig = new AlertDialog.Builder(this).setTitle("JS提示").setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				result.cancel();
			}
		}).setCancelable(true).create();
		dig.show();
	}

	private class SampleWebViewClient extends WebViewClient {
		@Override
		// 覆盖shouldOverrideUrlLoading 方法
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the url in mWebView and returning true keeps navigation inside this activity
			// instead of handing it to another app.
			mWebView.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Refuse pages whose certificate fails validation
			handler.cancel();
		}

	}

	public void showProgressBar(BaseActivity mActivity, WebView view, int newProgress) {
		// Example: progress 30 or 60 calls showLoadProgressDilog again, and the first report of 90
		// or more closes the dialog; if progress never reaches 90, no dismiss call is made.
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
				// The WebView is detached from its parent layout and its history cleared before
				// destroy, and super.onDestroy runs only after that.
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
