/*
 * Carries the registration form values in one object. All seven strings are set once by the
 * constructor, and the class has no setters, so an instance does not change afterwards.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 *@类名	 regUserInfo
 *@类描述 注册信息
 */
public class regUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String password;// 密码
	private String mobile;// 手机号
	private String inviteCode;// 邀请码
	private String validateCode;// 短信验证码
	private String userName;// 用户名（即手机号）
	private String cityId;// 城市ID
	private String wallId;// 城墙ID

	/**
	 * Every parameter is a String, so the order must be followed exactly: password, mobile,
	 * inviteCode, validateCode, userName, cityId, wallId. Swapping two of them compiles without
	 * error.
	 */
	public regUserInfo(String password, String mobile, String inviteCode, String validateCode, String userName, String cityId, String wallId) {
		this.password = password;
		this.mobile = mobile;
		this.inviteCode = inviteCode;
		this.validateCode = validateCode;
		this.userName = userName;
		this.cityId = cityId;
		this.wallId = wallId;
	}

	public String getPassword() {
		return password;
	}
	public String getMobile() {
		return mobile;
	}
	public String getInviteCode() {
		return inviteCode;
	}
	/**
	 * The SMS code typed by the user, stored as given.
	 */
	public String getValidateCode() {
		return validateCode;
	}
	public String getCityId() {
		return cityId;
	}
	public String getWallId() {
		return wallId;
	}
}
