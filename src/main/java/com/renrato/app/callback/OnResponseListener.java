package com.renrato.app.callback;

public interface OnResponseListener{
	
	public static interface BooleanCallBack
	{
		void onResponse(boolean status);
	}
	
	/**
	 * 
	 * @Title: onResponse 
	 * @Description: 响应回调接口
	 * @param @param success
	 * @param @param responseCode
	 * @param @param response
	 * @return void
	 */
	void onResponse(boolean success, int responseCode, Object response);
}
