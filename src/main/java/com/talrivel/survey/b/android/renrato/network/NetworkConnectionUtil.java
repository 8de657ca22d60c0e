/*
 * isConnected asks ConnectivityManager for the active network and treats a missing manager or a
 * missing network as offline. The constructor stores that answer in a static flag, which keeps its
 * value until another instance is created.
 */
package com.talrivel.survey.b.android.renrato.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：构造时检查一次，结果放在 stateFlag。
 */
public class NetworkConnectionUtil {

	/** 最近一次检查时是否有可用网络 */
	public static boolean stateFlag = false;

	public NetworkConnectionUtil(Context context) {
		stateFlag = isConnected(context);
	}

	static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
