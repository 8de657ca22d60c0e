/*
 * Registers the current user with a video-call client and reports each stage through handlers
 * bound to the thread that builds the object. initRegist reads server URLs, ids and resolution
 * from stored settings and configures the shared client. It then runs client.regist on the
 * application executor and posts the result to wasHandler. On success, wasHandler sends the user
 * code and the client's phone number to a server action on a plain thread, and h1 toasts if the
 * reply code is 0 or 110. unRegister unregisters on the executor and reports through wasHandler2.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.network.CiInfoHttpConnect;
import com.renrato.app.application.RenraToApplication;
import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.service.UserPhoneService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类<code>VideoUtils</code> 视频电话
 */
public class VideoUtils {
	private Handler handler;
	private Handler h1;
	private String wasUrl;
	private String magwUrl;
	/**
	 * Filled by initRegist from stored settings; uid is the user code, sent both to regist and as
	 * phoneNo.
	 */
	private String vcid;
	private String uid;
	private Context context;
	private String resolution;
	private String fps = "5";
	/**
	 * Set by initRegist or unRegister; the wasHandler cases dereference application and client, so
	 * one of these must have run first.
	 */
	private RenraToApplication application;
	private UwcClient client;
	/**
	 * Written by the request thread and read by h1; 110 stands for a lost connection or an
	 * unparsable reply, 0 for the server's own failure.
	 */
	private String resultCode1;
	public static final int REGISTER_WAS_SUCCESS = 32;
	public static final int REGISTER_WAS_FAILED = 33;
	public static final int NOTIFY_LOGIN_SUCCESS = 34;
	public static final int NOTIFY_LOGIN_FAILED = 35;
	public static final int UNREGISTER_WAS = 36;
	/**
	 * Created during construction, so VideoUtils must be built on a thread with a Looper; its
	 * cases run on that thread, which lets them show toasts.
	 */
	private Handler wasHandler = new Handler(new Handler.Callback() {
		private String tel;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_WAS_SUCCESS:
				// Phone number the client holds after a successful regist, read here before the
				// request thread captures it.
				tel = (String) client.getUWCData().get("phonenum");
				NetWorkUtils net1 = new NetWorkUtils(context);
				if (net1.getConnectState()) {
					// h1 shows the outcome on this thread, and exists before the request thread
					// can reach it.
					h1 = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// Only 0 and 110 toast; 1 or any other code passes silently. The
							// outcome comes through resultCode1, since the message sent is empty.
							if (resultCode1.equals("0") || resultCode1.equals("110")) {
								Toast.makeText(context, "视频组件注册保存数据失败，请联系管理员", Toast.LENGTH_SHORT).show();
							}
						}
					};
					new Thread(new Runnable() {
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
							// Blocking HTTP call, hence the separate thread; the JSON travels as
							// the single form field jsonstr.
							String responseStr = chf.getBaseInfo(pair, context, "protectVideoConnect.action", Constants.ACCESS_HTTP);
							Message msg = new Message();
							// The fixed connection-failure text maps to 110, so h1 treats it like
							// a server failure.
							if (responseStr.equals("网络连接失败")) {
								resultCode1 = "110";
							} else {
								try {
									// Expects jsonstr.ReturnMsgDto.resultCode; if any level is
									// missing, this throws and the code becomes 110 below.
									JSONObject returnMsgDto = new JSONObject(responseStr).getJSONObject("jsonstr").getJSONObject("ReturnMsgDto");
									resultCode1 = returnMsgDto.getString("resultCode");
									if (resultCode1.equals("1")) {

									} else if (resultCode1.equals("0")) {
										resultCode1 = "0";
									}
								} catch (JSONException e) {
									e.printStackTrace();
									resultCode1 = "110";
								}
							}
							h1.sendMessage(msg);
						}
					}).start();
				} else if (!net1.getConnectState()) {
					Toast.makeText(context, "无网络，请检查您的网络并重新登录", Toast.LENGTH_SHORT).show();
				}
				break;
			case REGISTER_WAS_FAILED:
				Toast.makeText(context, "视频组件注册失败，请联系管理员", Toast.LENGTH_SHORT).show();
				break;
			case NOTIFY_LOGIN_SUCCESS:
				new UserDataUtils(context).saveVideoRegist("1");
				startListeServer();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("resolution", resolution);
				map.put("fps", fps);
				client.setVideoParam(map);
				break;
			case NOTIFY_LOGIN_FAILED:
				// unregist runs off the handler thread, and UNREGISTER_WAS is posted only after it
				// returns, so the same text shows once now and once from that case.
				application.getExec().execute(new Runnable() {
					@Override
					public void run() {
						client.unregist();
						Message message = wasHandler.obtainMessage();
						message.what = UNREGISTER_WAS;
						wasHandler.sendMessage(message);
					}
				});
				Toast.makeText(context, "视频组件注册失败，请联系管理员", Toast.LENGTH_SHORT).show();
				break;
			case UNREGISTER_WAS:
				Toast.makeText(context, "视频组件注册失败，请联系管理员", Toast.LENGTH_SHORT).show();
				break;
			}
			return true;
		}
	});

	public static final int UNREGISTER_WASS = 49;
	public static final int BEGIN_CALL_OUTT = 50;
	/**
	 * Handles only UNREGISTER_WASS; any other code, BEGIN_CALL_OUTT included, is ignored but still
	 * reported as handled.
	 */
	private Handler wasHandler2 = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UNREGISTER_WASS:
				Toast.makeText(context, "注销电话号码成功", Toast.LENGTH_SHORT).show();
				Log.d("MainActivity", "clear regis tel info");
				break;
			}
			return true;
		}
	});

	public VideoUtils(Context context) {
		this.context = context;
	}

	/**
	 * 初始化参数，注册视频电话
	 */
	public void initRegist() {
		NetWorkUtils net = new NetWorkUtils(context);
		application = RenraToApplication.getInstance();
		client = application.getClient();
		handler = new Handler();
		wasUrl = new VideoParamUtils(context).getUrlWas();
		magwUrl = new VideoParamUtils(context).getUrlMagw();
		vcid = new VideoParamUtils(context).getVcid();
		uid = new UserDataUtils(context).getUserCode();
		resolution = new SettingDataUtils(context).getVideopx();
		// With no connection, nothing is configured and no message is posted.
		if (net.getConnectState()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("wasurl", wasUrl);
			map.put("magwurl", magwUrl);
			// URLs and the SDK folder are set before regist is queued, so they are in place when
			// it runs.
			client.setServerURL(map);
			HashMap<String, String> map2 = new HashMap<String, String>();
			String path = CreateFile.getVideoPath("ztesdk");
			map2.put("localpath", path);
			client.setUWCData(map2);
			application.getExec().execute(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("vcid", vcid);
					map.put("uid", uid);
					int res = client.regist(map);
					Message message = wasHandler.obtainMessage();
					// regist returns 0 on success; any other value, for example -1, is reported as
					// REGISTER_WAS_FAILED.
					if (res == 0) {
						message.what = REGISTER_WAS_SUCCESS;
					} else {
						message.what = REGISTER_WAS_FAILED;
					}
					wasHandler.sendMessage(message);
				}
			});
		} else {
			Toast.makeText(context, "无网络，请检查您的网络并重新登录", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 开启监听服务器端见见UserPhoneService.java
	 */
	private void startListeServer() {
		Intent intent = new Intent(context, UserPhoneService.class);
		// If the service is already running, this delivers another start to it rather than
		// creating a second instance.
		context.startService(intent);
	}

	/**
	 * 推出视频电话号码
	 */
	public void unRegister() {
		// Fetches the client again so unregistering works even if initRegist never ran on this
		// instance.
		application = RenraToApplication.getInstance();
		client = application.getClient();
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
