/*
 * Persists four upload and storage settings as strings in the private "setting_prefer" preferences
 * file and reads them back with fixed defaults. Each save method opens the file, writes one key
 * through an editor and commits synchronously, returning 1 if nothing threw and 0 otherwise. Each
 * getter reopens the file and returns the stored string, or its own default when the key was never
 * written.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置界面的数据保存工具类
 */
public class SettingDataUtils {

	/**
	 * Used to open the preferences file on every call, since no SharedPreferences instance is kept
	 * between calls.
	 */
	private Context context;

	public SettingDataUtils(Context context) {
		this.context = context;
	}

	/**
	 * Stores the video resolution under "videopx"; getVideopx falls back to "VGA" until this has
	 * been called once.
	 */
	public int saveVideoPx(String videoPx) {
		try {
			SharedPreferences mySharedPreferences = context
					.getSharedPreferences("setting_prefer", Context.MODE_PRIVATE);
			// 实例化SharedPreferences.Editor对象
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// 用putString的方法保存数据
			editor.putString("videopx", videoPx);
			// 提交当前数据
			editor.commit();
			// 1 is returned once commit has run, whatever boolean commit reports; only a thrown
			// exception gives 0.
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * 保存视频保存标示
	 */
	public int saveVideoFlag(String videoSaveFlag) {
		try {
			SharedPreferences mySharedPreferences = context
					.getSharedPreferences("setting_prefer", Context.MODE_PRIVATE);
			// 实例化SharedPreferences.Editor对象
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// 用putString的方法保存数据
			editor.putString("savevideoflag", videoSaveFlag);
			// 提交当前数据
			editor.commit();
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * 保存图片上传失败标示
	 */
	public int saveImageFailFlag(String imageFailFlag) {
		try {
			SharedPreferences mySharedPreferences = context
					.getSharedPreferences("setting_prefer", Context.MODE_PRIVATE);
			// 实例化SharedPreferences.Editor对象
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// 用putString的方法保存数据
			editor.putString("imagefail", imageFailFlag);
			// 提交当前数据
			editor.commit();
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * 保存图片上传成功标示
	 */
	public int saveImageSuccessFlag(String imageSuccessFlag) {
		try {
			SharedPreferences mySharedPreferences = context
					.getSharedPreferences("setting_prefer", Context.MODE_PRIVATE);
			// 实例化SharedPreferences.Editor对象
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// 用putString的方法保存数据
			editor.putString("imagesuccess", imageSuccessFlag);
			// 提交当前数据
			editor.commit();
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Defaults to "1" when unset, so a successfully uploaded image keeps its database row (flag
	 * "2") unless "0" was saved; the upload thread compares this value only against "1" and "0".
	 */
	public String getImageSuccessFlag() {
		String imagesuccess;
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences("setting_prefer", Context.MODE_PRIVATE);
		imagesuccess = mySharedPreferences
				.getString("imagesuccess", "1");
		return imagesuccess;
	}
	
	/**
	 * Defaults to "1" like the success flag, and is stored under the separate key "imagefail".
	 */
	public String getImagefailFlag() {
		String imagefail;
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences("setting_prefer", Context.MODE_PRIVATE);
		imagefail = mySharedPreferences
				.getString("imagefail", "1");
		return imagefail;
	}
	
	
	/**
	 * Defaults to "0", which the upload thread treats as deleting both the row and the local video
	 * file after a successful upload.
	 */
	public String getSavevideoFlag() {
		String savevideoflag;
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences("setting_prefer", Context.MODE_PRIVATE);
		savevideoflag = mySharedPreferences
				.getString("savevideoflag", "0");
		return savevideoflag;
	}
	public String getVideopx() {
		String videopx;
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences("setting_prefer", Context.MODE_PRIVATE);
		videopx = mySharedPreferences
				.getString("videopx", "VGA");
		return videopx;
	}

}
