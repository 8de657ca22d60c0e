/*
 * Carries one integral usage record as a serializable bean: a numeric id plus seven text fields.
 * No constructor is declared, so every value arrives through the setters after default
 * construction.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 *@类名	 PropertyListItem
 *@类描述 获取一条积分使用记录信息 
 */
public class PropertyListItem implements Serializable {
	/**
	 * The explicit serialVersionUID keeps previously serialized records readable after compatible
	 * edits such as adding a field; changing a field's type calls for a new value.
	 */
	private static final long serialVersionUID = 2330652436013452251L;
	
	private int id;
	private String pointRecode;// 流水号
	private String achievedDate; //兑换日期
	/**
	 * exchangeNum and integralNum are kept as Strings, so any arithmetic or sorting on them needs
	 * parsing by the caller, and an unset value stays null rather than 0.
	 */
	private String exchangeNum;// 兑换数量
	private String historyType;// 类型
	private String historyDesc; // 描述(获取积分，兑换商品)
	private String productName; //商品名称
	private String integralNum;// 获取或使用积分数量
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getPointRecode() {
		return pointRecode;
	}
	public void setPointRecode(String pointRecode) {
		this.pointRecode = pointRecode;
	}
	public String getAchievedDate() {
		return achievedDate;
	}
	public void setAchievedDate(String achievedDate) {
		this.achievedDate = achievedDate;
	}
	public String getExchangeNum() {
		return exchangeNum;
	}
	public void setExchangeNum(String exchangeNum) {
		this.exchangeNum = exchangeNum;
	}
	public String getHistoryType() {
		return historyType;
	}
	public void setHistoryType(String historyType) {
		this.historyType = historyType;
	}
	public String getHistoryDesc() {
		return historyDesc;
	}
	public void setHistoryDesc(String historyDesc) {
		this.historyDesc = historyDesc;
	}
	public String getProductName() { 
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getIntegralNum() {
		return integralNum;
	}
	public void setIntegralNum(String integralNum) {
		this.integralNum = integralNum;
	}

	
	
}
