/*
 * Runs a video call for one case from an Android screen. init loads the case row, builds the wait
 * dialog and calls callVideo. callVideo wires the cancel button and calls beginCall, which shows a
 * queue forecast and has videoBeginCall start the call on the application executor. The client's
 * results come back as Messages to handlers on the constructing thread's looper: magwHandler
 * handles call and cancel outcomes, wasHandler handles registration and SIP login, and handlerself
 * handles unregistration. When a call reports 1002 or -4, unRegister, regist and a successful
 * login feed back into callVideo, with the shared flag field limiting this to one redial.
 */
package com.talrivel.survey.b.android.renrato.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.network.CiInfoHttpConnect;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.CreateFile;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.SettingDataUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.utils.VideoParamUtils;
import com.renrato.app.R;
import com.renrato.app.application.RenraToApplication;
import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.log.LogClass;
import com.talletia.ngcc.uwc.message.OnMessageListener;
import com.talletia.ngcc.uwc.service.UserPhoneService;
import com.talletia.ngcc.uwc.util.DateTimeUtil;
import com.talletia.ngcc.uwc.view.CameraView;
import com.talletia.ngcc.uwc.view.SipPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CallTheVideo {

	/**
	 * handlerself reacts to code 49 by re-registering; UNREGISTER_WASS carries the same value.
	 */
	public static final int UNREGISTER_CALL = 49;
	public static final int UNREGISTER_WASS = 49;
	/**
	 * Codes 32 to 36 are what values sent to wasHandler by the register task, the SIP listener and
	 * the unregister runnables.
	 */
	public static final int REGISTER_WAS_SUCCESS = 32;

	public static final int REGISTER_WAS_FAILED = 33;

	public static final int NOTIFY_LOGIN_SUCCESS = 34;

	public static final int NOTIFY_LOGIN_FAILED = 35;

	public static final int UNREGISTER_WAS = 36;
	
	/**
	 * BEGIN_CALL_OUT carries the beginCall result map and END_CALL_OUT the cancelCall int, both to
	 * magwHandler; BEGIN_CALL_OUTT has the same value 50.
	 */
	public static final int BEGIN_CALL_OUT = 50;
	public static final int BEGIN_CALL_OUTT = 50;
	public static final int END_CALL_OUT = 51;
	private Context context;
	private TextView statusTxt;
	private Button requestConnection;
	private String caseNo;
	private String caseStatus;
	private DBCaseInfo dbcaseinfo;
	private CaseInfoDto caseInfoDto;
	private RenraToApplication application;
	private UwcClient client;
	private Dialog waitDialog;
	/**
	 * Set to 1 when the user presses cancel, so that a -2 or -1 begin result shows no failure
	 * toast; set back to 0 wherever the dialog is dismissed.
	 */
	private int cancelFlag = 0;
	/**
	 * Queue hint built in beginCall; put back into the dialog when a cancel is refused as too
	 * frequent (-5).
	 */
	private String hintMessage = "";

	// 拨打视频参数（登录的用户名、接入码、服务优先级、技能组、技能组排队超时、用户数据）
	private String phoneNo, accesscode, servicekey, priority, skillqtimeout,
			skillno, vcid, userdata, fixuserdata;

	/**
	 * Reloaded in videoBeginCall; initVideoData takes the skill id, vcid and case number from it.
	 */
	private CaseInfoDto caseDto;
	/**
	 * forecast and queuecnt use "-1" when no forecast is known and are reset to it when the query
	 * fails. setVideoResolution maps resolution onto resolutionInt: 13, 12 or 11.
	 */
	private String resolution = "", fps = Constants.VIDEO_FPS, forecast = "-1", queuecnt = "-1";
	private int resolutionInt = 13;
	private Button waitDialogBtn;
	private TextView waitDialogTxt;
	/**
	 * Filled by regist; videoBeginCall reads its own locals of the same names instead.
	 */
	String wasUrl = "", magwUrl = "";

	/**
	 * User code set in regist and sent as phoneNo, together with the terminal number, once WAS
	 * registration succeeds.
	 */
	String uid = "";
	
	/**
	 * Counts login successes since the last cancel result or network retry. Only the first one
	 * redials, so a repeated login notice does not place a second call.
	 */
	int flag = 0;

	/**
	 * Created on REGISTER_WAS_SUCCESS; the worker sends it an empty message, and it reads
	 * resultCode1 to decide on a toast.
	 */
	Handler h1;
	
	/**
	 * When non-empty, it is appended to fixuserdata so the call requests that agent.
	 */
	private String agtID = "";	//agent ID
	// 构造方法 传入参数： 上下文对象， 案件状态， 案件号，按钮组件， 状态组件，坐席ID
	public CallTheVideo(Context context, String caseStatus, String caseNo,
			Button requestConnectionBtn, TextView statusTxt,String agtID) {

		// The constructor only stores arguments; init must run before callVideo because init
		// creates dbcaseinfo, client and the dialog views.
		this.caseStatus = caseStatus;
		this.caseNo = caseNo;
		this.context = context;
		this.requestConnection = requestConnectionBtn;
		this.statusTxt = statusTxt;
		this.agtID = agtID;
	}

	// 初始化参数
	public void init() {

		// 新建一个NetWorkUtils 网络连接工具
		netWorkUtils = new NetWorkUtils(context);

		// 取出数据库连接对象
		dbcaseinfo = new DBCaseInfo(context);

		// 赋值案件caseInfoDto信息
		try {
			// If this lookup fails, caseInfoDto stays null, so caseNoCondition throws inside each
			// caller's try block.
			caseInfoDto = dbcaseinfo.findByPK(caseNo);
		} catch (Exception e) {

			e.printStackTrace();
		}

		// 取出一个应用对象终端
		application = RenraToApplication.getInstance();
		client = application.getClient();

		// 加载视频中弹出窗体
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_wait_operation_layout, null);
		// The cast requires context to be an Activity. Touching outside the dialog does not close
		// it, so the button is the only way out.
		waitDialog = new Dialog((Activity) context,
				android.R.style.Theme_Holo_Light_Dialog);
		waitDialog.setContentView(contentView);
		waitDialog.setTitle("视频连线中");
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialogTxt = (TextView) contentView
				.findViewById(R.id.id_dialog_wait_txt);
		waitDialogBtn = (Button) contentView
				.findViewById(R.id.id_dialog_wait_btn);
		waitDialogTxt.setText("正在呼叫,请等待...");
		waitDialogBtn.setText("取消");


		 // The stored registration flag is read, but both branches go straight to callVideo.
		 String videoState = new UserDataUtils(context.getApplicationContext()).getVideoRegist();
		
		if (videoState.equals("1")) {
			callVideo();
		} else {
			callVideo();
		}
	}

	/**
	 * Returns early when the local row already has status 1. Otherwise it resets the dialog text,
	 * installs the cancel handler and starts the call, keeping cancel disabled until mHandler gets
	 * message 1 after 4000 ms.
	 */
	public void callVideo() {
		String videoState = new UserDataUtils(context.getApplicationContext()).getVideoRegist();
		// 正在进行，此案件不重复拨打。
		try {
			// Any lookup failure is printed and ignored, so the call still goes ahead.
			CaseInfoDto caseInfo = dbcaseinfo.findNameByCondition(caseNoCondition());
			if (caseInfo != null) {
				if (caseInfo.getCaseStatus() == 1) {
					// 视频电话进行中 此案件不重复拨打
					return;
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		statusTxt.setText("连线中");
		// 发出视频请求等待中
		waitDialogTxt.setText("正在呼叫,请等待...");
		waitDialogBtn.setText("取消");
		waitDialogBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("开始取消了...");
				// getCaseStatus starts a server refresh that finishes later, so the value read
				// here is whatever the local table holds at this moment.
				int caseStautsTemp = getCaseStatus();

				// 取消前校验
				System.out.println("取消前校验...不能取消了--状态--" + caseStautsTemp);
				// Status 1 refuses the cancel with a network toast and leaves the dialog open and
				// the button enabled.
				if (caseStautsTemp == 1) {
					System.out.println("取消前校验...不能取消了...");
					Toast toast = Toast.makeText(context.getApplicationContext(), "网络不给力，请检查网络",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// Marks this as a cancel the user asked for, which the BEGIN_CALL_OUT branch
					// checks before it reports a failure.
					cancelFlag = 1;
					waitDialogTxt.setText("正在取消,请等待...");
					waitDialogBtn.setText("取消中");
					waitDialogBtn.setEnabled(false);
					// cancelCall runs on the executor, and its int result goes back to magwHandler
					// as END_CALL_OUT on the handler's thread.
					application.getExec().execute(new Runnable() {
						@Override
						public void run() {
							int res = client.cancelCall();
							Message message = magwHandler.obtainMessage();
							message.what = END_CALL_OUT;
							message.obj = res;
							magwHandler.sendMessage(message);
						}
					});
				}
			}
		});
		// 拨打电话
		beginCall(caseNo);
		// The button and the back key stay blocked for the first 4 seconds; the delayed message 1
		// re-enables only the button.
		waitDialogBtn.setEnabled(false);
		waitDialog.setCancelable(false);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}, 4000);


	}

	// 网络工具类
	NetWorkUtils netWorkUtils;

	// true 可以处理 案件状态 为未处理0 ， false 案件状态非未处理，不可处理
	private boolean checkCase() {
		// Runs updateCaseStustas in the calling thread, then reads the row. It returns true only
		// for status 0; any exception, such as a missing row, gives false.
		boolean isDeal = false;

		try {
			// 校验此案件是该用户的案件状态是否可处理
			NetWorkUtils netWorkUtils = new NetWorkUtils(
					context.getApplicationContext());
			netWorkUtils.updateCaseStustas();

			CaseInfoDto infoDto = dbcaseinfo.findNameByCondition(caseNoCondition());
			Integer status = infoDto.getCaseStatus();
			Log.i("KKK", "校验后的案件状态**********************：" + status);
			if (status != 0) {
				isDeal = false;
			} else {
				isDeal = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeal;
	}

	/**
	 * Returns -1 when the row is missing or the read throws.
	 */
	private int getCaseStatus() {
		int caseStatusTemp = -1;
		updateCaseStuats();
		try {
			CaseInfoDto caseInfoTemp = dbcaseinfo
					.findNameByCondition(caseNoCondition());
			caseStatusTemp = caseInfoTemp.getCaseStatus();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return caseStatusTemp;
	}

	private String caseNoCondition() {
		// sqlEscapeString quotes the case number so it can be joined into the WHERE text; for
		// example, A'1 becomes CaseNo='A''1'.
		return "CaseNo=" + DatabaseUtils.sqlEscapeString(caseInfoDto.getCaseNo());
	}
	
	/**
	 * Nothing waits for this task. It toasts only on an empty result or on "交互失败"; any other
	 * string other than "交互成功" passes without a message.
	 */
	private void updateCaseStuats(){
		
		// 新建异步线程对象，参数分别代表（入参，进度，返回值）
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();        }

	        /**
	         * 访问路径耗时操作
	         * @param params
	         * @return
	         */
	        @Override
	        protected String doInBackground(Void... params) {
	            NetWorkUtils netWorkUtils = new NetWorkUtils(context);
	            return netWorkUtils.updateCaseStatus(caseNo);
	        }

	        /**
	         * 根据路径的返回值做主页面显示
	         * @param result
	         */
	        @Override
	        protected void onPostExecute(String result) {
	            if (TextUtils.isEmpty(result)) {
	                // 网络连接异常
	                Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
	            }else{
	            	if(!result.equals("交互成功")){
	            		if(result.equals("交互失败")){
		            		// 网络连接异常
		                    Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
	            		}
	            	}
	            }
	    }}.execute();
	    
	}

	// 处理用户点击呼叫后取消后的界面显示 0=取消，1=拨打成功
	private void dealCallResult(int resultFlag) {
		// Only 0 puts the stored case status back into statusTxt; 1 leaves the text as it is.
		if (resultFlag == 0) {
			setStatus();
		}
	}

	// 取消后，界面显示一开始的案件状态。
	public void setStatus() {
		// This value is only printed; the text shown comes from the second read below.
		int caseStatusTemp = getCaseStatus();
		System.out.println("案件状态..." + caseStatusTemp);
		try {
			CaseInfoDto caseInfoTemp = dbcaseinfo
					.findNameByCondition(caseNoCondition());
			if (caseInfoTemp.getCaseStatus() != null) {
				DataUtils dataUtils = new DataUtils();
				String status = dataUtils
						.code2Status(caseInfoTemp.getCaseStatus());
				statusTxt.setText(status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the forecast task and calls videoBeginCall at once without waiting, so the hint can
	 * replace the dialog text after the dialog is already showing.
	 */
	public void beginCall(String caseNo) {
		application = RenraToApplication.getInstance();
		client = application.getClient();

		// 到视频组件参数配置表中获取接入码
		accesscode = new VideoParamUtils(context).getAccesscode();

		// 异步线程 获取预测时间、等待人数
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean isSuccess = false;
				NetWorkUtils netWorkUtils = new NetWorkUtils(
						context.getApplicationContext());
				String result = netWorkUtils.queryForecast();
				// A null result, the network-failure string or a JSON exception all leave
				// isSuccess false, which resets forecast and queuecnt in onPostExecute.
				if (result != null && !"网络连接失败".equals(result)) {
					JSONObject jsonstr;
					try {
						jsonstr = new JSONObject(result).getJSONObject("jsonstr");
						String resultCode = jsonstr.getJSONObject("ReturnMsgDto")
								.getString("resultCode");
						if ("1".equals(resultCode)) {
							String tforecast = jsonstr.getString("forecast");
							String tqueuecnt = jsonstr.getString("queuecnt");
							// The strings "null" and "" keep the previous value rather than
							// overwrite it.
							if (tforecast != null && !"null".equals(tforecast)
									&& !"".equals(tforecast)) {
								forecast = tforecast;
							}
							if (tqueuecnt != null && !"null".equals(tqueuecnt)
									&& !"".equals(tqueuecnt)) {
								queuecnt = tqueuecnt;
							}
							isSuccess = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				String fores = "";
				int queue = 0;
				if (!result) {
					forecast = "-1";
					queuecnt = "-1";
				} else {
					if (forecast != null && !"".equals(forecast)) {
						// Adds 30 seconds and shows whole minutes above 60. For example, forecast
						// 45 gives 75, shown as 75/60 = "1分钟"; forecast 20 gives 50, shown as
						// "50秒".
						int fore = Integer.parseInt(forecast) + 30;
						if (fore > 60) {
							fores = fore / 60 + "分钟";
						} else {
							fores = fore + "秒";
						}
					}
					if (queuecnt != null && !"".equals(queuecnt)) {
						queue = Integer.parseInt(queuecnt);
					}
					// An empty queue always shows the fixed 30-second wait.
					if (queue == 0) {
						hintMessage = "当前有" + queuecnt + "人在排队，预计等待30秒.";
					} else {
						hintMessage = "当前有" + queuecnt + "人在排队，预计等待"
								+ fores + ".";
					}
					// The hint is only set on success; after a failure the dialog keeps
					// "正在呼叫,请等待...".
					waitDialogTxt.setText(hintMessage);
				}
			}
		}.execute();
		videoBeginCall(caseNo);
	}

	/**
	 * The case row is reloaded and the server URLs are set on the calling thread. Everything else,
	 * up to the blocking beginCall, runs on the executor.
	 */
	private void videoBeginCall(String caseNo) {
		boolean isCall = false;
		System.out.println("视频在呼叫吗----" + isCall);
		if (!isCall) {
			try {
				dbcaseinfo = new DBCaseInfo(context);
				caseDto = dbcaseinfo.findByPK(caseNo);
			} catch (Exception e1) {

				e1.printStackTrace();
			}

			String wasUrl = new VideoParamUtils(context).getUrlWas();
			String magwUrl = new VideoParamUtils(context).getUrlMagw();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("wasurl", wasUrl);
			map.put("magwurl", magwUrl);
			client.setServerURL(map);

			application.getExec().execute(new Runnable() {

				@Override
				public void run() {

					SipPreference pre = SipPreference
							.getInstance(CallTheVideo.this.context);

					// This call must come first, because it fills resolution for
					// setVideoResolution and servicekey, skillno, userdata and fixuserdata for
					// inmap.
					initVideoData();

					setVideoResolution();

					// The resolution type goes into SipPreference before the resolution and fps
					// strings are handed to the client.
					pre.setResolutionType(resolutionInt);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("resolution", resolution);
					map.put("fps", fps);
					client.setVideoParam(map);
					// 视频录制
					String saveVideoFlag = new SettingDataUtils(
							context.getApplicationContext()).getSavevideoFlag();
					// A value of "1" turns on recording, with a file named from a
					// yyyyMMddHHmmssSSS timestamp plus ".mp4".
					if ("1".equals(saveVideoFlag)) {
						HashMap<String, String> mapRecode = new HashMap<String, String>();
						mapRecode.put(
								"recordfilename",
								DateTimeUtil.getCurrentTime("yyyyMMddHHmmssSSS")
										+ ".mp4");
						client.setUWCData(mapRecode);
					}
					Constants.appCall = 1;

					HashMap<String, String> inmap = new HashMap<String, String>();
					inmap.put("accesscode", accesscode);
					inmap.put("servicekey", servicekey);
					inmap.put("skillno", skillno);
					inmap.put("priority", priority);
					inmap.put("userdata", userdata);
					inmap.put("fixuserdata", fixuserdata);
					inmap.put("skillqtimeout", skillqtimeout);		
					
					// Saves this case number in user data before dialing; a failure here is
					// printed and the call is still placed.
					try {
						new UserDataUtils(CallTheVideo.this.context)
								.saveCallCaseNo(caseNo);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// beginCall blocks this worker. Its map, read later for the "qresult" key,
					// goes to magwHandler.
					Map<String, String> map1 = CallTheVideo.this.client
							.beginCall(inmap);

					Message message = magwHandler.obtainMessage();
					message.what = BEGIN_CALL_OUT;
					message.obj = map1;
					magwHandler.sendMessage(message);

				}
			});
			// Runs on the calling thread right after the worker is queued, so the dialog is
			// visible while beginCall is still pending.
			waitDialog.show();
		}
	}

	/**
	 * Any exception is printed, and every field not yet assigned keeps its earlier value.
	 */
	private void initVideoData() {
		try {
			resolution = new SettingDataUtils(context).getVideopx();
			fps = Constants.VIDEO_FPS;
			phoneNo = new UserDataUtils(context).getUserCode();
			accesscode = new VideoParamUtils(context).getAccesscode();
			servicekey = new VideoParamUtils(context).getServicekey();
			priority = Constants.VIDEO_PRIORITY;
			skillqtimeout = Constants.SKILLQTIMEOUT;
			skillno = caseDto.getSkillID();
			System.out.println(skillno);
			// Falls back to skill group "3" when the case has no skill id.
			if (skillno == null || "".equals(skillno)) {
				skillno = "3";
			}
			vcid = caseDto.getVcid();
			if (vcid == null || "".equals(vcid)) {
				vcid = Constants.VIDEO_VCID;
			}
			// For vcid V, skill 3, case C, business type B and user P this gives "V^3^C^B^P".
			// fixuserdata becomes "JZ=3;FQ=V;PP=B;", with "AGENTID=<id>;AGTIDFLAG=0" appended when
			// agtID is non-empty.
			userdata = vcid + "^" + skillno
					+ "^" + caseDto.getCaseNo()
					+ "^" + Constants.VIDEO_BUSSTYPE
					+ "^" + phoneNo;
			
			Log.i("agtID  NULL", agtID);
			fixuserdata = "JZ=" + skillno + ";" + "FQ=" + vcid + ";" + "PP="
					+ Constants.VIDEO_BUSSTYPE + ";";
			
			if(!agtID.isEmpty()){
				fixuserdata += "AGENTID=" + agtID
						+ ";AGTIDFLAG=0";
				
				Log.i("agtID NOT NULL", "连接上次的坐席" + fixuserdata);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Steps down from 720P to VGA to CIF while the camera lacks the matching preview size. For
	 * example, with 720P unsupported and VGA supported, the result is "VGA" and 12. If CIF is
	 * unsupported too, resolutionInt keeps its earlier value, and strings outside these three
	 * change nothing.
	 */
	private void setVideoResolution() {

		if (resolution.equals("720P")) {
			if (!isSupportCameraSize(CameraView.HIGHT_RESOLUTION_WIDTH,
					CameraView.HIGHT_RESOLUTION_HEIGHT)) {
				resolution = "VGA";
			} else {
				resolutionInt = 13;
			}
		}

		if (resolution.equals("VGA")) {
			if (!isSupportCameraSize(CameraView.MIDDLE_RESOLUTION_WIDTH,
					CameraView.MIDDLE_RESOLUTION_HEIGHT)) {
				resolution = "CIF";
			} else {
				resolutionInt = 12;
			}
		}

		if (resolution.equals("CIF")) {
			if (isSupportCameraSize(CameraView.LOW_RESOLUTION_WIDTH,
					CameraView.LOW_RESOLUTION_HEIGHT)) {
				resolutionInt = 11;
			}
		}
	}

	/**
	 * Needs an exact width and height match among camera 0's preview sizes; an exception from the
	 * client gives false.
	 */
	private boolean isSupportCameraSize(int width, int height) {
		boolean res = false;
		try {
			List<Camera.Size> sizes = client.getCameraSupportPreviewSizes(0);
			for (int i = 0; i < sizes.size(); i++) {
				if (width == sizes.get(i).width
						&& height == (sizes.get(i).height)) {
					return true;
				}
			}
		} catch (Exception e) {
			return res;
		}
		return res;
	}

	/**
	 * Maps a queue result code to a message, calling dealCallResult(0) for every code except 999,
	 * which passes 1, and 1002/-4, which call nothing. Unknown codes return null.
	 */
	private String getQresult(int result) {
		String str = null;
		switch (result) {
		case 1:
			str = "坐席繁忙，请稍后";
			dealCallResult(0);
			break;
		case 2:
			str = "排队超时";
			dealCallResult(0);
			break;
		case 3:
			str = "无座席在线";
			dealCallResult(0);
			break;
		case 10:
			str = "排队失败";
			dealCallResult(0);
			break;
		case 999:
			str = "接入座席成功";
			dealCallResult(1);
			break;
		case 1000:
			str = "其它异常";
			dealCallResult(0);
			break;
		case 1001:
			str = "超过该虚中心会话限制";
			dealCallResult(0);
			break;
		case 1002:
		case -4:
			str = "网络不给力,正在重试!";
			break;
		case 1003:
			str = "排队前用户挂机";
			dealCallResult(0);
			break;
		case 1004:
			str = "用户取消排队";
			dealCallResult(0);
			break;
		case 1100:
			str = "转接IVR/IVVR成功";
			dealCallResult(0);
			break;
		case 1101:
			str = "转接IVR/IVVR失败";
			dealCallResult(0);
			break;
		case 1102:
			str = "转接IVR/IVVR前用户挂机";
			dealCallResult(0);
			break;
		default:
			dealCallResult(0);
			break;
		}
		return str;
	}

	/**
	 * Built with a Callback on the constructing thread's looper, so worker results reach the
	 * dialog views on that thread.
	 */
	public Handler magwHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case BEGIN_CALL_OUT:
				HashMap<String, String> map1 = (HashMap<String, String>) msg.obj;
				Integer qresult = Integer.valueOf(map1.get("qresult"));
				System.out.println("-2----1&&&" + qresult);
				// -2 and -1 mean the call could not be placed. The failure is reported only when
				// the user has not already pressed cancel.
				if (-2 == qresult || -1 == qresult) {
					// 网络不能接通
					if (cancelFlag != 1) {
						Toast toast = Toast.makeText(context, "发起呼叫失败",
								Toast.LENGTH_LONG);
						dealCallResult(0);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						LogClass.getLogInstance().addLog("send magw to call failed");
						if (waitDialog != null) {
							waitDialog.dismiss();
							cancelFlag = 0;
						}
					}
				} else if (qresult == 1004) {
					// 此处是用户点击取消按钮后，返回该状态。
					if (waitDialog != null) {
						waitDialog.dismiss();
						cancelFlag = 0;
					}
				} else if (qresult == 1002 || qresult == -4) {
					// 网络不给力
					Toast toast = Toast.makeText(context,
							getQresult(qresult), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					if (waitDialog != null) {
						waitDialog.dismiss();
						cancelFlag = 0;
					}
					waitDialogBtn.setEnabled(false);
					waitDialog.setCancelable(false);
					waitDialog.show();

					// 如果页面进入了超时注册、网络变化注册、重新登陆注册，就先不注册。

					if (Constants.IS_REGIST_BY_OPTION_TIMEOUT || Constants.IS_REGIST_BY_NETCHANGE || Constants.IS_REGIST_BY_REOPEN) {
						toast = Toast.makeText(context, "网络不给力,请稍后再试!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						waitDialog.dismiss();
					} else if (new NetWorkUtils(context.getApplicationContext()).getConnectState()) {
						// Resetting flag makes the next NOTIFY_LOGIN_SUCCESS count as the first
						// one, so it redials.
						flag = 0;
						unRegister();
					} else {
						waitDialog.dismiss();
					}

				} else {
					// Every remaining code closes the dialog and toasts the getQresult text.
					if (waitDialog != null) {
						waitDialog.dismiss();
						cancelFlag = 0;
					}
					// 其他情况
					Toast toast = Toast.makeText(context,
							getQresult(qresult), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

				break;

			case END_CALL_OUT:
				// 0 means the cancel succeeded. -5 means cancels came too fast, so the hint and
				// the button are restored and the dialog stays open. Any other value also closes
				// the dialog and refreshes the status.
				int res = (Integer) msg.obj;
				if (res == 0) {
					flag = 0;
					
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
					setStatus();
				} else if (-5 == res) {
					// 取消太过频繁
					if (hintMessage != null && !"".equals(hintMessage)) {
						waitDialogTxt.setText(hintMessage);
					} else {
						waitDialogTxt.setText("正在呼叫,请等待");
					}
					waitDialogBtn.setText("取消");
					waitDialogBtn.setEnabled(true);
					Toast.makeText(context, "取消操作太过频繁", Toast.LENGTH_SHORT)
							.show();
				} else {
					
					flag = 0;
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
					setStatus();
				}
				break;
			}
			return true;
		}
	});

	/**
	 * Written by the WAS-success worker and read by h1. "1" is success, while "0" or "110"
	 * produces the failure toast; "110" is set on the network-failure string or a JSON error.
	 */
	String resultCode1 = ""; 
	String tel = ""; 
	 
	/**
	 * Receives registration results from the register task, login events from the SIP listener,
	 * and UNREGISTER_WAS after a cleanup unregist.
	 */
	private Handler wasHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			
			
			case REGISTER_WAS_SUCCESS:
				LogClass.getLogInstance().addLog("CallTheVideo",
						"register was successful");
				// The client's "phonenum" entry is sent to the server as the terminal id.
				HashMap<String, String> map = client.getUWCData();
					tel = map.get("phonenum");
					NetWorkUtils net = new NetWorkUtils(context.getApplicationContext());
					if (net.getConnectState()) {
							// Created here on the handler's thread, so the worker's message is
							// handled on this looper, where the toast can be shown.
							h1 = new Handler() {										
								public void handleMessage(Message msg) {											
									if(!resultCode1.equals("1")) {
										if(resultCode1.equals("0") || resultCode1.equals("110")) {
													Toast.makeText(context, 
															"视频组件注册保存数据失败，请联系管理员", 0).show();
										}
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
								// Posts the form field jsonstr={"phoneNo":uid,"terminalID":tel} to
								// protectVideoConnect.action.
								String responseStr = chf.getBaseInfo(pair,context.getApplicationContext(), "protectVideoConnect.action", Constants.ACCESS_HTTP);
								Message msg=new Message();
								if(responseStr.equals("网络连接失败")){
									resultCode1 = "110";
								}else{
									JSONObject json;
									try {
										json = new JSONObject(responseStr).getJSONObject("jsonstr");
										JSONObject restmp1 = json.getJSONObject("ReturnMsgDto");
										resultCode1 = restmp1.getString("resultCode");
										if (!resultCode1.equals("1")) {
											 if (resultCode1.equals("0")) {
												 resultCode1 = "0";
											} 
										}
									} catch (JSONException e) {
										e.printStackTrace();
										resultCode1 = "110";
									}										
								}
								// The message carries no data; h1 reads only the shared
								// resultCode1.
								h1.sendMessage(msg);	
							}
						}).start();
						} else {
							// Connectivity is queried again before the no-network toast is shown.
							if(!net.getConnectState()) {
								Toast.makeText(context, 
										"无网络，请检查您的网络并重新登录", 0).show();
							}
						}
						
				break;
			case REGISTER_WAS_FAILED:
				// The listener is removed first, so no later login event from this attempt reaches
				// wasHandler.
				client.removeListener(onMessageListener);
				if (waitDialog != null) {
					waitDialog.dismiss();
					cancelFlag = 0;
				}
				LogClass.getLogInstance().addLog("CallTheVideo",
						"register was failed");
				// arg1 -2 means the server was unreachable, and Constants.registFlag is set to 1;
				// any other code shows the admin-contact toast.
				if (msg.arg1 == -2) {
					// 标记 网络不能连通。
					Constants.registFlag = 1;
					Toast.makeText(context, "网络不可达，注册失败", 0).show();
				} else {
					Toast.makeText(context, "视频组件注册失败(注册电话号码失败)，请联系管理员", 0)
							.show();
				}
				// Unregisters on the executor; the UNREGISTER_WAS reply only writes a log entry.
				application.getExec().execute(new Runnable() {
					public void run() {
						client.unregist();
						Message message2 = wasHandler.obtainMessage();
						message2.what = UNREGISTER_WAS;
						wasHandler.sendMessage(message2);
					}
				});
				break;
			// Saves the registration flag as "1", drops the listener and starts UserPhoneService.
			// Only the first login since flag was last reset calls callVideo.
			case NOTIFY_LOGIN_SUCCESS:
				// 个人中心注册成功标志。
					new UserDataUtils(context.getApplicationContext())
							.saveVideoRegist("1");
				
				LogClass.getLogInstance().addLog("CallTheVideo", 
						"register sipphone successful");
				client.removeListener(onMessageListener);
				startListeServer();
				flag++;
				if(flag==1){
					callVideo();
				}
				
				break;
			// A SIP login failure after WAS registration unregisters on the executor and sets
			// registFlag to 1.
			case NOTIFY_LOGIN_FAILED:
				// 注册成功后，登陆sip服务器失败，就先注销一下。
				client.removeListener(onMessageListener);
				if (waitDialog != null) {
					waitDialog.dismiss();
					cancelFlag = 0;
				}
				application.getExec().execute(new Runnable() {
					public void run() {
						client.unregist();
						Message message2 = wasHandler.obtainMessage();
						message2.what = UNREGISTER_WAS;
						wasHandler.sendMessage(message2);
					}
				});
				// 标记网络不能连通
				Constants.registFlag = 1;
				LogClass.getLogInstance().addLog("CallTheVideo",
						"register sipphone failed");
				Toast.makeText(context, "视频组件注册失败(SipPhone登录失败)，请联系管理员",
						Toast.LENGTH_SHORT).show();

				break;

			case UNREGISTER_WAS:
				LogClass.getLogInstance()
						.addLog("CallTheVideo",
								"register sipphone failed, then unregister was successful");
				break;

			}
			return true;
		}
	});

	/**
	 * Its only job is message 1, posted 4 seconds after a call starts, which re-enables the cancel
	 * button.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				waitDialogBtn.setEnabled(true);
				break;
			}
		}
	};

	OnMessageListener onMessageListener;

	/**
	 * Message 12 closes the dialog. UNREGISTER_CALL stores registration "0" and calls regist
	 * whatever code the unregist returned.
	 */
	private Handler handlerself = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 12:
				if (waitDialog != null) {
					waitDialog.dismiss();
					cancelFlag = 0;
				}
				break;

			case UNREGISTER_CALL:
				new UserDataUtils(context.getApplicationContext())
						.saveVideoRegist("0");
				Log.e("UNREGISTER_WAS", UNREGISTER_WAS+"");
				regist();

				break;
			default:
				break;
			}
		}
	};
	private void startListeServer() {
		Intent intent = new Intent(context.getApplicationContext(), UserPhoneService.class);
		context.startService(intent);
	}

	public void unRegister() {
		NetWorkUtils net = new NetWorkUtils(context.getApplicationContext());
		if (net.getConnectState()) {
			new Thread(new Runnable() {
				public void run() {
					Log.e("callvideo", "run");
					// 初始化Looper
					Looper.prepare();
					int code = client.unregist();
					Message message = new Message();
					// Both branches send UNREGISTER_CALL, so re-registration follows every
					// unregist result; the code travels in obj.
					if (code == 0) {
						Log.e("callvideo", "run+"+code);
						message.what = UNREGISTER_CALL;
					} else {
						message.what = UNREGISTER_CALL;
					}
					message.obj = code;
					handlerself.sendMessage(message);
				}
			}).start();
		}
	}

	/**
	 * 为应用程序注册Ws和sip服务器
	 */
	public void regist() {
		
		// Resets registFlag to 0 and reloads the URLs, vcid, uid and resolution. With a connection
		// it sets the server URLs and a per-case local path, installs the login listener and
		// queues the register task; without one it only toasts.
		LogClass.getLogInstance().addLog("CallTheVideo", "register begin");
		NetWorkUtils net = new NetWorkUtils(context.getApplicationContext());
		Constants.registFlag = 0;

		// 获取wasUrl
		wasUrl = new VideoParamUtils(context.getApplicationContext())
				.getUrlWas();
		// 获取magwUrl
		magwUrl = new VideoParamUtils(context.getApplicationContext())
				.getUrlMagw();

		vcid = new VideoParamUtils(context.getApplicationContext()).getVcid();
		uid = new UserDataUtils(context.getApplicationContext()).getUserCode();

		resolution = new SettingDataUtils(context.getApplicationContext())
				.getVideopx();
		if (net.getConnectState()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("wasurl", wasUrl);
			map.put("magwurl", magwUrl);
			client.setServerURL(map);
			HashMap<String, String> map2 = new HashMap<String, String>();
			String path = CreateFile.getVideoPath(caseNo);
			map2.put("localpath", path);
			client.setUWCData(map2);
			Runnable registTask = new Runnable() {
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("vcid", vcid);
					map.put("uid", uid);
					map.put("encrypt", "1");

					// Registers with encrypt "1"; 0 means success, and any other code is passed to
					// wasHandler in arg1.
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
			// Forwards only the login success and failure types to wasHandler; every other message
			// type is logged and ignored.
			onMessageListener = new OnMessageListener() {

				@Override
				public void onMessage(com.talletia.sipphone.android.message.Message msg) {

					LogClass.getLogInstance().addLog(
							"CallTheVideo",
							String.format("APP <<< onMessage %d", msg.getType()
									.getType()));
					Message message = null;
					switch (msg.getType()) {
					case NOTIFY_LOGIN_SUCC:
						message = wasHandler.obtainMessage();
						message.what = NOTIFY_LOGIN_SUCCESS;
						wasHandler.sendMessage(message);

						break;
					case NOTIFY_LOGIN_FAIL:
						message = wasHandler.obtainMessage();
						message.what = NOTIFY_LOGIN_FAILED;
						wasHandler.sendMessage(message);
						break;
					}

				}
			};
			// The listener is added before the register task is queued, so it is in place for the
			// login notice that follows registration.
			client.addListener(onMessageListener);
			application.getExec().execute(registTask);
		} else {
			Toast.makeText(context.getApplicationContext(), "无网络，请检查您的网络并重新登录", 0)
					.show();
		}

	}

}
