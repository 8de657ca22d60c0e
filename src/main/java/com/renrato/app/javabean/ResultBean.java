/*
 * Wraps the server's common reply of a result code, an error message and a response body. The body
 * is typed Object, so each caller casts it to the shape it expects, a Map when the body is a JSON
 * object.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 *@类名	 ResultBean
 *@类描述 服务端统一应答 {resultCode, errorMessage, responseObject}
 */
public class ResultBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String resultCode;// 应答码，"1"为成功
	private String errorMessage;// 错误信息
	private Object responseObject;// 应答体（JSON对象时为Map）

	/**
	 * The code is a string, so checks must use equals; == would compare references.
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
	/**
	 * Cast before use, e.g. (Map) getResponseObject() for an object body; a body of another shape
	 * would then fail with ClassCastException.
	 */
	public Object getResponseObject() {
		return responseObject;
	}
	public void setResponseObject(Object responseObject) {
		this.responseObject = responseObject;
	}
}
