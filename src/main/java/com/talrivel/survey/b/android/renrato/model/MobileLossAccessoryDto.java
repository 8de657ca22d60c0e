/*
 * Holds one auxiliary material line of a loss assessment, tied to it by lossUuid and to the user
 * by login phone number.
 */
package com.talrivel.survey.b.android.renrato.model;

import java.io.Serializable;

/**
 * Description:辅料损失项目
 */
public class MobileLossAccessoryDto implements Serializable {
	private String lossUuid;// 定损单自增长编号
	private String loginMobile;// 登录的手机号码
	private String accessoryName;// 辅料名称
	/**
	 * Quantity, unit price and amount are boxed Double and stay null until set.
	 */
	private Double lossNumber; // 数量
	private Double lossPrice; // 单价
	/**
	 * lossAmount is stored on its own and not computed from lossNumber times lossPrice, so a
	 * quantity of 2 at 15.5 yields no 31.0 unless a caller sets it.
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
	public String getAccessoryName() {
		return accessoryName;
	}
	public void setAccessoryName(String accessoryName) {
		this.accessoryName = accessoryName;
	}
	public Double getLossNumber() {
		return lossNumber;
	}
	public void setLossNumber(Double lossNumber) {
		this.lossNumber = lossNumber;
	}
	public Double getLossPrice() {
		return lossPrice;
	}
	public void setLossPrice(Double lossPrice) {
		this.lossPrice = lossPrice;
	}
	public Double getLossAmount() {
		return lossAmount;
	}
	public void setLossAmount(Double lossAmount) {
		this.lossAmount = lossAmount;
	}
	
}
