/*
 * Serializable bean for one survey case. It holds identifiers, vehicle and contact details, damage
 * place and time, assigned staff and status codes. Each field is exposed through a plain getter
 * and setter with no validation. Being Serializable, a whole case can be passed as an Intent extra
 * or written to a stream.
 */
package com.talrivel.survey.b.android.renrato.model;

import java.io.Serializable;
import java.util.Date;

public class CaseInfoDto implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 * Changing the value makes older serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String uuid;// 案件唯一编号
	private String caseNo;// 案件号
	private String licenseNo;// 车牌号
	private String userName;// 被保险人
	private String contact;// 联系人
	private String contactPhone;// 联系电话
	private String damagePlace;// 出险地点
	private String surveyPlace;// 查勘地点
	/**
	 * damageDate is a java.util.Date while finishCaseTimeTemp is a String, so the two times need
	 * different handling when formatting or comparing them.
	 */
	private Date damageDate;// 出险时间
	private String mobileUser;// 查勘员
	private String loginMobile;// 登录的手机号码
	/**
	 * caseStatus and lossStatus are boxed Integers and may be null. Unboxing one that was never
	 * set throws NullPointerException.
	 */
	private Integer caseStatus;// 案件状态
	private Integer lossStatus;// 定损状态
	private String delegateReamrk;// 委托备注
	private String reUploadFlag;// 补传标志
	private String skillID;// 技能组
	private String vcid;// 视频中心id
	private String finishCaseTimeTemp;// 完成时间
	private String agtID;// 坐席工号

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCaseNo() {
		return caseNo;
	}

	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}

	public String getLicenseNo() {
		return licenseNo;
	}

	public void setLicenseNo(String licenseNo) {
		this.licenseNo = licenseNo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getDamagePlace() {
		return damagePlace;
	}

	public void setDamagePlace(String damagePlace) {
		this.damagePlace = damagePlace;
	}

	public String getSurveyPlace() {
		return surveyPlace;
	}

	public void setSurveyPlace(String surveyPlace) {
		this.surveyPlace = surveyPlace;
	}

	/**
	 * The getter returns the stored Date itself, so changing the returned object changes this
	 * case's damage time.
	 */
	public Date getDamageDate() {
		return damageDate;
	}

	/**
	 * The setter keeps the caller's Date reference rather than a copy, so later changes to that
	 * Date show up here.
	 */
	public void setDamageDate(Date damageDate) {
		this.damageDate = damageDate;
	}

	public String getMobileUser() {
		return mobileUser;
	}

	public void setMobileUser(String mobileUser) {
		this.mobileUser = mobileUser;
	}

	public String getLoginMobile() {
		return loginMobile;
	}

	public void setLoginMobile(String loginMobile) {
		this.loginMobile = loginMobile;
	}

	public Integer getCaseStatus() {
		return caseStatus;
	}

	public void setCaseStatus(Integer caseStatus) {
		this.caseStatus = caseStatus;
	}

	public Integer getLossStatus() {
		return lossStatus;
	}

	public void setLossStatus(Integer lossStatus) {
		this.lossStatus = lossStatus;
	}

	public String getDelegateReamrk() {
		return delegateReamrk;
	}

	/**
	 * The accessors keep the field's spelling delegateReamrk, so anything that maps by property
	 * name must use that exact spelling.
	 */
	public void setDelegateReamrk(String delegateReamrk) {
		this.delegateReamrk = delegateReamrk;
	}

	public String getReUploadFlag() {
		return reUploadFlag;
	}

	public void setReUploadFlag(String reUploadFlag) {
		this.reUploadFlag = reUploadFlag;
	}

	public String getSkillID() {
		return skillID;
	}

	public void setSkillID(String skillID) {
		this.skillID = skillID;
	}

	public String getVcid() {
		return vcid;
	}

	public void setVcid(String vcid) {
		this.vcid = vcid;
	}

	public String getFinishCaseTimeTemp() {
		return finishCaseTimeTemp;
	}

	public void setFinishCaseTimeTemp(String finishCaseTimeTemp) {
		this.finishCaseTimeTemp = finishCaseTimeTemp;
	}

	public String getAgtID() {
		return agtID;
	}

	public void setAgtID(String agtID) {
		this.agtID = agtID;
	}

}
