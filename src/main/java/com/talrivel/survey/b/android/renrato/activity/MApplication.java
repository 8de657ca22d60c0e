/*
 * Keeps one process-wide application object, set in onCreate and reached through getInstance. At
 * start it prepares shared resources: a pool of three threads, a "user" folder on external storage
 * when storage is mounted, and a UwcClient from its factory. It also stores a call-out number for
 * later reads.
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

public class MApplication extends Application {
	
	private UwcClient client;
	
	private ExecutorService exec;

	private static MApplication instance;
	
	private String calloutNum;

	/**
	 * Returns null until onCreate has run.
	 */
	public static MApplication getInstance() {  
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
		
		String state = Environment.getExternalStorageState();
		Log.i("MyApplication", "StorageState:"+state);
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File file = Environment.getExternalStorageDirectory();
			if (file != null) {
				File agentFile = new File(file, "user");
				if (!agentFile.exists()) {
					agentFile.mkdirs();
				}
			}
		}
		
		client = UwcClientFactory.getUwcClient(getApplicationContext());
		
	}

	public UwcClient getClient() {
		return client;
	}
	
	public ExecutorService getExec() {
		// Creates a new three-thread pool when none exists, so callers always get an executor.
		if (exec == null) {
			Log.w("Application", "try new executor");
			exec = Executors.newFixedThreadPool(3);
		}
		return exec;
	}

	public void setCallOutNum(String num) {
		calloutNum = num;
	}
	
	public String getCallOutNum() {
		return calloutNum;
	}

}
