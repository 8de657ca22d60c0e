/*
 * Holds seven personal-center counts for a user as Strings in a serializable bean, built through
 * the seven-argument constructor or through the no-argument one plus setters.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

public class UserExtInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * Every count is a String, so a missing count is null rather than 0 and callers must parse
	 * before any arithmetic.
	 */
	private String countOrderNum;//代付款数量
	private String scoreExchangeNum;//积分兑换记录
	private String temporaryNum;	//草稿箱数量
	private String taskNum;			//任务记录
	private String customerNum;		//客服数量
	private String inivtationNum;	//推荐人数
	private String feedBackNum;		//反馈数
	
	public String getCountOrderNum() {
		return countOrderNum;
	}
	public void setCountOrderNum(String countOrderNum) {
		this.countOrderNum = countOrderNum;
	}
	public String getScoreExchangeNum() {
		return scoreExchangeNum;
	}
	public void setScoreExchangeNum(String scoreExchangeNum) {
		this.scoreExchangeNum = scoreExchangeNum;
	}
	public String getTemporaryNum() {
		return temporaryNum;
	}
	public void setTemporaryNum(String temporaryNum) {
		this.temporaryNum = temporaryNum;
	}
	public String getTaskNum() {
		return taskNum;
	}
	public void setTaskNum(String taskNum) {
		this.taskNum = taskNum;
	}
	public String getCustomerNum() {
		return customerNum;
	}
	public void setCustomerNum(String customerNum) {
		this.customerNum = customerNum;
	}
	public String getInivtationNum() {
		return inivtationNum;
	}
	public void setInivtationNum(String inivtationNum) {
		this.inivtationNum = inivtationNum;
	}
	public String getFeedBackNum() {
		return feedBackNum;
	}
	public void setFeedBackNum(String feedBackNum) {
		this.feedBackNum = feedBackNum;
	}
	
	
	/**
	 * Parameters follow the field declaration order; since all seven are Strings, passing them out
	 * of order compiles but stores counts under the wrong names.
	 */
	public UserExtInfoBean(String countOrderNum, String scoreExchangeNum,
			String temporaryNum, String taskNum, String customerNum,
			String inivtationNum, String feedBackNum) {
		super();
		this.countOrderNum = countOrderNum;
		this.scoreExchangeNum = scoreExchangeNum;
		this.temporaryNum = temporaryNum;
		this.taskNum = taskNum;
		this.customerNum = customerNum;
		this.inivtationNum = inivtationNum;
		this.feedBackNum = feedBackNum;
	}
	/**
	 * Needed for setter-based filling, because declaring the seven-argument constructor removes
	 * the implicit no-argument one; it leaves all counts null.
	 */
	public UserExtInfoBean() {
		super();
	}
	
}
