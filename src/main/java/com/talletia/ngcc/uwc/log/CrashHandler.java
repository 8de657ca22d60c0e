/*
 * init installs this object as the process-wide default uncaught-exception handler and keeps the
 * handler it replaces. On a crash it first writes a report file with the time, app version,
 * device, thread name and stack trace. It then passes the same exception on to that earlier
 * handler, so normal crash handling still happens.
 */
package com.talletia.ngcc.uwc.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写到日志目录(存储卡/user/log/crash_时间.log)，再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Must run before any crash, since it stores the context used for the version line and
	 * installs the handler.
	 */
	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written before delegating, because the earlier handler usually ends the
		// process.
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Without mounted external storage no report is written, but the exception is still
			// passed on.
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "user/log");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Date now = new Date();
		// Names are stamped to the second, so two crashes within one second share a name and
		// FileWriter overwrites the first report.
		String name = "crash_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(now) + ".log";
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(new File(dir, name)));
			pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(now));
			try {
				// Its own try block means a missing package entry only drops the version line.
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				pw.println("version: " + pi.versionName + "(" + pi.versionCode + ")");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
					+ " (SDK " + Build.VERSION.SDK_INT + ")");
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				// Closing flushes the buffered report to the file.
				pw.close();
			}
		}
	}
}
