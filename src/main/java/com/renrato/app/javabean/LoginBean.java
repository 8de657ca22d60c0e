/*
 * Holds the login response: an error message and an untyped response body. Unlike ResultBean it
 * has no result code field, so the caller must read the outcome from the body or the message.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 *@类名	 LoginBean
 *@类描述 登录应答
 */
public class LoginBean implements Serializable {
	/**
	 * The version ID is fixed at 1L, so adding or removing fields does not by itself stop earlier
	 * serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;
	private String errorMessage;// 错误信息
	private Object responseObject;// 应答体，含loginResult

	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	/**
	 * Typed Object, so the caller must cast it to whatever shape it expects before reading
	 * loginResult.
	 */
	public Object getResponseObject() {
		return responseObject;
	}
	public void setResponseObject(Object responseObject) {
		this.responseObject = responseObject;
	}
}
