/*
 * Holds the response to an order deletion, a result code and an error message, both as strings. No
 * other part of the reply is kept.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 *@类名	 OrderDeleteResultBean
 *@类描述 删除订单应答
 */
public class OrderDeleteResultBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String resultCode;// 应答码
	private String errorMessage;// 错误信息

	/**
	 * Kept as text, so it must be compared as a string, not as a number.
	 */
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
