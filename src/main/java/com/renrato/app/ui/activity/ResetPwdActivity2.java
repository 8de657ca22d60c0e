/*
 * Collects a new password twice, checks it on the device, then sends a reset request through the
 * account manager and, on success, exits the app and opens the login screen. onClick runs
 * CheckParam first, which fills newPwd and againPwd for submit to read, so submit must only run
 * after a passing check. The user id comes from the launching intent's "userId" extra, and the
 * request is sent with type "0".
 */
package com.renrato.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdActivity2 extends BaseActivity implements View.OnClickListener{
	private Button mbtn_change;
	private EditText new_pwd,again_pwd;
	/**
	 * Refilled by CheckParam on every click and read by submit, so they always hold the text from
	 * the latest check.
	 */
	private String newPwd,againPwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwd);
		initView();
	}
	private void initView() {
		setTitle(null,"设置密码");
		setTitleBack(null);
		mbtn_change = findViewById(R.id.btn_reset);
		mbtn_change.setOnClickListener(this);
		new_pwd = findViewById(R.id.newPwd1);
		again_pwd = findViewById(R.id.newPwd2);
	}
	@Override
	public void onClick(View v) {
		if(CheckParam()){
			submit();
		}
	}
	private void submit() {
		IBusinessManager.IAccountManager mAccountManager = mBusinessManager.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		Map<String,String> info = new HashMap<String,String>();
		info.put("type", "0");
		info.put("userId", getIntent().getStringExtra("userId"));
		// Sent as an empty string; only the two new-password fields carry user input.
		info.put("passwordOld", "");
		info.put("passwordNew", newPwd);
		info.put("passwordNewP", againPwd);
		mAccountManager.changePassword(new OnResponseListener() {
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				if (isSuccess) {
					showToast("密码已重置，请重新登录！", 2000);
					// On success the steps run in this order: toast, exitApp, clear the lock
					// preference flag, then start LoginActivity.
					exitApp();
					mPreferencesManager.setLockIfWork(false);
					Intent in = new Intent(ResetPwdActivity2.this,
							LoginActivity.class);
					startActivity(in);
				} else {
					// The failure payload is cast to String, so any other object type from the
					// account manager would throw ClassCastException here.
					showToast((String)obj, 2000);
				}
			}
		}, info);
	}
	private boolean CheckParam() {
		boolean isBoolean = true;
		// A null Editable is read as "", so the checks below never see null.
		newPwd = new_pwd.getText()==null?"":new_pwd.getText().toString();
		againPwd = again_pwd.getText()==null?"":again_pwd.getText().toString();
		// Only length is checked, since "." matches any character except line terminators: "abc12"
		// (5 chars) fails and "abc123" (6) passes.
		if (!newPwd.matches("^.{6,20}$")) {
			showToast( "密码格式不正确", 2000);
			isBoolean = false;
		} else if (!againPwd.equals(newPwd)) {
			showToast( "两次密码输入不一致，请重新输入", 3000);
			isBoolean = false;
		}
		return isBoolean;
	}
}
