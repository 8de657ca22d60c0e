// Stand-in for the old WeChat open SDK (libammsdk, not served by any registry): makes the IWXAPI; no WeChat is reached, so a payment comes back cancelled unless a test set another result.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {

	private static int sNextPaymentResult = BaseResp.ErrCode.ERR_USER_CANCEL;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiStandIn(context, appId);
	}

	/** 只供测试调用：下一次支付请求得到的 errCode（如 ERR_OK 表示已付款）；用过一次后恢复为用户取消 */
	public static void setTestPaymentResult(int errCode) {
		sNextPaymentResult = errCode;
	}

	static int takePaymentResult() {
		int result = sNextPaymentResult;
		sNextPaymentResult = BaseResp.ErrCode.ERR_USER_CANCEL;
		return result;
	}
}
