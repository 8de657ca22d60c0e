/*
 * Home screen that sends taps to the case, bill, video, picture, document, settings and message
 * screens, and on start registers the device with a video service through the application's shared
 * client. onCreate binds views, wires listeners and starts the network-state service. init then
 * checks connectivity, starts registToVideo on a background executor, and adds a listener that
 * forwards login notifications. Worker threads report back to the main thread as Message codes on
 * wasHandler, which then reports the registration to a server, saves the video-registration flag
 * and starts the phone service, or unregisters on failure. onDestroy stops that service; Logout
 * ends the session and returns to login.
 */
package com.talrivel.survey.b.android.renrato;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.activity.BillsActivity;
import com.talrivel.survey.b.android.renrato.activity.CaseCenterActivity;
import com.talrivel.survey.b.android.renrato.activity.DocumentUploadActivity;
import com.talrivel.survey.b.android.renrato.activity.InfomationTypeActivity;
import com.talrivel.survey.b.android.renrato.activity.LoginActivity;
import com.talrivel.survey.b.android.renrato.activity.PicFolderListActivity;
import com.talrivel.survey.b.android.renrato.activity.SettingActivity;
import com.talrivel.survey.b.android.renrato.activity.VideoFolderListActivity;
import com.talrivel.survey.b.android.renrato.model.MobileCodeDto;
import com.talrivel.survey.b.android.renrato.network.CiInfoHttpConnect;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.CreateFile;
import com.talrivel.survey.b.android.renrato.utils.ListenNetStateService;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.UploadPicAndVideoService;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.utils.VideoParamUtils;
import com.talrivel.survey.b.android.renrato.weight.ProgressDialog;
import com.talrivel.survey.b.android.renrato.weight.QuitDialog;
import com.renrato.app.R;
import com.renrato.app.application.RenraToApplication;
import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.log.LogClass;
import com.talletia.ngcc.uwc.message.OnMessageListener;
import com.talletia.ngcc.uwc.service.UserPhoneService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面界面
 * 
 */

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message.what codes passed from background threads to the two handlers; each handler routes
	 * by value alone, so codes it switches on must stay distinct.
	 */
	public static final int BEGIN_CALL_OUTT = 50;
	public static final int NOTIFY_LOGIN_FAILED = 35;
	public static final int NOTIFY_LOGIN_SUCCESS = 34;
	public static final int REGISTER_WAS_FAILED = 33;
	public static final int REGISTER_WAS_SUCCESS = 32;
	public static final int UNREGISTER_WAS = 36;
	public static final int UNREGISTER_WASS = 49;

	private final static String TAG = "MainActivity";
	private RenraToApplication application;
	private RelativeLayout btn_MainCaseCenter;  //案件中心
	private RelativeLayout btn_MainBills;  //账单中心
	private RelativeLayout btn_MainVideo;    //视频
	private RelativeLayout btn_MainPicture;  //图片中心
	private RelativeLayout btn_DocumentUpload;  //文件夹
	private Button btn_back;

	private RelativeLayout rl_title;

	private ProgressDialog progressDialog;

	private Context context;
	
	private Long beginTime;
	private Long overTime;

	protected ArrayList<MobileCodeDto> mobileCodeDtoL;


	protected String resultCode;
	 protected String tel;

	private SharedPreferences.Editor editor;

	/**
	 * Filled in initViews from stored video parameters and user data and read later by
	 * registToVideo, so initViews has to run before init.
	 */
	private String wasUrl = "";
	private String magwUrl = "";
	private String vcid = "";
	private String uid = "";
	private String resolution = "";
	private String fps = "5";
	
	/**
	 * Written by the reporting thread and read by h1 on the main thread: "1" when the server saved
	 * the data, "0" when it refused, "110" when the request or JSON parsing failed.
	 */
	protected String resultCode1;
	/**
	 * Shared client taken from the application in init; registToVideo, both handlers, unRegister
	 * and onDestroy all use it.
	 */
	private UwcClient client;

	private Handler h;
	private Handler h1;
	
	private int noReadNumuber=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new);
		context = this.getApplicationContext();
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		btn_MainCaseCenter = (RelativeLayout) findViewById(R.id.btn_MainCaseCenter);
		btn_MainBills = (RelativeLayout) findViewById(R.id.btn_MainBills);
		btn_MainVideo = (RelativeLayout) findViewById(R.id.btn_MainVideo);
		btn_MainPicture = (RelativeLayout) findViewById(R.id.btn_MainPicture);
		btn_DocumentUpload= (RelativeLayout) findViewById(R.id.btn_DocumentUpload);
		btn_back=(Button) findViewById(R.id.main_back);

		wasUrl = new VideoParamUtils(getApplicationContext()).getUrlWas() ;
		magwUrl = new VideoParamUtils(getApplicationContext()).getUrlMagw() ;
		vcid = new VideoParamUtils(getApplicationContext()).getVcid() ;
		uid = new UserDataUtils(getApplicationContext()).getUserCode();

		rl_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, context));
		progressDialog = ProgressDialog.createDialog(this);
		progressDialog.setMessage("正在加载中...");

		// config是持久化存储时用户临时信息的文件，先写入一个默认值
		SharedPreferences mySharedPreferences = getSharedPreferences("config",
				Context.MODE_PRIVATE);
        // Every launch starts with Uploading set to false; the editor is kept in a field because
        // Logout writes through it again.
        editor = mySharedPreferences.edit();
        editor.putBoolean("Uploading", false).commit();

	}

	@Override
	protected void initEvents() {
		btn_back.setOnClickListener(this);
		btn_MainCaseCenter.setOnClickListener(this);
		btn_MainBills.setOnClickListener(this);
		btn_MainVideo.setOnClickListener(this);
		btn_MainPicture.setOnClickListener(this);
		btn_DocumentUpload.setOnClickListener(this);
		findViewById(R.id.btn_MainSetting).setOnClickListener(this);
		findViewById(R.id.main_msg).setOnClickListener(this);

		// Started here and stopped by class in Logout.
		Intent intent = new Intent(this, ListenNetStateService.class);
		startService(intent);
	}

	@Override
	public void onClick(View v) {
		// Most tiles open their screen directly; messages and bills first fetch data in the
		// background and open their screen only if the fetch reports success.
		switch (v.getId()) {

		case R.id.btn_MainSetting:
			startActivity(SettingActivity.class);
			break;
		case R.id.main_msg:

			getInfomation();

			break;
		case R.id.btn_MainVideo:

			startActivity(VideoFolderListActivity.class);
			break;

		case R.id.btn_MainPicture:

			startActivity(PicFolderListActivity.class);
			break;
		case R.id.btn_DocumentUpload:
			startActivity(DocumentUploadActivity.class);
			break;
		case R.id.btn_MainBills:

			getBillsList();
			break;
		case R.id.btn_MainCaseCenter:

			startActivity(CaseCenterActivity.class);

			break;
		case R.id.main_back:
			finish();
			break;
		}
	}


	/**
	 * 获取消息列表
	 */
	private void getInfomation() {
		// Runs the fetch off the UI thread while the progress dialog shows, then compares the
		// returned string with three fixed results: connection failure shows a timeout toast,
		// success opens the message-type screen, failure shows a retry toast. A null or unmatched
		// result only closes the dialog.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				NetWorkUtils net = new NetWorkUtils(context);
				return net.getInfomationFromNet("1","");
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				if (result != null && result.equals("网络连接失败")) {
					Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
				} else if (result != null && result.equals("交互成功")) {
					startActivity(new Intent(context,InfomationTypeActivity.class));
				} else if (result != null && result.equals("交互失败")) {
					Toast.makeText(context, "网络连接失败，请重试或联系管理员",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();

	}

	/**
	 * 获取账单列表
	 */
	private void getBillsList() {

		// Same pattern as getInfomation, but success opens BillsActivity; a null or unmatched
		// result closes the dialog with no message.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				NetWorkUtils netWorkUtils= new NetWorkUtils(context);
				return netWorkUtils.getBillsList();
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				if (result != null && result.equals("网络连接失败")) {
					Toast.makeText(context, "网络连接超时了", Toast.LENGTH_SHORT).show();
				} else if(result != null && result.equals("交互成功")){
					startActivity(new Intent(context,BillsActivity.class));
				} else if(result != null && result.equals("交互失败")){
					Toast.makeText(context, "网络连接失败，请重新或联系管理员", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();

	}

	/**
	 * 获取案件列表
	 */
	private void getCaseList() {

		// Shows no progress dialog, and an empty or null result still opens the case center after
		// a failure toast.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				NetWorkUtils netWorkUtils= new NetWorkUtils(context);
				// Updates case status before requesting the list, both on the worker thread; only
				// the list call's result decides the outcome.
				netWorkUtils.updateCaseStustas();
				return netWorkUtils.getCaseList("10","1","0");
			}

			@Override 
			protected void onPostExecute(String result) {
				if (TextUtils.isEmpty(result)) {  
					Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context,CaseCenterActivity.class));

				} else if(result != null && result.equals("交互成功")){
					startActivity(new Intent(context,CaseCenterActivity.class));
				} else if(result != null && result.equals("交互失败")){
					Toast.makeText(context, "网络连接失败，请重新或联系管理员", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();

	}

	
	/**
	 * Registration and the listener are set up only when a connection exists; otherwise a toast
	 * asks the user to log in again, onMessageListener stays null and onDestroy skips removing it.
	 */
	private void init(){
		
		NetWorkUtils net = new NetWorkUtils(getApplicationContext());
		
		application = RenraToApplication.getInstance();
	    client = application.getClient();
		
	    if (net.getConnectState()) {
		
		registToVideo();
	    
		// The listener does no work itself: it maps the two login notifications onto handler codes
		// and posts them to wasHandler; other message types are only logged.
		onMessageListener = new OnMessageListener() {

			@Override
			public void onMessage(com.talletia.sipphone.android.message.Message msg) {
				LogClass.getLogInstance()
						.addLog(TAG,
								String.format("APP <<< onMessage %d",
										msg.getType().getType()));
				switch (msg.getType()) {
				case NOTIFY_LOGIN_SUCC:
					Message message = wasHandler.obtainMessage();
					message.what = NOTIFY_LOGIN_SUCCESS;
					wasHandler.sendMessage(message);

					break;
				case NOTIFY_LOGIN_FAIL:
					Message message2 = wasHandler.obtainMessage();
					message2.what = NOTIFY_LOGIN_FAILED;
					wasHandler.sendMessage(message2);

					break;
				default:
					break;
				}
			}
		};
		client.addListener(onMessageListener);
	    }else {
			Toast.makeText(getApplicationContext(), "无网络，请检查您的网络并重新登录", Toast.LENGTH_SHORT).show();
			
		}

	}
	
	/**
	 * Sets server URLs and the local storage path on the client, resets Constants.registFlag to 0,
	 * then runs regist on the application's executor off the UI thread. A return of 0 posts
	 * REGISTER_WAS_SUCCESS; any other value posts REGISTER_WAS_FAILED with the code in arg1, for
	 * example -2, which makes the handler set registFlag to 1.
	 */
	private void registToVideo() {
		
		HashMap<String, String> wasmagwUrl = new HashMap<String, String>();
		wasmagwUrl.put("wasurl", wasUrl);
		wasmagwUrl.put("magwurl", magwUrl);
	    client.setServerURL(wasmagwUrl);  
	    Constants.registFlag = 0;

		HashMap<String, String> appdata = new HashMap<String, String>();
		String path = CreateFile.getVideoPath("ztesdk");
		appdata.put("localpath", path);
		client.setUWCData(appdata);

		application.getExec().execute(new Runnable() {
			public void run() {

				HashMap<String, String> extraInfo = new HashMap<String, String>();

				extraInfo.put("vcid", vcid);  
				extraInfo.put("uid", uid);
				extraInfo.put("encrypt", "1");

				System.out.println("vcid:"+vcid+"------uid:"+uid);

				int res = client.regist(extraInfo);

				Message message = wasHandler.obtainMessage();
				if (res == 0) {
					message.what = REGISTER_WAS_SUCCESS;
				} else {
					message.what = REGISTER_WAS_FAILED;
					message.arg1 = res;
				}
				wasHandler.sendMessage(message);
			}
		});	
	}

	OnMessageListener onMessageListener ;

	
	/**
	 * Built in a field initializer, so it is bound to the thread that constructs the activity, the
	 * main thread, and every case runs there. Registration failure and both login outcomes remove
	 * onMessageListener first.
	 */
	private Handler wasHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_WAS_SUCCESS:
				LogClass.getLogInstance().addLog(TAG, "register was successful");

				// The phone number comes from the client's data map after a successful regist and
				// is sent as terminalID, with uid as phoneNo.
				HashMap<String, String> appdata = client.getUWCData();
				tel = appdata.get("phonenum");
				final NetWorkUtils net = new NetWorkUtils(getApplicationContext());
				
				if (net.getConnectState()) {
					
					// Posts the uid and phone number to protectVideoConnect.action on a plain
					// thread; resultCode under jsonstr.ReturnMsgDto becomes resultCode1, which is
					// set to "110" when the connection fails or the JSON can't be parsed.
					new Thread(new Runnable() {

					public void run() {    

						CiInfoHttpConnect chf= new CiInfoHttpConnect();
						JSONObject obj = new JSONObject();
						try {
							obj.put("phoneNo", uid);
							obj.put("terminalID", tel);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						List<NameValuePair> pair = new ArrayList<NameValuePair>();
						pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
						
						 
						String responseStr=chf.getBaseInfo(pair, getApplicationContext(), "protectVideoConnect.action", Constants.ACCESS_HTTP);
						
						Message msg = new Message();  
						
						if (responseStr.equals("网络连接失败")) {  
							resultCode1 = "110";
						} else {
							try {
								JSONObject bizDto1 = new JSONObject(responseStr)
										.getJSONObject("jsonstr");
								JSONObject returnMsgDto = bizDto1.getJSONObject("ReturnMsgDto");
								resultCode1 = returnMsgDto.getString("resultCode");

								if (resultCode1.equals("1")) {
									resultCode1 = "1";
								} else if (resultCode1.equals("0")) {
									resultCode1 = "0";
								}

							} catch (JSONException e) {
								e.printStackTrace();
								resultCode1 = "110";
								
							}

						}

						final Message done = msg;
						// h1 is assigned later in this same handleMessage call, so posting through
						// wasHandler holds the send until that call returns and h1 is set.
						wasHandler.post(new Runnable() {
							public void run() {
								h1.sendMessage(done);
							}
						});
					
					}
				}).start();
					
					// Shows a toast only when the server refused the data ("0") or the call failed
					// ("110"); "1" stays silent and any other code is ignored.
					h1 = new Handler() {

						public void handleMessage(Message msg) {

							if(resultCode1.equals("1"))
							{
								// 注册数据保存成功，无需提示
							} else if (resultCode1.equals("0")) {
								Toast.makeText(context, "视频组件注册保存数据失败，请联系管理员", Toast.LENGTH_SHORT).show();
							} else if (resultCode1.equals("110")) {
								Toast.makeText(context, "视频组件注册保存数据失败，请联系管理员", Toast.LENGTH_SHORT).show();
							}

						};
					};
				}else{
					if(!net.getConnectState()){
						Toast.makeText(context, "无网络，请检查您的网络并重新登录", Toast.LENGTH_SHORT).show();
					}
				}

				break;
			// On registration failure an arg1 of -2 sets registFlag to 1; every failure
			// unregisters the client on the executor and then posts UNREGISTER_WAS, which only
			// logs.
			case REGISTER_WAS_FAILED:
				client.removeListener(onMessageListener);
				LogClass.getLogInstance().addLog(TAG, "register was failed");  
				if(msg.arg1 == -2){
					Constants.registFlag = 1;
				}

				application.getExec().execute(new Runnable() {
					@Override
					public void run() {
						client.unregist();
						Message message = wasHandler.obtainMessage();
						message.what = UNREGISTER_WAS;
						wasHandler.sendMessage(message);
					}
				});

				break;
			// Login confirmed: saves "1" as the video-registration flag and starts
			// UserPhoneService, which onDestroy stops.
			case NOTIFY_LOGIN_SUCCESS:
				client.removeListener(onMessageListener);
				new UserDataUtils(getApplicationContext()).saveVideoRegist("1");
				LogClass.getLogInstance().addLog(TAG, "register sipphone successful");

				startListeServer();
				
				
				break;
			// Unregisters off the main thread and sets registFlag to 1, the same value a -2
			// registration result sets.
			case NOTIFY_LOGIN_FAILED:
				client.removeListener(onMessageListener);
				application.getExec().execute(new Runnable() {
					@Override
					public void run() {
						client.unregist();
						Message message = wasHandler.obtainMessage();
						message.what = UNREGISTER_WAS;
						wasHandler.sendMessage(message);
					}
				});
				Constants.registFlag = 1;
				LogClass.getLogInstance().addLog(TAG, "register sipphone failed");

				break;
			case UNREGISTER_WAS:
				LogClass.getLogInstance().addLog(TAG, "register sipphone failed, then unregister was successful");
				break;
			}
			return true;
		}

	});
	
	
	/**
	 * Receives only the UNREGISTER_WASS code that unRegister posts after logout, and only logs it.
	 */
	private Handler wasHandler2 = new Handler(new Handler.Callback() { 

		@Override 
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UNREGISTER_WASS:
						Log.d(TAG, "clear regis tel info"); 
						break; 
			} 
			return true;
		}

	});	
	
	private void startListeServer() {  
		
		
		Intent intent = new Intent(getApplicationContext(), UserPhoneService.class);
		
		startService(intent);  
		
		
	}
	
	/**
	 * Called from onDestroy; uses the application context saved in onCreate.
	 */
	private void stopListeServer() {
		
		
		System.out.println("...停止视频服务...");
		
		Intent intent = new Intent(context, UserPhoneService.class);
		
		stopService(intent); 
		  
	}
	
	@Override
	protected void onDestroy() {
		
		stopListeServer();
		if (onMessageListener != null) {
			client.removeListener(onMessageListener);
		}
		
         super.onDestroy();  
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	
	
	
/**
 * Button1 closes the dialog and calls Logout; button2 only closes it.
 */
private void showQuitDialog() {
		
		QuitDialog.QuitDialogBuilder builder = new QuitDialog.QuitDialogBuilder(this);
		builder.setButton1(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				Logout();
				
			}
		});
		builder.setButton2(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		builder.create().show();
	}



