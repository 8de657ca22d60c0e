// Stand-in for the old WeChat open SDK (libammsdk, not served by any registry): sendReq(PayReq) opens the app's <package>.wxapi.WXPayEntryActivity with the payment result in the extras, handleIntent reads it back.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXApiStandIn implements IWXAPI {

	private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";
	private static final String EXTRA_EXT_DATA = "_wxapi_payresp_extdata";

	private final Context mContext;
	private String mAppId;

	WXApiStandIn(Context context, String appId) {
		mContext = context;
		mAppId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		// Always true here, with no check at all; the WeChat SDK gives false when WeChat is not
		// installed.
		mAppId = appId;
		return true;
	}

	/** 只处理支付请求；未登记 appId 时微信不受理 */
	@Override
	public boolean sendReq(BaseReq req) {
		// Any request other than a payment gives false here, unlike the WeChat SDK, which also
		// sends share and login requests.
		if (mAppId == null || req.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return false;
		}
		PayReq payReq = (PayReq) req;
		String packageName = mContext.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
		intent.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
		intent.putExtra(EXTRA_ERR_CODE, WXAPIFactory.takePaymentResult());
		intent.putExtra(EXTRA_TRANSACTION, payReq.transaction);
		intent.putExtra(EXTRA_PREPAY_ID, payReq.prepayId);
		intent.putExtra(EXTRA_EXT_DATA, payReq.extData);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
		resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
		handler.onResp(resp);
		return true;
	}
}
