/*
 * Signs a user in with mobile number and password, then routes to the home screen or the
 * profile-completion screen. A timer started in onCreate polls the push SDK for a client id. A
 * login tap validates the fields, calls the account manager, and dispatchData turns the response
 * map into a User. A non-null flag in that map triggers loginMethod, a second background login
 * plus video-parameter fetch, before routing. The shared fields userNameText, passWordText,
 * isValid and u are set by earlier steps and read by later ones.
 */
package com.renrato.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talrivel.survey.b.android.renrato.DB.DBCallVideoLog;
import com.talrivel.survey.b.android.renrato.model.MobileCodeDto;
import com.talrivel.survey.b.android.renrato.network.CiInfoHttpConnect;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.LoginUtil;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.utils.VideoParamUtils;
import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.User;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SuperBaseActivity implements
		View.OnClickListener {

	/** 用户名、密码 */
	@ViewInject(R.id.et_username)
	private EditText username;
	private EditText password;
	/** 找回密码、注册 */
	private TextView findpwd, mregister;
	/** 登录 */
	private Button mbtn_login;
	/** 获取页面用户名、密码 */
	private String userNameText;
	private String passWordText;
	/**
	 * Profile-completion marker from the last login response; "1" sends the user to HomeActivity,
	 * anything else to UserInfoActivity.
	 */
	private String isValid;
	private User u;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initData();
		initView();
	}

	/**
	 * 获取cid
	 */
	private void initData() {
		// Polls at most 31 times: first after 1000 ms, then every 2000 ms, each tick handing a
		// countdown to the handler, so the zero tick comes at about 1000 + 30 × 2000 = 61 s.
		final Timer timer = new Timer();

		// 创建一个Handler用于处理消息
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 如果次数大于0
				if (msg.what > 0) {
					Log.i("syso", "msg.what:" + msg.what);
					// Each positive tick asks the push SDK for the id; the first non-empty one is
					// published and the timer cancelled, while a zero tick stops polling with no
					// id found.
					String cid = PushManager.getInstance().getClientid(
							LoginActivity.this);

					if (!TextUtils.isEmpty(cid)) {
						Constants.clientId = cid;
						timer.cancel();
					}

				} else {
					// 否则停止定时器
					timer.cancel();
				}
			}
		};

		// 此定时器后台运行 每隔2000毫秒获取一次cid
		TimerTask timerTask = new TimerTask() {
			// 定义次数
			int times = 30;

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = times--;
				Log.i("syso", "times:");
				// 发送消息
				handler.sendMessage(msg);
			}
		};
		// 参数：task、delay、period
		timer.schedule(timerTask, 1000, 2000);
	}

	private void initView() {
		username = findViewById(R.id.et_username);
		if (getLocalUser().getMobile() != null) {
			username.setText(getLocalUser().getMobile());
		}

		password = findViewById(R.id.et_user_password);
		findpwd = findViewById(R.id.find_pwd);
		mregister = findViewById(R.id.btn_register);
		mbtn_login = findViewById(R.id.btn_login);

		findpwd.setOnClickListener(this);
		mregister.setOnClickListener(this);
		mbtn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent mIn = new Intent();
		switch (v.getId()) {
		case R.id.btn_login:// 登录
			// Login only proceeds after Checkparam has copied and validated both fields into
			// userNameText and passWordText.
			if (Checkparam()) {
				login();
			}
			break;
		case R.id.btn_register:// 注册
			mIn.setClass(
					this,
					RegisterActivity.class
					);
			startActivity(mIn);
			break;
		case R.id.find_pwd:// 忘记密码
			mIn.setClass(
					this,
					GetBackPwdActivity.class
					);
			startActivity(mIn);
			break;
		default:
			break;
		}
	}

	// 判断登录是否成功，并跳转相应页面
	private void loginMethod() {
		// 依次请求登录接口和产险接口
		final LoginUtil loginUtil = new LoginUtil(LoginActivity.this);
		// Runs the second login and the video setup off the main thread; success requires both to
		// return "1", and the outcome is handled in onPostExecute.
		new AsyncTask<Void, Void, Boolean>() {
			protected ArrayList<MobileCodeDto> mobileCodeDtoL;
			String result = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Sends the MD5 hex of the password together with the push client id polled in
				// initData.
				String resultCode = loginUtil.loginByNet(userNameText,
						MD5(passWordText), Constants.clientId);
				// Clears stored video-call log records; any failure here is printed and login
				// continues.
				try {
					DBCallVideoLog mdbCallVideoLog = new DBCallVideoLog(
							getApplicationContext());
					mdbCallVideoLog.deleteAll();
				} catch (Exception e) {
					e.printStackTrace();
				}

				String initVideoResult = initVideoParam();
				System.out.println("初始化视频参数：" + initVideoResult);

				boolean isSuccess;
				// Result codes: empty or null, "0" (request failed) and any value other than "1"
				// all fail; "1" succeeds only if initVideoParam also returned "1".
				if (TextUtils.isEmpty(resultCode)) {
					isSuccess = false;
				} else if (resultCode.equals("0")) {
					// 请求接口失败
					isSuccess = false;
				} else if (resultCode.equals("1")) {
					// 登陆成功
					if ("1".equals(initVideoResult)) {
						// 获取视频参数成功
						isSuccess = true;
					} else {
						// 登陆成功获取视频参数失败
						isSuccess = false;
					}
				} else {
					// 登陆失败
					isSuccess = false;
				}
				return isSuccess;
			}

			/**
			 * @Description: 初始化视频参数
			 * @return
			 */
			private String initVideoParam() {
				// Returns "1" when the video parameters were fetched and saved, "0" on a
				// network-failure reply or bad JSON, and the initial empty string when offline or
				// when the server's resultCode is not "1".
				NetWorkUtils net = new NetWorkUtils(LoginActivity.this);
				if (net.getConnectState()) {
					CiInfoHttpConnect chf = new CiInfoHttpConnect();
					JSONObject obj = new JSONObject();
					try {
						obj.put("codeType", "amobilesurvey");
					} catch (JSONException jsonException) {
						jsonException.printStackTrace();
					}
					List<NameValuePair> pair = new ArrayList<NameValuePair>();
					pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
					String responseStr = chf.getBaseInfo(pair,
							LoginActivity.this, "getVideoVariable.action", Constants.ACCESS_HTTP);
					Message mess = new Message();
					// This fixed text is treated as a failed request rather than parsed as JSON.
					if (responseStr.equals("网络连接失败")) {
						result = "0";
					} else {
						try {
							// Reads jsonstr.ReturnMsgDto.resultCode; on "1" the list at
							// jsonstr.mobileCodeDtoList is mapped to MobileCodeDto objects, with
							// dates in yyyy-MM-dd HH:mm:ss form, and saved through
							// VideoParamUtils.
							String resultCode = new JSONObject(responseStr)
									.getJSONObject("jsonstr")
									.getJSONObject("ReturnMsgDto")
									.getString("resultCode");
							if (resultCode.equals("1")) {
								System.out
										.println("视频参数返回结果："
												+ new JSONObject(responseStr)
														.getJSONObject(
																"jsonstr")
														.toString());
								JSONArray mobileCodeDtoList = new JSONObject(
										responseStr).getJSONObject("jsonstr")
										.getJSONArray("mobileCodeDtoList");
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd HH:mm:ss").create();
								mobileCodeDtoL = gson
										.fromJson(
												mobileCodeDtoList.toString(),
												new TypeToken<List<MobileCodeDto>>() {
												}.getType());
								new VideoParamUtils(getApplicationContext()).saveVideoParams(mobileCodeDtoL);
								result = "1";
							}
						} catch (JSONException e) {
							e.printStackTrace();
							result = "0";
						}
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On success the user name, the password hash and config flag "1" are persisted
				// before routing.
				if (result) {
					// 登陆成功且获取视频参数成功
					// 保存登录信息（保存用户名）
					new UserDataUtils(getApplicationContext())
							.saveUserData(userNameText);
					SharedPreferences sp = getSharedPreferences("config", 0);
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("passWord", MD5(passWordText));
					edit.putString("flag", "1");
					edit.commit();

					/**
					 * isVlaid是否进行了完善基础信息
					 */
					try {
						// Clears all stored User rows, then saves the user built in dispatchData.
						mDbUtil.deleteAll(User.class);
						mDbUtil.saveBindingId(u);
						Intent mIn = new Intent();
						if ("1".equals(isValid)) {
							mIn.setClass(
									LoginActivity.this,
									HomeActivity.class
									);
							startActivity(mIn);
						} else {
							mIn.setClass(
									LoginActivity.this,
									UserInfoActivity.class
									);
							startActivity(mIn);
						}
					} catch (DbException e) {
						showToast(
								"oops！当前系统出现未知的错误，请稍后重新尝试操作！",
								2000);
						e.printStackTrace();
					}
				} else {
					// 登陆失败或者获取视频参数失败
					String message = new UserDataUtils(
							getApplicationContext()).getUserLoginResult();
					// Shows the server's stored login message when there is one, otherwise a
					// generic network hint.
					if (TextUtils.isEmpty(message) || message == null) {
						Toast.makeText(LoginActivity.this, "网络不给力，请检查网络", 0)
								.show();
					} else {
						Toast.makeText(LoginActivity.this, message, 0).show();
					}
				}

				dismissProgressDialog();
			}
		}.execute();
	}

	/**
	 * Locks the button and shows a progress dialog until the account manager answers; the call
	 * passes the password before the user name.
	 */
	private void login() {
		mbtn_login.setText("正在登陆");
		mbtn_login.setClickable(false);
		mbtn_login.setBackgroundResource(R.color.wancheng);
		showLoadProgressDilog("", "正在登陆。。。", true, false);
		IBusinessManager.IAccountManager mAccountManager = mBusinessManager
				.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		mAccountManager.login(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				mbtn_login.setText("登陆");
				mbtn_login.setClickable(true);
				mbtn_login.setBackgroundResource(R.drawable.renrato_bg_login);
				if (isSuccess) {
					// The plain password is saved to preferences here; the MD5 form is written to
					// config only after the second login.
					mPreferencesManager.setUserPwd(passWordText);
					dispatchData(obj);
				} else {
					// On failure obj is cast to String and shown as the error message.
					showToast((String) obj, 2000);
				}
				dismissProgressDialog();
			}
		}, passWordText, userNameText);
	}

	/**
	 * Expects obj to be a map whose isValid, mobile, userName, userId and flag entries are
	 * Strings; a non-null flag defers routing to loginMethod, otherwise the user is saved and
	 * routed at once.
	 */
	protected void dispatchData(Object obj) {
		Intent mIn = new Intent();
		@SuppressWarnings("unchecked")
		Map<String, Object> returnMap = (Map<String, Object>) obj;
		isValid = (String) returnMap.get("isValid");
		String mobile = (String) returnMap.get("mobile");
		String userName = (String) returnMap.get("userName");
		String userId = (String) returnMap.get("userId");
		String flag = (String) returnMap.get("flag");
		// 进行老的用户信息覆盖
		u = new User();
		u.setIsValid(isValid);
		u.setMobile(mobile);
		u.setUserName(userName);
		u.setUserId(userId);

		// With flag present the video registration marker is reset to "0" before the background
		// login starts.
		if (flag != null) {
			new UserDataUtils(getApplicationContext())
					.saveVideoRegist("0");
			// 初始化产寿险视频电话参数
			loginMethod();
		} else {
			try {
				mDbUtil.deleteAll(User.class);
				mDbUtil.saveBindingId(u);

				if ("1".equals(isValid)) {

					 Intent homeIn = new Intent(LoginActivity.this,	HomeActivity.class);
					 // Writes config flag "0", the counterpart of the "1" that loginMethod stores
					 // after its second login.
					 SharedPreferences sp = getSharedPreferences("config", 0);
					 SharedPreferences.Editor	edit = sp.edit();
					 edit.putString("flag", "0"); 
					 edit.commit();
					 startActivity(homeIn);

				} else {
					mIn.setClass(
							this,
							UserInfoActivity.class
							);
					startActivity(mIn);
				}

			} catch (DbException e) {
				showToast("oops！当前系统出现未知的错误，请稍后重新尝试操作！",
						2000);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies both fields into the shared text fields, treating null text as empty, and shows a
	 * toast and returns false on the first failing rule.
	 */
	private boolean Checkparam() {
		userNameText = username.getText() == null ? "" : username.getText()
				.toString();
		passWordText = password.getText() == null ? "" : password.getText()
				.toString();

		if (TextUtils.isEmpty(userNameText)) {
			showToast("用户名格式不正确！", 2000);
			return false;
		}
		// Password must be 6 to 20 characters other than line breaks: "abc12" (5) fails, "abcdef"
		// (6) passes.
		if (!passWordText.matches("^.{6,20}$")) {
			showToast("密码格式不正确！", 2000);
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns the MD5 digest of s as 32 uppercase hex characters, two per digest byte; any
	 * exception, including a null s, yields null.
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
				// The byte widens to a sign-extended int, and masking with 0xf keeps just the
				// nibble: 0xA3 (-93) gives 'A' then '3'.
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
