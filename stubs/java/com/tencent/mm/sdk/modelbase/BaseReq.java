// Stand-in for the old WeChat open SDK (libammsdk, not served by any registry): a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
	public String openId;

	/** ConstantsAPI 中的命令类型 */
	public abstract int getType();
}
