/*
 * Sends account requests as POST calls through Web.getQuery. These cover login, registration, user
 * and customer queries, addresses, passwords, daily tasks, invites and rank. Each method builds a
 * request body and stores it under the requestObject key of a map it shares with BusinessManager,
 * so the header keys already in that map go out with every call. Replies arrive in
 * OnRespListener.onResp and become a success flag plus payload or message for the caller's
 * OnResponseListener. Most methods pass this to BusinessManager.CheckResult, while login,
 * addUserInfo and queryUserInfo test a result field in the reply themselves. queryClientDetail
 * sends nothing and only builds a signed address.
 */
package com.renrato.app.facade.servlet;

import com.alibaba.fastjson.JSON;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.javabean.LoginBean;
import com.renrato.app.javabean.ResultBean;
import com.renrato.app.javabean.regUserInfo;
import com.renrato.app.util.MD5;
import com.renrato.app.util.TestDES;
import com.renrato.app.web.httpshell.IQuery;
import com.renrato.app.web.httpshell.OnRespListener;
import com.renrato.app.web.httpshell.Web;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 账号体系控制器
 */
public class AccountManager implements IBusinessManager.IAccountManager {
	/**
	 * Holds the single instance, which is created on the first getInstance call.
	 */
	private static IBusinessManager.IAccountManager mInstance = null;
	/**
	 * Header map received from BusinessManager; every request method replaces its requestObject
	 * entry and posts the whole map.
	 */
	private HashMap<String, Object> perantMap;


	private AccountManager(HashMap<String, Object> perantMap) {
		this.perantMap = perantMap;
	}

	/**
	 * Only the first call's map is kept; on later calls the argument is ignored and the existing
	 * instance is returned. The method is synchronized so that two first calls cannot create two
	 * instances.
	 */
	public static synchronized IBusinessManager.IAccountManager getInstance(
			HashMap<String, Object> perantMap) {
		if (mInstance == null) {
			mInstance = new AccountManager(perantMap);
		}
		return mInstance;
	}


