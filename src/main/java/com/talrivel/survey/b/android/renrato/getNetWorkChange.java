/*
 * Reacts to connectivity broadcasts by re-registering the app's video client with its servers and
 * recovering when registration or login fails. onReceive skips all work while any of four
 * Constants flags marks a call or another registration in progress. Otherwise it caches the
 * application, client and context and, when a network is available, schedules a retry task that
 * first runs after 70 seconds and then every 30 seconds. A retry calls unRegister, whose result
 * reaches handlerself, which clears the stored registration flag and calls regist. regist runs
 * client.regist on the application executor and sends its result, plus login notices from a
 * listener, to wasHandler, which logs, shows toasts, saves state and on login success starts
 * UserPhoneService.
 */
package com.talrivel.survey.b.android.renrato;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields keep state between broadcasts only for this receiver object; context, client and
 * application stay null until onReceive passes its in-progress check, so regist, unRegister and
 * the handlers rely on onReceive having run first.
 */
public class getNetWorkChange extends BroadcastReceiver {

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private RenraToApplication application;
	// 异步通知结果监听器
	private OnMessageListener onMessageListener;
	private Context context;
	private Date firstTime, lastTime;
	private long time;
	/**
	 * 注册完成的异步通知
	 */
	public static final int REGISTER_WAS_SUCCESS = 32;
	/**
	 * 注册失败的异步通知
	 */
	public static final int REGISTER_WAS_FAILED = 33;
	/**
	 * 登陆成功异步通知
	 */
	public static final int NOTIFY_LOGIN_SUCCESS = 34;
	/**
	 * 登陆失败异步通知
	 */
	public static final int NOTIFY_LOGIN_FAILED = 35;
	/**
	 * 未注册异步通知
	 */
	public static final int UNREGISTER_WAS = 36;
	/**
	 * UNREGISTER_WASS is the only what value handlerself acts on; unRegister sends it whatever
	 * code client.unregist returns.
	 */
	public static final int UNREGISTER_WASS = 49;
	public static final int BEGIN_CALL_OUTT = 50;
	private String resolution = "";

	// 处理保存视频连接结果的 Handler
	Handler h1;

