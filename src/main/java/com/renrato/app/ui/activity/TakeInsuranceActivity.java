/*
 * Hosts the insurance purchase flow in a WebView and decides, for each link the page opens,
 * whether to load it in place or hand it to native code. SampleWebViewClient sends every
 * navigation to dispatchUrl. dispatchUrl matches URL substrings to start WeChat pay, open the
 * share screen, open Pay1Activity, or load the page. A broadcast receiver registered in onCreate
 * and removed in onDestroy closes the screen when it receives "payok". The back key, the title
 * back button and the right title button can all lead to ShowPickDialog, whose second button ends
 * the flow.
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
public class TakeInsuranceActivity extends BaseActivity {
	private LinearLayout ll;
	private WXpagCallBack receiver;
	/**
	 * Starting URL, taken from the "nextUrl" extra in onCreate.
	 */
	public String webUrl;
	public WebView mWebView;

	private void initView() {
		setTitle(null, "投保流程");
		setTitleRightBtnParamsText("首页");
		setTitleRightBtnParams(R.color.titile_bg, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowPickDialog("继续投保", "放弃投保");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isback = false;
		// While the WebView exists, the hardware back key never walks page history; it always asks
		// whether to abandon, and returning true consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null) {
			// 返回键弹出是否放弃投保的选择框
			ShowPickDialog("继续投保", "放弃投保");
			isback = true;
		} else {
			isback = super.onKeyDown(keyCode, event);
		}
		return isback;
	}

	/**
	 * 页面跳转分发控制
	 */
	public void dispatchUrl(String url) {
		// Branches are checked in order, so a URL matching several substrings takes the first; for
		// example, one containing both "wxPayOrder" and "shortPayUrl" goes to payment.
		if (url.contains("wxPayOrder")) {

			// A URL without "http" is rejected before any order request is made.
			if (!url.contains("http")) {
				showToast("非法的支付链接");
			} else {
				getWXpayId(url);
			}
		} else if (url.contains("carUnderWriteNotify")) {
			// 隐藏标题栏的返回键
			setTitleBack(View.INVISIBLE);
			mWebView.loadUrl(url);
		} else if (url.contains("shortPayUrl")) {
			String shortUrl = "";
			// Keeps only the piece after the first '='. For example, "a?shortPayUrl=abc" gives
			// "abc", while "x=1=2" gives "1"; with no '=', shortUrl stays "".
			String[] arr = url.split("=");
			if (arr != null && arr.length >= 2) {
				shortUrl = arr[1];

			}
			Intent mIn = new Intent(TakeInsuranceActivity.this,
					ShareShortApyUrlActivity.class);
			mIn.putExtra("shortUrl", shortUrl);
			startActivity(mIn);
		} else if (url.contains("/appService/payOrder")) {
			Intent mIn = new Intent(TakeInsuranceActivity.this,
					Pay1Activity.class);
			mIn.putExtra("nextUrl", url);
			startActivity(mIn);
			// Finishing here means back from the pay screen does not return into the web flow.
			finish();
		} else {
			if (url.contains("/appService/front/carUnderWrite")) {
				// 4 equals View.INVISIBLE, so the back button is hidden, as in the notify branch.
				setTitleBack(4);
			}
			mWebView.loadUrl(url);
		}
	}

	/**
	 * 获取WX的支付ID
	 */
	public void getWXpayId(String shortUrl) {

		IBusinessManager.IOrderMananer mOrderMananer = mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);
		// dismissProgressDialog runs on every reply, whether it succeeded or failed.
		mOrderMananer.getWXpayId(new OnResponseListener() {
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				dismissProgressDialog();
				// A failed or non-Map reply shows obj as a toast, and no pay request is sent.
				if (!isSuccess || !(obj instanceof Map)) {
					showToast(String.valueOf(obj));
					return;
				}
				Map<String, Object> returnMap = (Map<String, Object>) obj;
				// Missing keys become "", so genPayReq is still called, with empty fields.
				String prepayId = returnMap.get("prepayId") == null ? "" : String.valueOf(returnMap.get("prepayId"));
				String orderNo = returnMap.get("orderNo") == null ? "" : String.valueOf(returnMap.get("orderNo"));
				String nonceStr = returnMap.get("nonceStr") == null ? "" : String.valueOf(returnMap.get("nonceStr"));
				String sign = returnMap.get("sign") == null ? "" : String.valueOf(returnMap.get("sign"));
				String timeStamp = returnMap.get("timeStamp") == null ? "" : String.valueOf(returnMap.get("timeStamp"));

				genPayReq(prepayId, nonceStr, sign, timeStamp, orderNo);

			}
		}, shortUrl);
	}

	private void genPayReq(String payId, String nonceStr, String sign,
			String timeStamp, String orderNo) {
		// Builds a WeChat PayReq from the values the server returned; packageValue is a fixed
		// string, and the rest come from the reply.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		PayReq req = new PayReq();
		msgApi.registerApp("YOUR_WX_APP_ID");
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = payId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		msgApi.registerApp("YOUR_WX_APP_ID");
		// The payment outcome is not returned here; this screen closes only when WXpagCallBack
		// receives "payok".
		msgApi.sendReq(req);
	}

	/**
	 * Both buttons share one listener: only the takepic button, which shows text2, finishes the
	 * activity, and either button then dismisses the dialog.
	 */
	public void ShowPickDialog(String text1, String text2) {
		final Dialog dialog = new Dialog(TakeInsuranceActivity.this,
				R.style.transparentFrameWindowStyle);
		View view = getLayoutInflater().inflate(R.layout.choose_dialog, null);
		Button PositiveButton = view.findViewById(R.id.photo);
		PositiveButton.setText(text1);
		Button NegativeButton = view.findViewById(R.id.takepic);
		NegativeButton.setText(text2);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.takepic:
					TakeInsuranceActivity.this.finish();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		};
		PositiveButton.setOnClickListener(click);
		NegativeButton.setOnClickListener(click);

		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Offsets the dialog by the full display height, which pushes it toward the bottom edge of
		// the screen.
		wl.y = TakeInsuranceActivity.this.getWindowManager().getDefaultDisplay()
				.getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the changed attributes to the window before show is called.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void initWebView() {
		ll = findViewById(R.id.ll);
		mWebView = findViewById(R.id.webview);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = mWebView.getSettings();
		mWebView.setClickable(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes each page load fetch from the network rather than the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Routes all in-page navigation through dispatchUrl.
		mWebView.setWebViewClient(new SampleWebViewClient());
		// 设置WebChromeClient类
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			// 处理javascript中的alert
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Returning true makes the page wait until alertByAndroid's dialog confirms or
				// cancels result.
				alertByAndroid(message, result);
				return true;
			}

			// 拦截javascript中的prompt
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue,
					JsPromptResult result) {
				// Every JavaScript prompt is cancelled at once, with no dialog shown.
				result.cancel();
				return true;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_scroll);
		IntentFilter filter = new IntentFilter();
		filter.addAction("micromsg.sdksample.wxpayentryactivity");
		this.receiver = new WXpagCallBack();
		// Registered before any pay request can be sent; onDestroy unregisters it.
		registerReceiver(receiver, filter);
		initWebView();
		initView();
		setTitleBack(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The title back button walks page history first and asks about abandoning only
				// when there is none left, unlike the hardware back key.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					ShowPickDialog("继续投保", "放弃投保");
				}

			}
		});
		webUrl = getIntent().getStringExtra("nextUrl");
		mWebView.loadUrl(this.webUrl);
	}

	private class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			dispatchUrl(url);
			// Returning true stops the WebView from loading the URL itself; dispatchUrl calls
			// loadUrl for the pages it keeps in place.
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling the handler stops loading any page that has a certificate error.
			handler.cancel();
		}
	}

	public void alertByAndroid(String message,
			final JsResult result) {
		AlertDialog dig = new AlertDialog.Builder(this).setTitle("JS提示")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// result must be confirmed or cancelled so that the page's alert()
						// returns; the dialog is cancelable, and cancelling it reaches onCancel.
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
	 * 显示等待
	 */
	public void showProgressBar(BaseActivity mActivity, WebView view,
			int newProgress) {
		// Progress of 90 or more closes the dialog, and anything lower shows it; for example, 45
		// shows the loading dialog and 95 hides it.
		if (newProgress >= 90) {
			mActivity.dismissProgressDialog();
		} else {
			mActivity.showLoadProgressDilog("", "努力加载中...", true, true);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (this.receiver != null) {
				unregisterReceiver(this.receiver);
			}
			if (mWebView != null && mWebView != null) {
				// Detaches the WebView from its parent before destroying it; exceptions are
				// swallowed so super.onDestroy still runs.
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

	public class WXpagCallBack extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the value "payok" closes the screen; any other value leaves it open.
			String ins = intent.getStringExtra("payresult");
			if (ins.equals("payok")) {
				TakeInsuranceActivity.this.finish();
			}
		}

	}

}
