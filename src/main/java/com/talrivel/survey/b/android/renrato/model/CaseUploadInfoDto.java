/*
 * Tracks the upload progress of a case's files for one login phone number, pairing counts of total
 * and uploaded files with a status string.
 */
package com.talrivel.survey.b.android.renrato.model;

public class CaseUploadInfoDto {
	private String loginMobile;// 登录的手机号码
	private String caseNo;// 案件号
	private String fileFlag;// 文件标识
	/**
	 * Both counts are primitive int, so they start at 0 rather than null, and nothing keeps
	 * uploadCount at or below totalCount or ties uploadStatus to them.
	 */
	private int totalCount;// 上传文件个数
	private int uploadCount;// 已上传文件个数
	private String uploadStatus;// 上传状态

	public String getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(String uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public String getCaseNo() {
		return caseNo;
	}

	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}

	public String getLoginMobile() {
		return loginMobile;
	}

	public void setLoginMobile(String loginMobile) {
		this.loginMobile = loginMobile;
	}

	public String getFileFlag() {
		return fileFlag;
	}

	public void setFileFlag(String fileFlag) {
		this.fileFlag = fileFlag;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getUploadCount() {
		return uploadCount;
	}

	public void setUploadCount(int uploadCount) {
		this.uploadCount = uploadCount;
	}

}
