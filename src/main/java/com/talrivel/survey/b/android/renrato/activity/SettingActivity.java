/*
 * Shows the settings screen where the user turns photo and video saving on or off, picks a video
 * resolution, opens the password and about pages, sends feedback and logs out. Each tap becomes a
 * stored setting or a background job. initEvents must run after initViews, because it reads the
 * views and the client that initViews looks up. It also loads the stored flags into the boolean
 * fields that changeBackGround later flips. The resolution dialog hands its choice to
 * ButtonOnClick, which stores it, steps down to a size the camera reports, and passes the result
 * to the client; feedback and logout each run in an AsyncTask behind a progress dialog.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.AppManager;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.ButtonUtil;
import com.talrivel.survey.b.android.renrato.utils.ListenNetStateService;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.SettingDataUtils;
import com.talrivel.survey.b.android.renrato.utils.UploadPicAndVideoService;
import com.talrivel.survey.b.android.renrato.weight.ProgressDialog;
import com.talrivel.survey.b.android.renrato.weight.QuitDialog;
import com.renrato.app.R;
import com.renrato.app.application.RenraToApplication;
import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.log.LogClass;
import com.talletia.ngcc.uwc.service.UserPhoneService;
import com.talletia.ngcc.uwc.util.DateTimeUtil;
import com.talletia.ngcc.uwc.util.UploadUtil;
import com.talletia.ngcc.uwc.util.ZipUtil;
import com.talletia.ngcc.uwc.view.CameraView;
import com.talletia.ngcc.uwc.view.SipPreference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	// 标题栏初始化
	private Button setting_back;
	private Button setting_feedback;
	private TextView setting_titletext;
	private Button setting_menu;

	private RelativeLayout setting_saveSuccess;
	private RelativeLayout setting_saveVideo;
	private RelativeLayout setting_changePassword;
	private RelativeLayout setting_aboutApp;
	private RelativeLayout setting_quit;

	private ImageView setting_iv_saveSuccess;
	private ImageView setting_iv_saveVideo;
	// 设置分辨率
	private RelativeLayout setting_rl_resolution;
	private TextView setting_resolution;

	/**
	 * These defaults are overwritten in initEvents from SettingDataUtils, where "1" means on and
	 * any other value means off.
	 */
	private Boolean IS_SAVE_FAIL = true;
	private Boolean IS_SAVE_SUCCESS = true;
	private Boolean IS_SAVE_VIDEO = true;
	/**
	 * Raw stored strings, read once in initEvents and only compared against "1" there.
	 */
	private String imageSuccessFlag, imageFailFlag, saveVideoFlag;

	private RenraToApplication application;
	private UwcClient client;
	/**
	 * Created in initEvents from the "config" preferences and used only by the logout path to
	 * clear the saved password and upload state.
	 */
	private SharedPreferences.Editor editor;
	private static final String TAG = "amobilesurvey";
	/**
	 * A resolution label such as "720P", "VGA" or "CIF"; it is reloaded from storage each time the
	 * resolution row is tapped, so it never goes stale between dialogs.
	 */
	private String videoPx;
	/**
	 * Message code that the unregister job posts to wasHandler2 once client.unregist returns.
	 */
	public static final int UNREGISTER_WASS = 49;
	public static final int BEGIN_CALL_OUTT = 50;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The layout must be set before initViews looks views up by id, or every findViewById
		// returns null.
		setContentView(R.layout.activity_setting_chakan);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		setting_back = (Button) findViewById(R.id.setting_back);
		setting_feedback = (Button) findViewById(R.id.setting_feedback);
		setting_titletext = (TextView) findViewById(R.id.setting_titletext);
		setting_menu = (Button) findViewById(R.id.setting_menu);
		setting_saveSuccess = (RelativeLayout) findViewById(R.id.setting_rl_saveSuccess);
		setting_saveVideo = (RelativeLayout) findViewById(R.id.setting_rl_saveVideo);
		setting_changePassword = (RelativeLayout) findViewById(R.id.setting_changePassword);
		setting_aboutApp = (RelativeLayout) findViewById(R.id.setting_aboutApp);
		setting_quit = (RelativeLayout) findViewById(R.id.setting_quit);
		setting_iv_saveSuccess = (ImageView) findViewById(R.id.setting_iv_saveSuccess);
		setting_iv_saveVideo = (ImageView) findViewById(R.id.setting_iv_saveVideo);
		setting_rl_resolution = (RelativeLayout) findViewById(R.id.setting_rl_resolution);
		setting_resolution = (TextView) findViewById(R.id.setting_resolution);
		application = RenraToApplication.getInstance();
		// The same client is used later for feedback upload, camera size checks, video parameters
		// and unregistering, so it must be set before any click is handled.
		client = application.getClient();
	}

	@Override
	protected void initEvents() {
		// 初始化标题栏
		setting_back.setOnClickListener(this);
		setting_saveSuccess.setOnClickListener(this);
		setting_saveVideo.setOnClickListener(this);
		setting_changePassword.setOnClickListener(this);//修改密码
		setting_aboutApp.setOnClickListener(this);
		setting_quit.setOnClickListener(this);
		setting_feedback.setOnClickListener(this);
		setting_titletext.setText("设置中心");
		setting_menu.setVisibility(View.GONE);
		setting_rl_resolution.setOnClickListener(this);
		RelativeLayout rl_common_title=(RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(
				R.drawable.main_title_bg, SettingActivity.this));
		/*
		 * 初始化上传设置
		 */
		imageSuccessFlag = new SettingDataUtils(getApplicationContext())
				.getImageSuccessFlag();
		imageFailFlag = new SettingDataUtils(getApplicationContext())
				.getImagefailFlag();
		saveVideoFlag = new SettingDataUtils(getApplicationContext())
				.getSavevideoFlag();
		// Any value other than "1", including null when nothing is stored, shows the switch as
		// off.
		if ("1".equals(imageSuccessFlag)) {
			IS_SAVE_SUCCESS = true;
			setting_iv_saveSuccess
					.setBackgroundResource(R.drawable.setting_on);
		} else {
			IS_SAVE_SUCCESS = false;
			setting_iv_saveSuccess
					.setBackgroundResource(R.drawable.setting_off);

		}
		// No switch on this screen changes IS_SAVE_FAIL; it only records the stored value.
		if ("1".equals(imageFailFlag)) {
			IS_SAVE_FAIL = true;
		} else {
			IS_SAVE_FAIL = false;
		}
		if ("1".equals(saveVideoFlag)) {
			IS_SAVE_VIDEO = true;
			setting_iv_saveVideo.setBackgroundResource(R.drawable.setting_on);
		} else {
			IS_SAVE_VIDEO = false;
			setting_iv_saveVideo.setBackgroundResource(R.drawable.setting_off);
		}
		// Shown exactly as stored; the label is not checked against the three dialog choices here.
		videoPx = new SettingDataUtils(getApplicationContext()).getVideopx();
		setting_resolution.setText(videoPx);
		SharedPreferences sp = getSharedPreferences("config", 0);
		editor = sp.edit();

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:// 返回
			finish();
			break;
		case R.id.setting_changePassword:// 修改密码
			startActivity(ChangePassWordActivity.class);
			break;
		case R.id.setting_aboutApp:
			startActivity(AboutAppActivity.class);
			break;
		case R.id.setting_quit:
			showQuitDialog();
			break;
		case R.id.setting_feedback:
			// feedback starts only when ButtonUtil.isFastDoubleClick returns false for this tap.
			if(!ButtonUtil.isFastDoubleClick())
			feedback();
			break;
		case R.id.setting_rl_saveSuccess:
			changeBackGround(R.id.setting_rl_saveSuccess);
			break;
		case R.id.setting_rl_saveVideo:
			changeBackGround(R.id.setting_rl_saveVideo);
			break;
		case R.id.setting_rl_resolution:
			// The dialog preselects the last saved label. A missing or unknown label falls back to
			// row 0, the same row as 720P.
			videoPx = new SettingDataUtils(getApplicationContext())
					.getVideopx();
			int select;
			if ("720P".equals(videoPx)) {
				select = 0;
			} else if ("VGA".equals(videoPx)) {
				select = 1;
			} else if ("CIF".equals(videoPx)) {
				select = 2;
			} else {
				select = 0;
			}

			// One listener handles both row taps and OK, so the row tapped last is still known
			// when OK is pressed. Cancel has no listener and changes nothing.
			DialogInterface.OnClickListener listener = new ButtonOnClick(select);
			new AlertDialog.Builder(this, 3)
					.setTitle("请选择视频分辨率")
					.setSingleChoiceItems(
							new String[] { "720P—1280*720", "VGA—640*480",
									"CIF—352*288" }, select, listener)
					.setPositiveButton("确定", listener)
					.setNegativeButton("取消", null).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Remembers the last tapped list item so the positive button can apply it. It starts at the
	 * preselected row, so pressing OK without tapping a row applies that row.
	 */
	private class ButtonOnClick implements DialogInterface.OnClickListener {
		private int index;

		public ButtonOnClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			// Row taps arrive with which >= 0 and only update index. The positive button arrives
			// as DialogInterface.BUTTON_POSITIVE, which is -1.
			if (which >= 0) {
				index = which;
			} else if (which == -1) {
				if (index == 0) {
					setting_resolution.setText("720P");
					new SettingDataUtils(getApplicationContext())
							.saveVideoPx("720P");
				} else if (index == 1) {
					setting_resolution.setText("VGA");
					new SettingDataUtils(getApplicationContext())
							.saveVideoPx("VGA");
				} else if (index == 2) {
					setting_resolution.setText("CIF");
					new SettingDataUtils(getApplicationContext())
							.saveVideoPx("CIF");
				}
				// Saves the label now shown in the text view, so the stored value and the screen
				// agree.
				new SettingDataUtils(getApplicationContext())
						.saveVideoPx(setting_resolution.getText().toString());

				// 11: CIF, 12: VGA, 13: 720P
				int resol = 11;
				// Rows map to codes as row 0 to 13, row 1 to 12, row 2 to 11; the default 11
				// remains for any other index.
				if (index == 0)
					resol = 13;
				else if (index == 1)
					resol = 12;
				else if (index == 2)
					resol = 11;

				// Turns the code back into a label so the size checks below can step it down.
				String resolution = "";
				switch (resol) {
				case 11:
					resolution = "CIF";
					break;
				case 12:
					resolution = "VGA";
					break;
				case 13:
					resolution = "720P";
					break;
				}

				// Stays 0 if even CIF is unsupported; a toast is shown, but 0 and "CIF" are still
				// passed on below. The checks run from 720P down, and each failure renames
				// resolution to the next size, so one choice can fall through several levels.
				// Example: row 0 on a camera without 1280x720 but with 640x480 ends as "VGA" with
				// 12.
				int resolutionInt = 0;

				// 摄像头不支持时降级到较低分辨率
				if (resolution.equals("720P")) {
					if (!isSupportCameraSize(CameraView.HIGHT_RESOLUTION_WIDTH,
							CameraView.HIGHT_RESOLUTION_HEIGHT)) {
						resolution = "VGA";
					} else {
						resolutionInt = 13;

					}
				}

				if (resolution.equals("VGA")) {
					if (!isSupportCameraSize(
							CameraView.MIDDLE_RESOLUTION_WIDTH,
							CameraView.MIDDLE_RESOLUTION_HEIGHT)) {
						resolution = "CIF";
					} else {
						resolutionInt = 12;
					}
				}

				if (resolution.equals("CIF")) {
					if (!isSupportCameraSize(CameraView.LOW_RESOLUTION_WIDTH,
							CameraView.LOW_RESOLUTION_HEIGHT)) {
						Toast.makeText(getApplicationContext(),
								"视频组件不支持此分辨率，请联系管理员", Toast.LENGTH_LONG)
								.show();
					} else {
						resolutionInt = 11;
					}
				}

				// Stores the code from the checks, which names the size actually found even when
				// it is lower than the label saved above.
				SipPreference pre = SipPreference.getInstance(SettingActivity.this);
				pre.setResolutionType(resolutionInt);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("resolution", resolution);
				// The frame rate sent is always "5", whatever size is chosen.
				map.put("fps", "5");
				client.setVideoParam(map);
			}
		}
	}

	private void feedback() {
		new AsyncTask<Void, Void, Integer>() {
			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.createDialog(SettingActivity.this);
				progressDialog.setMessage("正在提交反馈信息，请稍后...");
				progressDialog.show();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				// The whole log folder is zipped into its parent folder under a name built from
				// the client's uid and the local time, in the form uid_yyyyMMddHHmmss_android.zip.
				String logFilePath = Environment.getExternalStorageDirectory() + "/user/log";
				String ZipFilePath = Environment.getExternalStorageDirectory() + "/user";
				String uploadurl = (String) client.getUWCData().get("snapshotpath");
				// A missing or empty upload URL is only logged; zipping and upload still go ahead.
				if (uploadurl == null || "".equalsIgnoreCase(uploadurl)) {
					LogClass.getLogInstance().addLog(TAG,
							"upload log url is invalid");
				}

				Date t = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss", Locale.getDefault());
				String ZipFileName = String.format(Locale.ENGLISH,
						"%s/%s_%s_android.zip", ZipFilePath,
						client.getUWCData().get("uid"), formatter.format(t));
				ZipUtil.zipFolder(logFilePath, ZipFileName);
				// The request URL is the snapshot path plus vcid=log and today's date as yyyyMMdd.
				String uploadAllUrl = String.format(Locale.ENGLISH,
						"%s?vcid=%s&date=%s", uploadurl, "log",
						DateTimeUtil.getCurrentTime("yyyyMMdd"));
				LogClass.getLogInstance().addLog(TAG,
						String.format("upload log url:%s, filepath:%s",
								uploadAllUrl, ZipFileName));
				// onPostExecute shows 0 as success and any other value as failure.
				int result = UploadUtil.uploadPic(uploadAllUrl, ZipFileName);
				LogClass.getLogInstance().addLog(TAG,
						String.format("upload log result:%d", result));
				// The zip is deleted after the upload attempt, whatever the result, so only the
				// log folder stays on storage.
				File file = new File(ZipFileName);
				if (file != null && file.exists()) {
					file.delete();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				progressDialog.dismiss();
				if (result == 0) {
					Toast.makeText(SettingActivity.this, "反馈成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SettingActivity.this, "反馈失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void unRegister() {
		// client.unregist runs on the application's executor, off the UI thread, and the message
		// is then handed to wasHandler2.
		application.getExec().execute(new Runnable() {

			@Override
			public void run() {
				client.unregist();
				android.os.Message m = wasHandler2.obtainMessage();
				m.what = UNREGISTER_WASS;
				wasHandler2.sendMessage(m);
			}
		});
	}

	/**
	 * Built during field initialization on the UI thread, so it uses that thread's looper. Its
	 * only action is logging the unregister.
	 */
	private Handler wasHandler2 = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UNREGISTER_WASS:
				Log.d("MainActivity", "clear regis tel info");
				break;
			}
			return true;
		}
	});

	// 退出程序对话框
	private void showQuitDialog() {
		// Button1 dismisses the dialog and starts logout; button2 only dismisses it.
		QuitDialog.QuitDialogBuilder builder = new QuitDialog.QuitDialogBuilder(
				SettingActivity.this);
		builder.setButton1(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Logout();// 退出登录
			}
		});
		builder.setButton2(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 退出登录
	private void Logout() {
		new AsyncTask<Void, Void, String>() {
			private ProgressDialog logoutdialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				logoutdialog = ProgressDialog
						.createDialog(SettingActivity.this);
				logoutdialog.setMessage("正在注销，请稍后...");
				logoutdialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				NetWorkUtils netWorkUtils = new NetWorkUtils(SettingActivity.this);
				// The logout request runs off the UI thread; onPostExecute counts only a reply of
				// exactly "1" as success.
				return netWorkUtils.logOut();
			}

			@Override
			protected void onPostExecute(String Resultstr) {
				logoutdialog.dismiss();
				Log.i("KKK","退出后的返回值**********************："+Resultstr);
				// On success, the steps run in this order: unregister the client, call
				// AppManager's finishSubActivity, stop the network-watch and upload services,
				// clear the saved password and the Uploading flag, then open the login screen. Any
				// other reply, including null or empty, keeps the session and shows a network
				// toast.
				if (!TextUtils.isEmpty(Resultstr) && Resultstr.equals("1")) {	
					unRegister();
					AppManager.getAppManager().finishSubActivity();// 退出所有
					Intent Listen_Server = new Intent(SettingActivity.this,
							ListenNetStateService.class);//停止网络监控
					stopService(Listen_Server);
					Intent intent = new Intent(SettingActivity.this,
							UploadPicAndVideoService.class); // 停止后台上传服务
					stopService(intent);
					editor.putString("loginPassWord", ""); // 退出登录后清空密码。
					editor.putBoolean("Uploading", false);
					// commit writes synchronously, so the empty password is stored before the
					// login screen starts.
					editor.commit();
					startActivity(LoginActivity.class);
				} else {
					Toast.makeText(SettingActivity.this, "网络不给力，请检查网络设置",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();

	}

	/**
	 * IS_SAVE_SUCCESS 保存成功开关 IS_SAVE_VIDEO 保存视频开关 0:不保存 1：保存
	 */

	private void changeBackGround(int viewID) {
		// Each row flips its boolean, swaps the switch image and saves "0" or "1", so the field,
		// the image and the stored flag stay in step.
		switch (viewID) {
		case R.id.setting_rl_saveSuccess:
			if (IS_SAVE_SUCCESS) {
				IS_SAVE_SUCCESS = false;
				setting_iv_saveSuccess
						.setBackgroundResource(R.drawable.setting_off);
				new SettingDataUtils(getApplicationContext())
						.saveImageSuccessFlag("0");
			} else {
				IS_SAVE_SUCCESS = true;
				setting_iv_saveSuccess
						.setBackgroundResource(R.drawable.setting_on);
				new SettingDataUtils(getApplicationContext())
						.saveImageSuccessFlag("1");
			}
			break;
		case R.id.setting_rl_saveVideo:
			if (IS_SAVE_VIDEO) {
				IS_SAVE_VIDEO = false;
				setting_iv_saveVideo
						.setBackgroundResource(R.drawable.setting_off);
				new SettingDataUtils(getApplicationContext())
						.saveVideoFlag("0");// 是否自动保存
			} else {
				IS_SAVE_VIDEO = true;
				setting_iv_saveVideo
						.setBackgroundResource(R.drawable.setting_on);
				new SettingDataUtils(getApplicationContext())
						.saveVideoFlag("1");// 是否自动保存
			}
			break;
		}

	}

	/**
	 * Needs an exact width and height match among the preview sizes the client reports for camera
	 * 0. An empty list returns false.
	 */
	private boolean isSupportCameraSize(int width, int height) {
		boolean res = false;
		List<Camera.Size> sizes = client
				.getCameraSupportPreviewSizes(0);
		for (int i = 0; i < sizes.size(); i++) {
			if (width == sizes.get(i).width && height == sizes.get(i).height) {
				res = true;
				break;
			}
		}
		return res;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void stopListeServer() {
		System.out.println("..停止视频服务..");
		Intent intent = new Intent(getApplicationContext(),
				UserPhoneService.class);
		stopService(intent);
	}
}
