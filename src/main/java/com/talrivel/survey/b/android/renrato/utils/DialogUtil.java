/*
 * Builds and shows a two-button alert dialog about a new app version. The confirm button hands a
 * file path to a VersionUtil that is built from the same activity.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;

public class DialogUtil {

	private Activity activity = null;
	private VersionUtil versionUtil = null;

	public DialogUtil(Activity activity) {
		this.activity = activity;
		versionUtil = new VersionUtil(activity);
	}

	@SuppressWarnings("unused")
	private void updateVersionDialog() {

		new AlertDialog.Builder(activity);
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setIcon(android.R.drawable.btn_star);
		dialog.setTitle("发现新版本");

		String indroText = "示例移动查勘系统发现新版本v版发布,快来升级吧!";
		dialog.setMessage(indroText);
		dialog.setPositiveButton("立即升级",//
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String fileurl = "";
						File file = new File(fileurl);
						// Deletion runs only when a file already exists at the path; the download
						// call that follows runs either way.
						if (file.exists()) {
							versionUtil.DeleteApk(fileurl);
						}
						versionUtil.downFile(fileurl);

					}
				});
		// 设置放弃按钮
		dialog.setNegativeButton("取消",//
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

}
