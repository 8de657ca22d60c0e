// Stand-in for the Getui (igexin) push SDK (not served by any registry): no push service is reached; the client id is made once per install and kept in SharedPreferences.
package com.igexin.sdk;

import android.content.Context;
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
}
