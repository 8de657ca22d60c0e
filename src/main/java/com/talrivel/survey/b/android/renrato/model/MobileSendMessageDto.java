/*
 * Holds one message sent to a logged-in user, with its read state, id, text, type, send time and
 * related case number.
 */
package com.talrivel.survey.b.android.renrato.model;

import java.util.Date;

public class MobileSendMessageDto {

	private String loginMobile;  //登录用户的手机号码
	/**
	 * Read state is a String, not a boolean, and starts as null until set.
	 */
	private String isRead;		// 是否阅读
	private String uuid;		// 自动增长编号
	private String newsMessage; // 消息
	/**
	 * Boxed Integer, null until set.
	 */
	private Integer newstype;   // 消息类型
	/**
	 * The setter keeps the caller's Date object, so later changes to it alter the stored send
	 * time.
	 */
	private Date sendTime;   //消息发送时间
	private String caseNo; //案件编号
	
	public String getLoginMobile() {
		return loginMobile;
	}
	public void setLoginMobile(String loginMobile) {
		this.loginMobile = loginMobile;
	}
	public String getIsRead() {
		return isRead;
	}
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getNewsMessage() {
		return newsMessage;
	}
	public void setNewsMessage(String newsMessage) {
		this.newsMessage = newsMessage;
	}
	public Integer getNewstype() {
		return newstype;
	}
	public void setNewstype(Integer newstype) {
		this.newstype = newstype;
	}
	public Date getSendTime() {
		return sendTime;
	}
	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}
	public String getCaseNo() {
		return caseNo;
	}
	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}
	
	
	
}
