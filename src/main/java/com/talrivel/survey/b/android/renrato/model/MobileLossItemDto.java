/*
 * Describes one loss item of a case, with its document name, boxed integer loss type, assessment
 * number and a flag string, keyed by login phone number.
 */
package com.talrivel.survey.b.android.renrato.model;

import java.io.Serializable;

public class MobileLossItemDto implements Serializable {
	/**
	 * The field is capitalised while the setter parameter is not, so setLoginMobile assigns
	 * without this; getters return the stored value and every field starts as null.
	 */
	private String LoginMobile;// 登录的手机号码
	private String caseNo;// 案件号
	private String objectName;// 损失项目单据名称
	private Integer lossType;// 损失类型
	private String lossID;// 定损单编号，作业编号+序列号
	private String flag;
	
	public String getObjectName() {
		return objectName;
	}

	public String getLoginMobile() {
		return LoginMobile;
	}

	public void setLoginMobile(String loginMobile) {
		LoginMobile = loginMobile;
	}

	public String getCaseNo() {
		return caseNo;
	}

	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public Integer getLossType() {
		return lossType;
	}

	public void setLossType(Integer lossType) {
		this.lossType = lossType;
	}

	public String getLossID() {
		return lossID;
	}

	public void setLossID(String lossID) {
		this.lossID = lossID;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	

}
