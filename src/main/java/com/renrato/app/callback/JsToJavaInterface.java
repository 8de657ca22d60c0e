package com.renrato.app.callback;

import android.webkit.JavascriptInterface;

/**
 * @Description:Js调用Java本地化的函数
 * 
 */
public interface JsToJavaInterface {

	/**
	 * 供js调用的函数
	 * 
	 * @param paramFromJS
	 *            传入参数
	 * @return 返回的结果
	 */
	@JavascriptInterface
	public String jsMethod(String paramFromJS);
}
