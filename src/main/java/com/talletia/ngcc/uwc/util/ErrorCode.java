package com.talletia.ngcc.uwc.util;

/**
 * 功能： 错误码定义
 * 
 */
public class ErrorCode
{
    
	/** 正常执行 **/
	public static final int CODE_SUCCESS = 0;

	/** 参数输入错误 **/
	public static final int CODE_ERROR_PARAM = -1;
	
	/** 网络错误 **/
	public static final int CODE_ERROR_NETWORK = -2;
	
	/** 状态错误 **/
	public static final int CODE_ERROR_STATUS = -3;
	
	/** 未注册 **/
	public static final int CODE_NOT_REGISTER = -4;
    
	/**正在操作中**/
	public static final int CODE_OPERATION_WAITE = -5;
	
	/**服务器返回错误*/
	public static final int CODE_ERROR_RESPONSE_RESULT = -7;
}
