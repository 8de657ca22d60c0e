/*
 * Holds one labour cost line of a loss assessment, a cost item name and its amount, tied to the
 * assessment by lossUuid.
 */
package com.talrivel.survey.b.android.renrato.model;

import java.io.Serializable;

/**
 * Description:工时费损失
 * 
 */
public class MobileLossRepairDto implements Serializable {
	private String lossUuid;// 定损单自增长编号
	private String loginMobile;// 登录的手机号码
	private String objectName;// 费用项目
	/**
	 * Only a single boxed amount is kept, with no quantity or unit price, and it stays null until
	 * set.
	 */
	private Double lossAmount; // 损失金额
	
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
	public String getObjectName() {
		return objectName;
	}
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	public Double getLossAmount() {
		return lossAmount;
	}
	public void setLossAmount(Double lossAmount) {
		this.lossAmount = lossAmount;
	}
	

}
