/*
 * Handles login. loginByNet packs the phone number, password, IMEI, a fixed phone type and the
 * device ID from getPhoneInfo into JSON. It posts that JSON as the jsonstr form field to
 * login.action through CiInfoHttpConnect, stores the server's extended message through
 * UserDataUtils, and returns the result code.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talrivel.survey.b.android.renrato.network.CiInfoHttpConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginUtil {

	private Context context = null;

	public LoginUtil(Context context) {
		this.context = context;
	}

	/**
	 * 获取当前手机的imei号
	 */
	public String getPhoneInfo() {
		// 获取手机信息
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the ID from the telephony service; loginByNet also sends this value as deviceUuid.
		String imei = telephonyManager.getDeviceId();// 获取手机imei号
		return imei;
	}

	/**
	 * 联网登陆
	 * 
	 * @param phoneNo
	 * @param passWord
	 * @param imei
	 * @return 登陆结果码，出错时为null
	 */
	public String loginByNet(String phoneNo, String passWord, String imei) {
		JSONObject obj = new JSONObject();
		String resultCode = null;
		try {
			obj.put("phoneNo", phoneNo);
			obj.put("passWord", passWord);
			// A null or empty imei is sent as an empty string, so the key is always present.
			if(TextUtils.isEmpty(imei)){
				obj.put("imei", "");
			}else{
				obj.put("imei", imei);
			}
			obj.put("phoneType", "2");
			obj.put("deviceUuid", getPhoneInfo());// imei号

			JSONObject jsonstr = new JSONObject();
			jsonstr.put("login", obj);
			// 建立一条POST数据
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
			// 登陆上传数据
			CiInfoHttpConnect ciInfoHttpConnect = new CiInfoHttpConnect();
			String result = ciInfoHttpConnect.getBaseInfo(pair, context,
					"login.action", Constants.ACCESS_HTTPS);

			// 取到返回结果
			resultCode = ciInfoHttpConnect.getResultCode(result);
			String extMessage = ciInfoHttpConnect.getExtMessage(result);

			// 保存用户登陆时的信息
			UserDataUtils userDataUtils = new UserDataUtils(context);
			// The extended message is saved whatever the result code is. Any exception, including
			// one from saving, makes the method return null.
			userDataUtils.saveUserLoginResult(extMessage);

		} catch (Exception e) {
			e.printStackTrace();
			resultCode = null;
		}

		return resultCode;
	}

}
