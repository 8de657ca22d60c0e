/*
 * Carries the header of a loss assessment: case and vehicle identifiers, the parties, the accident
 * time and the money totals. Each total is held twice, as a Double amount and as a separate String
 * description, and the class sets neither from the other. It is Serializable, so it can travel
 * inside LossSingleDto with the part, labour and auxiliary lines it summarises.
 */
package com.talrivel.survey.b.android.renrato.model;

import java.io.Serializable;
import java.util.Date;

public class MobileLossMainDto implements Serializable {
	private String loginMobile;// 登录的手机号码
	private String lossUuid;// 定损单自增长编号
	private String caseNo;// 案件号
	/**
	 * Same field name as in MobileLossItemDto, while lossUuid matches the field on each loss line.
	 */
	private String lossID;// 定损单编号，作业编号+序列号
	private String insurantName;// 车主
	private String licenseNo;// 车牌号
	private String frameNo;// 车架号
	private String driverName;// 司机
	/**
	 * The setter keeps the caller's Date object, so changing that object later also changes the
	 * stored accident time.
	 */
	private Date damageDate;// 事故发生时间
	private String lossLicenseNo;// 损失登记车牌号
	/**
	 * Boxed Integer that stays null until set, so reading it into an int first requires a null
	 * check.
	 */
	private Integer ifObject; // 是否被保险人
	/**
	 * The overall total is not computed from fitSumAmount, repairSumAmount and accessorySumAmount;
	 * with parts 100.0, labour 50.0 and materials 20.0 it stays null until a caller sets 170.0.
	 */
	private Double lossAmountTotal; // 本次合计损失金额
	/**
	 * Each Str field is stored independently of its Double, so setting lossAmountTotal to 170.0
	 * leaves lossAmountTotalStr unchanged.
	 */
	private String lossAmountTotalStr; // 本次合计损失金额描述
	private Double fitSumAmount; // 配件损失合计
	private String fitSumAmountStr; // 配件损失合计描述
	private Double repairSumAmount; // 工时费损失合计
	private String repairSumAmountStr; // 工时费损失合计描述
	private Double accessorySumAmount; // 辅料损失合计
	private String accessorySumAmountStr; // 辅料损失合计描述
	
	/**
	 * Like every accessor here, the getters return the stored value and the setters store it
	 * without trimming or checks.
	 */
	public String getLoginMobile() {
		return loginMobile;
	}

	public void setLoginMobile(String loginMobile) {
		this.loginMobile = loginMobile;
	}

	public String getLossUuid() {
		return lossUuid;
	}

	public void setLossUuid(String lossUuid) {
		this.lossUuid = lossUuid;
	}

	public String getCaseNo() {
		return caseNo;
	}

	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}

	public String getLossID() {
		return lossID;
	}

	public void setLossID(String lossID) {
		this.lossID = lossID;
	}

	public String getInsurantName() {
		return insurantName;
	}

	public void setInsurantName(String insurantName) {
		this.insurantName = insurantName;
	}

	public String getLicenseNo() {
		return licenseNo;
	}

	public void setLicenseNo(String licenseNo) {
		this.licenseNo = licenseNo;
	}

	public String getFrameNo() {
		return frameNo;
	}

	public void setFrameNo(String frameNo) {
		this.frameNo = frameNo;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public Date getDamageDate() {
		return damageDate;
	}

	public void setDamageDate(Date damageDate) {
		this.damageDate = damageDate;
	}

	public String getLossLicenseNo() {
		return lossLicenseNo;
	}

	public void setLossLicenseNo(String lossLicenseNo) {
		this.lossLicenseNo = lossLicenseNo;
	}

	public Integer getIfObject() {
		return ifObject;
	}

	public void setIfObject(Integer ifObject) {
		this.ifObject = ifObject;
	}

	public Double getLossAmountTotal() {
		return lossAmountTotal;
	}

	public void setLossAmountTotal(Double lossAmountTotal) {
		this.lossAmountTotal = lossAmountTotal;
	}

	public String getLossAmountTotalStr() {
		return lossAmountTotalStr;
	}

	public void setLossAmountTotalStr(String lossAmountTotalStr) {
		this.lossAmountTotalStr = lossAmountTotalStr;
	}

	public Double getFitSumAmount() {
		return fitSumAmount;
	}

	public void setFitSumAmount(Double fitSumAmount) {
		this.fitSumAmount = fitSumAmount;
	}

	public String getFitSumAmountStr() {
		return fitSumAmountStr;
	}

	public void setFitSumAmountStr(String fitSumAmountStr) {
		this.fitSumAmountStr = fitSumAmountStr;
	}

	public Double getRepairSumAmount() {
		return repairSumAmount;
	}

	public void setRepairSumAmount(Double repairSumAmount) {
		this.repairSumAmount = repairSumAmount;
	}

	public String getRepairSumAmountStr() {
		return repairSumAmountStr;
	}

	public void setRepairSumAmountStr(String repairSumAmountStr) {
		this.repairSumAmountStr = repairSumAmountStr;
	}

	public Double getAccessorySumAmount() {
		return accessorySumAmount;
	}

	public void setAccessorySumAmount(Double accessorySumAmount) {
		this.accessorySumAmount = accessorySumAmount;
	}

	public String getAccessorySumAmountStr() {
		return accessorySumAmountStr;
	}

	public void setAccessorySumAmountStr(String accessorySumAmountStr) {
		this.accessorySumAmountStr = accessorySumAmountStr;
	}

}
