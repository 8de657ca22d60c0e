/*
 * Holds app-wide constants and shared mutable static state: server action names and base
 * addresses, the access and phone type codes used when a user logs in, video call parameters, and
 * flags and handlers that other components read and write. The non-final fields have no
 * synchronization, so the last write from any component wins.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class Constants {
	// SERVICE接口实现类被调用方法后pc回掉的方法
	public static final String CallBackMessage = "callBackMessage.action";
	// 保护视频通道
	public static final String ProtectVideoConnect = "protectVideoConnect.action";
	// 获取变量
	public static final String GetVideoVariable = "getVideoVariable.action";

	public static final String HTTPS_ACTIONURL = "https://203.0.113.10:8443/msplatform/mobile/";
	public static final String HTTP_ACTIONURL = "http://203.0.113.10/msplatform/mobile/";
	public static final String HTTP_UPLOADURL = "http://203.0.113.10/msplatform/";
	
	// 1.https;2.http.用于客户登陆时的配置
	public static final String ACCESS_HTTPS = "1";
	// 1.https;2.http.用于客户登陆时的配置
	public static final String ACCESS_HTTP = "2";
	
	public static final String PHONETYPE = "2";// 1.IOS;2.安卓;3.ipa;4.测试器.用于客户登陆时的配置
	
	// 日志文件名称
	public static final String LOG_NAME = "amobilesurvey_log.txt";

	public final static String HELP_INSTRUCTION = "本系统以实时视频、照片上传、"
			+ "语音对讲为基础对查勘进行辅助，对查勘效率、人员效能、业务结构、客"
			+ "户需求分析提供有效数据，使得保险公司具备专业化管控能力，提升客户服"
			+ "务满意度，增强客户忠诚度，从而提高公司的品牌价值。";

	/**
	 * Null until some component assigns it.
	 */
	public static String clientId;

	/**
	 * VIDEO_VCID is the fallback when a case has no vcid; VIDEO_BUSSTYPE goes into the call
	 * userdata and into fixuserdata as the PP value.
	 */
	public static final String VIDEO_VCID = "2";// VCid
	public static final String VIDEO_BUSSTYPE = "1"; // businessType
	/**
	 * Initial fps of the video call classes; their init methods set fps to this value again.
	 */
	public static final String VIDEO_FPS = "5";// fps
	public static final String VIDEO_PRIORITY = "5";// priority:5优先级
	/**
	 * Passed unchanged as the skillqtimeout parameter of a video call.
	 */
	public static final String SKILLQTIMEOUT = "60";// 排队超时

	public static boolean WIFI;

	public static int IMAGE;
	public static List<String> SelectImage = new ArrayList<String>();
	public static String IMAGE_TYPE;
	
  public  static  int callingTime=10;//视频呼叫多少次
		
	public static int appCall = 1;//1在外面，0在当前呼叫界面
	
	public static int registFlag = 0;//0是视频没呼叫前，1 是视频呼叫后，2是处于视频界面
	public static long FIRST_TIME = 0;
	
	/**
	 * Handlers shared between components; they stay null until assigned, so readers must check
	 * before sending.
	 */
	public static Handler UploadPicAndVideoServiceHandler;
	public static Handler UploadProgressHandler;
	
	public static String IS_FIRST_IN="isFirstIn_";//判断是否第一次进入该应用的
	
	/**
	 * Boolean wrapper flags start false; assigning null to one would make unboxing in a condition
	 * throw.
	 */
	public static Boolean IS_REGIST_BY_NETCHANGE = false;//网络发生变化时，是否是注册了的
	
	
	public static Boolean IS_REGIST_BY_BEGINCALL = false;//是否是点击开始案件注册
	
	public static Boolean IS_REGIST_BY_REOPEN = false;	//是否是由resume重新注册
	
	public static Boolean IS_ONCALL = false;//是否正在呼叫
	
	public static Boolean IS_REGIST_BY_OPTION_TIMEOUT = false;//是否是由于option超时断网后再注册的

}
