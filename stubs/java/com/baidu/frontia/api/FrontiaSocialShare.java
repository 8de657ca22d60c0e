// Stand-in for Baidu Frontia (not served by any registry): share() sends nothing anywhere and reports success at once.
package com.baidu.frontia.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FrontiaSocialShare {

	private Context mContext;
	private final Map<String, String> mClientIds = new HashMap<String, String>();

	public void setContext(Context context) {
		mContext = context;
	}

	/** mediaType 为 MediaType 的 toString() */
	public void setClientId(String mediaType, String clientId) {
		mClientIds.put(mediaType, clientId);
	}

	/** isSilent 为 true 时不弹出平台选择，直接分享到 mediaType */
	public void share(FrontiaSocialShareContent content, String mediaType, FrontiaSocialShareListener listener,
			boolean isSilent) {
		listener.onSuccess();
	}
}
