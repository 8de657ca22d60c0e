/*
 * Base activity that sets up shared helpers in onCreate, so subclasses must call super.onCreate
 * before using them. It registers the instance in a static list and opens an xUtils database, a
 * preferences helper, a Volley image loader with a small memory cache and a tab title helper. It
 * also supplies single progress dialogs, toasts, lookup of the stored user, and a login flow that
 * replaces the calling screen. Other helpers exit the app through the static list, or download an
 * update on a background thread and open the installer back on the UI thread.
 */
package com.renrato.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.BusinessManager;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.User;
import com.renrato.app.util.CreateTabTitileUtil;
import com.renrato.app.util.MatcherUtil;
import com.renrato.app.util.PreferencesManagerUtil;
import com.renrato.app.view.MyHtmlDialog;
import com.renrato.app.web.httpshell.Web;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 所有界面的基类：业务管理器、本地数据库、偏好设置、图片加载、提示框、登录、版本更新
 */
public class SuperBaseActivity extends FragmentActivity {

	/**
	 * An activity is added in onCreate and removed in onDestroy, so exitApp finishes whatever
	 * screens are still alive.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public BusinessManager mBusinessManager;
	public DbUtils mDbUtil;
	public PreferencesManagerUtil mPreferencesManager;
	public ImageLoader mImageLoader;
	public CreateTabTitileUtil mUtil;
	/**
	 * At most one dialog is tracked, because each new one replaces and dismisses the previous one.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * 998: msg.obj 为 [ImageView, Bitmap]，把图片设置到控件上
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The handler runs on the main looper, so a background thread (for example one that
			// uses getBitmap) can post code 998 with [view, bitmap].
			if (msg.what == 998) {
				List<?> list = (List<?>) msg.obj;
				// getBitmap returns null on failure, and in that case the view keeps its current
				// picture.
				if (list.get(1) != null) {
					((ImageView) list.get(0)).setImageBitmap((Bitmap) list.get(1));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
		mBusinessManager = Web.getBusinessManager();
		mDbUtil = DbUtils.create(this);
		mPreferencesManager = PreferencesManagerUtil.getInstance(this);
		mImageLoader = new ImageLoader(Web.getRequestQueue(), new ImageLoader.ImageCache() {
			// sizeOf is not overridden, so the cache counts entries, not bytes: up to 20 bitmaps.
			// Each activity gets its own cache.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
		mUtil = new CreateTabTitileUtil();
		mUtil.mActivity = this;
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		activities.remove(this);
		super.onDestroy();
	}

	public void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public void showToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	public void showLoadProgressDilog(boolean cancelable, boolean canceledOnTouchOutside) {
		showLoadProgressDilog("", "努力加载中。。。", cancelable, canceledOnTouchOutside);
	}

	public void showLoadProgressDilog(String title, String message, boolean cancelable, boolean canceledOnTouchOutside) {
		// Every show goes through here and closes any open dialog first, so dialogs never stack.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	public void showHtmlDialog(String content) {
		// The one-element array lets the click listener refer to the dialog that is being
		// constructed.
		final MyHtmlDialog[] dialog = new MyHtmlDialog[1];
		dialog[0] = new MyHtmlDialog(this, R.style.MyDialog, content, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog[0].dismiss();
			}
		});
		dialog[0].show();
	}

	/**
	 * 本地保存的当前用户，没有时为空用户
	 */
	public User getLocalUser() {
		try {
			// Only the first stored row is read. login deletes all users before saving one, so a
			// single row is expected.
			User user = mDbUtil.findFirst(User.class);
			if (user != null) {
				return user;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// When the row is missing or the read fails, a blank User is returned, so callers never
		// receive null here.
		return new User();
	}

	public String getLocalUserId() {
		return getLocalUser().getUserId();
	}

	/**
	 * 用保存的密码登录，成功后进入首页（未完善资料的用户进入资料页），失败进入登录页
	 */
	public void login(final String password, final String mobile, final Activity activity) {
		IBusinessManager.IAccountManager mAccountManager = mBusinessManager.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		mAccountManager.login(new OnResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				// The intent points to the login screen by default and changes only after the user
				// is saved. A failed login and a database error both therefore lead to
				// LoginActivity.
				Intent in = new Intent(activity, LoginActivity.class);
				if (isSuccess) {
					Map<String, Object> returnMap = (Map<String, Object>) obj;
					User u = getLocalUser();
					u.setIsValid((String) returnMap.get("isValid"));
					u.setMobile((String) returnMap.get("mobile"));
					u.setUserName((String) returnMap.get("userName"));
					u.setUserId((String) returnMap.get("userId"));
					try {
						mDbUtil.deleteAll(User.class);
						mDbUtil.saveBindingId(u);
						// isValid "1" goes to HomeActivity. Any other value, including null, goes
						// to UserInfoActivity.
						in.setClass(activity, "1".equals(u.getIsValid()) ? HomeActivity.class : UserInfoActivity.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					showToast(String.valueOf(obj), 2000);
				}
				// In both outcomes it is the caller's activity, not this one, that starts the next
				// screen and is then finished.
				activity.startActivity(in);
				activity.finish();
			}
		}, password, mobile);
	}

	public void exitApp() {
		// The loop runs over a copy, because finishing leads to onDestroy removing entries from
		// the shared list.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	/**
	 * @param flag true 为必须更新，取消即退出
	 */
	public void showUpdateDialog(final String downloadUrl, final boolean flag, String content) {
		new AlertDialog.Builder(this).setTitle("提示！").setMessage(content)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This dialog cannot be cancelled. It stays up until the download thread
						// dismisses it on the UI thread.
						showLoadProgressDilog(false, false);
						downLoadApk("创盈平台", "版本升级", downloadUrl, "/renrato", "tiananapk.apk");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For a forced update, Cancel exits the app, and setCancelable(!flag)
						// blocks dismissing the dialog with back.
						if (flag) {
							exitApp();
						}
					}
				}).setCancelable(!flag).create().show();
	}

