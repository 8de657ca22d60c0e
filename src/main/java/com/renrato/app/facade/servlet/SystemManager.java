/*
 * Sends app requests to fixed HTTP endpoints through Web.getQuery(...).queryPost, with one method
 * per call, from a single process-wide instance. Each request method that uses the shared
 * perantMap puts its own parameters under the "requestObject" key and posts the whole map, so
 * common fields set by the caller travel with every request. Most replies go to
 * BusinessManager.CheckResult. The area list and feedback calls instead parse the reply here and
 * report to the OnResponseListener themselves.
 */
package com.renrato.app.facade.servlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.javabean.ResultBean;
import com.renrato.app.javabean.provinceItem;
import com.renrato.app.web.httpshell.IQuery;
import com.renrato.app.web.httpshell.OnRespListener;
import com.renrato.app.web.httpshell.Web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemManager implements IBusinessManager.ISystemManager {
	/**
	 * Created once by getInstance and then returned for every later call.
	 */
	private static  IBusinessManager.ISystemManager mInstance;
	
	/**
	 * Map supplied by the first getInstance caller and kept by reference. Request methods write
	 * into it, so after a call it also holds that call's "requestObject".
	 */
	private HashMap<String, Object> perantMap;
	private SystemManager(HashMap<String, Object> paramp){
		 this.perantMap = paramp;
	}
	/**
	 * Synchronized so that two threads cannot both see null and build two instances. The map
	 * argument is used only on the first call and ignored afterwards.
	 */
	public synchronized static IBusinessManager.ISystemManager getInstance(HashMap<String, Object> perantMap) {
		if (mInstance == null) {
			mInstance = new SystemManager(perantMap);
		}
		return mInstance;
	}
	@Override
	public void checkVersion(String mAppVersion, OnResponseListener listener) {
	}

	@Override
	public void getCarouselPictures(final OnResponseListener listener,
			String pictureSize,String province) {
		Map<String, Object> chirldMap = new HashMap<String, Object>();
		chirldMap.put("pictureSize", pictureSize);
		chirldMap.put("provinceCode", province);
		// Overwrites the "requestObject" left by any earlier call on the shared map, so the posted
		// map carries this call's parameters alongside the common fields.
		perantMap.put("requestObject", chirldMap);
		String url = "http://203.0.113.13/appService/queryCarouselFigure";
		IQuery mIQuery = Web.getQuery(url);
		mIQuery.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int status, String result, String msg) {
				BusinessManager.CheckResult(status, result, msg, listener);
			}
		});
	}
	@Override
	public void getProductList(final OnResponseListener listener,
			String userId) {
		Map<String, Object> chirldMap = new HashMap<String, Object>();
		chirldMap.put("userId", userId);
		perantMap.put("requestObject", chirldMap);
		String url = "http://203.0.113.13/appService/queryProductlist";
		IQuery mIQuery = Web.getQuery(url);
		mIQuery.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int status, String result, String msg) {
				BusinessManager.CheckResult(status, result, msg, listener);
			}
		});
	}
	@Override
	public void sendVerificationCode(final OnResponseListener listener, String userName,
			String mobile) {
		Map<String, Object> chirldMap = new HashMap<String, Object>();
		chirldMap.put("userName", userName);
		chirldMap.put("mobile", mobile);
		perantMap.put("requestObject", chirldMap);
		IQuery mIQuery = Web.getQuery("http://203.0.113.13/appService/identifyingAsk");
		mIQuery.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int status, String result, String msg) {
				BusinessManager.CheckResult(status, result, msg, listener);
			}
		});
	}
	
	@Override
	public void getAppversion(final OnResponseListener listener,
			String jsonString) {
		// A fresh local map that shadows the field. Only six common values are copied from the
		// shared map and no "requestObject" is added, so this request leaves the shared map
		// unchanged.
		HashMap<String, Object> perantMap = new HashMap<String, Object>();
		perantMap.put("platType", this.perantMap.get("platType"));
		perantMap.put("deviceId", this.perantMap.get("deviceId"));
		perantMap.put("deviceType", this.perantMap.get("deviceType"));
		perantMap.put("sysVsrsion", this.perantMap.get("sysVsrsion"));
		perantMap.put("userToken", this.perantMap.get("userToken"));
		perantMap.put("versionName", this.perantMap.get("versionName"));
		IQuery mIQuery = Web.getQuery("http://203.0.113.13/appService/queryApp");
		mIQuery.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int status, String result, String msg) {
				BusinessManager.CheckResult(status, result, msg, listener);
			}
		});
	}
	@Override
	public void queryAreaList(final OnResponseListener listener) {
		// An empty body object still replaces any earlier "requestObject", so no previous call's
		// parameters are sent with this one.
		perantMap.put("requestObject", new HashMap<String, Object>());
		IQuery mIQuery = Web.getQuery("http://203.0.113.13/appService/queryAreaList");
		mIQuery.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int status, String result, String msg) {
				// Status and msg are ignored. A null or empty reply is reported as a network
				// problem, while a reply that parses to no array is reported as an unknown system
				// error.
				if (result != null && !result.equals("")) {
					List<provinceItem> mResultList = new ArrayList<provinceItem>();
					JSONArray mArray = JSON.parseArray(result);
					if (mArray != null) {
						for (int i = 0; i < mArray.size(); i++) {
							// Each array element is turned back into JSON text and parsed on its
							// own into a provinceItem, so a reply [{...},{...}] yields a list of
							// two items in the same order.
							provinceItem mResultBean = JSON.parseObject(
									mArray.get(i).toString(), provinceItem.class);
							mResultList.add(mResultBean);
						}
						listener.onResponse(true, IBusinessManager.WAHT_BUSSINESS, mResultList);
					} 
					else{
						listener.onResponse(false, IBusinessManager.WAHT_BUSSINESS, "oops！当前系统出现未知的错误，请稍后重新尝试操作！");
					}
				} else {
					listener.onResponse(false, IBusinessManager.WAHT_BUSSINESS,
							"网络好像开小差了呢，请设置给力一点儿网络吧！");
				}

			}
		});
	}
	@Override
	public void feedBack(final OnResponseListener listener, String userId,
			String content) {
		Map<String, Object> chirldMap = new HashMap<String, Object>();
		chirldMap.put("userId", userId);
		chirldMap.put("content", content);
		perantMap.put("requestObject", chirldMap);
		String url = "http://203.0.113.13/appService/addUserFeedback";
		IQuery mIQuery = Web.getQuery(url);
		mIQuery.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int status, String result, String msg) {
				if (result != null && !result.equals("")) {
					ResultBean mResultBean = JSON.parseObject(result,
							ResultBean.class);
					if (mResultBean != null) {
						String code = mResultBean.getResultCode();
						// Only the RETURN_FAILE code counts as failure; any other code, including
						// a null one, is reported as success. If parsing gives a null bean, the
						// listener is not called at all.
						if (IBusinessManager.RETURN_FAILE.equals(code)) {
							listener.onResponse(false, 0, "反馈失败！");
						} else {
							listener.onResponse(true, 0, "反馈成功！");
						}
					}
				} else {
					listener.onResponse(false, 0, "反馈失败！");
				}
			}
		});
	}

	@Override
	public void queryinviteInterfaceUser(final OnResponseListener listener,
			String userId) {
		Map<String, Object> chirldMap = new HashMap<String, Object>();
		chirldMap.put("userId", userId);
		perantMap.put("requestObject", chirldMap);
		IQuery mIQuery = Web.getQuery("http://203.0.113.13/appService/queryinviteInterfaceUser");
		mIQuery.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int status, String result, String msg) {
				BusinessManager.CheckResult(status, result, msg, listener);
			}
		});
	}

}
