/*
 * Registers the device with a video-call service in two stages and tracks progress in shared
 * Constants flags. init() gets the client from the application and first unregisters on a
 * background thread; handlerself then stores the registration state as "0" and calls regist().
 * regist() sets the server URLs and a recording path, attaches a message listener and runs the
 * client registration on the application's executor. Results from that task and from the listener
 * all arrive as messages on wasHandler, which reports the assigned phone number to a backend on
 * success and stores "1" and starts UserPhoneService on login success; failures clear the
 * in-progress flag, unregister again and show a toast.
 */
package com.talrivel.survey.b.android.renrato.video;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.network.CiInfoHttpConnect;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.CreateFile;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.SettingDataUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.utils.VideoParamUtils;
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

public class RegistVideo{
	/**
	 * Written by the reporting thread and read by resultHandler; "110" marks either the
	 * connection-failure response or a JSON parse failure.
	 */
	String resultCode1 = "";
	private UwcClient mClient;
	String wasUrl = "";
	String magwUrl = "";
	private String vcid;
	
	private String resolution ="";
	
    String uid = "";
	/**
	 * Reason codes passed to the constructor; whichReason maps each one to its own Constants flag.
	 */
	public static final int REGIST_BY_NETCHANGE = 1;
	public static final int REGIST_BY_BEGINCALL = 2;
	public static final int REGIST_BY_REOPEN = 3;
	public static final int ONCALL = 4;// 电话是否已经建立的标志
	public static final int REGIST_BY_OPTION_TIMEOUT = 5;
	/**
	 * Message codes handled by wasHandler; UNREGISTER_WASS is handled by handlerself instead.
	 */
	public static final int REGISTER_WAS_SUCCESS = 32;// 注册was成功
	public static final int REGISTER_WAS_FAILED = 33;// 注册was失败
	public static final int NOTIFY_LOGIN_SUCCESS = 34;// sipphone登录成功
	public static final int NOTIFY_LOGIN_FAILED = 35;// sipphone登录失败
	public static final int UNREGISTER_WAS = 36;// 解注册was
	public static final int BEGIN_CALL_OUTT = 50;
	public static final int UNREGISTER_WASS = 49;

	/**
	 * Chooses which Constants flag whichReason updates for this instance.
	 */
	private int reason;
	private Context context;
	private RenraToApplication application;
	OnMessageListener onMessageListener;
	Handler resultHandler;
	
	public RegistVideo(Context context,int reason) {
		this.context = context;
		this.reason = reason;
		
	}
	
