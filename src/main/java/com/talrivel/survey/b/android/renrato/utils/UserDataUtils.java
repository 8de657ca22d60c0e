/*
 * Thin wrappers over private SharedPreferences files: "userdata_prefer" holds caller-keyed
 * first-launch flags, the user code and the login result string, "casedata_prefer" the called case
 * number, and "videoregist_prefer" the video registration flag. Each save method commits
 * synchronously and returns 1, or 0 when an exception was thrown. Each getter opens the file again
 * and returns a default when the key is absent.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDataUtils {

	private Context context;

	public UserDataUtils(Context context) {
		this.context = context;
	}

	/**
	 * 保存第一次进程序的标志存到偏好设置中。
	 */
	public int saveIsfirstIn(String sf, Boolean bool) {
		try {
			SharedPreferences mySharedPreferences = context.getSharedPreferences("userdata_prefer",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putBoolean(sf, bool);
			editor.commit();
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}

	/**
	 * 获取是否是第一次进程序的标志
	 */
	public boolean getIsfirstIn(String sf) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("userdata_prefer", Context.MODE_PRIVATE);
		// Defaults to true, so a key that was never saved reads as a first launch.
		return sharedPreferences.getBoolean(sf, true);
	}

	/**
	 * 保存用户工号到偏好设置中。
	 */
	public int saveUserData(String power) {
		try {
			SharedPreferences mySharedPreferences = context.getSharedPreferences("userdata_prefer",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("usercode", power);
			editor.commit();
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}

	/**
	 * 获取用户工号。
	 */
	public String getUserCode(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("userdata_prefer", Context.MODE_PRIVATE);
		// Returns "" before any login; VideoCall sends this value as the caller's number.
		return sharedPreferences.getString("usercode", "");
	}
	
	/**
	 * 保存用户的登录返回的信息存到偏好设置中。
	 */
	public int saveUserLoginResult(String power) {
		try {
			SharedPreferences mySharedPreferences = context.getSharedPreferences("userdata_prefer",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("extmessage", power);
			editor.commit();
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}
	
	/**
	 * 获取用户的登录返回信息
	 */
	public String getUserLoginResult(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("userdata_prefer", Context.MODE_PRIVATE);
		return sharedPreferences.getString("extmessage", "");
	}
	
	/**
	 * 保存呼叫的案件号到偏好设置中。
	 */
	public int saveCallCaseNo(String power) {
		try {
			SharedPreferences mySharedPreferences = context.getSharedPreferences("casedata_prefer",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// VideoCall writes this just before each outgoing call, overwriting the previous case
			// number.
			editor.putString("caseno", power);
			editor.commit();
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}
	
	/**
	 * 获取呼叫的案件号。
	 */
	public String getCallCaseNo(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("casedata_prefer", Context.MODE_PRIVATE);
		return sharedPreferences.getString("caseno", "");
	}
	
	/**
	 * 保存用户的视频是否已经注册。
	 */
	public int saveVideoRegist(String result) {
		try {
			SharedPreferences mySharedPreferences = context.getSharedPreferences("videoregist_prefer",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("registflag", result);
			editor.commit();
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}
	
	/**
	 * 获取保存视频是否注册的参数
	 */
	public String getVideoRegist(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("videoregist_prefer", Context.MODE_PRIVATE);
		// Returns "" when no registration result has been saved.
		return sharedPreferences.getString("registflag", "");
	} 
}
