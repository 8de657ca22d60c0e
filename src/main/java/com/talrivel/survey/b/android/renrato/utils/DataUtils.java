/*
 * Turns numeric status, message and photo-category codes into display labels and back, and reads
 * the selected case number from app preferences. Each mapping is a fixed switch or if-chain that
 * leaves null for any value it does not list, so callers must handle a null result. Only
 * videoStatuToName is static; the other methods need an instance.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DataUtils {
	/**
	 * 把传过来的视频的状态码转换为相应的中文文字
	 */
	public static String videoStatuToName(int code)
	{
		String Status = null;
		// Only 99 and 91 are mapped; any other code returns null.
		switch (code) {
		case 99:
			Status = "连线中";
			break;
		case 91:
			Status = "连接失败";
			break;
		}
		return Status;
	}
	
	/**
	 * 把状态代码转换为相应的文字
	 */
	public String code2Status(Integer code)
	{
		String Status = null;
		// The Integer is unboxed here, so a null code throws NullPointerException instead of
		// returning null.
		switch (code) {
		case 0:
			Status = "待处理";
			break;
		case 1:
			Status = "连线成功";
			break;
		case 2:
			Status = "取证完成";
			break;
		case 3:
			Status = "申请改派";
			break;
		case 4:
			Status = "改派完成";
			break;
		case 5:
			Status = "取证前注销";
			break;
		case 6:
			// The label ends with a space, so exact comparisons against it must include that
			// space.
			Status = "取证后注销 ";
			break;
		case 7:
			Status = "上传中";
			break;
		case 8:
			Status = "上传完成";
			break;
		}
		return Status;
	}
	


	/**
	 * 消息状态转换
	 */
	public  String messagecode2Status(Integer code)
	{
		String Status = null;
		switch (code) {
		case 1:
			Status = "报案推送";
			break;
		case 2:
			Status = "视频完成推送";
			break;
		case 3:
			Status = "核损完成推送";
			break;
		case 4:
			Status = "单证补传推送";
			break;
		case 5:
			// This label also ends with a space.
			Status = "案件已改派 ";
			break;
		case 6:
			Status = "案件转人工推送";
			break;
		}
		return Status;
	}
	
	
	
	
	/**
	 * 取证图片分类转代码   
	 */
	public String ImageType2code(String imagetype)
	{
		String Status = null;
		// equals is called on the argument, so a null imagetype throws; labels must match exactly,
		// with no trimming.
		if (imagetype.equals("引擎盖")) {
			Status = "1";
		} else if (imagetype.equals("左前车门")) {
			Status = "2";
		}else if (imagetype.equals("左后车门")) {
			Status = "3";
		}else if (imagetype.equals("前保险杠")){
			Status = "4";
		}else if (imagetype.equals("左前翼子板")) {
			Status = "5";
		}else if (imagetype.equals("左后翼子板")) {
			Status = "6";
		}else if (imagetype.equals("车顶")) {
			Status = "7";
		}else if (imagetype.equals("后备箱盖")) {
			Status = "8";
		}else if (imagetype.equals("右后翼子板")) {
			Status = "9";
		}else if (imagetype.equals("右前翼子板")) {
			Status = "10";
		}else if (imagetype.equals("后保险杠")) {
			Status = "11";
		}else if (imagetype.equals("右后车门")) {
			Status = "12";
		}else if (imagetype.equals("右前车门")) {
			Status = "13";
		}else if (imagetype.equals("45度全景图")) {
			Status = "14";
		}else if (imagetype.equals("车架号")) {
			Status = "15";
		}else if (imagetype.equals("视频")) {
			Status = "16";
		}else if (imagetype.equals("理赔资料")) {
			Status = "17";
		}
		return Status;
	}
	
	
	/**
	 * Inverse of ImageType2code over the same seventeen pairs, so feeding it a code from that
	 * method returns the original label; codes are compared as strings, so "01" does not match
	 * "1".
	 */
	public String code2ImageType(String code)
	{
		String Status = null;
		if (code.equals("1")) {
			Status = "引擎盖";
		} else if (code.equals("2")) {
			Status = "左前车门";
		}else if (code.equals("3")) {
			Status = "左后车门";
		}else if (code.equals("4")) {
			Status = "前保险杠";
		}else if (code.equals("5")) {
			Status = "左前翼子板";
		}else if (code.equals("6")) {
			Status = "左后翼子板";
		}else if (code.equals("7")) {
			Status = "车顶";
		}else if (code.equals("8")) {
			Status = "后备箱盖";
		}else if (code.equals("9")) {
			Status = "右后翼子板";
		}else if (code.equals("10")) {
			Status = "右前翼子板";
		}else if (code.equals("11")) {
			Status = "后保险杠";
		}else if (code.equals("12")) {
			Status = "右后车门";
		}else if (code.equals("13")) {
			Status = "右前车门";
		}else if (code.equals("14")) {
			Status = "45度全景图";
		}else if (code.equals("15")) {
			Status = "车架号";
		}else if (code.equals("16")) {
			Status = "视频";
		}else if (code.equals("17")) {
			Status = "理赔资料";
		}
		return Status;
	}
	
	/**
	 * 获取选择的报案号
	 */
	public  String getSelectCaseNo(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Returns an empty string rather than null when nothing is stored under "caseNumber" in
		// the private "config" file.
		return sharedPreferences.getString("caseNumber", "");
	}
}
