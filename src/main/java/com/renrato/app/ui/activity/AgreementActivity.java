/*
 * Shows the user agreement screen: it loads the agreement layout, titles it and adds a back
 * control.
 */
package com.renrato.app.ui.activity;

import android.os.Bundle;

import com.renrato.app.R;

/**
 * 用户协议：协议全文在布局 agreement 中
 */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		setTitle(null, "用户协议");
		setTitleBack(null);
	}
}
