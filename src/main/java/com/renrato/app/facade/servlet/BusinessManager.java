/*
 * Holds the device and session values that head every request and hands out the system, integral,
 * account and order managers, all built on one shared header map. getInstance must run first;
 * getInterface then returns a manager by id. CheckResult turns a raw HTTP reply into one listener
 * callback, based on the status, the result code and a non-blank response object.
 */
package com.renrato.app.facade.servlet;

import com.alibaba.fastjson.JSON;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.javabean.ResultBean;

import java.util.HashMap;

/**
 * 业务管理器类
 */
public class BusinessManager implements IBusinessManager {
	private static BusinessManager mInstance = null;
	/**
	 * These values are passed once to the constructor and copied into perantMap; the field names
	 * are used as they stand.
	 */
	private String platType, deviceId,deviceType,sysVsrsion,userToken,versionName;

	/**
	 * The shared header map. Every manager from getInterface gets this same instance and adds its
	 * own requestObject entry to it.
	 */
	private HashMap<String, Object>perantMap;
	private BusinessManager(String platType,String deviceId,String deviceType,String sysVsrsion,String userToken,String versionName) {
		this.platType = platType;
		this.deviceId=deviceId;
		this.deviceType=deviceType;
		this.sysVsrsion=sysVsrsion;
		this.userToken=userToken;
		this.versionName=versionName;
		// The map starts with six header keys, and the sysVsrsion key keeps the field's spelling.
		perantMap=new HashMap<String, Object>();
		perantMap.put("platType", this.platType);
		perantMap.put("deviceId", this.deviceId);
		perantMap.put("deviceType", this.deviceType);
		perantMap.put("sysVsrsion", this.sysVsrsion);
		perantMap.put("userToken", this.userToken);
		perantMap.put("versionName", this.versionName);
	}

	/**
	 * 获得管理类对象
	 */
	public static synchronized BusinessManager getInstance(String platType,String deviceId,String deviceType,String sysVsrsion,String userToken,String version) {
		// Only the first call's arguments are used; later calls return the existing instance with
		// its original header values, including userToken.
		if (mInstance == null) {
			mInstance = new BusinessManager(platType,deviceId,deviceType,sysVsrsion,userToken,version);
		}
		return mInstance;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getInterface(int CtrollerNo) {
		T t = null;
		switch (CtrollerNo) {
		case ID_SYSTEM_MANAGER:
			t = (T) SystemManager.getInstance(perantMap);
			break;
		case ID_INTEGRAL_MANAGER:
			t = (T) IntegralManager.getInstance(perantMap);
			break;
		case ID_ACCOUNT_MANAGER:
			t = (T) AccountManager.getInstance(perantMap);
			break;
		case ID_ORDERMANANER:
			t = (T) OrderMananer.getInstance(perantMap);
			break;
		default:
			break;
		}
		return t;
	}

	public static void CheckResult(int statusCode, String respContent,String errMsg,OnResponseListener listener){
		try {
			// A null or empty reply is treated as a network problem and ends here with false.
			if(respContent==null||respContent.equals("")){
				listener.onResponse(false, WAHT_BUSSINESS, "网络好像开小差了呢，请设置给力一点儿网络吧！");
				return;
			}
			ResultBean mResultBean=JSON.parseObject(respContent, ResultBean.class);
			if(mResultBean==null){
				listener.onResponse(false, WAHT_BUSSINESS, mResultBean==null?"oops！当前系统出现未知的错误，请稍后重新尝试操作！":mResultBean.getErrorMessage());
			}else{
				String returnCode;
				// A missing result code counts as RETURN_FAILE, so the reply cannot be treated as
				// success.
				if(mResultBean.getResultCode()==null){
					returnCode = RETURN_FAILE;
				}else{
					returnCode = mResultBean.getResultCode();
				}
				// Both conditions must hold; for example, status 0 with a code other than
				// RETURN_OK still reports the server's errorMessage as false.
				if(statusCode==0&&returnCode.equals(RETURN_OK)){
					// Even with OK codes, a null response object or one whose text is blank
					// reports false.
					if(mResultBean.getResponseObject()!=null&&!mResultBean.getResponseObject().toString().trim().equals("")){
						listener.onResponse(true, WAHT_BUSSINESS, mResultBean.getResponseObject());
					}else{//响应体为空
						listener.onResponse(false, WAHT_BUSSINESS, mResultBean==null?"oops！当前系统出现未知的错误，请稍后重新尝试操作！":mResultBean.getErrorMessage());
					}
				}else{
					//响应码不对 or 响应对象为空
					listener.onResponse(false, WAHT_BUSSINESS, mResultBean==null?"oops！当前系统出现未知的错误，请稍后重新尝试操作！":mResultBean.getErrorMessage());
				}
			}
		} catch (Exception e) {
			// A parse failure or any other exception is reported as false with the generic
			// message.
			listener.onResponse(false, WAHT_BUSSINESS, "oops！当前系统出现未知的错误，请稍后重新尝试操作！");
		}
	}
}