	/**
	 * 把安装包下载到应用的下载目录 dir/name，完成后打开安装界面
	 */
	public void downLoadApk(final String title, final String description, final String url, final String dir, final String name) {
		// The folder sits in app-specific external storage. File joins dir as a child path, so
		// "/renrato" plus "tiananapk.apk" becomes Download/renrato/tiananapk.apk there.
		final File folder = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), dir);
		new Thread() {
			@Override
			public void run() {
				File apk = null;
				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					folder.mkdirs();
					conn = (HttpURLConnection) new URL(url).openConnection();
					in = conn.getInputStream();
					File file = new File(folder, name);
					out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int len;
					// Copies in 8 KB chunks until read returns -1 at the end of the stream.
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.close();
					in.close();
					// apk is set only after a complete copy, so any exception leaves it null and
					// the UI thread shows the failure toast.
					apk = file;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeQuietly(out);
					closeQuietly(in);
					if (conn != null) {
						conn.disconnect();
					}
				}
				final File done = apk;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						if (done == null) {
							showToast(title + description + "失败！", 2000);
							return;
						}
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(done), "application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(install);
					}
				});
			}
		}.start();
	}

	/**
	 * Used in finally blocks, so a failing close is only logged and does not replace the download
	 * result.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isMobileNum(String mobile) {
		return MatcherUtil.isMobileNum(mobile);
	}

	/** 设备型号 */
	public String getMobilNum() {
		return Build.MODEL;
	}

	public String getVersionNum() {
		return Web.getAppPackageInfo(this).versionName;
	}

	/**
	 * 列表无数据时显示的图片视图，加在界面最上层，由 ListView.setEmptyView 控制显示
	 */
	public View getListEmptView(int drawableRes) {
		View empty = LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
		((ImageView) empty.findViewById(R.id.empty_im)).setImageResource(drawableRes);
		empty.setVisibility(View.GONE);
		addContentView(empty, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return empty;
	}

	/**
	 * 同步下载图片，在子线程调用
	 */
	public Bitmap getBitmap(String url) {
		try {
			// This blocks on the network, so it is not for the main thread. A network failure and
			// undecodable data both give null.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
