/*
 * Groups app-wide constants: server endpoints for avatar download and upload, a web host and share
 * page, network state tags, a platform type value, and the folder and file name used for a
 * downloaded app package.
 */
package com.renrato.app.config;

/**
 * APP常量类
 * 
 */
public class AppConfig {
	// 链接服务器
	public final static String nameSpaceUri = "http://com";
	public final static String wsdlUrl = "http://192.168.";// 服务器地址

	// 网络状态
	public static final String NET_ON = "neton";
	public static final String NET_OFF = "netoff";

	// 获取头像路径
	public final static String GET_ICON_URL = "http://203.0.113.13/appService/getHeadImage";

	// 上传头像
	public final static String UPLOAD_URL = "http://203.0.113.13/appService/uploadHeadImage";// 服务器地址
	public final static String PLATE_TYPE = "2";

	// 下载应用程序相关信息
	public final static String APP_DOWNLOAD_PATH = "/renrato";
	public final static String APP_DOWNLOAD_NAME = "tiananapk.apk";
	public final static String WEB_HOST = "http://203.0.113.13/appService"; // 服务器地址
	public final static String SHARE_URL = "http://share.example:8083/app/qrCode.html";

}
