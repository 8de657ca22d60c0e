/*
 * Collects feedback text and submits it with the local user id through the system manager, while
 * showing the device and version strings read at start. The title-bar right button, labelled
 * submit, validates the text and sends it, and the server reply becomes a toast.
 */
package com.renrato.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;

/* 反馈意见 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText contentText;
	private TextView mDeviceType, mVersion_code;
	private String devicetype = "";
	private String versioncode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feedback);
		initData();
		initView();
	}

	/**
	 * Runs before initView, which writes these values into the text views.
	 */
	private void initData() {
		devicetype = getMobilNum();
		versioncode = getVersionNum();
	}

	private void initView() {
		setTitle(null, "意见反馈");// 设置标题
		setTitleBack(null);
		setTitleRightBtnParamsText("提交");
		setTitleRightBtnParams(R.color.titile_bg, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (commitadvice()) {
					feefback();
				}
			}
		});
		mDeviceType = findViewById(R.id.device_type);
		mDeviceType.setText(devicetype);
		mVersion_code = findViewById(R.id.userversion_code);
		mVersion_code.setText(versioncode);
		contentText = findViewById(R.id.et_mail);
	}

	/* 提交反馈意见验证 */
	public boolean commitadvice() {
		// Whitespace-only input counts as empty, so nothing is sent and a toast asks for input.
		String contentStr = contentText.getText().toString().trim();
		boolean flag = true;
		if (TextUtils.isEmpty(contentStr)) {
			showToast("请输入您的意见", 2000);
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View arg0) {
		// Uses the title bar's button ids. initView also gives the right button its own listener,
		// which runs the same validate-then-send step.
		switch (arg0.getId()) {
		case R.id.btn_title_left: {
			finish();
			break;
		}
		case R.id.btn_title_right: {
			if (commitadvice()) {
				feefback();
			}
			break;
		}
		}
	}

	private void feefback() {
		final IBusinessManager.ISystemManager mSystemManager = mBusinessManager
				.getInterface(IBusinessManager.ID_SYSTEM_MANAGER);
		mSystemManager.feedBack(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				if (!isSuccess) {
					// On failure, obj is cast to a String and shown as the message.
					showToast((String) obj, 2000);
					return;
				}
				showToast("提交成功！", 2000);
			}
		}, getLocalUserId(), contentText.getText().toString().trim());

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
