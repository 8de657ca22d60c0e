/*
 * Signs a user in with a phone number and password and, on success, opens the main screen.
 * onCreate builds the views and wires the button, and may start an automatic login from a saved
 * password. It then rewrites stored upload records whose paths contain a "video" folder.
 * loginMethod checks the fields through checkParams, which also hashes the password, and then runs
 * a background task. That task logs in, clears call-video logs and fetches video parameters, and
 * credentials are saved only when both server calls return "1".
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBCallVideoLog;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.MainActivity;
import com.talrivel.survey.b.android.renrato.model.MobileCodeDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.network.CiInfoHttpConnect;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.LoginUtil;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.utils.VersionUtil;
import com.talrivel.survey.b.android.renrato.utils.VideoParamUtils;
import com.talrivel.survey.b.android.renrato.weight.ProgressDialog;
import com.renrato.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_LoginLogin;

	/**
	 * passWord holds the uppercase MD5 hex of loginPassWord, which is the trimmed typed text.
	 * checkParams sets both of them and phoneNo, and the login task reads them.
	 */
	private String passWord, loginPassWord, phoneNo;

	private EditText et_loginPhoneNo, et_loginPassWord;

	private TextView tv_loginVersionNo;

	private VersionUtil versionUtil;

	private LoginUtil loginUtil;
	private ProgressDialog progressDialog;
	private Context context;
	
	private LinearLayout ll_login ;
	private ImageView iv_loginlogo;
	private String imei;
	/**
	 * Opened in initEvents on the private "config" file. onPostExecute writes both password forms
	 * to it, and initEvents reads "loginPassWord" back for automatic login.
	 */
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_chakan);
		// initEvents may already start the login task here, before the record rewrite below runs
		// on the main thread.
		initViews();
		initEvents();
		
		DBMobileUploadImg dbMobileUploadImg = new DBMobileUploadImg(LoginActivity.this);
		try {
			List<MobileUploadImgDto> mobileUploadImgList = dbMobileUploadImg.findAll();
			// For each record, the path is split on "/" and a segment equal to "video" is replaced
			// by the record's case number. For example, "/sdcard/app/video/a.jpg" with caseNo "C7"
			// becomes "/sdcard/app/C7/a.jpg". The file is copied there and the record is inserted
			// again with the new path.
			for (int i = 0; i < mobileUploadImgList.size(); i++) {
				String path = mobileUploadImgList.get(i).getImgPath();
				String videoThumbnailpath = mobileUploadImgList.get(i)
						.getVideoThumbnailpath();
				// A null path throws here, and the catch below then ends the loop for all
				// remaining records.
				if (!path.isEmpty()) {
					String nowPath = "";
					for (int j = 0; j < path.split("/").length; j++) {
						if (path.split("/")[j].equals("video")) {
							// Splitting again gives a fresh array, so only segment j is replaced
							// even when the path has several "video" segments.
							String[] pathParts = path.split("/");
							pathParts[j] = mobileUploadImgList.get(i)
									.getCaseNo();

							moveFile(
									mobileUploadImgList.get(i).getCaseNo(),
									TextUtils.join("/", pathParts),
									mobileUploadImgList.get(i).getImgPath());

							nowPath += path.split("/")[j] + "/";
							mobileUploadImgList.get(i).setImgPath(TextUtils.join("/", pathParts));
							dbMobileUploadImg.insert(mobileUploadImgList.get(i));
						} else {
							nowPath += path.split("/")[j] + "/";
						}

					}
				}

				// Thumbnail paths get the same rewrite, copy and insert as the image path above.
				if (!videoThumbnailpath.isEmpty()) {
					String nowvideoThumbnailpath = "";
					for (int j = 0; j < videoThumbnailpath.split("/").length; j++) {
						if (videoThumbnailpath.split("/")[j].equals("video")) {

							String[] pathParts = videoThumbnailpath.split("/");
							pathParts[j] = mobileUploadImgList.get(i)
									.getCaseNo();

							moveFile(
									mobileUploadImgList.get(i).getCaseNo(),
									TextUtils.join("/", pathParts),
									mobileUploadImgList.get(i)
											.getVideoThumbnailpath());

							nowvideoThumbnailpath += videoThumbnailpath.split("/")[j] + "/";
							mobileUploadImgList.get(i).setVideoThumbnailpath(
									TextUtils.join("/", pathParts));
							dbMobileUploadImg.insert(mobileUploadImgList.get(i));
						} else {
							nowvideoThumbnailpath += videoThumbnailpath.split("/")[j] + "/";
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including an IOException from moveFile, is only printed.
			e.printStackTrace();
		}
		

	}

	/**
	 * 将文件复制到新路径（不删除源文件）
	 * 
	 * @param caseNo
	 *            案件号（未使用）
	 * @param nowPath
	 *            目标路径
	 * @param beforePath
	 *            源文件路径
	 * @return 源文件存在且可读时返回true,否则返回false
	 * @throws IOException
	 */
	public boolean moveFile(String caseNo, String nowPath,
			String beforePath) throws IOException {
		// Stays false when the source is missing, is a directory or cannot be read, and nothing is
		// created in that case.
		boolean result = false;
		File beforeFile = new File(beforePath);
		File nowFile = new File(nowPath);
		if (beforeFile.exists() && beforeFile.isFile() && beforeFile.canRead()) {
			// An existing target is removed and missing parent directories are created, so the
			// copy always writes a new file.
			if (nowFile.exists()) {
				nowFile.delete();
			}
			if (nowFile.getParentFile() != null) {
				nowFile.getParentFile().mkdirs();
			}
			InputStream inStream = null;
			FileOutputStream outStream = null;
			try {
				int byteRead = 0;
				inStream = new FileInputStream(beforeFile);
				outStream = new FileOutputStream(nowFile);

				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[1024];
				while ((byteRead = (inStream.read(buffer))) != -1) {
					outStream.write(buffer, 0, byteRead); // 文件写操作
				}
				outStream.flush();
			} catch (IOException e) {
				// An IOException reaches the caller after the finally block closes both streams.
				// Any other exception is printed, and the method still returns true.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			result = true;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initViews() {
		// Kept for the Toasts shown from onPostExecute.
		context = getContext();
		versionUtil = new VersionUtil(getContext());
		et_loginPhoneNo = (EditText) findViewById(R.id.et_loginPhoneNo);
		et_loginPassWord = (EditText) findViewById(R.id.et_loginPassWord);
		btn_LoginLogin = (Button) findViewById(R.id.btn_LoginLogin);
		tv_loginVersionNo = (TextView) findViewById(R.id.tv_loginVersionNo);
		ll_login = (LinearLayout) findViewById(R.id.ll_login);
		iv_loginlogo = (ImageView) findViewById(R.id.iv_loginlogo);
		ll_login.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.login_bg, context));
		// Both selector states use the same drawable, so the button looks the same when pressed.
		btn_LoginLogin.setBackgroundDrawable(BitmapUtils.newSelector(context,
				R.drawable.bigbtn_normal, R.drawable.bigbtn_normal));		
	}

	@Override
	protected void initEvents() {
		btn_LoginLogin.setOnClickListener(this);
		et_loginPhoneNo.setText(new UserDataUtils(getApplicationContext()).getUserCode());
		tv_loginVersionNo.setText(versionUtil.getVersion());
		
		sp = getSharedPreferences("config", MODE_PRIVATE);
		String passWord = sp.getString("loginPassWord", "");
		
		// Only onPostExecute stores this key, after a successful login. The field is filled and
		// login starts without a click, and without the video registration reset done in onClick.
		if(!TextUtils.isEmpty(passWord)){
			et_loginPassWord.setText(passWord);
			loginMethod();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_LoginLogin:
			// Resets the stored video registration value to "0" before each manual login.
			new UserDataUtils(getApplicationContext()).saveVideoRegist("0");
			loginMethod();
			break;
		}
	}

	private void loginMethod() {
		loginUtil = new LoginUtil(getContext());
		// checkParams fills phoneNo, loginPassWord and passWord, which the task reads later. If
		// either field is empty, an alert is shown instead.
		if (checkParams()) {
			new AsyncTask<Void, Void, Boolean>() {
				protected ArrayList<MobileCodeDto> mobileCodeDtoL;
				String result = "";

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
                   
					progressDialog = ProgressDialog.createDialog(LoginActivity.this);
					progressDialog.setMessage("正在加载中...");
					progressDialog.show();

				}

				@Override
				protected Boolean doInBackground(Void... params) {
					// The push client id is fetched once and cached in Constants.clientId. If it
					// is still empty, the user is warned on the UI thread and login goes on with
					// that empty value.
					if(TextUtils.isEmpty(Constants.clientId)) {
						String cid = PushManager.getInstance().getClientid(LoginActivity.this);
						if(!TextUtils.isEmpty(cid)) {
							Constants.clientId = cid;
						} else {
							// Toast 只能在主线程中显示
							LoginActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(LoginActivity.this, "推送消息有点问题,请重启客户端!", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					String resultCode = loginUtil.loginByNet(phoneNo,
							passWord, Constants.clientId);

					try {
						DBCallVideoLog dbCallVideoLog = new DBCallVideoLog(
								getApplicationContext());
						// Clears all call-video log rows on every attempt, whatever the login
						// result. Failures are only printed.
						dbCallVideoLog.deleteAll();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 初始化视频参数
					String initVideoResult = initVideoParam();

					System.out.println("初始化视频参数：" + initVideoResult);
					
					// Success needs a login code of "1" and a video parameter result of "1". An
					// empty code, "0" or any other code fails.
					boolean isSuccess = true;
					if (TextUtils.isEmpty(resultCode)) {
						isSuccess = false;
					} else if (resultCode.equals("0")) {
						isSuccess = false;

					} else if (!resultCode.equals("1")) {
						isSuccess = false;
					} else if (!"1".equals(initVideoResult)) {
						isSuccess = false;
					}
					return Boolean.valueOf(isSuccess);
				}

				// Returns the task field result. It is "1" after the parameters are parsed and
				// saved, and "0" on the connection-failure reply or a JSON error. Otherwise it
				// keeps its current value, which is "" when there is no connection or the server
				// code is not "1".
				private String initVideoParam() {
					NetWorkUtils net = new NetWorkUtils(LoginActivity.this);
					if (net.getConnectState()) {
						CiInfoHttpConnect chf = new CiInfoHttpConnect();
						JSONObject obj = new JSONObject();
						try {
							obj.put("codeType", "amobilesurvey");
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
						List<NameValuePair> pair = new ArrayList<NameValuePair>();
						pair.add(new BasicNameValuePair("jsonstr", obj
								.toString()));

						String responseStr = chf.getBaseInfo(pair,
								LoginActivity.this, "getVideoVariable.action",
								Constants.ACCESS_HTTP);
						Message msg = new Message();
						// The HTTP helper returns this text instead of JSON when the connection
						// fails.
						if (responseStr.equals("网络连接失败")) {
							result = "0";
						} else {
							JSONObject responseJsonObject = null;
							try {
								responseJsonObject = new JSONObject(
										responseStr);
								// Success is read from jsonstr.ReturnMsgDto.resultCode. The
								// jsonstr.mobileCodeDtoList array is then parsed into
								// MobileCodeDto objects with Gson and stored through
								// VideoParamUtils.
								if (responseJsonObject
										.getJSONObject("jsonstr")
										.getJSONObject("ReturnMsgDto")
										.getString("resultCode").equals("1")) {
									System.out.println("视频参数返回结果："
											+ new JSONObject(responseStr)
													.getJSONObject("jsonstr")
													.toString());
									JSONArray mobileCodeDtoList = new JSONObject(
											responseStr).getJSONObject(
											"jsonstr").getJSONArray(
											"mobileCodeDtoList");
									Gson gson = new GsonBuilder()
											.setDateFormat(
													"yyyy-MM-dd HH:mm:ss")
											.create();
									mobileCodeDtoL = gson
											.fromJson(
													mobileCodeDtoList.toString(),
													new TypeToken<List<MobileCodeDto>>() {
													}.getType());
									new VideoParamUtils(
											getApplicationContext())
											.saveVideoParams(mobileCodeDtoL);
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
					// Dismisses the dialog created in onPreExecute, on both outcomes.
					progressDialog.dismiss();
					if (result.booleanValue()) {
						new UserDataUtils(getApplicationContext())
								.saveUserData(phoneNo);
						// Stores the MD5 form under "passWord" and the plain form under
						// "loginPassWord"; initEvents reads the plain form for the next automatic
						// login.
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("passWord", passWord);
						edit.putString("loginPassWord", loginPassWord);
						edit.commit();
						startActivity(MainActivity.class);
						
					} else {
						String message = new UserDataUtils(
								getApplicationContext()).getUserLoginResult();
						// A null or empty stored login message falls back to the generic network
						// text.
						if ("".equals(message) || message == null) {
							Toast.makeText(context, "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					}
				}

			}.execute(new Void[0]);
		} else {
			showAlertDialog("温馨提示", "请输入帐号和密码");
		}
	}

	private boolean checkParams() {
		boolean result = false;
		phoneNo = et_loginPhoneNo.getText().toString().trim();
		loginPassWord = et_loginPassWord.getText().toString().trim();
		// Returns false when either trimmed field is empty. phoneNo and loginPassWord are still
		// updated, but passWord keeps its old value.
		if (TextUtils.isEmpty(loginPassWord) || TextUtils.isEmpty(phoneNo))
			return result;

		passWord = MD5(loginPassWord);
		return true;
	}

	/**
	 * Hashes the default-charset bytes of s with MD5 and returns 32 uppercase hex characters, or
	 * null if hashing fails.
	 */
	public static final String MD5(String s) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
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
				// byte0 >>> 4 & 0xf takes the high nibble even for negative bytes. Byte 0xA5 (-91)
				// widens to 0xFFFFFFA5, shifts to 0x0FFFFFFA and masks to 0xA, so the output is
				// "A" and then "5".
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
