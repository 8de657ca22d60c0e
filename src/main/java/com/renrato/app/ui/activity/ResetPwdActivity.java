/*
 * Changes the sign-in password. It validates the fields the same way as the exchange-password
 * screen, then sends them with type "1" to changePassword without a progress dialog. On success it
 * reads "flag" from the "config" preferences. When the flag is "1", it also sends MD5 hashes of
 * the old and new passwords through NetWorkUtils on an AsyncTask, and logs out only if that step
 * returns "1". Otherwise it logs out at once by clearing the lock setting and stored password,
 * calling exitApp and starting LoginActivity.
 */
package com.renrato.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText old_Pwd;  //密码
	private EditText new_pwd;  //新密码
	private EditText again_pwd; //再输密码
	
	private Button mbtn_change;

	private String newPwd;
	private String againPwd;
	private String oldPwd;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_reset_pwd);
		initView();
	}

	private void initView() {
		setTitle(null, "设置密码");// 设置标题
		setTitleBack(null);
		
		mbtn_change = findViewById(R.id.btn_reset);
		mbtn_change.setOnClickListener(this);

		old_Pwd = findViewById(R.id.oldPWD);
		new_pwd = findViewById(R.id.newPwd1);
		again_pwd = findViewById(R.id.newPwd2);
	}

	@Override
	public void onClick(View arg0) {
		if(CheckParam()){
			submit();
		}
	}

	private void submit(){

		IBusinessManager.IAccountManager mAccountManager = mBusinessManager.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		Map<String, String> info = new HashMap<String, String>();
		info.put("type", "1");
		info.put("userId", getLocalUserId());
		info.put("passwordOld", oldPwd);
		info.put("passwordNew", newPwd);
		info.put("passwordNewP", againPwd);
		mAccountManager.changePassword(new OnResponseListener() {
			@Override
			public void onResponse(boolean success, int what, Object obj) {
				if (success) {
					// A missing flag reads as "0", which skips the second password change.
					final String flag = getSharedPreferences("config", Context.MODE_PRIVATE).getString("flag", "0");
					if(flag.equals("1")){
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
							}

							@Override
							protected Boolean doInBackground(Void... params) {
								boolean bRet = false;
								String result ;
								NetWorkUtils netWorkUtils = new NetWorkUtils(getApplicationContext());
								result = netWorkUtils.changePassWord(MD5(oldPwd),MD5(newPwd));
								if (TextUtils.isEmpty(result)) {
									bRet = false;
								} else {
									if (result.equals("网络连接失败")) {
										bRet = false;
									} else {
										if (result.equals("0")) {
											bRet = false;
										} else {
											if (result.equals("1")) {
												bRet = true;
											}
										}
									}
								}
								return bRet;
							}

							@Override
							protected void onPostExecute(Boolean result) {
								// Runs on the main thread, so it can show toasts and start the
								// login screen.
								if(result){
									showToast("密码已重置，请重新登录！",2000);
									mPreferencesManager.setLockIfWork(false);
									// Empties the saved password so the next login has to use the
									// new one.
									mPreferencesManager.setUserPwd("");// 清空密码
									exitApp();
									Intent in = new Intent(ResetPwdActivity.this,LoginActivity.class);
									startActivity(in);
								}else{
									showToast("修改密码失败",2000);
								}
							}
						}.execute();

					}else{
						showToast("密码已重置，请重新登录！",2000);
						mPreferencesManager.setLockIfWork(false);
						mPreferencesManager.setUserPwd("");// 清空密码
						exitApp();
						Intent in = new Intent(ResetPwdActivity.this,LoginActivity.class);
						startActivity(in);
					}


				} else {
					// The failure object is cast to String for the toast.
					showToast((String)obj,2000);
				}
			}
		}, info);
	}

	/**
	 * Checks in the same order as the exchange-password screen; the first failure shows its toast
	 * and returns false.
	 */
	private boolean CheckParam(){
		newPwd = new_pwd.getText() == null ? "" : new_pwd.getText().toString();
		oldPwd = old_Pwd.getText() == null ? "" : old_Pwd.getText().toString();
		againPwd = again_pwd.getText() == null ? "" : again_pwd.getText().toString();

		if(!oldPwd.matches("^.{6,20}$")){
			showToast("密码格式不正确", 2000);
			return false ;
		}else if(!newPwd.matches("^.{6,20}$")){
			showToast("密码格式不正确", 2000);
			return false ;
		}else if(!againPwd.equals(newPwd)){
			showToast("两次密码输入不一致，请重新输入", 3000);
			return false ;
		}else{
			return true ;
		}
	}

	/**
	 * Hashes the bytes of s in the platform default charset and writes each digest byte as two
	 * uppercase hex characters, giving 32 characters for MD5's 16 bytes. It returns null if any
	 * exception is caught.
	 */
	public static final String MD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Masking with 0xf after the shift keeps the high nibble even for negative bytes;
				// for example, byte 0xA5 (-91) gives 'A' here and '5' on the next line.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