	/**
	 * Must run before regist(), because it sets application and mClient, which regist() and
	 * wasHandler use; unRegister() leads on to regist() only when the network is connected at this
	 * moment, and otherwise nothing further happens.
	 */
	public void init() {
		this.application = RenraToApplication.getInstance();
		mClient = application.getClient();
		
		unRegister();
	}
	
	
	/**
	 * Status 1 sets the chosen flag true and any other status sets it false; an unknown reason
	 * changes nothing. For example, whichReason(REGIST_BY_BEGINCALL, 2) sets
	 * Constants.IS_REGIST_BY_BEGINCALL to false.
	 */
	public void whichReason(int reason, int registStatus){
		switch (reason) {
		case REGIST_BY_NETCHANGE:
			Constants.IS_REGIST_BY_NETCHANGE = isRegistBegin(registStatus);
			break;
		case REGIST_BY_BEGINCALL:// 开始通话注册
			Constants.IS_REGIST_BY_BEGINCALL = isRegistBegin(registStatus);
			break;
		case REGIST_BY_REOPEN:
			Constants.IS_REGIST_BY_REOPEN = isRegistBegin(registStatus);
			break;
		case ONCALL:
			Constants.IS_ONCALL = isRegistBegin(registStatus);
			break;
		case REGIST_BY_OPTION_TIMEOUT:
			Constants.IS_REGIST_BY_OPTION_TIMEOUT = isRegistBegin(registStatus);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns a boxed true only for exactly 1.
	 */
	public Boolean isRegistBegin(int value) {
		Boolean b = false;
		if (value == 1) {
			b = true;
		}
		return b;
	}
	
	public void regist(){
		// Set the "registration in progress" flag for this reason; a login result or a failed
		// registration later clears it with status 2.
		whichReason(reason,1);
		LogClass.getLogInstance().addLog("CallTheVideo", "register begin");

		NetWorkUtils connect = new NetWorkUtils(this.context.getApplicationContext());
		// Reset to 0 on every attempt; only the unreachable-network code -2 and a failed sip login
		// set it back to 1.
		Constants.registFlag = 0;
		// Parameters are read afresh on each call, so settings changed between registrations take
		// effect on the next one.
		wasUrl = new VideoParamUtils(context.getApplicationContext()).getUrlWas();
		magwUrl = new VideoParamUtils(context.getApplicationContext()).getUrlMagw();
		vcid = new VideoParamUtils(context.getApplicationContext()).getVcid();
		uid = new UserDataUtils(context.getApplicationContext()).getUserCode();
		resolution = new SettingDataUtils(context.getApplicationContext()).getVideopx();
		
		// Without a connection, the flag is cleared and a toast is shown, and no listener or
		// registration call is made.
		if(connect.getConnectState()){
			// 设置服务器
			HashMap<String, String> serverURL = new HashMap<String, String>();
			serverURL.put("wasurl", wasUrl);
			serverURL.put("magwurl",magwUrl);
			mClient.setServerURL(serverURL);
			// localpath用于存放录像文件
			HashMap<String, String> ZTESDKData = new HashMap<String, String>();
			String localpath = CreateFile.getVideoPath("ztesdk");
			ZTESDKData.put("localpath", localpath);
			mClient.setUWCData(ZTESDKData);
			
			
			// The blocking regist call stays off the calling thread; a result of 0 becomes
			// REGISTER_WAS_SUCCESS, and any other value becomes REGISTER_WAS_FAILED with the code
			// in arg1 so the handler can single out -2.
			Runnable registTask = new Runnable() {
				public void run() {
					HashMap<String, String> registData = new HashMap<String, String>();
					registData.put("vcid", vcid);
					registData.put("uid", uid);
					registData.put("encrypt", "1");
					int code = mClient.regist(registData);
					Message msg = wasHandler.obtainMessage();
					if (code == 0) {
						msg.what = REGISTER_WAS_SUCCESS;
					} else {
						msg.what = REGISTER_WAS_FAILED;
						msg.arg1 = code;
					}
					wasHandler.sendMessage(msg);
				}
			};
			
			
			// Added before the task is submitted, so it is already in place when registration
			// starts; wasHandler removes it on either login result or on a failed registration.
			onMessageListener = new OnMessageListener() {
				@Override
				public void onMessage(com.talletia.sipphone.android.message.Message incomingMessage) {
					LogClass.getLogInstance().addLog("CallTheVideo", String.format("APP <<< onMessage %d", incomingMessage.getType().getType()));
					switch (incomingMessage.getType()) {

					case NOTIFY_LOGIN_SUCC:// "sipphone注册成功"
						Message msg = wasHandler.obtainMessage();
						msg.what = NOTIFY_LOGIN_SUCCESS;
						wasHandler.sendMessage(msg);
						break;
					case NOTIFY_LOGIN_FAIL:// "sipphone注册失败"
						Message msg1 = wasHandler.obtainMessage();
						msg1.what = NOTIFY_LOGIN_FAILED;
						wasHandler.sendMessage(msg1);
						break;

					default:
						break;
					}
				}
			};
			mClient.addListener(onMessageListener);
			this.application.getExec().execute(registTask);
			
		}
		else {
			whichReason(reason, 2);
			Toast.makeText(this.context.getApplicationContext(), "无网络，请检查您的网络并重新登录", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Built at field initialisation with no Looper argument, so it binds to the looper of the
	 * thread that constructs RegistVideo, and messages posted from executor threads are handled
	 * there.
	 */
	private Handler wasHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_WAS_SUCCESS:
				LogClass.getLogInstance().addLog("CallTheVideo", "register was successful");
				// The client data after registration holds the assigned number under "phonenum",
				// which is kept in tel and sent to the backend as terminalID.
				HashMap<String, String> uwcData = mClient.getUWCData();
				tel = uwcData.get("phonenum");
				NetWorkUtils connect = new NetWorkUtils(context.getApplicationContext());
				if(connect.getConnectState()){
					// Created on the same thread as wasHandler, so its toast runs there; it shows
					// the toast only for "0" or "110", and "1" stays silent.
					resultHandler = new Handler(){
						@Override
						public void handleMessage(android.os.Message msg1) {
							if (resultCode1.equals("1")) {
							} else if (resultCode1.equals("0")
									|| resultCode1.equals("110")) {
								Toast.makeText(context, "视频组件注册保存数据失败，请联系管理员", Toast.LENGTH_SHORT).show();
							}
						}
					};
					
					// The backend reply is read at jsonstr.ReturnMsgDto.resultCode; for example,
					// {"jsonstr":{"ReturnMsgDto":{"resultCode":"0"}}} leaves resultCode1 as "0"
					// and leads to the failure toast.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							CiInfoHttpConnect chf = new CiInfoHttpConnect();
							JSONObject jsObj = new JSONObject();
							try {
								jsObj.put("phoneNo", uid);
								jsObj.put("terminalID", tel);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("jsonstr", jsObj.toString()));
							String responseStr = chf.getBaseInfo(params, context.getApplicationContext(), "protectVideoConnect.action", Constants.ACCESS_HTTP);
							Message msg = new Message();
							if(responseStr .equals("网络连接失败")){
								resultCode1 = "110";
							}else{
								try {
									JSONObject obj = new JSONObject(responseStr);
									JSONObject jsobj = obj.getJSONObject("jsonstr");
									JSONObject mobj = jsobj.getJSONObject("ReturnMsgDto");
									resultCode1 = mobj.getString("resultCode");
									if(resultCode1.equals("1")){
										
									}else if(resultCode1.equals("0")){
										resultCode1 = "0";
									}

								} catch (JSONException e) {
									e.printStackTrace();
									resultCode1 = "110";
								}
							}
							// The empty message only wakes resultHandler; the outcome travels
							// through resultCode1.
							resultHandler.sendMessage(msg);
						}
					}).start();
					
				
				}else if(!connect.getConnectState()){
					Toast.makeText(context, "无网络，请检查您的网络并重新登录", Toast.LENGTH_SHORT).show();
				}
				
				
				break;
			// Order on failure: remove the listener, clear the flag, show the toast, then
			// unregister on the executor, which posts UNREGISTER_WAS only to log it.
			case REGISTER_WAS_FAILED:
				mClient.removeListener(onMessageListener);
				whichReason(reason, 2);
				LogClass.getLogInstance().addLog("CallTheVideo", "register was failed");
				if(msg.arg1 == -2){
					Constants.registFlag = 1;	// 注册未接通网络访问
					Toast.makeText(context, "网络不可达，注册失败", Toast.LENGTH_SHORT).show();
				}else{		
					Toast.makeText(context, "视频组件注册失败(注册电话号码失败)，请联系管理员", Toast.LENGTH_SHORT).show();
				}
				
				application.getExec().execute(new Runnable() {
					public void run() {
						mClient.unregist();
						Message msg = wasHandler.obtainMessage();
						msg.what = UNREGISTER_WAS;
						wasHandler.sendMessage(msg);
					}
				});
				break;
			case UNREGISTER_WAS:
				LogClass.getLogInstance().addLog("CallTheVideo", "register sipphone failed, then unregister was successful");
				break;
			// This is the only path that stores "1" and starts the listening service.
			case NOTIFY_LOGIN_SUCCESS:
				whichReason(reason, 2);
				new UserDataUtils(context.getApplicationContext()).saveVideoRegist("1");
				LogClass.getLogInstance().addLog("CallTheVideo", "register sipphone successful");
				mClient.removeListener(onMessageListener);
		        startListeServer();
				break;
			// Handled like a failed registration, except that registFlag is set to 1 whatever the
			// cause.
			case NOTIFY_LOGIN_FAILED:
				whichReason(reason, 2);
				mClient.removeListener(onMessageListener);
				application.getExec().execute(new Runnable() {
					public void run() {
						mClient.unregist();
						Message msg = wasHandler.obtainMessage();
						msg.what = UNREGISTER_WAS;
						wasHandler.sendMessage(msg);
					}
				});
				Constants.registFlag = 1;
				LogClass.getLogInstance().addLog("CallTheVideo", "register sipphone failed");
				Toast.makeText(context, "视频组件注册失败(SipPhone登录失败)，请联系管理员", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	 private void startListeServer() {
        Intent intent = new Intent(context.getApplicationContext(), UserPhoneService.class);
        this.context.startService(intent); 
    }
	 
	 /**
	  * Bound to the constructing thread like wasHandler; its single case resets the stored state
	  * to "0" and starts a fresh registration.
	  */
	 private Handler handlerself = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case UNREGISTER_WASS:
							Log.e("UNREGISTER_WAS", "36");
							new UserDataUtils(context.getApplicationContext()).saveVideoRegist("0");
							regist();
						break;
					}
			}
					
		};
	
	 /**
	  * Stays empty until a registration succeeds.
	  */
	 String tel = "";
	 /**
	  * Both result branches post UNREGISTER_WASS, so regist() follows whether unregist succeeds or
	  * not, with the raw code placed in msg.obj.
	  */
	 public void unRegister(){
		 NetWorkUtils connect = new NetWorkUtils(context.getApplicationContext());
		 if(connect.getConnectState()){
		 new Thread(new Runnable() {
				
				@Override
				public void run() {
					Log.e("callvideo", "run");
					final int code ;
					Looper.prepare();
					 code = mClient.unregist();
					 Message msg = new Message();
					 if(code == 0){
						 Log.e("callvideo", "run+"+code);
						 msg.what = UNREGISTER_WASS;
					 }else{
						msg.what = UNREGISTER_WASS;
					 }
					 msg.obj = code;
					 handlerself.sendMessage(msg);
				}
		 }).start();
	}
	 }
	
}