	@Override
	public void queryClientList(final OnResponseListener listener,
			final String userId, final String currentPage) {
		// The body nests paging inside the user entry, for example {userId,
		// pageParams:{currentPage:"2", pageSize:"10", queryAll:"false"}}.
		Map<String, Object> chirldMap = new HashMap<String, Object>();
		Map<String, Object> littleChirldMap = new HashMap<String, Object>();
		littleChirldMap.put("currentPage", currentPage);
		// The page size is fixed at 10 and sent as a string, so callers choose only the page
		// number.
		littleChirldMap.put("pageSize", "10");
		// Concatenating false with an empty string sends the text "false" rather than a boolean.
		littleChirldMap.put("queryAll", false + "");
		chirldMap.put("userId", userId);
		chirldMap.put("pageParams", littleChirldMap);
		// Overwrites whatever body the previous call left in the shared map, so the body must be
		// set before queryPost.
		perantMap.put("requestObject", chirldMap);
		IQuery query = Web.getQuery("http://203.0.113.10/appService/queryMyCustomer");
		query.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				// Success requires HTTP status 0, the OK result code and a non-blank response
				// object; see CheckResult.
				BusinessManager.CheckResult(statusCode, respContent, errMsg, listener);
			}

		});
	}

	@Override
	public void login(final OnResponseListener listener,final String password,final String mobile) {
		Map<String, Object> chirldMap = new HashMap<String, Object>();
		chirldMap.put("password", password);
		chirldMap.put("userName", mobile);
		perantMap.put("requestObject", chirldMap);
		IQuery query = Web.getQuery("http://203.0.113.10/appService/loginInfo");
		query.queryPost(perantMap, new OnRespListener() {

			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				try {
					// The reply is parsed before the status check so that the bean's errorMessage
					// can be reported on either failure branch.
					LoginBean mResultBean = JSON.parseObject(respContent,
							LoginBean.class);
					// Status 0 together with a non-null reply counts as a usable response here;
					// otherwise the bean's message is used, or the network message when parsing
					// gave null.
					if(statusCode==0&&respContent!=null){
						// The response object must be non-null and its text must not be blank; for
						// example, a value of "  " goes to the empty-body branch.
						if(mResultBean.getResponseObject()!=null&&!mResultBean.getResponseObject().toString().trim().equals("")){
							// This is an unchecked cast; a response object that is not a map
							// throws ClassCastException, and the catch below turns that into the
							// generic message.
							Map<String,String>map=(Map<String, String>) mResultBean.getResponseObject();
							// Only the exact string "1" means success. A missing loginResult key
							// makes get return null, and the resulting NullPointerException also
							// lands in the catch.
							if(map.get("loginResult").equals("1")){
								//登陆成功
								listener.onResponse(true, WAHT_ACOUNT, mResultBean.getResponseObject());
							}else{
								//登陆失败
								listener.onResponse(false, WAHT_ACOUNT, mResultBean==null?"oops！当前系统出现未知的错误，请稍后重新尝试操作！":mResultBean.getErrorMessage());
							}
						}else{//响应体为空
							// On an empty response object the server's errorMessage is passed on,
							// which may itself be null.
							listener.onResponse(false, WAHT_ACOUNT, mResultBean==null?"oops！当前系统出现未知的错误，请稍后重新尝试操作！":mResultBean.getErrorMessage());
						}
					}else{
						//响应码不对 or 响应对象为空
						listener.onResponse(false, WAHT_ACOUNT, mResultBean==null?"网络好像开小差了呢，请设置给力一点儿网络吧！":mResultBean.getErrorMessage());
					}
				} catch (Exception e) {
					// Any failure in parsing, casting or key lookup is reported as false with the
					// generic system-error text, so the listener is still called.
					listener.onResponse(false, WAHT_ACOUNT, "oops！当前系统出现未知的错误，请稍后重新尝试操作！");
				}
			}
		});
	}

	@Override
	public void addUserInfo(final OnResponseListener listener,final regUserInfo userInfo){
		// The registration fields are copied one by one from the regUserInfo getters into a flat
		// body map.
		IQuery query = Web.getQuery("http://203.0.113.10/appService/addUserInfo");
		Map<String, Object> chirldMap=new HashMap<String, Object>();
		chirldMap.put("mobile", userInfo.getMobile());
		chirldMap.put("inviteCode", userInfo.getInviteCode());
		chirldMap.put("password", userInfo.getPassword());
		chirldMap.put("validateCode", userInfo.getValidateCode());
		chirldMap.put("cityId", userInfo.getCityId());
		chirldMap.put("wallId", userInfo.getWallId());
		// inviteCode is put a second time with the same getter value, so the map still holds one
		// inviteCode entry.
		chirldMap.put("inviteCode", userInfo.getInviteCode());
		perantMap.put("requestObject", chirldMap);
		query.queryPost(perantMap, new OnRespListener() {

			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				try {
					// The reply is parsed as a ResultBean, but success is decided by the
					// registResult field rather than by the result code that CheckResult uses.
					ResultBean mResultBean = JSON.parseObject(respContent,
							ResultBean.class);
					if(statusCode==0&&respContent!=null){
						if(mResultBean.getResponseObject()!=null&&!mResultBean.getResponseObject().toString().trim().equals("")){
							Map<String,String>map=(Map<String, String>) mResultBean.getResponseObject();
							// Only "1" counts as successful registration; any other value reports
							// the server's errorMessage, and a missing key falls into the catch.
							if(map.get("registResult").equals("1")){
								//注册成功
								listener.onResponse(true, WAHT_ACOUNT, mResultBean.getResponseObject());
							}else{
								//注册失败
								listener.onResponse(false, WAHT_ACOUNT, mResultBean==null?"oops！当前系统出现未知的错误，请稍后重新尝试操作！":mResultBean.getErrorMessage());
							}
						}else{//响应体为空
							listener.onResponse(false, WAHT_ACOUNT, mResultBean==null?"oops！当前系统出现未知的错误，请稍后重新尝试操作！":mResultBean.getErrorMessage());
						}
					}else{
						//响应码不对 or 响应对象为空
						listener.onResponse(false, WAHT_ACOUNT, mResultBean==null?"网络好像开小差了呢，请设置给力一点儿网络吧！":mResultBean.getErrorMessage());
					}
				} catch (Exception e) {
					// A parse, cast or lookup failure still reaches the listener, as false with
					// the generic message.
					listener.onResponse(false, WAHT_ACOUNT, "oops！当前系统出现未知的错误，请稍后重新尝试操作！");
				}
			}
		});
	}
	@Override
	public void queryUserInfo(final OnResponseListener listener,
			 String userId) {
		Map<String, Object> chirldMap = new HashMap<String, Object>();
		chirldMap.put("userId", userId);
		perantMap.put("requestObject", chirldMap);
		IQuery query = Web.getQuery("http://203.0.113.10/appService/queryUserInfo");
		query.queryPost(perantMap, new OnRespListener() {

			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				try {
					// The same handling as login, but it tests queryResult and reports the whole
					// response object on success.
					ResultBean mResultBean = JSON.parseObject(respContent,
							ResultBean.class);
					if(statusCode==0&&respContent!=null){
						if(mResultBean.getResponseObject()!=null&&!mResultBean.getResponseObject().toString().trim().equals("")){
							Map<String,String>map=(Map<String, String>) mResultBean.getResponseObject();
							// Only "1" means the user record was found; a missing queryResult key
							// is handled by the catch.
							if(map.get("queryResult").equals("1")){
								//查询成功
								listener.onResponse(true, WAHT_ACOUNT, mResultBean.getResponseObject());
							}else{
								//查询失败
								listener.onResponse(false, WAHT_ACOUNT, mResultBean==null?"oops！当前系统出现未知的错误，请稍后重新尝试操作！":mResultBean.getErrorMessage());
							}
						}else{//响应体为空
							listener.onResponse(false, WAHT_ACOUNT, mResultBean==null?"oops！当前系统出现未知的错误，请稍后重新尝试操作！":mResultBean.getErrorMessage());
						}
					}else{
						//响应码不对 or 响应对象为空
						listener.onResponse(false, WAHT_ACOUNT, mResultBean==null?"网络好像开小差了呢，请设置给力一点儿网络吧！":mResultBean.getErrorMessage());
					}
				} catch (Exception e) {
					// A thrown exception still produces a callback, so callers always get an
					// answer once a reply arrives.
					listener.onResponse(false, WAHT_ACOUNT, "oops！当前系统出现未知的错误，请稍后重新尝试操作！");
				}
			}
		});
	}
	@Override
	public void queryUserName(final OnResponseListener listener,final Map<String,String>info) {
		// The caller's map itself becomes the body, so its keys are sent exactly as the caller
		// named them.
		perantMap.put("requestObject", info);
		IQuery query = Web.getQuery("http://203.0.113.10/appService/queryUserName");
		query.queryPost(perantMap, new OnRespListener() {

			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				BusinessManager.CheckResult(statusCode, respContent, errMsg, listener);
			}
		});

	}

	@Override
	public void messageAttestation(final OnResponseListener listener,final Map<String,String>userInfo,String userId) {
		Map<String, Object> chirldMap = new HashMap<String, Object>();
		chirldMap.put("userId", userId);
		// The body nests the caller's userInfo map beside userId instead of merging the two.
		chirldMap.put("userInfo", userInfo);
		perantMap.put("requestObject", chirldMap);
		IQuery query = Web.getQuery("http://203.0.113.10/appService/messageAttestation");
		query.queryPost(perantMap, new OnRespListener() {

			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				BusinessManager.CheckResult(statusCode, respContent, errMsg, listener);
			}

		});
	}

	@Override
	public void changePassword(final OnResponseListener listener,final Map<String,String> info) {
		IQuery query=Web.getQuery("http://203.0.113.10/appService/changePassword");
		// The caller's map is stored as the body before posting; no fields are added or checked
		// here.
		perantMap.put("requestObject", info);
		query.queryPost(perantMap, new OnRespListener() {

			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				BusinessManager.CheckResult(statusCode, respContent, errMsg, listener);
			}
		});

	}
	@Override
	public void getDailyTasks(final OnResponseListener listener,String userId) {
		Map<String, Object> chirldMap = new HashMap<String, Object>();
		// The body carries only userId.
		chirldMap.put("userId", userId);
		perantMap.put("requestObject", chirldMap);
		IQuery query = Web.getQuery("http://203.0.113.10/appService/queryDailyTasks");
		query.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				BusinessManager.CheckResult(statusCode, respContent, errMsg, listener);
			}
		});
	}

	

	@Override
	public void queryInviteUser(final OnResponseListener listener, String userId) {
		Map<String, Object> chirldMap = new HashMap<String, Object>();
		// The body carries only userId.
		chirldMap.put("userId", userId);
		perantMap.put("requestObject", chirldMap);
		IQuery query = Web.getQuery("http://203.0.113.10/appService/queryInviteUser");
		query.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				BusinessManager.CheckResult(statusCode, respContent, errMsg, listener);
			}
		});
	}
	@Override
	public void queryClientDetail(final OnResponseListener listener, String Id) {
		// This method makes no network call. It reports a URI built from the encrypted Id and a
		// signature, and the caller then loads that URI.
		String sign = null;
		try {
			// Id is encrypted with TestDES under the key string, and the same key string is used
			// for the signature below.
			String requsetMessage = TestDES.encode("YOUR_DES_KEY", Id);
			MD5 md5 = new MD5();
			// The signature is the MD5 of the key string followed by the plain Id, not the
			// encrypted one.
			sign = md5.getMD5ofStr("YOUR_DES_KEY" + Id);
			// The encrypted Id is URL-encoded in UTF-8 so that it passes intact as a query
			// parameter.
			String uri = "http://203.0.113.10/appService/queryMyCustomers"
					+ "?Id=" + URLEncoder.encode(requsetMessage, "UTF-8")
					+ "&sign=" + sign;
			// This reports under WAHT_BUSSINESS rather than WAHT_ACOUNT, with the URI string as
			// the payload. If encryption or encoding throws, the empty catch means the listener is
			// never called.
			listener.onResponse(true, IBusinessManager.WAHT_BUSSINESS, uri);
		} catch (Exception e) {

		}
	}
	//查询用户地址
	@Override
	public void queryAddress(final OnResponseListener listener,String userId) {
		Map<String, Object> chirldMap = new HashMap<String, Object>();
		// The body carries only userId.
		chirldMap.put("userId", userId);
		perantMap.put("requestObject", chirldMap);
		IQuery query = Web.getQuery("http://203.0.113.10/appService/queryAddress");
		query.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				BusinessManager.CheckResult(statusCode, respContent, errMsg, listener);
			}
		});
	}
	//新增用户地址
	@Override
	public void saveAddress(final OnResponseListener listener, Map<String, String> adressInfo) {
		// The caller's address map is sent as the body unchanged.
		perantMap.put("requestObject", adressInfo);
		IQuery query = Web.getQuery("http://203.0.113.10/appService/saveAddress");
		query.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				BusinessManager.CheckResult(statusCode, respContent, errMsg, listener);
			}
		});
	}
	
	//删除用户地址
	@Override
	public void deleteAddress(final OnResponseListener listener, String id,String userId) {
		Map<String, Object> chirldMap = new HashMap<String, Object>();
		// The address id and its owning userId go together in one body.
		chirldMap.put("userId", userId);
		chirldMap.put("id", id);
		perantMap.put("requestObject", chirldMap);
		IQuery query = Web.getQuery("http://203.0.113.10/appService/deleteAddress");
		query.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				BusinessManager.CheckResult(statusCode, respContent, errMsg, listener);
			}
		});
	}

	//查询排行榜
	@Override
	public void queryRank(final OnResponseListener listener) {
		// A fresh empty map is set as the body so that no earlier call's body is sent with the
		// rank query.
		perantMap.put("requestObject", new HashMap<String, Object>());
		IQuery query = Web.getQuery("http://203.0.113.10/appService/queryRank");
		query.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				BusinessManager.CheckResult(statusCode, respContent, errMsg, listener);
			}
		});
	}

	@Override
	public void exchangePwdEdit(final OnResponseListener listener, Map<String, String> info) {
		IQuery query=Web.getQuery("http://203.0.113.10/appService/user/exchangePwdEdit");
		// The caller's map is the body, as in changePassword, but it is posted to the user
		// exchangePwdEdit path.
		perantMap.put("requestObject", info);
		query.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				BusinessManager.CheckResult(statusCode, respContent, errMsg, listener);
			}
		});
	}

	@Override
	public void editUserInfo(final OnResponseListener listener, Map<String, String> info, String userId) {
		Map<String, Object> chirldMap = new HashMap<String, Object>();
		chirldMap.put("userId", userId);
		// The edited fields stay nested under userInfo, next to userId.
		chirldMap.put("userInfo", info);
		perantMap.put("requestObject", chirldMap);
		IQuery query = Web.getQuery("http://203.0.113.10/appService/user/editUserInfo");
		query.queryPost(perantMap, new OnRespListener() {
			@Override
			public void onResp(int statusCode, String respContent, String errMsg) {
				BusinessManager.CheckResult(statusCode, respContent, errMsg, listener);
			}
		});
	}

}
