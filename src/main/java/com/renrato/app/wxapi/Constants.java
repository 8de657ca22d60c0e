/*
 * WeChat app ID, merchant number and API key shared as constants.
 */
package com.renrato.app.wxapi;

public class Constants {
	// IDs 
	public static final String APP_ID 		= "YOUR_WX_APP_ID";

	public static final String MCH_ID 		= "YOUR_MCH_ID"; 	//商户号
	public static final String API_KEY 		= "YOUR_API_KEY"; 	//API密钥
}
