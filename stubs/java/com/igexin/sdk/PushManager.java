// Stand-in for the Getui (igexin) push SDK (not served by any registry): no push service is reached; the client id is made once per install and kept in SharedPreferences.
// A pass-through message reaches the app as the SDK's service hands it over: deliver() broadcasts it to the app's
// receiver of "com.igexin.sdk.action.<appid>" (extras action 10001, payload, taskid, messageid).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final String PREFS = "getui_push_stand_in";
	private static final String KEY_CLIENT_ID = "clientid";

	private static final PushManager INSTANCE = new PushManager();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/** 本机的推送 client id（32 位十六进制），首次调用时生成 */
	public String getClientid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String clientId = prefs.getString(KEY_CLIENT_ID, null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
		}
		return clientId;
	}

	/** 透传消息的回执；没有推送服务可送，只检查 taskid 与 messageid 都有 */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return taskid != null && messageid != null;
	}

	/** 推送服务收到一条透传消息：按个推SDK的方式广播给本应用的接收者 */
	public void deliver(Context context, String taskid, String messageid, byte[] payload) {
		Bundle extras = new Bundle();
		extras.putInt("action", 10001);
		extras.putByteArray("payload", payload);
		extras.putString("taskid", taskid);
		extras.putString("messageid", messageid);
		context.sendBroadcast(new Intent("com.igexin.sdk.action.renrato").setPackage(context.getPackageName()).putExtras(extras));
	}
}
