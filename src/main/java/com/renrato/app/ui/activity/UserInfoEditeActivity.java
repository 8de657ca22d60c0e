/*
 * Shows the locally stored user's profile in editable fields, checks the edits and sends them to
 * the account service, and uploads a new avatar. onCreate loads the local user and fills the
 * views. The avatar row and the change-photo text open a picker whose result reaches the handler,
 * and message 0 starts uploadIcon. The commit button runs Checkparam, which copies each field into
 * the string fields, then Commit sends them. isIconUpload gates submission, and mProgressDialog is
 * created for each upload and cleared by dismissProgressDialog.
 */
package com.renrato.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

/**
 * 用户信息展示编辑页面
 *
 */
@SuppressLint("ResourceAsColor")
public class UserInfoEditeActivity extends BaseUpLoadActivity implements
		View.OnClickListener {

	private RelativeLayout mIcon;
	private ImageView userPhoto;
	private EditText nickNameEt;
	private EditText realnameEt;
	private EditText idCardEt;
	private EditText e_mailEt;
	private EditText userAddEt;
	private EditText userNum;
	private TextView changePhoto;
	private Button btn_commit;
	private IFileLoaderManager manager;
	private ImageLoader.ImageListener mImageListener;
	// 用户昵称
	private String nickname;
	// 真实姓名
	private String realName;
	// 身份证号
	private String idNo;
	// 邮箱
	private String email;
	// 联系地址
	private String address;
	// 资格证号
	private String usernum;
	/** 用户头像是否已经成功上传 */
	private boolean isIconUpload = false;

	/** 当前用户信息 */
	private User user = null;

	/** 是否进行了用户编辑 */
	private boolean isEdit = false;

	/** 是否进行裁剪 */
	private boolean cutPicOk = false;

	/** 图片上传进度条 */
	private ProgressDialog mProgressDialog;



	/**
	 * 用于处理消息的队列处理handler，主要处理拍照上传换头 像的裁剪图片结果
	 */

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Message 0 uploads the inherited iconFile field, -1 only shows an error toast, and any
		// other code is ignored.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 上传头像

				uploadIcon(iconFile);

				break;
			case -1:
				showToast("获取头像数据失败！", 2000);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_edte_activity);
		// 初始化文件分块管理器
		manager = FileLoaderManager.getNewInstance();
		// The user must be non-null, because initView reads its fields without a check.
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

		changePhoto.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		mIcon.setOnClickListener(this);
		mImageListener = ImageLoader.getImageListener(userPhoto,
				R.drawable.icon_index, R.drawable.icon_index);

		// Starting at true lets an existing avatar count as uploaded, so Checkparam blocks
		// submission only after a failed upload has set it false.
		isIconUpload = true;
		isEdit = true;

		setTitle(null, "用户信息编辑");
		btn_commit.setText("确认修改");

		// 填写数据
		mImageLoader.get(user.getUrlPath() == null ? "" : user.getUrlPath(),
				mImageListener);
		// The avatar request above passes an empty URL when the user has no path, so the listener
		// falls back to the icon_index placeholder.
		nickNameEt.setText(user.getNickName());
		realnameEt.setText(user.getRealName());
		idCardEt.setText(user.getCardNo());
		e_mailEt.setText(user.getEmail());
		userAddEt.setText(user.getAddress());
		userNum.setText(user.getAgentNo());
		// Real name and ID number are shown greyed out and can't be focused by touch. Checkparam
		// still validates them, but Commit does not send them.
		idCardEt.setFocusableInTouchMode(false);
		idCardEt.setTextColor(getResources().getColor(R.color.weiwancheng));
		realnameEt.setFocusableInTouchMode(false);
		realnameEt.setTextColor(getResources().getColor(R.color.weiwancheng));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both views open the same picker and pass the handler that receives its result.
		case R.id.IconRe:
		case R.id.btn_txt:
			ShowPickDialog(handler);
			break;
		case R.id.btn_commit:
			// Checkparam has to run first, because it fills the string fields that Commit sends.
			if (Checkparam()) {
				// 提交修改个人信息
				Commit();
			}
			break;
		default:
			break;

		}
	}

	/** 更改资料 */
	private void Commit() {

		// The button stays disabled until the response arrives, so repeated taps can't send a
		// second request.
		setButtonClickable(false, btn_commit);
		IBusinessManager.IAccountManager mAccountManager = mBusinessManager
				.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);

		showLoadProgressDilog("", "努力加载中。。。", true, true);

		Map<String, String> userInfo = new HashMap<String, String>();
		userInfo.put("nickName", nickname);
		userInfo.put("email", email);
		userInfo.put("address", address);
		userInfo.put("agentNo", usernum);
		// 用户头像服务器访问路径
		userInfo.put("urlPath", "/getImg?userId=" + getLocalUserId());
		mAccountManager.editUserInfo(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSucess, int what, Object response) {

				dismissProgressDialog();
				setButtonClickable(true, btn_commit);
				// On success the page closes. On failure the response is cast to String and shown
				// as the message.
				if (isSucess) {
					showToast("修改成功");
					finish();
				} else {
					showToast((String) response, 2000);
				}
			}
		}, userInfo, getLocalUserId());

	}

	/** 检验输入的信息是否正确 */
	private boolean Checkparam() {
		// The checks form one else-if chain, so only the first failing rule shows a toast.
		boolean checkResult = true;
		nickname = nickNameEt.getText() == null ? "" : nickNameEt.getText()
				.toString();
		realName = realnameEt.getText() == null ? "" : realnameEt.getText()
				.toString();
		idNo = idCardEt.getText() == null ? "" : idCardEt.getText().toString();
		email = e_mailEt.getText() == null ? "" : e_mailEt.getText().toString();
		address = userAddEt.getText() == null ? "" : userAddEt.getText()
				.toString();

		usernum = userNum.getText() == null ? "" : userNum.getText().toString();

		if (!isIconUpload) {
			showToast("请上传用户头像！", 2000);
			checkResult = false;
		}
		else if (!nickname.matches("^[一-龥]{2,5}$")) {
			showToast("昵称格式不正确！", 2000);
			checkResult = false;
		} else if (!realName.matches("^[一-龥]{2,5}$")) {
			showToast("姓名格式不正确", 2000);
			checkResult = false;
		} else if (!idNo.matches("^\\d{15}|\\d{17}(\\d|X){1}$")) {
			showToast("证件号码不正确！", 2000);
			checkResult = false;
		}
		// 资格证号可不填 不为空才判断
		else if (!(usernum.trim().equals("")) && !usernum.matches("^\\d{6,20}$")) {
			showToast("您的资格证号格式不正确", 2000);
			checkResult = false;
		} else if (!email.trim().equals("")
				&& !email
						.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
			showToast("邮箱格式不正确，请重新输入", 2000);
			checkResult = false;
		}
		// 地址可不填 不为空才判断
		else if (!(address.trim().equals(""))
				&& !address.matches("^(?=.*?[一-龥])[\\dA-Za-z一-龥]+$")) {
			showToast("地址格式不正确", 2000);
			checkResult = false;
		}

		return checkResult;
	}

	/** 上传头像 */
	private void uploadIcon(File iconFile) {

		// A new horizontal dialog is made for each upload, and onLoading fills it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.show();
		manager.upload(1, iconFile, getLocalUserId(),
				new IFileLoaderManager.OnFileUploaderListener() {

					@Override
					public void onUploadSuccess(String responseContent, int what) {

						dismissProgressDialog();

						if (responseContent == null) {
							showToast("上传头像失败！", 2000);
							return;
						}
						ResultBean mResultBean = JSON.parseObject(
								responseContent, ResultBean.class);
						if (mResultBean == null) {
							showToast("上传头像失败！", 2000);
							return;
						}

						// A missing result code is treated as "0". Only "1" together with a
						// non-blank responseObject counts as success.
						String returnCode = mResultBean.getResultCode() == null ? "0"
								: mResultBean.getResultCode();

						if (returnCode.equals("1")) {

							if (mResultBean.getResponseObject() != null
									&& !mResultBean.getResponseObject()
											.toString().trim().equals("")) {
								showToast("上传头像成功！", 2000);
								// The inherited photoBitmap is shown only after the server
								// confirms the upload.
								userPhoto.setImageBitmap(photoBitmap);
								isIconUpload = true;

							} else {
								showToast("上传头像失败！", 2000);
								return;
							}
						} else {
							showToast("上传头像失败！", 2000);
							return;
						}

					}

					@Override
					public void onNoFileError() {
						dismissProgressDialog();
						showToast("上传头像文件失效！", 2000);
						isIconUpload = false;
					}

					@Override
					public void onLoading(long count, long current) {
						// 更新上传进度条
						updateProgressDialog((int) current, (int) count);
					}

					@Override
					public void onFailure(Exception e) {

						dismissProgressDialog();
						showToast("上传头像 失败！", 2000);
						isIconUpload = false;

					}
				});

	}

	/** 更新上传进度条进度 */
	public void updateProgressDialog(int progress, int max) {

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			// 右移20位，以 MB 为单位显示进度
			int rightMove = 20;
			// Shifting right by 20 divides by 1,048,576, so 3,145,728 bytes shows as 3. A file
			// under 1 MB gets a max of 0.
			mProgressDialog.setProgress(progress >> rightMove);
			mProgressDialog.setMax(max >> rightMove);

		}

	}

	/** 关闭进度条 */
	@Override
	public void dismissProgressDialog() {
		// The base dialog is closed before the upload dialog. Nulling the field makes later
		// updateProgressDialog calls do nothing until the next upload.
		super.dismissProgressDialog();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}



	

}
