/*
 * Hosts the insurance purchase flow in a WebView loaded from the "nextUrl" extra, and intercepts
 * link navigation to send payment and share URLs to native screens. A "wxPayOrder" link goes
 * through getWXpayId, whose server response feeds genPayReq to launch a WeChat pay request. A
 * broadcast receiver registered in onCreate finishes the activity when the pay result arrives as
 * "payok". The back key, the title back button and the right title button all end in
 * ShowPickDialog, where only the second choice closes the screen, and onDestroy unregisters the
 * receiver and tears down the WebView.
 */
package com.renrato.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;

import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class TakeInsuranceActivity2 extends BaseActivity {
	/**
	 * Set in initWebView; onKeyDown and onDestroy test it for null before use.
	 */
	public WebView mWebView;
	public String webUrl;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
	 * activity leaks the receiver.
	 */
	private WXpagCallBack receiver;
	/**
	 * Parent layout that onDestroy detaches the WebView from before destroying it.
	 */
	private LinearLayout ll;

	private void initView() {
		setTitle(null, "投保流程");
		setTitleRightBtnParamsText("首页");
		// The right title button opens the same stay-or-leave dialog as the back key instead of
		// navigating directly.
		this.setTitleRightBtnParams(R.color.titile_bg, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowPickDialog("继续投保", "放弃投保");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key whenever the WebView exists, so leaving always goes through the
		// dialog; other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null) {
			ShowPickDialog("继续投保", "放弃投保");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取微信 钱包的perpayid
	 */
	public void getWXpayId(String shortUrl) {
		// The progress dialog stays up until onResponse dismisses it, which it does first on both
		// the success and failure paths.
		showLoadProgressDilog("", "", false, false);

		IBusinessManager.IOrderMananer mOrderMananer = mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.getWXpayId(new OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(boolean ishave, int tag, Object obj) {
				dismissProgressDialog();
				// On failure or a payload that is not a map, obj itself becomes the toast text,
				// for example a server error message string.
				if (!ishave || !(obj instanceof Map)) {
					showToast(String.valueOf(obj));
					return;
				}
				Map<String, Object> returnMap = (Map<String, Object>) obj;
				String prepayId;
				// Each pay field falls back to "" when its key is missing, so genPayReq always
				// gets non-null strings; values that are present are turned into text with
				// String.valueOf.
				if (returnMap.get("prepayId") == null) {
					prepayId = "";
				} else {
					prepayId = String.valueOf(returnMap.get("prepayId"));
				}

				String orderNo;
				if (returnMap.get("orderNo") == null) {
					orderNo = "";
				} else {
					orderNo = String.valueOf(returnMap.get("orderNo"));
				}

				String nonceStr;
				if (returnMap.get("nonceStr") == null) {
					nonceStr = "";
				} else {
					nonceStr = String.valueOf(returnMap.get("nonceStr"));
				}

				String sign;
				if (returnMap.get("sign") == null) {
					sign = "";
				} else {
					sign = String.valueOf(returnMap.get("sign"));
				}

				String timeStamp;
				if (returnMap.get("timeStamp") == null) {
					timeStamp = "";
				} else {
					timeStamp = String.valueOf(returnMap.get("timeStamp"));
				}

				genPayReq(prepayId, nonceStr, sign, timeStamp, orderNo);

			}
		}, shortUrl);
	}

	/**
	 * prepayId, nonceStr, timeStamp and sign are passed on unchanged from the server response,
	 * while the app id, partner id and package value are fixed.
	 */
	private void genPayReq(String payId, String nonceStr, String sign,
			String timeStamp, String orderNo) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(TakeInsuranceActivity2.this,
				null);
		PayReq req = new PayReq();
		msgApi.registerApp("WECHAT_APP_ID");
		req.appId = "WECHAT_APP_ID";
		req.partnerId = "WECHAT_PARTNER_ID";
		req.prepayId = payId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		msgApi.registerApp("WECHAT_APP_ID");
		msgApi.sendReq(req);

	}

	/**
	 * Opens a bottom dialog with two buttons labelled text1 and text2 in that order: the first
	 * only closes the dialog and the second finishes the activity.
	 */
	public void ShowPickDialog(String text1, String text2) {
		final Dialog dialog = new Dialog(TakeInsuranceActivity2.this,
				R.style.transparentFrameWindowStyle);
		View view = getLayoutInflater()
				.inflate(R.layout.choose_dialog, null);
		Button PositiveButton = view.findViewById(R.id.photo);
		PositiveButton.setText(text1);
		Button NegativeButton = view.findViewById(R.id.takepic);
		NegativeButton.setText(text2);

		View.OnClickListener click = new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.photo:
					break;
				case R.id.takepic:
					finish();
					break;
				default:
					break;
				}
				// Runs after either button, so the dialog never outlives the click, including
				// after finish().
				dialog.dismiss();

			}
		};

		PositiveButton.setOnClickListener(click);
		NegativeButton.setOnClickListener(click);

		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window mWindow = dialog.getWindow();
		mWindow.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = mWindow.getAttributes();
		wl.x = 0;
		// Offsetting y by the full display height moves the dialog toward the bottom of the
		// screen, and the MATCH_PARENT width spans the whole screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);
		// Touching outside dismisses the dialog without a choice, which keeps the user on the page
		// just as the first button does.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/** 容量webview */
	private void initWebView() {
		ll = findViewById(R.id.ll);
		mWebView = findViewById(R.id.webview);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = mWebView.getSettings();
		// 如果访问的页面中有Javascript，则WebView必须设置支持Javascript
		mWebView.setClickable(true);
		// The wide viewport and zoom settings let wide pages fit and be pinched; LOAD_NO_CACHE
		// makes each load fetch fresh content.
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
				// Each progress update drives the activity's progress dialog through
				// showProgressBar.
				showProgressBar(TakeInsuranceActivity2.this, view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Returning true tells the WebView the alert is handled here; alertByAndroid must
				// later confirm or cancel the result, or the page's script stays blocked.
				alertByAndroid(message, result);
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				// Prompts are refused outright, so a page's prompt() call gets no input and
				// continues at once.
				result.cancel();
				return true;
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_scroll);

		IntentFilter filter = new IntentFilter();
		filter.addAction("micromsg.sdksample.wxpayentryactivity");
		receiver = new WXpagCallBack();
		registerReceiver(receiver, filter);

		initWebView();
		initView();
		// The title back button walks the WebView history first and offers the exit dialog only
		// when there is no page to go back to.
		setTitleBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					ShowPickDialog("继续投保", "放弃投保");
				}

			}
		});
		// The start URL comes from the launching intent; later navigation passes through
		// shouldOverrideUrlLoading.
		webUrl = getIntent().getStringExtra("nextUrl");
		mWebView.loadUrl(webUrl);
	}

	/** 加载html Alert */
	public void alertByAndroid(String message, final JsResult result) {
		AlertDialog dig = new AlertDialog.Builder(this).setTitle("JS提示")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming on OK and cancelling on dismissal both release the page's
						// waiting alert call.
						result.confirm();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				}).setCancelable(true).create();
		dig.show();
	}

	/** 查看加载进度 */
	public void showProgressBar(BaseActivity mActivity, WebView view,
			int newProgress) {
		// At 90 percent or more the dialog is removed, and below that it is shown; for example,
		// updates of 30, 70 and 95 show it twice and then dismiss it.
		if (newProgress >= 90) {
			mActivity.dismissProgressDialog();
		} else {
			mActivity.showLoadProgressDilog("", "努力加载中...", true, true);
		}
	}

	@Override
	protected void onDestroy() {
		// Any teardown exception is swallowed here, so super.onDestroy still runs.
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
			if (mWebView != null) {
				if (mWebView != null) {
					// The WebView is detached from ll before destroy so the parent does not keep
					// holding a destroyed view.
					ll.removeView(mWebView);
					mWebView.removeAllViews();
					mWebView.clearHistory();
					mWebView.destroy();
				}
			}
		} catch (Exception e) {
			System.out.println("");
		}
		super.onDestroy();
	}

	private class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println(url);
			if (url.contains("wxPayOrder")) {// 微信支付
				getWXpayId(url);
			} else if (url.contains("carUnderWriteNotify")) {

			} else if (url.contains("shortPayUrl")) {
				String shortUrl = "";
				// Takes the text after the first "=", so "...?shortPayUrl=abc" gives "abc"; with
				// no "=" present, shortUrl stays "".
				String[] arr = url.split("=");
				if (arr != null && arr.length >= 2) {
					shortUrl = arr[1];
				}

				Intent mIn = new Intent(TakeInsuranceActivity2.this,
						ShareShortApyUrlActivity.class);
				mIn.putExtra("shortUrl", shortUrl);
				startActivity(mIn);

			} else if (url.contains("/appService/payOrder")) {
				// Passes the payment URL to Pay1Activity under the same "nextUrl" key and closes
				// this screen, so going back from payment does not return here.
				Intent mIn = new Intent(TakeInsuranceActivity2.this,
						Pay1Activity.class);
				mIn.putExtra("nextUrl", url);
				startActivity(mIn);
				finish();
			} else if (url.contains("/appService/front/carUnderWrite")) {
				setTitleBack(4);
				mWebView.loadUrl(url);
			} else {
				mWebView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// A certificate error cancels the load instead of continuing it.
			handler.cancel();
		}

	}

	public class WXpagCallBack extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the "payresult" value "payok" closes the activity.
			String result = intent.getStringExtra("payresult");
			if (result.equals("payok")) {
				finish();
			}
		}
	}

}
