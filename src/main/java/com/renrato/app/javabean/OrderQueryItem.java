/*
 * Holds one order row for the order query list as a Serializable bean. Apart from the int key,
 * every field is a string, including the premium and the dates, so arithmetic or date ordering
 * needs parsing first. The tab value records which order page the row was cached for, so the same
 * order may appear once per page.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 *@类名	 OrderQueryItem
 *@类描述 订单查询列表的一条订单（本地缓存表）
 */
public class OrderQueryItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 0 until the local table assigns a key, so a fresh item cannot be told apart by id before it
	 * is stored.
	 */
	private int id;// 本地表自增主键
	private String orderNo;// 订单号
	private String operateDate;// 下单日期
	/**
	 * Premium as text, e.g. "1234.50"; parse before adding or comparing amounts.
	 */
	private String prem;// 保费
	private String orderStatus;// 订单状态
	private String plateNumber;// 车牌号
	private String insurant;// 被保险人
	private String orderId;// 订单ID
	/**
	 * The field and accessor keep the spelling vaild, so code that reads properties by name must
	 * use that spelling.
	 */
	private String vaild;// 有效标志
	private String cityCode;// 城市代码
	private String companyCode;// 保险公司代码
	private String payeeName;// 收款人
	/**
	 * Has a setter only; it is written when the row is cached for a given order page.
	 */
	private String tab;// 缓存这条订单的订单分页（其订单状态类型）

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getOperateDate() {
		return operateDate;
	}
	public void setOperateDate(String operateDate) {
		this.operateDate = operateDate;
	}
	/**
	 * Returns the text exactly as stored, with no rounding or formatting.
	 */
	public String getPrem() {
		return prem;
	}
	public void setPrem(String prem) {
		this.prem = prem;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getPlateNumber() {
		return plateNumber;
	}
	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}
	public String getInsurant() {
		return insurant;
	}
	public void setInsurant(String insurant) {
		this.insurant = insurant;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getVaild() {
		return vaild;
	}
	public void setVaild(String vaild) {
		this.vaild = vaild;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getCompanyCode() {
		return companyCode;
	}
	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}
	public String getPayeeName() {
		return payeeName;
	}
	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}
	public void setTab(String tab) {
		this.tab = tab;
	}
}
