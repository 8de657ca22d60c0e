/*
 * Holds one customer record as a Serializable bean, all eight fields as strings. The identity,
 * policy and vehicle numbers (plate, frame and engine) are stored as given, with no validation or
 * formatting here. Because id serves as the key, two items with the same id stand for the same
 * customer.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 *@类名	 MyClentListItem
 *@类描述 我的客户列表的一个客户（本地缓存表）
 */
public class MyClentListItem implements Serializable {
	/**
	 * Fixed at 1L, so serialized copies stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// 客户ID，作主键
	private String clientSerialno;// 客户流水号
	private String partyName;// 客户姓名
	private String policyNo;// 保单号
	private String mobile;// 手机号
	private String licenseNo;// 车牌号
	private String frameNo;// 车架号
	private String engineNo;// 发动机号

	/**
	 * Key value for the cache; it stays null until set, so set it before the item is stored.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setClientSerialno(String clientSerialno) {
		this.clientSerialno = clientSerialno;
	}
	public String getPartyName() {
		return partyName;
	}
	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}
	public String getPolicyNo() {
		return policyNo;
	}
	public void setPolicyNo(String policyNo) {
		this.policyNo = policyNo;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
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
	public String getEngineNo() {
		return engineNo;
	}
	public void setEngineNo(String engineNo) {
		this.engineNo = engineNo;
	}
}
