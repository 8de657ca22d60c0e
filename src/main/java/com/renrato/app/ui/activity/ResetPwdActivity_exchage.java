/*
 * Uses the same two-field check as the other reset screen, but submits an exchange-password edit
 * with type "1" and shows a loading dialog while the request runs. On success it only closes this
 * screen, with no logout. CheckParam fills newPwd and againPwd before submit reads them, so submit
 * must only follow a passing check.
 */
package com.renrato.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdActivity_exchage extends BaseActivity implements View.OnClickListener{
	private Button mbtn_change;
	private EditText new_pwd,again_pwd;
	private String newPwd,againPwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwd);
		initView();
	}
	private void initView() {
		setTitle(null,"设置兑换密码");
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
		// The dialog is shown before the request and dismissed first in the callback for both
		// outcomes.
		showLoadProgressDilog("", "努力加载中。。。", true, true);
		IBusinessManager.IAccountManager mAccountManager = mBusinessManager.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		Map<String,String> info = new HashMap<String,String>();
		info.put("type", "1");
		info.put("userId", getIntent().getStringExtra("userId"));
		// The old password is sent empty; only the two new fields carry user input.
		info.put("passwordOld", "");
		info.put("passwordNew", newPwd);
		info.put("passwordNewP", againPwd);
		mAccountManager.exchangePwdEdit(new OnResponseListener() {
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				dismissProgressDialog();
				if (isSuccess) {
					showToast("操作成功！", 2000);
					// finish returns to the previous screen; session state is left unchanged.
					finish();
				} else {
					// The failure payload is cast to String, so any other object type would throw
					// ClassCastException.
					showToast((String)obj, 2000);
				}
			}
		}, info);
	}
	private boolean CheckParam() {
		boolean isBoolean = true;
		// A null Editable becomes "", so the checks below never see null.
		newPwd = new_pwd.getText()==null?"":new_pwd.getText().toString();
		againPwd = again_pwd.getText()==null?"":again_pwd.getText().toString();
		// Any 6 to 20 characters pass, other than line terminators: "12345" fails and "123456"
		// passes.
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
