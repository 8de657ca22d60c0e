/*
 * Holds one parts line of a loss assessment, with item name, quantity and unit price, tied to the
 * assessment by lossUuid.
 */
package com.talrivel.survey.b.android.renrato.model;

import java.io.Serializable;

/**
 * Description:配件损失项目
 * 
 */
public class MobileLossFitDto implements Serializable {
	private String lossUuid;// 定损单自增长编号
	private String loginMobile;// 登录的手机号码
	private String objectName;// 项目名称
	private Double lossNumber; // 数量
	/**
	 * Unlike the auxiliary and labour lines there is no amount field, so any line total has to
	 * come from lossNumber and lossPrice, both boxed Double that may be null.
	 */
	private Double lossPrice; // 单价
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
	public String getLoginMobile() {
		return loginMobile;
	}
	public void setLoginMobile(String loginMobile) {
		this.loginMobile = loginMobile;
	}

}
