/*
 * Holds the five string values of a platform application request, each set and read through its
 * own setter and getter with no checks, trimming or defaults.
 */
package com.talrivel.survey.b.android.renrato.model;

public class ApplyScheDto {
	/**
	 * Setters here store the value as given, so null or blank strings pass through unchanged and
	 * every field starts as null.
	 */
	private String phoneNo;		// 手机号
	private String applyScheReason;// 申请平台原因
	private String applyScheType;	// 申请平台类型
	private String applySchePlat;	// 申请平台
	private String registNo;// 案件工单号

	public String getRegistNo() {
		return registNo;
	}

	public void setRegistNo(String registNo) {
		this.registNo = registNo;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getApplyScheReason() {
		return applyScheReason;
	}

	public void setApplyScheReason(String applyScheReason) {
		this.applyScheReason = applyScheReason;
	}

	public String getApplySchePlat() {
		return applySchePlat;
	}

	public void setApplySchePlat(String applySchePlat) {
		this.applySchePlat = applySchePlat;
	}

	public String getApplyScheType() {
		return applyScheType;
	}

	public void setApplyScheType(String applyScheType) {
		this.applyScheType = applyScheType;
	}

}
