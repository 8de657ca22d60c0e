/*
 * Keeps itself in a static instance when the process starts, so other code can reach its shared
 * objects: a three-thread pool, the UwcClient from its factory, and a callout number string. At
 * startup it also creates a "user" directory on external storage when that storage is mounted.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.UwcClientFactory;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {
	private UwcClient client;
	private ExecutorService exec;
	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initApp();
	}

	private void initApp() {
		exec = Executors.newFixedThreadPool(3);
		String sdStatus = Environment.getExternalStorageState();
		Log.i("MyApplication",
				"StorageState:" + sdStatus);
		// The directory is created only when storage is mounted and the root is not null;
		// otherwise startup carries on without it.
		if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			File dir = Environment.getExternalStorageDirectory();
			if (dir != null) {
				File userDir = new File(dir, "user");
				if (!userDir.exists()) {
					userDir.mkdirs();
				}
			}
		}
		client = UwcClientFactory.getUwcClient(getApplicationContext());

	}

	public UwcClient getClient() {
		return client;
	}

	public ExecutorService getExec() {
		// The pool is normally built in initApp, and this creates another only if that has not
		// happened yet.
		if (exec == null) {
			Log.w("Application", "try new executor");
			exec = Executors.newFixedThreadPool(3);
		}
		return exec;
	}

	private String calloutNum;

	public void setCallOutNum(String callout) {
		this.calloutNum = callout;
	}

	public String getCallOutNum() {
		return calloutNum;
	}
}
