/*
 * Stores video configuration codes in private "video_prefer" preferences and reads single entries
 * back. saveVideoParams writes each MobileCodeDto as key codeCode with value codeName. A getter
 * finds a value only if a code with exactly its key, such as "url_WAS" or "accesscode", was saved,
 * and returns "" otherwise.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrivel.survey.b.android.renrato.model.MobileCodeDto;

import java.util.List;

/**
 * 用来保存视频设置值的工具类
 *
 */
public class VideoParamUtils {

	private Context context;

	public VideoParamUtils(Context context) {
		this.context = context;
	}

	/**
	 * 保存视频的配置参数
	 * 
	 * @param mobileCodes 配置参数列表
	 * @return 1成功 0失败
	 */
	public int saveVideoParams(List<MobileCodeDto> mobileCodes) {
		try {
			SharedPreferences mySharedPreferences = context.getSharedPreferences("video_prefer", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// A null or empty list still commits and returns 1; keys saved earlier are never
			// cleared, and for duplicate codes the last entry wins.
			if (mobileCodes != null && mobileCodes.size() > 0) {
				for (MobileCodeDto dto : mobileCodes) {
					editor.putString(dto.getCodeCode(), dto.getCodeName());
				}
			}
			editor.commit();
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}

	/**
	 * VideoCall passes this and the MAGW address to client.setServerURL before every call.
	 */
	public String getUrlWas() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("video_prefer", Context.MODE_PRIVATE);
		return sharedPreferences.getString("url_WAS", "");

	}

	public String getUrlMagw() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("video_prefer", Context.MODE_PRIVATE);
		return sharedPreferences.getString("url_MAGW", "");

	}

	public String getAccesscode() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("video_prefer", Context.MODE_PRIVATE);
		return sharedPreferences.getString("accesscode", "");

	}

	public String getServicekey() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("video_prefer", Context.MODE_PRIVATE);
		return sharedPreferences.getString("servicekey", "");

	}

	public String getVcid() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("video_prefer", Context.MODE_PRIVATE);
		return sharedPreferences.getString("vcid", "");

	}

	public String getBusinessType() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("video_prefer", Context.MODE_PRIVATE);
		return sharedPreferences.getString("businessType", "");

	}
}
