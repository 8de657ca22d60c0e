package com.talrivel.survey.b.android.renrato.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 版本号与安装包下载
 */
public class VersionUtil {

	private Context context;

	public VersionUtil(Context context) {
		this.context = context;
	}

	/** 当前应用的versionName，取不到时为空串 */
	public String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 删除本地旧安装包 */
	public void DeleteApk(String path) {
		new File(path).delete();
	}

	/** 交给系统下载服务把安装包下载到Download目录，完成后在通知栏可点击安装 */
	public void downFile(String url) {
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setMimeType("application/vnd.android.package-archive");
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
