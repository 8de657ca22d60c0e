// Stand-in for the old WeChat open SDK (libammsdk, not served by any registry): the app's channel to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** 把本应用的 appId 登记到微信 */
	boolean registerApp(String appId);

	/** 发请求给微信；结果之后送到 <包名>.wxapi 下的回调 Activity */
	boolean sendReq(BaseReq req);

	/** 从回调 Activity 的 intent 中读出微信的结果交给 handler；intent 不是微信发来的返回 false */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
