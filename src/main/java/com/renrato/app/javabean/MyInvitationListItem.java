/*
 * Describes one invited partner with a name, invite count, points and avatar URL. The count and
 * points are kept as strings, so they must be parsed before being summed or compared numerically.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 *@类名	 MyInvitationListItem
 *@类描述 我邀请的伙伴（本地缓存表）
 */
public class MyInvitationListItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * An int, so it is 0 until the local table assigns a key.
	 */
	private int id;// 本地表自增主键
	private String userName;// 用户名
	private String count;// 邀请人数
	private String integral;// 积分
	private String iconUrl;// 头像地址

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * A string such as "3", not a number; comparing "10" and "9" as strings orders them wrongly.
	 */
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getIntegral() {
		return integral;
	}
	public void setIntegral(String integral) {
		this.integral = integral;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
