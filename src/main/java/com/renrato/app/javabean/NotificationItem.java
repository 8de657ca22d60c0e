/*
 * Holds one notification, with type, date and text fixed by the constructor. The class has getters
 * and no setters, so an instance does not change after creation.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 *@类名	 NotificationItem
 *@类描述 一条通知
 */
public class NotificationItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String notifiCationType;// 通知类型
	private String date;// 日期
	private String content;// 内容

	/**
	 * Arguments are all strings and go by position: type first, then date, then content.
	 */
	public NotificationItem(String notifiCationType, String date, String content) {
		this.notifiCationType = notifiCationType;
		this.date = date;
		this.content = content;
	}

	public String getNotifiCationType() {
		return notifiCationType;
	}
	public String getDate() {
		return date;
	}
	public String getContent() {
		return content;
	}
}