	String wasUrl = "";
	String magwUrl = "";
	String uid = "";

	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * constructing this receiver; saving "0" before regist means the timer treats the client as
	 * unregistered until a new login succeeds.
	 */
	private Handler handlerself = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UNREGISTER_WASS:
				UserDataUtils userData = new UserDataUtils(context.getApplicationContext());
				userData.saveVideoRegist("0");
				regist();
				break;
			}
		}
	};

	/**
	 * Shared between the worker thread in REGISTER_WAS_SUCCESS and h1: "1" means the save call
	 * succeeded, "0" that it failed, "110" that the request or its JSON parse failed; other server
	 * codes are kept as received.
	 */
	String resultCode1 = "";
	String tel = "";

	/**
	 * Receives every registration outcome, from the executor task in regist, the login listener
	 * and the unregister runnables, so toasts and the shared Constants flags are changed on this
	 * handler's thread.
	 */
	private Handler wasHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_WAS_SUCCESS:
				LogClass.getLogInstance().addLog("CallTheVideo", "register was successful");
				// tel is read from the client's data after registration and sent as terminalID,
				// with uid sent as phoneNo.
				HashMap<String, String> map = client.getUWCData();
				tel = map.get("phonenum");
				final NetWorkUtils net = new NetWorkUtils(context.getApplicationContext());
				if (net.getConnectState()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							CiInfoHttpConnect chf = new CiInfoHttpConnect();
							JSONObject obj = new JSONObject();
							try {
								obj.put("phoneNo", uid);
								obj.put("terminalID", tel);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							List<NameValuePair> pair = new ArrayList<NameValuePair>();
							pair.add(new BasicNameValuePair("jsonstr", obj
									.toString()));

							// The HTTP call blocks, so it runs on a new thread; a response equal
							// to the failure literal is mapped to "110" without parsing.
							String responseStr = chf.getBaseInfo(pair, context.getApplicationContext(),
									"protectVideoConnect.action", Constants.ACCESS_HTTP);
							Message msg = new Message();
							if (responseStr.equals("网络连接失败")) {
								resultCode1 = "110";
							} else {
								try {
									// Expects {"jsonstr":{"ReturnMsgDto":{"resultCode":...}}}; a
									// missing level throws JSONException, which also gives "110".
									JSONObject ReturnMsgDto = new JSONObject(
											responseStr).getJSONObject(
											"jsonstr").getJSONObject(
											"ReturnMsgDto");
									resultCode1 = ReturnMsgDto
											.getString("resultCode");
									if (resultCode1.equals("1")) {

									} else if (resultCode1.equals("0")) {
										resultCode1 = "0";
									}
								} catch (JSONException e) {
									e.printStackTrace();
									resultCode1 = "110";
								}
							}
							final Message done = msg;
							// The runnable reaches h1 only after the current handleMessage
							// returns, and by then h1 has been assigned below; h1 then reads
							// resultCode1 and shows a toast only for "0" or "110".
							wasHandler.post(new Runnable() {
								public void run() {
									h1.sendMessage(done);
								}
							});
						}
					}).start();
					h1 = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (resultCode1.equals("1")) {

							} else {
								if (resultCode1.equals("0") || resultCode1.equals("110")) {
									Toast.makeText(context, "视频组件注册保存数据失败，请联系管理员", Toast.LENGTH_SHORT).show();
								}
							}
						}
					};
				} else if (!net.getConnectState()) {
					Toast.makeText(context, "无网络，请检查您的网络并重新登录", Toast.LENGTH_SHORT).show();
				}
				break;
			// arg1 holds the nonzero code from client.regist; only -2 sets registFlag to 1 here.
			// The client is then unregistered on the executor, and the resulting UNREGISTER_WAS is
			// only logged.
			case REGISTER_WAS_FAILED:
				client.removeListener(onMessageListener);
				Constants.IS_REGIST_BY_NETCHANGE = false;
				LogClass.getLogInstance().addLog("CallTheVideo", "register was failed");
				if (msg.arg1 == -2) {// -2 网络不可达
					Constants.registFlag = 1;
					Toast.makeText(context, "网络不可达，注册失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "视频组件注册失败(注册电话号码失败)，请联系管理员", Toast.LENGTH_SHORT).show();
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
			// Saving "1" makes the next timer tick cancel the timer; the listener added in regist
			// is detached before the service starts.
			case NOTIFY_LOGIN_SUCCESS:
				Constants.IS_REGIST_BY_NETCHANGE = false;
				UserDataUtils userData = new UserDataUtils(context.getApplicationContext());
				userData.saveVideoRegist("1");
				LogClass.getLogInstance()
						.addLog("CallTheVideo", "register sipphone successful");
				client.removeListener(onMessageListener);
				startListeServer();
				break;
			// Mirrors register failure, but always sets registFlag to 1, marking a retry as due.
			case NOTIFY_LOGIN_FAILED:
				Constants.IS_REGIST_BY_NETCHANGE = false;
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
				LogClass.getLogInstance().addLog("CallTheVideo", "register sipphone failed");
				Toast.makeText(context, "视频组件注册失败(SipPhone登录失败)，请联系管理员", Toast.LENGTH_SHORT)
						.show();
				break;
			case UNREGISTER_WAS:
				LogClass.getLogInstance()
						.addLog("CallTheVideo", "register sipphone failed, then unregister was successful");
				break;
			}
			return true;
		}
	});

	private UwcClient client;
	private String vcid;
	private Timer registerTimer = new Timer();
	private Date lastDate = new Date();

	@Override
	public void onReceive(Context context, Intent intent) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		info = connectivityManager.getActiveNetworkInfo();
		if (info != null) {
			if (info.isAvailable()) {
				info.getTypeName();
			}
		}
		// While a call or another registration path is active, the broadcast is ignored entirely:
		// no timer is scheduled and cached fields stay as they were.
		if (Constants.IS_REGIST_BY_BEGINCALL || Constants.IS_REGIST_BY_REOPEN
				|| Constants.IS_ONCALL || Constants.IS_REGIST_BY_OPTION_TIMEOUT) {
		} else {
			application = RenraToApplication.getInstance();
			client = application.getClient();
			this.context = context;
			if (info != null && info.isAvailable()) {
				// Each accepted broadcast with an available network schedules another periodic
				// task on the same registerTimer.
				registListen();
			}
			// FIRST_TIME is static and set once, at the first accepted broadcast; time is whole
			// seconds since then, e.g. 90 500 ms later gives 90.
			if (Constants.FIRST_TIME == 0) {
				firstTime = new Date();
				Constants.FIRST_TIME = firstTime.getTime();
			}
			lastTime = new Date();
			time = (lastTime.getTime() - Constants.FIRST_TIME) / 1000;// 距 FIRST_TIME 经过的秒数
		}
	}

	/**
	 * 解除注册
	 */
	public void unRegister() {
		// Does nothing without a connection; Looper.prepare lets the worker thread create
		// Handlers, and the result reaches handlerself as UNREGISTER_WASS with the code in obj.
		final NetWorkUtils net = new NetWorkUtils(context.getApplicationContext());
		if (net.getConnectState()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					int code = client.unregist();
					Message message = new Message();
					if (code == 0) {
						message.what = UNREGISTER_WASS;
					} else {
						message.what = UNREGISTER_WASS;
					}
					message.obj = code;
					handlerself.sendMessage(message);
				}
			}).start();
		}
	}

	/**
	 * 注册
	 */
	public void regist() {
		// Cleared by the login success or login failure message, a failed registration or no
		// network.
		Constants.IS_REGIST_BY_NETCHANGE = true;
		LogClass.getLogInstance().addLog("CallTheVideo", "register begin");
		final NetWorkUtils net = new NetWorkUtils(context.getApplicationContext());// 获取网络状态
		Constants.registFlag = 0;//把注册操作状态清空
		// Server URLs, vcid and uid are reread from stored settings on every attempt, so changed
		// settings apply to the next retry.
		wasUrl = new VideoParamUtils(context.getApplicationContext()).getUrlWas();
		magwUrl = new VideoParamUtils(context.getApplicationContext()).getUrlMagw();
		vcid = new VideoParamUtils(context.getApplicationContext()).getVcid();
		uid = new UserDataUtils(context.getApplicationContext()).getUserCode();
		resolution = new SettingDataUtils(context.getApplicationContext()).getVideopx();
		if (net.getConnectState()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("wasurl", wasUrl);
			map.put("magwurl", magwUrl);
			// Server URLs and the local path are pushed to the client on the calling thread before
			// registTask is queued.
			client.setServerURL(map);
			HashMap<String, String> map2 = new HashMap<String, String>();
			String path = CreateFile.getVideoPath("ztesdk");
			map2.put("localpath", path);
			client.setUWCData(map2);
			Runnable registTask = new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("vcid", vcid);
					map.put("uid", uid);
					map.put("encrypt", "1");
					// client.regist blocks, so it runs on the executor; 0 means success, and any
					// other value is passed on in arg1.
					int res = client.regist(map);
					Message message = wasHandler.obtainMessage();
					if (res == 0) {
						message.what = REGISTER_WAS_SUCCESS;

					} else {
						message.what = REGISTER_WAS_FAILED;
						message.arg1 = res;
					}
					wasHandler.sendMessage(message);
				}
			};
			// Only login success and failure notices are forwarded, translated into this class's
			// codes 34 and 35; every notice type is logged.
			onMessageListener = new OnMessageListener() {
				@Override
				public void onMessage(com.talletia.sipphone.android.message.Message msg) {
					LogClass.getLogInstance()
							.addLog("CallTheVideo",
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
			// The listener is attached before the task is queued, so it is already in place when
			// registration starts.
			client.addListener(onMessageListener);
			application.getExec().execute(registTask);
		} else {
			// Clearing the flag here keeps it from blocking later broadcasts when no attempt was
			// made.
			Constants.IS_REGIST_BY_NETCHANGE = false;
			Toast.makeText(context.getApplicationContext(), "无网络，请检查您的网络并重新登录",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 启动服务
	 */
	private void startListeServer() {
		// Uses the context cached by the last accepted broadcast.
		Intent intent = new Intent(context.getApplicationContext(), UserPhoneService.class);
		context.startService(intent);
	}

	/**
	 * 重新注册的时间表
	 */
	private void registListen() {
		// Each tick measures seconds since lastDate, which is set when the receiver is created and
		// reset after each unRegister call. For example, lastDate 75 s ago gives snap 75, which is
		// above 70, so registFlag becomes 1; with a stored flag other than "1" and a connection,
		// unRegister runs and lastDate restarts.
		registerTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				System.out.println("开启执行再注册....");
				UserDataUtils registFlag = new UserDataUtils(context.getApplicationContext());
				String flag = registFlag.getVideoRegist();
				Date nowDate = new Date();
				long snap = (nowDate.getTime() - lastDate.getTime()) / 1000;
				if (snap > 70) {
					Constants.registFlag = 1;
				}
				if (!"1".equals(flag) && Constants.registFlag == 1) {
					NetWorkUtils net = new NetWorkUtils(context.getApplicationContext());
					if (net.getConnectState()) {
						try {
							unRegister();
							lastDate = new Date();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// A stored flag of "1", or registFlag still 0 within 70 seconds, cancels the
					// whole Timer, stopping every task scheduled on it.
					registerTimer.cancel();
				}
				System.out.println("结束执行再注册....");
			}
		}, 70 * 1000, 30 * 1000);
	}
}
