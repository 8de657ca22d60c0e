/*
 * Implements the JavaScript-callable method by returning null for every input.
 */
package com.renrato.app.callback;

import android.webkit.JavascriptInterface;

public class JsToJavaInterfaceImp implements JsToJavaInterface {

	@Override
	@JavascriptInterface
	public String jsMethod(String paramFromJS) {
		return null;
	}

}
