/*
 * Holds one message-board entry for a case: its author, its text, its time as a string and the
 * platform it came from.
 */
package com.talrivel.survey.b.android.renrato.model;

public class MobileImageRemarkDto {
	private String caseNo;// 案件号
	private String userName;// 留言人
	private String content;// 留言内容
	private String createTime;// 留言时间
	/**
	 * createPlatType is a primitive int, so an unset value reads as 0, which matches neither 1 nor
	 * 2.
	 */
	private int createPlatType;// 留言平台：1 后台，2 手机

	public String getCaseNo() {
		return caseNo;
	}

	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getCreatePlatType() {
		return createPlatType;
	}

	public void setCreatePlatType(int createPlatType) {
		this.createPlatType = createPlatType;
	}

}
