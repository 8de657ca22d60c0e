/*
 * Hosts one WebView under the title bar. mWebView is only assigned in initWebView, so subclasses
 * load webUrl after calling super.onCreate. Both the hardware back key and the title back walk the
 * page history first and close the screen only when there is no history left. Page progress opens
 * and closes a loading dialog through the mLoading flag, and JavaScript alerts are shown as native
 * dialogs. onDestroy detaches and destroys the WebView before the base class tears down.
 */
package com.renrato.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrato.app.R;

/**
 * 网页界面基类：标题栏下放一个 WebView（mWebView），子类设置标题并加载 webUrl。
 * 返回键和标题栏返回先在网页历史里后退，没有历史时关闭界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class PayBaseActivity extends BaseActivity {
	public WebView mWebView;
	public String webUrl;
	/** 加载提示框是否在显示 */
	private boolean mLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_scroll);
		initWebView();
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
	}

	private void initWebView() {
		mWebView = findViewById(R.id.webview);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setClickable(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		// Caching is off, so every load fetches the page from the network again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Links open inside this WebView rather than in a browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				showProgress(newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(PayBaseActivity.this).setTitle("提示")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setCancelable(false).create().show();
				// Returning true tells the WebView the alert is handled here. The page waits until
				// confirm is called, which is why the dialog cannot be cancelled.
				return true;
			}
		});
	}

	/**
	 * 加载进度低于90时显示提示框，达到90后关闭
	 */
	private void showProgress(int newProgress) {
		// The flag keeps repeated callbacks from reopening or re-dismissing the dialog. For
		// example, progress 10, 40, 70 opens it once, and then 90, 100 closes it once.
		if (newProgress < 90 && !mLoading) {
			mLoading = true;
			showLoadProgressDilog("", "努力加载中...", true, true);
		} else if (newProgress >= 90 && mLoading) {
			mLoading = false;
			dismissProgressDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			// Consuming the key stops the default back handling, so the screen stays open while
			// history remains.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A WebView should be removed from the view hierarchy before destroy is called, hence the
		// detach first.
		if (mWebView != null) {
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
