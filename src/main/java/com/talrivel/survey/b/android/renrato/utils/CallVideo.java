/*
 * Polls the local call-video log on a timer and places a queued video call through the UwcClient,
 * starting a new call only while no logged case is marked as calling. beginVideo starts a
 * repeating timer that runs videoBeginCall, which picks a case row, marks it as calling and stamps
 * its time. The call itself runs on the application's executor: initData loads settings and case
 * data into shared fields, the resolution is stepped down to one the camera supports, and the
 * client's result map is posted to beginHandler. The handler turns the qresult code into a toast
 * and into dealCallResult, which deletes the row on success or after ten attempts and otherwise
 * marks it failed so a later tick retries it.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.DB.DBCallVideoLog;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.model.CallVideoLog;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.renrato.app.application.RenraToApplication;
import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.log.LogClass;
import com.talletia.ngcc.uwc.view.CameraView;
import com.talletia.ngcc.uwc.view.SipPreference;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CallVideo {
	/**
	 * Singleton; the Context from the first getInstance call is kept for the life of the instance
	 * and contexts passed later are ignored.
	 */
	private static CallVideo instance = null;
	private String resolution = "";
	/**
	 * Starts at the 720P value; it is reassigned only when a resolution level is supported, so an
	 * unsupported CIF or an unrecognised setting keeps whatever value was set before.
	 */
	private int resolutionInt = 13;
	private String fps = Constants.VIDEO_FPS;
	private String phoneNo;
	private String accesscode;
	private String servicekey;
	private String priority;
	private String userdata;
	private String fixuserdata;
	private String skillqtimeout;
	private String skillno;
	private String vcid;
	private ProgressDialog dialog;
	private Context context;
	private DBCallVideoLog dbCallVideoLog;
	private String caseNo;
	private Timer timer;
	private CaseInfoDto caseDto;
	private RenraToApplication application;
	private UwcClient client;
	private DBCaseInfo dbcaseinfo;
	/**
	 * Set once by beginVideo and not reset anywhere in this class, so only the first beginVideo
	 * call creates a timer.
	 */
	private boolean isTimerStart = false;
	
	private CallVideo(Context context) {
		this.context = context;
	}

	/**
	 * The second null check under the class lock stops two threads that both passed the first
	 * check from creating two instances.
	 */
	public static CallVideo getInstance(Context context) {
		if (instance == null) {
			synchronized (CallVideo.class) {
				if (instance == null) {
					instance = new CallVideo(context);
				}
			}
		}
		return instance;
	}

	public void beginVideo() {
		if (!isTimerStart) {
			isTimerStart = true;
			timer = new Timer();
			// videoBeginCall runs on the Timer's own background thread, so its database work stays
			// off the main thread.
			timer.schedule(new TimerTask() {
				public void run() {
					videoBeginCall();
				}
			}, 5000, 5000); // 第一次延迟时间，之后每隔n毫秒循环一次；
			// 1000 = 1秒
		}
	}
	/**开始呼叫  */
	public static final int BEGIN_CALL_OUT = 34;
	public static final int REGISTER_CALL = 32;//注册
	public static final int UNREGISTER_CALL = 33;//注销
	// 呼叫返回信息
	public Handler beginHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// The Handler has no explicit Looper, so messages are handled on the looper of the
			// thread that created this instance.
			switch (msg.what) {
			case BEGIN_CALL_OUT:
				if (dialog != null) {
					dialog.dismiss();
				}
				// msg.obj is the map returned by client.beginCall; its qresult entry must be
				// numeric, or new Integer throws NumberFormatException.
				Map<String, String> map = (HashMap<String, String>) msg.obj;
				int qResult = new Integer(map.get("qresult"));
				System.out.println("呼叫结果-----------"+qResult);
				// -1 and -2 are recorded as a failure to start the call; every other code goes
				// through getQresult, which both picks the message and records the outcome.
				if (-2 == qResult || -1 == qResult) {
					Toast toast = Toast.makeText(context, "发起呼叫失败", Toast.LENGTH_LONG);
					dealCallResult(0);// 0 失败
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					LogClass.getLogInstance().addLog("send magw to call failed");
				} else {
					
					 String result = getQresult(qResult);
					 Toast toast = Toast.makeText(context, result,
					 Toast.LENGTH_LONG);
					 toast.setGravity(Gravity.CENTER, 0, 0);
					 toast.show();
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * 视频开始呼叫
	 */
	private void videoBeginCall() {
		// A new helper is created on each tick and stored in the field that dealCallResult and the
		// executor task also use.
		dbCallVideoLog = new DBCallVideoLog(context);
		List<CallVideoLog> callVideoLogs = null;
		// If the query throws, callVideoLogs stays null and nothing is called on this tick.
		try {
			callVideoLogs = dbCallVideoLog.findAll();
			System.out.println(callVideoLogs.size() + "---------------------");
		} catch (Exception e1) {

		}
		boolean isCall = false;
		if (callVideoLogs != null && callVideoLogs.size() > 0) {
			CallVideoLog callVideoLog = null;
			boolean isBeging = false;
			for (int i = 0; i < callVideoLogs.size(); i++) {
				callVideoLog = callVideoLogs.get(i);
				System.out.println(callVideoLog.getCallResultFlag() + "&&&&&&&&&&&&&&"
						+ callVideoLog.getFlag());
				// CallResultFlag 1 with flag "1" marks a call in progress; finding one blocks any
				// new call on this tick.
				if (callVideoLog.getCallResultFlag() == 1
						&& "1".equals(callVideoLog.getFlag())) {// 正在呼叫
					isBeging = true;
					isCall = false;
					String inputTime = callVideoLog.getInputTime();
					if (inputTime != null && !"".equals(inputTime)) {
						Date in = DateUtil.strToFullDate(inputTime);
						Date now = new Date();
						// Whole minutes since the row was marked calling, truncated: 30 min 59 s
						// gives 30 and is not expired, 31 min gives 31 and the row is marked
						// failed, so a later tick can pick it again.
						long minute = (now.getTime() - in.getTime()) / 1000 / 60;
						if (minute>30) {
							dbCallVideoLog.updateCallResultFailByCaseNo(" CaseNo =" + DatabaseUtils.sqlEscapeString(callVideoLog.getCaseNo()) + " ");//表示该violog表的CallResultFlag 已认为呼叫失败了 
						}
					}
					break;
				}  

			}
			
			if (!isBeging) {
				boolean isDoing = false;
				for (int i = 0; i < callVideoLogs.size(); i++) {
					callVideoLog = callVideoLogs.get(i);
					// Second pass: the first flagged row that is not calling is marked calling and
					// its time is stamped for the 30-minute check.
					if (callVideoLog.getCallResultFlag() != 1
							&& "1".equals(callVideoLog.getFlag())) {
						caseNo = callVideoLog.getCaseNo();
						dbCallVideoLog.updateCallResultByCaseNo(" CaseNo =" + DatabaseUtils.sqlEscapeString(caseNo) + " ");
						dbCallVideoLog.updateCallInputTime(DateUtil.dateToFullStr(new Date()), " CaseNo =" + DatabaseUtils.sqlEscapeString(caseNo) + " ");
						isDoing = true;
						isCall = true;
						break;
					}
				}
				if (!isDoing) {
					// With no flagged row, the first row is taken and both its flag and calling
					// state are set.
					callVideoLog = callVideoLogs.get(0);
					caseNo = callVideoLog.getCaseNo();
					dbCallVideoLog.updateCallResultAndFlagByCaseNo(" CaseNo =" + DatabaseUtils.sqlEscapeString(caseNo) + " ");//设为正在呼叫
					dbCallVideoLog.updateCallInputTime(DateUtil.dateToFullStr(new Date()), " CaseNo =" + DatabaseUtils.sqlEscapeString(caseNo) + " ");
					isCall = true;
				}
			}
		}
		
		System.out.println("视频在呼叫吗----"+isCall);
		
		if (isCall) {
			System.out.println("caseno---"+caseNo+"---------");
			application = RenraToApplication.getInstance();
			client = application.getClient();
			try {
				// If the lookup throws, caseDto is null, initData fails inside its try, and the
				// task abandons the call through dealCallResult(0).
				dbcaseinfo = new DBCaseInfo(context);
				caseDto = dbcaseinfo.findByPK(caseNo);
			} catch (Exception e1) {
				caseDto = null;
				e1.printStackTrace();
			}
			application.getExec().execute(new Runnable(){
				public void run() {
					SipPreference pre = SipPreference.getInstance(context);
					initData();
					// Stepped fallback 720P, then VGA, then CIF: a camera without the high size
					// but with the middle one ends with "VGA" and 12.
					if (resolution.equals("720P")) {
						if (!(isSupportCameraSize(
								CameraView.HIGHT_RESOLUTION_WIDTH,
								CameraView.HIGHT_RESOLUTION_HEIGHT))) {
							resolution = "VGA";
						} else {
							resolutionInt = 13;
						}
					}
					if (resolution.equals("VGA")) {
						if (!(isSupportCameraSize(
								CameraView.MIDDLE_RESOLUTION_WIDTH,
								CameraView.MIDDLE_RESOLUTION_HEIGHT))) {
							resolution = "CIF";
						} else {
							resolutionInt = 12;
						}
					}
					if (resolution.equals("CIF")) {
						if ((isSupportCameraSize(
								CameraView.LOW_RESOLUTION_WIDTH,
								CameraView.LOW_RESOLUTION_HEIGHT))) {
							resolutionInt = 11;
						} else {
							// The toast is posted to the handler because this code runs on the
							// executor thread; the call still goes ahead.
							beginHandler.post(new Runnable() {
								public void run() {
									Toast.makeText(context, "视频组件不支持此分辨率，请联系管理员", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
					pre.setResolutionType(resolutionInt);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("resolution", resolution);
					map.put("fps", fps);
					client.setVideoParam(map);
					HashMap<String, String> inmap = new HashMap<String, String>();
					inmap.put("accesscode", accesscode);// 虚拟中心接入号 
					inmap.put("servicekey", servicekey);// 虚拟中心密钥
					inmap.put("skillno", skillno);// 技能号
					inmap.put("priority", priority);// 会话优先级
					inmap.put("userdata", userdata);// 特定虚中附属信息域
					inmap.put("fixuserdata", fixuserdata);// 固定特定虚中附属信息域
					inmap.put("skillqtimeout", skillqtimeout);// 排队超时
					try {
						// The attempt count is raised before the userdata check, so a failed
						// initData still counts as an attempt toward the limit of 10 in
						// dealCallResult.
						CallVideoLog callVideoLogTmp = dbCallVideoLog.findByCaseNo(" CaseNo =" + DatabaseUtils.sqlEscapeString(caseNo) + " ");
						dbCallVideoLog.updateCountByCaseNo(callVideoLogTmp.getCallCount() + 1, caseNo);
						new UserDataUtils(context).saveCallCaseNo(caseNo);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (userdata == null) {
						dealCallResult(0);
						return;
					}
					// The result map goes to beginHandler, so the toasts and outcome recording run
					// on the handler's thread.
					Map<String, String> map1 = client.beginCall(inmap);
					Message message = beginHandler.obtainMessage();
					message.what = BEGIN_CALL_OUT;
					message.obj = map1;
					beginHandler.sendMessage(message);
				}
			});
		}
	
	}
	
	  /**
	   * Any exception here, such as a null caseDto, sets userdata to null, which the caller treats
	   * as failure. Example: vcid "2", skill "3", case "C1", phone "P" give userdata "2^3^C1^1^P"
	   * and fixuserdata "JZ=3;FQ=2;PP=1;".
	   */
	  private void initData() {
	    	try {
				resolution = new SettingDataUtils(context).getVideopx();
				fps = Constants.VIDEO_FPS;
		    	phoneNo = new UserDataUtils(context).getUserCode();
		    	accesscode = new VideoParamUtils(context).getAccesscode();// 虚拟中心接入号 
		    	servicekey = new VideoParamUtils(context).getServicekey();// 虚拟中心密钥
		    	priority = Constants.VIDEO_PRIORITY;// 会话优先级
		    	skillqtimeout = Constants.SKILLQTIMEOUT;// 排队超时
		    	skillno = caseDto.getSkillID();
		    	System.out.println(skillno);
		    	if (skillno == null || "".equals(skillno)) {
					skillno = "3";
				}
		    	
		    	vcid = caseDto.getVcid();
		    	if (vcid == null || "".equals(vcid)) {
					vcid = Constants.VIDEO_VCID;
				}
		    	userdata = vcid+"^"+ skillno +"^"+ caseDto.getCaseNo() +"^"+ Constants.VIDEO_BUSSTYPE +"^"+ phoneNo;
		    	fixuserdata = "JZ=" + skillno + ";FQ=" + vcid + ";PP="+Constants.VIDEO_BUSSTYPE+";";
			} catch (Exception e) {
				userdata = null;
				e.printStackTrace();
			}
		}
	
	/** 获取呼叫什么结果  */
	private String getQresult(int result) {
		String str = null;
		// Only 999 records success; every other code, including ones not listed, records failure,
		// and unlisted codes return null text.
		switch (result) {
		case 1:
			str = "排队成功，转接座席失败";
			dealCallResult(0);//失败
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
			str = "排队成功接入座席";
			dealCallResult(1);//表示呼叫成功
			break;
		case 1000:
			str = "其它异常";
			dealCallResult(0);
			break;
		case 1001:
			str = "超过该虚中心会话限制";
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
		default:
			dealCallResult(0);
			break;
		}
		return str;
	}
	
	/**
	 * 处理呼叫结果
	 * @param resultFlag 0表示呼叫失败
	 */
	private void dealCallResult(int resultFlag) {
		// Without a case number there is no row to update, so the result is dropped.
		if (caseNo == null || "".equals(caseNo)) {
			return;
		}
		if (1 == resultFlag) {//表示呼叫成功
			dbCallVideoLog.deleteByCondition(" CaseNo = " + DatabaseUtils.sqlEscapeString(caseNo));
		}

		if (0 == resultFlag) {//表示呼叫失败
			try {
				CallVideoLog callVideoLogTemp = dbCallVideoLog.findByCaseNo(" CaseNo = " + DatabaseUtils.sqlEscapeString(caseNo));
				if (callVideoLogTemp!= null) {
					System.out.println(callVideoLogTemp.getCallCount()
							+ "*********************");
				}
				// A count of 10 or more deletes the row so the case is never retried; below 10 it
				// is marked failed and a later tick picks it up again.
				if (callVideoLogTemp != null && callVideoLogTemp.getCallCount() >= 10 ) {
					dbCallVideoLog.deleteByCondition(" CaseNo = " + DatabaseUtils.sqlEscapeString(caseNo));
				} else if (callVideoLogTemp!= null && callVideoLogTemp.getCallCount() < 10  ) {
					dbCallVideoLog.updateCallResultFailByCaseNo(" CaseNo =" + DatabaseUtils.sqlEscapeString(caseNo) + " ");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 是否支持某分辨率
	 */
	private boolean isSupportCameraSize(int width, int height) {
		boolean res = false;
		// Only an exact width-and-height match among camera 0's preview sizes counts; an empty
		// list gives false.
		List<Camera.Size> sizes = client.getCameraSupportPreviewSizes(0);
		for (int i = 0; i < sizes.size(); i++) {
			if (width == sizes.get(i).width
					&& height == sizes.get(i).height) {
				res = true;
				break;
			}
		}
		return res;
	}
	
}
