/*
 * Shows the dialog_login_shiwuka layout inside the title-bar frame that BaseActivity builds. None
 * of the declared buttons, text views or the password field is looked up here.
 */
package com.renrato.app.ui.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrato.app.R;

/* Activity登录界面 */
public class Activity_shiwuka extends BaseActivity 
{
	private Button btLogin, bt_add;  //登录；补卡
	private TextView tv_num, tv_name, tv_Location, scoreTatol;
	private EditText etPassword;  //密码

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login_shiwuka);
	}
}
