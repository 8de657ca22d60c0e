/*
 * Acts on command strings passed back from JavaScript by showing a toast or starting image
 * capture; getInstance stores its context in a static field shared by every instance, so the most
 * recent context passed is the one used.
 */
package com.renrato.app.controller;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.renrato.app.ui.activity.BaseActivity;

public class JsCallBackController {


	// 调用js 测试
	public static final String TOAST = "toast";
	public static final String BAIDU = "baidu";
	public static final String ANDRO = "andro";
	public static final String CAMARA = "camara";
	public static final String EMPTY_TEXT = "";

	// 调用相机的请求码
	public static final int  CASE_CAMERA = 1;

	private static Context mCon = null;

	private JsCallBackController(){

	}

	public static JsCallBackController getInstance(Context mContext){
		JsCallBackController.mCon = mContext;
		return new JsCallBackController();
	}
    /**
     * 回调js 执行区域
     * @param result
     */
	public void DisptchResult(String result){
		// Null or empty results are ignored, and matching against the command words is exact and
		// case-sensitive.
		if(result != null && !result.equals(EMPTY_TEXT)){
			if(result.equals(TOAST)){
				// The toast shows the command word itself, not a separate message.
				Toast.makeText(mCon, result,Toast.LENGTH_SHORT).show();
			}else if(result.equals(CAMARA)){
				// The stored context must be a BaseActivity or the cast throws; the capture result
				// comes back with request code CASE_CAMERA.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				((BaseActivity)mCon).startActivityForResult(intent,CASE_CAMERA);
			}else if(result.equals(ANDRO)){

			}
		}
	}
}
