/*
 * Keeps a background service running that watches network connectivity, reports the mobile user as
 * online and resumes queued file uploads for the user's phone number. onCreate registers a
 * connectivity receiver that writes the shared Constants.WIFI flag and starts two timers. One
 * timer calls mobileuserOnline every 20 seconds. The other checks each minute for pending upload
 * rows and, when the flag and the "Uploading" preference allow, posts message 1 to a main-thread
 * handler that fills a thread pool with upload runners. regist and unRegister run UwcClient calls
 * on the application executor and report back through wasHandler and wasHandler2, which show
 * toasts, send the terminal number to the backend and start UserPhoneService after SipPhone login.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.DB.DBCaseUploadInfo;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.DB.DBUploadFile;
import com.talrivel.survey.b.android.renrato.model.CaseUploadInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.network.CiInfoHttpConnect;
import com.renrato.app.application.RenraToApplication;
import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.log.LogClass;
import com.talletia.ngcc.uwc.message.OnMessageListener;
import com.talletia.ngcc.uwc.service.UserPhoneService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenNetStateService extends Service {

	/**
	 * Values for Message.what; the registration, login and UNREGISTER_WAS results go to
	 * wasHandler, and UNREGISTER_WASS goes to wasHandler2.
	 */
	public static final int BEGIN_CALL_OUTT = 50;
	public static final int NOTIFY_LOGIN_FAILED = 35;
	public static final int NOTIFY_LOGIN_SUCCESS = 34;
	public static final int REGISTER_WAS_FAILED = 33;
	public static final int REGISTER_WAS_SUCCESS = 32;
	public static final int UNREGISTER_WAS = 36;
	public static final int UNREGISTER_WASS = 49;

	private static final String TAG = "ForegroundService";

	private static final int NOTIFICATION_ID = 1;

	private NotificationManager mNM;

	/**
	 * Reflected Service methods looked up in onCreate; each is null when the running platform does
	 * not have that method.
	 */
	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	private static final Class<?>[] mSetForegroundSignature = new Class<?>[] {
			boolean.class};			
	private static final Class<?>[] mStartForegroundSignature = new Class<?>[] {
	int.class, Notification.class};
	private static final Class<?>[] mStopForegroundSignature = new Class<?>[] {
	boolean.class};

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private Context context;
	private List<MobileUploadImgDto> mobileUploadImgDtoList;
	private ExecutorService mES = null;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private Timer registerTimer = new Timer();
	private Date lastDate = new Date();
	private DBUploadFile dbUploadFile;
	private DBCaseUploadInfo caseUploadInfo;
	private String phoneNo;
	private List<MobileUploadImgDto> uploadFileList;
	private Timer checkUploadTimer;
	private TimerTask checkUploadTask;
	private Timer mobileuserOnlineTimer;
	private TimerTask mobileuserOnlinetimerTask;
	/**
	 * Copy of the "Uploading" preference, refreshed on each run of the one-minute upload check.
	 */
	private boolean Uploading;
	private Handler handler;
	private DBMobileUploadImg dbMobileUploadImg;

	private String caseNo;
	/**
	 * While this stays false, startForegroundCompat calls startForeground directly on ECLAIR or
	 * newer and uses the reflected handles only on older platforms.
	 */
	private boolean mReflectFlg = false;
	/**
	 * Reused argument arrays; their slots are overwritten just before each reflective invoke.
	 */
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	private String uploadCaseNo;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.i("syso", "网络状态已经改变");
				// The active network is looked up again on every broadcast; getActiveNetworkInfo
				// returns null when no network is connected.
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				Log.e("syso", "+++++++++++++++++++info:" + String.valueOf(info));
				if (info == null) {
					Constants.WIFI = false;
					Toast.makeText(context, "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
					// Stores "0" as the video registration state; NOTIFY_LOGIN_SUCCESS stores "1",
					// so losing the network clears that state.
					new UserDataUtils(getApplicationContext()).saveVideoRegist("0");
					
				} else {
					// Wi-Fi and mobile both set the flag to true, so it means "some usable
					// network". Any other network type leaves the previous value unchanged.
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						Constants.WIFI = true;
						Log.i("syso", "WIFI网络");
					}
					else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						Constants.WIFI = true;
						Log.i("syso", "手机网络");
					}

				}
			}
		}
	};
	/**
	 * Set in the REGISTER_WAS_SUCCESS branch before the worker thread starts; the worker posts to
	 * it so the result is handled on the main thread.
	 */
	Handler h1;
	
	/**
	 * Filled by regist and read later by the executor and worker runnables.
	 */
	String wasUrl = "";
	String magwUrl = "";
	String vcid = "";
	String uid = "";
	String resolution = "";
	UwcClient client;
	/**
	 * 应用实例
	 */
	RenraToApplication application;
	/**
	 * Written by the backend worker thread and read by h1: "1" means saved, "0" means rejected,
	 * and "110" means a connection or JSON parse failure.
	 */
	String resultCode1 = "";
	String tel = "";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		try {
			mStartForeground = ListenNetStateService.class.getMethod("startForeground",
			mStartForegroundSignature);
			mStopForeground = ListenNetStateService.class.getMethod("stopForeground",
			mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
			// Running on an older platform.
			mStartForeground = mStopForeground = null;
		}
		try {
			// If neither setForeground nor startForeground can be found, onCreate throws
			// IllegalStateException and the service does not start.
			mSetForeground = getClass().getMethod("setForeground",
			mSetForegroundSignature);
		} catch (NoSuchMethodException e) {
			if (mStartForeground == null) {
				throw new IllegalStateException(
				"OS doesn't have Service.startForeground OR Service.setForeground!");
			}
			mSetForeground = null;
		}
		// The application context is passed to the database helpers and NetWorkUtils.
		context = getApplicationContext();

		IntentFilter mFilter = new IntentFilter();
		// Mode 0 is MODE_PRIVATE. The "config" file carries the "Uploading" and "uploadCaseNo"
		// keys read below.
		sp = getSharedPreferences("config", 0);
		edit = sp.edit();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver registered here is unregistered in onDestroy.
		registerReceiver(mReceiver, mFilter);
		dbUploadFile = new DBUploadFile(context);
		caseUploadInfo = new DBCaseUploadInfo(context);
		// Read once at creation; each pending-upload query filters on this value.
		phoneNo = new UserDataUtils(context).getUserCode();
		
		// A Handler built with no arguments binds to the looper of the thread running onCreate, so
		// addTaskToHttpUpload runs there and not on the Timer thread.
		handler = new Handler() {  
			@Override  
			public void handleMessage(Message msg) {
				switch (msg.what) { 
					case 1:
						addTaskToHttpUpload();
						break;
					default:
						break;
				}
				super.handleMessage(msg);  
						
			}
		};

		mobileuserOnlineTimer = new Timer();
		mobileuserOnlinetimerTask = new TimerTask() {
			@Override
			public void run() {
				mobileuserOnline();
			}
		};
		// First run after 1 second, then every 20 seconds, on the Timer's own background thread.
		mobileuserOnlineTimer.schedule(mobileuserOnlinetimerTask, 1000, 1000 * 20);
		
		checkUploadTimer = new Timer();
		checkUploadTask = new TimerTask() {
			@Override 
			public void run() {
				try {
					uploadFileList = dbUploadFile.queryImageByCondition("Mobile = '"
					+ phoneNo + "'");
					// The default is true, so if the key was never written no resume is triggered.
					Uploading = sp.getBoolean("Uploading", true);
					Log.i("sysy", "续传：uploadFileList" + uploadFileList.size() + "++++"
					+ String.valueOf(uploadFileList));
					Log.i("sysy", "续传：Constants.WIFI" + Constants.WIFI);
					Log.i("sysy", "续传：Uploading" + Uploading);
					// Resumes only when all of these hold: the network flag is true, rows are
					// pending and no upload is marked as running. Message 1 hands the work to the
					// handler.
					if (Constants.WIFI == true && uploadFileList != null) {
						if (Uploading == false && uploadFileList.size() > 0) {
							Log.i("续传", "续传");
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Starts after 1 second and repeats every 60 seconds. Exceptions inside the task are
		// caught, which keeps the Timer thread alive.
		checkUploadTimer.schedule(checkUploadTask, 1000, 1000 * 60);
	}

	/**
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	void startForegroundCompat(int id, Notification notification) {
		// If we have the new startForeground API, then use it.
		if (mReflectFlg) {
			// Uses the reflected method only when mReflectFlg is set.
			if (mStartForeground != null) {
				mStartForegroundArgs[0] = Integer.valueOf(id);
				mStartForegroundArgs[1] = notification;
				invokeMethod(mStartForeground, mStartForegroundArgs);
				return;
			}

			// Fall back on the old API.
			mSetForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mSetForeground, mSetForegroundArgs);
			mNM.notify(id, notification);
		} else {
			// ECLAIR is API level 5, the first level with startForeground. Older levels use
			// setForeground and then post the notification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				startForeground(id, notification);
			} else {
				// Fall back on the old API.
				mSetForegroundArgs[0] = Boolean.TRUE;
				invokeMethod(mSetForeground, mSetForegroundArgs);
				mNM.notify(id, notification);
			}
		}
	}

	/**
	 * Calls the method on this service. Invocation and access failures are only logged, so the
	 * caller carries on as if the call had succeeded.
	 */
	void invokeMethod(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			// Should not happen.
			Log.w("ApiDemos", "Unable to invoke method", e);
		} catch (IllegalAccessException e) {
			// Should not happen.
			Log.w("ApiDemos", "Unable to invoke method", e);
		}
	}

	private void mobileuserOnline() {
		// A new NetWorkUtils is created on each 20-second tick.
		NetWorkUtils netWorkUtils = new NetWorkUtils(context);
		netWorkUtils.MobileuserOnline();
	}

	private void addTaskToHttpUpload() {
		// Marking the upload as running before any work starts stops the minute timer from queuing
		// the same rows again until the flag is set back to false.
		edit.putBoolean("Uploading", true);
		edit.commit();
		uploadCaseNo = sp.getString("uploadCaseNo", "");
		// shutdownNow interrupts any runners left from an earlier batch before a new pool of 5
		// threads replaces it.
		if (mES != null) {
			mES.shutdownNow();
			mES = null;
		}
		// 建立一个固定大小的线程池
		mES = Executors.newFixedThreadPool(5);
		try {
			mobileUploadImgDtoList = dbUploadFile.queryImageByCondition("Mobile = '" + phoneNo + "'");
			// The case number comes from the first pending row. An empty list throws here, and the
			// catch below logs the exception.
			String caseNo = mobileUploadImgDtoList.get(0).getCaseNo();
			CaseUploadInfoDto caseUploadInfoDto = caseUploadInfo.findNameByCondition("CaseNo = '" + caseNo + "'");
			Log.i("KKK", "**************正在上传的案件号************：" +uploadCaseNo );
			int totalCount = caseUploadInfoDto.getTotalCount(); // 提交的总数
			// Example: totalCount 10 with 4 rows still pending gives olduploadcount 6. Each runner
			// receives both numbers.
			int olduploadcount = totalCount - mobileUploadImgDtoList.size(); // 已经上传的总数
			Log.i("KKK", "**************续传总数************：" + totalCount);
			Log.i("KKK", "**************已经上传的总数************：" + olduploadcount);

			for (int i = 0; i < mobileUploadImgDtoList.size(); i++) {
				// 有一个存储图片信息的类 MobileUploadImgDto
				MobileUploadImgDto mobileUploadImgDto = mobileUploadImgDtoList.get(i);
				String name = "线程" + i;
				// 有一个重写了run方法的上传线程
				UploadPicAndVideoHttpThread runner = new UploadPicAndVideoHttpThread(mobileUploadImgDto, i, context, mES,totalCount, olduploadcount);
				Log.i("KKK", "增加续传线程: " + name);
				mES.execute(runner);
			}
			// shutdown lets the queued runners finish but accepts no new ones.
			mES.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	private void startListeServer() {
		// Runs once SipPhone login succeeds in wasHandler.
		Intent intent = new Intent(getApplicationContext(), UserPhoneService.class);
        startService(intent);
    }
	/**
	 * 注册
	 */	
	public void regist() {
		// 判断网络
		NetWorkUtils net = new NetWorkUtils(getApplicationContext());
		// 获取客户端
		application = RenraToApplication.getInstance();
		client = application.getClient();
		// 初始化registFlag
		Constants.registFlag = 0;
		// 获取was、magw的url，从而组装为map集合，然后通过setServerURL（）方法将此map集合设置为客户端实例的数据
		wasUrl = new VideoParamUtils(getApplicationContext()).getUrlWas();
		magwUrl = new VideoParamUtils(getApplicationContext()).getUrlMagw();
		vcid = new VideoParamUtils(getApplicationContext()).getVcid();
		uid = new UserDataUtils(getApplicationContext()).getUserCode();
		resolution = new SettingDataUtils(getApplicationContext()).getVideopx();
		// Without a connection nothing is sent to the client and only a toast is shown.
		if (net.getConnectState()) {
			// 设置wasUrl、magwUrl路径
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("wasurl", wasUrl);
			map.put("magwurl", magwUrl);
			client.setServerURL(map);

			// 设置localpath路径
			HashMap<String, String> map2 = new HashMap<String, String>();
			// The SDK's local path is the video directory that CreateFile returns for "ztesdk".
			String path = CreateFile.getVideoPath("ztesdk");
			map2.put("localpath", path );
			client.setUWCData(map2);

			// 注册到服务端，调用SDK的regist方法；
			application.getExec().execute(new Runnable() {

				@Override
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("vcid", vcid);
					map.put("uid", uid);
					map.put("encrypt", "1");
					// Runs on the application executor. A return of 0 means success; any other
					// code goes in arg1, and wasHandler treats -2 as "network unreachable".
					int res = client.regist(map);
					Message message = wasHandler.obtainMessage();
					// 根据返回值，发送网络注册成功或失败的Message
					if (res == 0) {
						message.what = REGISTER_WAS_SUCCESS;
					} else {
						message.what = REGISTER_WAS_FAILED;
						message.arg1 = res;
					}
					wasHandler.sendMessage(message);

				}
			});

			// 添加SipPhone的消息监听
			client.addListener(new OnMessageListener() {

				@Override
				public void onMessage(com.talletia.sipphone.android.message.Message msg) {
					// Logs the numeric message type before the switch dispatches on it.
					LogClass.getLogInstance().addLog(
							"ListenNetStateService",
							String.format("APP <<< onMessage %d",
									Integer.valueOf(msg.getType().getType())));
					switch (msg.getType()) {
					// 监听返回的登录SipPhone成功或失败的情况，并向handler发送相应的Message，在handler中处理
					
					case NOTIFY_LOGIN_SUCC:// 登录SipPhone成功
						Message message = wasHandler.obtainMessage();
						message.what = NOTIFY_LOGIN_SUCCESS;
						wasHandler.sendMessage(message);
						break;
					case NOTIFY_LOGIN_FAIL:// 登录SipPhone失败
						Message message2 = wasHandler.obtainMessage();
						message2.what = NOTIFY_LOGIN_FAILED;
						wasHandler.sendMessage(message2);
						
						break;
					default:
						break;
					}
				}
			});
		} else {
			Toast.makeText(getApplicationContext(),"无网络，请检查您的网络并重新登录", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Field initialisers run on the thread that constructs the service, so results posted here are
	 * handled on that thread's looper, where toasts can be shown. Returning true marks each
	 * message as handled.
	 */
	private Handler wasHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_WAS_SUCCESS:// 注册成功
				LogClass.getLogInstance().addLog("ListenNetStateService","register was successful");
				HashMap<String, String> map = client.getUWCData();
				// The phone number assigned by the client becomes the terminalID sent to the
				// backend.
				tel = map.get("phonenum");
				NetWorkUtils net1 = new NetWorkUtils(getApplicationContext());
				if (net1.getConnectState()) {

					// 向后台发送tel，调用/protectVideoConnect.action
					Thread worker = new Thread(new Runnable() {

						@Override
						public void run() {
							CiInfoHttpConnect chf = new CiInfoHttpConnect();
							JSONObject obj = new JSONObject();

							try {
								obj.put("phoneNo", uid);
								obj.put("terminalID", tel);

							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							List<NameValuePair> pair = new ArrayList<NameValuePair>();
							pair.add(new BasicNameValuePair("jsonstr", obj.toString()));
							 // Returns either the response body or the literal connection-failure
							 // text that is checked next.
							 String responseStr=chf.getBaseInfo(pair, getApplicationContext(), "protectVideoConnect.action",Constants.ACCESS_HTTP);
							 Message msg=new Message();
						
		
							 if(responseStr.equals("网络连接失败")){
								 resultCode1 = "110";//连接失败
							 }else{
								
								 JSONObject jsomObj;
								try {
									// Reads jsonstr.ReturnMsgDto.resultCode. A parse error sets
									// "110", which h1 reports the same way as a rejection.
									jsomObj = new JSONObject(responseStr).getJSONObject("jsonstr").getJSONObject("ReturnMsgDto");
									resultCode1=jsomObj.getString("resultCode");
									if(resultCode1.equals("1")){//注册成功
										
									}else if(resultCode1.equals("0")){//注册失败
										resultCode1="0";
									}
								} catch (JSONException e) {
									e.printStackTrace();
									resultCode1="110";
								}
							 }
							 h1.sendMessage(msg);
					
						}
					});
					
					// Assigned before worker.start, so the worker can post to it once the call
					// returns. Result "1" shows nothing, "0" and "110" show a failure toast, and
					// any other code is ignored.
					h1 = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (resultCode1.equals("1")) {
								
								
							}else if(resultCode1.equals("0")||resultCode1.equals("110")){
								Toast.makeText(ListenNetStateService.this, "视频组件注册保存数据失败，请联系管理员", Toast.LENGTH_SHORT).show();
								
							}
						}
					};
					worker.start();
					// This break ends the case when connected, so the no-network toast below is
					// reached only when offline.
					break;

				}
				if (!net1.getConnectState()) {
					Toast.makeText(ListenNetStateService.this, "无网络，请检查您的网络并重新登录", Toast.LENGTH_SHORT).show();
				}

				
				break;
			case REGISTER_WAS_FAILED:// 注册失败，Toast注册失败信息
				LogClass.getLogInstance().addLog("ListenNetStateService", "register was failed");
				// Only code -2 sets registFlag to 1 and shows the unreachable message; every other
				// failure code shows the generic failure text.
				if (msg.arg1 == -2) {
					Constants.registFlag = 1;
					Toast.makeText(ListenNetStateService.this, "网络不可达，注册失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ListenNetStateService.this, "视频组件注册失败(注册电话号码失败)，请联系管理员", Toast.LENGTH_SHORT).show();
				}
				// 如果网络注册失败，注销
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
			case NOTIFY_LOGIN_SUCCESS:// 登录SipPhone成功
				new UserDataUtils(getApplicationContext()).saveVideoRegist("1");
				LogClass.getLogInstance().addLog("ListenNetStateService", "register sipphone successful");
				Toast.makeText(ListenNetStateService.this, "SipPhone登录成功", Toast.LENGTH_SHORT).show();
				// The phone listener service starts only after a successful SipPhone login.
				startListeServer();
				break;
			case NOTIFY_LOGIN_FAILED:// 登录SipPhone失败，注销
				application.getExec().execute(new Runnable() {

					@Override
					public void run() {
						client.unregist();
						Message message = wasHandler.obtainMessage();
						message.what = UNREGISTER_WAS;
						wasHandler.sendMessage(message);
					}
				});
				// registFlag is reset to 0 at the start of each regist call and set to 1 here and
				// on the -2 failure.
				Constants.registFlag = 1;
				LogClass.getLogInstance().addLog("ListenNetStateService", "register sipphone failed");
				Toast.makeText(ListenNetStateService.this, "视频组件注册失败(SipPhone登录失败)，请联系管理员", Toast.LENGTH_SHORT).show();
				break;
			case UNREGISTER_WAS:// 已经注销网络注册
				LogClass.getLogInstance().addLog("ListenNetStateService",
						"register sipphone failed, then unregister was successful");
				break;
			default:
				break;
			}

			return true;
		}

	});

	/**
	 * Handles only the result of unRegister, with a toast when unregistering finishes.
	 */
	private Handler wasHandler2 = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UNREGISTER_WASS:// 已经注销网络注册
				Toast.makeText(ListenNetStateService.this, "注销电话号码成功",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			return true;
		}

	});

	public void unRegister() {

		application = RenraToApplication.getInstance();
		client = application.getClient();
		// 判断网络
		NetWorkUtils net = new NetWorkUtils(getApplicationContext());
		// When offline the method does nothing and shows no message.
		if (net.getConnectState()) {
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("sysy", "ListenNetStateService**********onDestroy");
		// Both timers and their tasks are cancelled, and the receiver registered in onCreate is
		// removed so no more broadcasts reach this service.
		mobileuserOnlineTimer.cancel();
		checkUploadTimer.cancel();
		mobileuserOnlinetimerTask.cancel();
		checkUploadTask.cancel();
		registerTimer.cancel();
		unregisterReceiver(mReceiver);
	}

}