/**
 * Shows its own dialog bound to this activity, calls logOut on a worker thread, and treats only
 * the result "1" as success. On success it unregisters the client, finishes sub-activities, stops
 * the network-state and upload services, clears the stored password, resets the upload flag and
 * opens the login screen; any other result, null included, shows a network toast.
 */
private void Logout() {
	
    
	
	new AsyncTask<Void, Void, String>() {
		
		private ProgressDialog logoutdialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			logoutdialog=ProgressDialog.createDialog(MainActivity.this);
			logoutdialog.setMessage("正在注销，请稍后...");
			logoutdialog.show();

		}
		
		@Override
		protected String doInBackground(Void... params) {
			NetWorkUtils netWorkUtils= new NetWorkUtils(context);
			return netWorkUtils.logOut();
		}
		
		@Override
		protected void onPostExecute(String result) {
			logoutdialog.dismiss();
			Log.i("KKK", "退出后的返回值**********************："+result);
			if (!TextUtils.isEmpty(result) && result.equals("1")) {  
					// Returns at once; the unregist itself runs on the executor, so it can finish
					// after the login screen opens.
					unRegister();
					 AppManager.getAppManager().finishSubActivity();
					 
					 Intent service3 = new Intent(MainActivity.this,ListenNetStateService.class);
					 MainActivity.this.stopService(service3);
					 
				   Intent service1 = new Intent(MainActivity.this,UploadPicAndVideoService.class);
				   MainActivity.this.stopService(service1);
				   
				   Log.i("sysy","ListenNetStateService*******stopService");
					//登录密码需要重新填写
			        editor.putString("loginPassWord", "");
			        editor.putBoolean("Uploading", false);
					editor.commit();
					startActivity(LoginActivity.class);
			}else{
				Toast.makeText(context, "网络不给力，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		}
	}.execute();
	
}

/**
 * 
 * 解绑
 * 
 */
private void unRegister(){

	// Runs unregist on the executor and posts UNREGISTER_WASS to wasHandler2 rather than
	// wasHandler, so logout never passes through the registration cases.
	application.getExec().execute(new Runnable() {
		@Override
		public void run() {
			client.unregist();
			Message message = wasHandler2.obtainMessage();
			message.what = UNREGISTER_WASS;
			wasHandler2.sendMessage(message);
		}
	});
	
}

	
}
