/*
 * Runs the startup screen: it shows the installed version, asks the server for the latest and
 * minimum versions, and then routes the user. A background thread waits 10 seconds, and if no
 * version answer has arrived by then, the handler shows a network toast and opens LoginActivity.
 * An answer arriving later is ignored because the activity is already finishing. After the version
 * check, initView uses stored preferences to pick the welcome pages, gesture unlock, automatic
 * login or the login screen.
 */
package com.renrato.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.web.httpshell.Web;

import java.util.Map;

public class EntryActivity extends SuperBaseActivity {

	private PackageInfo info;
	private TextView tv_V;
	/**
	 * True when the stored version code is below the installed one, which sends the user to the
	 * welcome pages.
	 */
	boolean hasUpdate = false;

	/**
	 * The handler is bound to the thread that created the activity, so the timeout thread posts
	 * here instead of touching the UI itself.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showToast("当前网络不给力", 2000);
			Intent in = new Intent(EntryActivity.this, LoginActivity.class);
			startActivity(in);
			finish();
		};
	};
	/* 版本检测是否已返回 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wec);
		info = Web.getAppPackageInfo(this);

		// The stored code is updated right away, so the welcome pages show only once per new
		// version.
		if (mPreferencesManager.getOldVersionCode() < info.versionCode) {
			hasUpdate = true;
			/* 记录当前的版本号 */
			mPreferencesManager.setOldVersionCode(info.versionCode);
		} else {
			hasUpdate = false;
		}
		tv_V = findViewById(R.id.tv_V);

		if ("http://203.0.113.13/appService".equals("http://203.0.113.13/appService")) {
			tv_V.setText("V" + info.versionName + "(正式版)");
		} else {
			tv_V.setText("V" + info.versionName + "(测试版)");
		}
		CheckVsersion();
		new Thread() {

			@Override
			public void run() {
				try {
					sleep(10000);
					if (!flag) {
						handler.sendEmptyMessage(0);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	// 版本检测
	private void CheckVsersion() {
		final IBusinessManager.ISystemManager mSystemManager = Web
				.getBusinessManager().getInterface(IBusinessManager.ID_SYSTEM_MANAGER);
		mSystemManager.getAppversion(new OnResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				// An answer after the timeout has opened the login screen is dropped.
				if (isFinishing()) {
					return;
				}
				// This is set first so the timeout thread, when it wakes, does not also open the
				// login screen.
				flag = true;
				if (isSuccess) {
					Map<String, String> retrurnMap = (Map<String, String>) obj;
					String version = retrurnMap.get("version");
					String downloadUrl = retrurnMap.get("downloadUrl");
					String minVersion = retrurnMap.get("minVersion");
					mPreferencesManager.saveUpdateUrl(downloadUrl);
					int versionCode = Integer.parseInt(version);
					int minVersionCode = Integer.parseInt(minVersion);
					// Example with installed version 5: server 7 with minimum 3 offers an optional
					// update, minimum 6 forces one, and server 5 with minimum 3 goes straight to
					// initView.
					if (info.versionCode < versionCode && info.versionCode >= minVersionCode) {
						showUpdateDialog(downloadUrl, false, "发现新版本，是否立即更新？");
					} else if (info.versionCode < minVersionCode) {
						showUpdateDialog(downloadUrl, true, "当前版本已经失效，请立即更新！");
					} else {
						initView();
					}
				} else {
					showToast("版本检测失败！", 2000);
					initView();
				}
			}
		}, String.valueOf(info.versionCode));

	}

	private void initView() {

		try {
			// Holds the splash screen for two seconds on whichever thread calls initView.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (mPreferencesManager.getIfFirstOpen() || hasUpdate) {
			mPreferencesManager.setIfFirstOpen(false);
			Intent in = new Intent(this, WelcomPageActivity.class);
			startActivity(in);
			finish();
		} else {
			// Gesture unlock needs the lock enabled, a stored gesture password and the switch on.
			// Otherwise, a saved non-empty user password triggers automatic login with the stored
			// mobile number.
			if (mPreferencesManager.getLockIfWork() && mPreferencesManager.getPassWord() != null
					&& mPreferencesManager.getSwitch()) {
				Intent in = new Intent(this, LoginByGesturePWD.class);
				startActivity(in);
				finish();
			} else {
				if (mPreferencesManager.getUserPwd() != null && !mPreferencesManager.getUserPwd().equals("")) {
					login(mPreferencesManager.getUserPwd(), getLocalUser().getMobile(), this);
				} else {
					Intent in = new Intent(this, LoginActivity.class);
					startActivity(in);
					finish();
				}
			}
		}
	}

	/**
	 * 
	 * @param flag
	 *            true 为必须更新
	 * @param content
	 */
	@Override
	public void showUpdateDialog(final String downloadUrl, final boolean flag, String content) {
		new AlertDialog.Builder(this).setTitle("提示！").setMessage(content)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						showLoadProgressDilog(false, false);
						downLoadApk("创盈平台", "版本升级", downloadUrl, "/renrato", "tiananapk.apk");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// This is the flag parameter, not the field: cancelling a forced update
						// exits the app, while cancelling an optional one continues into initView.
						if (flag) {
							exitApp();
						} else {
							initView();
						}
					}
				}).create().show();
	}
}
