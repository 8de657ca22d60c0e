/*
 * Collects a user's identity details, validates them locally and submits them to the account
 * service for verification. It also uploads a chosen avatar image. Picking a photo goes through
 * ShowPickDialog with this activity's handler, and a message 0 then starts uploadIcon, which shows
 * a horizontal progress dialog fed by upload callbacks. On submit, Checkparam copies every field
 * into member strings and validates them in a fixed order. Commit then sends those strings and, on
 * success, stores a config flag and opens HomeActivity.
 */
package com.renrato.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.ImageLoader;
import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.fileloader.FileLoaderManager;
import com.renrato.app.fileloader.IFileLoaderManager;
import com.renrato.app.javabean.ResultBean;
import com.renrato.app.javabean.User;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class UserInfoActivity extends BaseUpLoadActivity implements View.OnClickListener {

	/**
	 * Filled by Checkparam and read by Commit, so Commit must only run after Checkparam returns
	 * true.
	 */
	private String usernum,et_pwd,et_pwd_add;
	private String address,email,realName,idNo,nickname;
	private boolean isIconUpload = false;

	private ImageView userPhoto;
	private EditText userNum;
	private EditText nickNameEt, realnameEt, idCardEt, e_mailEt, userAddEt,userPwd,userPwdagain;
	private RelativeLayout mIcon;
	private TextView changePhoto;

	private Button btn_commit;

	private ImageLoader.ImageListener mImageListener;
	private User user = null;
	private boolean isEdit = false;
	private boolean cutPicOk = false;
	private ProgressDialog mProgressDialog;
	private IFileLoaderManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_activity);
		manager = FileLoaderManager.getNewInstance();
		user = getLocalUser();
		setTitleBack(null);
		initView();
	}

	private void initView() {
		mIcon = findViewById(R.id.IconRe);
		userPhoto = findViewById(R.id.user_photo);
		nickNameEt = findViewById(R.id.et_nickname);
		realnameEt = findViewById(R.id.et_realname);
		idCardEt = findViewById(R.id.et_useridcard);
		e_mailEt = findViewById(R.id.et_user_mail);
		userAddEt = findViewById(R.id.et_user_add);
		changePhoto = findViewById(R.id.btn_txt);
		btn_commit = findViewById(R.id.btn_commit);
		userNum = findViewById(R.id.et_zigecard);
		userPwd = findViewById(R.id.et_ex_pwd);
		userPwdagain = findViewById(R.id.et_ex_pwd_add);
		changePhoto.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		mIcon.setOnClickListener(this);
		mImageListener = ImageLoader.getImageListener(userPhoto, R.drawable.icon_index, R.drawable.icon_index);
		setTitle(null, "用户信息认证");
		btn_commit.setText("提交认证");
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				showToast("获取头像数据失败！", 2000);
				break;
			case 0:
				uploadIcon(iconFile);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.IconRe:
		case R.id.btn_txt:
			ShowPickDialog(handler);
			break;
		case R.id.btn_commit:
			if (Checkparam()) {
				Commit();
			}
			break;
		default:
			break;
		}
	}

	private void Commit() {
		// The button stays disabled until the response arrives, which blocks repeated submissions
		// while the request is pending.
		setButtonClickable(false, btn_commit);
		IBusinessManager.IAccountManager mAccountManager = mBusinessManager.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		showLoadProgressDilog("", "努力加载中。。。", true, true);
		Map<String, String> userInfo = new HashMap<String, String>();
		userInfo.put("nickName", nickname);
		userInfo.put("email", email);
		userInfo.put("address", address);
		userInfo.put("realName", realName);
		userInfo.put("cardNo", idNo);
		userInfo.put("agentNo", usernum);
		// The avatar location is built from the local user id, not from the upload result.
		userInfo.put("urlPath", "/getImg?userId=" + getLocalUserId());
		// Only the second password entry is sent; Checkparam has already required it to equal the
		// first.
		userInfo.put("exchangePwd", et_pwd_add);

		mAccountManager.messageAttestation(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				dismissProgressDialog();
				setButtonClickable(true, btn_commit);
				if (isSuccess) {
					Intent mIn=new Intent(UserInfoActivity.this, HomeActivity.class);
					// On success, flag "0" is written to the private "config" preferences with a
					// synchronous commit, and then HomeActivity is started.
					SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("flag","0");
					edit.commit();
					startActivity(mIn);
				} else {
					showToast((String) obj, 2000);
				}
			}
		}, userInfo, getLocalUserId());
	}

	/**
	 * All fields are read first, then checked in order; only the first failing check shows a
	 * toast, and true is returned only when every check passes.
	 */
	private boolean Checkparam() {
		boolean ret = false;
		nickname = nickNameEt.getText() == null ? "" : nickNameEt.getText().toString();
		realName = realnameEt.getText() == null ? "" : realnameEt.getText().toString();
		idNo = idCardEt.getText() == null ? "" : idCardEt.getText().toString();
		email = e_mailEt.getText() == null ? "" : e_mailEt.getText().toString();
		address = userAddEt.getText() == null ? "" : userAddEt.getText().toString();
		usernum=userNum.getText()== null ? "" : userNum.getText().toString();
		et_pwd=userPwd.getText()== null ? "" : userPwd.getText().toString();
		et_pwd_add=userPwdagain.getText()== null ? "" : userPwdagain.getText().toString();

		// Nickname and real name must each be 2 to 5 characters, all in the CJK range 一 to 龥.
		if(!nickname.matches("^[一-龥]{2,5}$")){
			ret = false;
			showToast("昵称格式不正确！", 2000);
		} else if (!realName.matches("^[一-龥]{2,5}$"))  
			{
			ret = false;
			showToast("姓名格式不正确", 2000);
			
		}else if (!idNo.matches("^\\d{15}|\\d{17}(\\d|X){1}$")){
			ret=false;
			showToast("证件号码不正确！", 2000);
		} else if(!usernum.trim().equals("")&&!usernum.matches("^\\d{6,20}$") )
		{
			ret=false;
			showToast("您的资格证号格式不正确", 2000);
		}else if (!email.trim().equals("")&&!email.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
			ret = false;
			showToast("邮箱格式不正确，请重新输入", 2000);
		}
		else if(!address.trim().equals("")&&!address.matches("^(?=.*?[一-龥])[\\dA-Za-z一-龥]+$")){
			ret  = false;
			showToast("地址格式不正确", 2000);
		}
		else if (!et_pwd.matches("^.{6,20}$")) {
			ret = false;
			showToast("密码格式不正确", 2000);
		} else if (!et_pwd_add.equals(et_pwd)) {
			ret = false;
			showToast("两次输入密码不一致，请重新输入", 2000);
		} else {
			ret = true;
		}
		return ret;
	}

	private void uploadIcon(File iconFile) {
		// A separate horizontal dialog from the loading dialog, so onLoading can report upload
		// progress on it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("正在上传头像...");
		mProgressDialog.show();
		manager.upload(1, iconFile, getLocalUserId(), new IFileLoaderManager.OnFileUploaderListener() {

			@Override
			public void onUploadSuccess(String result, int Flag) {
				dismissProgressDialog();
				if (result == null) {
					showToast("上传头像失败！", 2000);
				} else {
					ResultBean mResultBean = JSON.parseObject(result, ResultBean.class);
					if (mResultBean == null) {
						showToast("上传头像失败！", 2000);
					} else {
						// A null result code is treated as "0", which fails; success needs code
						// "1" and a non-blank response object.
						String returnCode = mResultBean.getResultCode() == null ? "0" : mResultBean.getResultCode();
						if (returnCode.equals("1")) {
							if (mResultBean.getResponseObject() != null && !mResultBean.getResponseObject().toString().trim().equals("")) {
								showToast("上传头像成功！", 2000);
								// The local photoBitmap is shown only after the server confirms
								// the upload.
								userPhoto.setImageBitmap(photoBitmap);
								isIconUpload = true;
							} else {
								showToast("上传头像失败！", 2000);
							}
						} else {
							showToast("上传头像失败！", 2000);
						}
					}
				}
			}

			@Override
			public void onNoFileError() {
				dismissProgressDialog();
				showToast("上传头像文件失效！", 2000);
				isIconUpload = false;
			}

			@Override
			public void onLoading(long total, long current) {
				// Byte counts are cast from long to int before scaling.
				updateProgressDialog((int) current, (int) total);
			}

			@Override
			public void onFailure(Exception error) {
				dismissProgressDialog();
				showToast("上传头像 失败！", 2000);
				isIconUpload = false;
			}

		});
	}

	public void updateProgressDialog(int progress, int max) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			// The shift by 20 divides by 1,048,576 and rounds down. For example, 3,145,728 of
			// 5,242,880 shows as 3 of 5.
			mProgressDialog.setProgress(progress >> 20);
			mProgressDialog.setMax(max >> 20);
		}
	}

	@Override
	public void dismissProgressDialog() {
		// Also closes the upload dialog and clears the field, so any later updateProgressDialog
		// calls do nothing. Commit's callback and the upload callbacks therefore close both
		// dialogs.
		super.dismissProgressDialog();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
}
