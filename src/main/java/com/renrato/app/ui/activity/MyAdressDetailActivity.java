/*
 * Shows one saved delivery address passed in the "info" intent extra, and offers three actions on
 * it: make it the default, delete it, or edit it. Setting the default and deleting both go through
 * the account manager from mBusinessManager, and each closes the screen once the server reports
 * success. Editing opens MyAdressEditActivity for a result, and a RESULT_OK coming back also
 * closes this screen so stale data is not left on display.
 */
package com.renrato.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.MyAdressInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述:收货地址详情
 */
public class MyAdressDetailActivity extends BaseActivity {

	/**
	 * Set once in onCreate from the "info" extra. initview dereferences it and its type directly,
	 * so callers must always pass a populated MyAdressInfo.
	 */
	private MyAdressInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_adress_detail);
		mInfo = (MyAdressInfo) getIntent().getSerializableExtra("info");
		initview();
	}

	private void initview() {
		setTitle(null, "收货地址");
		setTitleBack();
		((TextView) findViewById(R.id.tv_name)).setText(mInfo.getTakeName());
		((TextView) findViewById(R.id.tv_mobile)).setText(mInfo.getMobileNo());
		((TextView) findViewById(R.id.tv_zCode)).setText(mInfo.getPostalCode());
		((TextView) findViewById(R.id.tv_cityAdress)).setText(mInfo
				.getProvince());
		((TextView) findViewById(R.id.tv_AdressDetail)).setText(mInfo
				.getAddress());

		((TextView) findViewById(R.id.tv_delete))
				.setOnClickListener(mClickListener);
		// 已是默认地址时隐藏设为默认按钮
		if (mInfo.getType().equals("1")) {
			((Button) findViewById(R.id.btn_add)).setVisibility(View.INVISIBLE);
		}
		((Button) findViewById(R.id.btn_add)).setOnClickListener(mClickListener);
		// 标题右边处理
		setTitleRightBtnParamsText("编辑");
		// Request code 1 opens the edit screen with the same address object. That screen calls
		// setResult(RESULT_OK) after a successful save, which onActivityResult turns into
		// finish().
		setTitleRightBtnParams(R.color.titile_bg, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(MyAdressDetailActivity.this,MyAdressEditActivity.class);
				in.putExtra("info", mInfo);
				startActivityForResult(in, 1);
			}
		});
	}

	/**
	 * Re-submits the address exactly as stored, with ifDefault forced to "1". The city is sent as
	 * getCityCode() rather than the displayed name, matching what the edit screen sends.
	 */
	protected void saveAdressData() {
		// 设为默认地址并提交
		showLoadProgressDilog("", "努力加载中。。。", true, true);
		Map<String, String> adressInfo = new HashMap<String, String>();
		adressInfo.put("province", mInfo.getProvince());// 省
		adressInfo.put("city", mInfo.getCityCode());// 市
		adressInfo.put("address", mInfo.getAddress());// 详细地址
		adressInfo.put("postalCode", mInfo.getPostalCode());// 邮编
		adressInfo.put("takeName", mInfo.getTakeName());// 收货人
		adressInfo.put("mobileNo", mInfo.getMobileNo());// 手机
		adressInfo.put("ifDefault", "1");// 是否默认地址
		adressInfo.put("userId", getLocalUserId());
		adressInfo.put("id", mInfo.getId());

		IBusinessManager.IAccountManager manager = mBusinessManager
				.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		manager.saveAddress(new OnResponseListener() {

			public void onResponse(boolean isSuccess, int what,
					final Object obj) {
				// Dismissed before branching so the progress dialog closes on both success and
				// failure.
				dismissProgressDialog();
				if (isSuccess) {
					showToast("添加成功,已经设为默认地址", 2000);
					finish();
				} else {
					showToast(String.valueOf(obj), 2000);
				}

			}
		}, adressInfo);
	}

	/**
	 * Shared by the set-default button and the delete text and dispatched on the view id. The
	 * default branch is a no-op for any other view.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.btn_add:
				// 保存地址信息
				saveAdressData();
				break;
			case R.id.tv_delete:
				// 删除地址信息
				IBusinessManager.IAccountManager manager = mBusinessManager
				.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
				// Unlike the save path, no progress dialog is shown here. Only the address id and
				// the local user id are sent, and a failure message is rendered with
				// String.valueOf, so a null obj appears as "null".
				manager.deleteAddress(new OnResponseListener() {
					
					@Override
					public void onResponse(boolean isSuccess, int what, Object obj) {
						if(isSuccess){
							showToast("删除成功", 2000);
							finish();
						}else{
							showToast(String.valueOf(obj), 2000);
						}
						
					}
				}, mInfo.getId(),getLocalUserId());
				
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 页面跳转完成后
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The request code is not checked, so any child returning RESULT_OK closes this screen.
		// Leaving the editor with back keeps it open.
		if(resultCode==RESULT_OK){
			finish();
		}
	}
	
}
