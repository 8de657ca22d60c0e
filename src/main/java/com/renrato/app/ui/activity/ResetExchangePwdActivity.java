/*
 * Changes the exchange password. A click on the reset button runs CheckParam, which reads and
 * checks the three fields, and submit runs only when it passes. submit sends the values with type
 * "0" and the local user id to exchangePwdEdit while a progress dialog is shown. On success it
 * toasts and finishes; on failure it shows the returned object as the message.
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

public class ResetExchangePwdActivity extends BaseActivity implements View.OnClickListener {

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
		setTitle(null, "修改兑换密码");// 设置标题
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
	 showLoadProgressDilog("", "努力加载中。。。", true, true);
		IBusinessManager.IAccountManager mAccountManager = mBusinessManager.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		Map<String, String> info = new HashMap<String, String>();
		// "0" marks the exchange-password request; the sign-in password screen sends "1".
		info.put("type", "0");
		info.put("userId", getLocalUserId());
		info.put("passwordOld", oldPwd);
		info.put("passwordNew", newPwd);
		info.put("passwordNewP", againPwd);
		mAccountManager.exchangePwdEdit(new OnResponseListener() {
			@Override
			public void onResponse(boolean success, int what, Object obj) {
				dismissProgressDialog();
				if (success) {
	                    showToast("修改成功！",2000);
	                    finish();
				} else {
					// The failure object is cast to String to use as the toast text.
					showToast((String)obj,2000);
				}
			}
		}, info);
	}
	

	/**
	 * Refreshes the three fields from the inputs, so submit always sends the latest values. The
	 * pattern ^.{6,20}$ accepts 6 to 20 characters other than line breaks, so "abc12" fails and
	 * "abcdef" passes. The old password is checked first, then the new one, then that both new
	 * entries match.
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

}
