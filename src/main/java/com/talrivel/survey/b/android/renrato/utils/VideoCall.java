/*
 * Starts an outgoing video call for a case through the UwcClient held by RenraToApplication.
 * beginCall stores the dialog and client; videoBeginCall loads the case from DBCaseInfo and sets
 * the server URLs from VideoParamUtils. On the application executor it then builds the call
 * parameters (initData), picks a supported camera resolution, saves the case number and calls
 * client.beginCall. The result map returns through beginHandler, which dismisses the dialog and
 * shows a toast for the "qresult" code. One instance is kept per process, built with the first
 * Context passed to getInstance, and its fields are shared between the UI thread and the worker
 * task.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.DB.DBCallVideoLog;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.weight.ProgressDialogWithCancel;
import com.renrato.app.application.RenraToApplication;
import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.log.LogClass;
import com.talletia.ngcc.uwc.view.CameraView;
import com.talletia.ngcc.uwc.view.SipPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoCall {

	private static VideoCall instance = null;
	private Context context;
	private String phoneNo, accesscode, servicekey, priority, skillqtimeout, vcid, userdata, fixuserdata, skillno;
	private CaseInfoDto caseDto;
	private ProgressDialogWithCancel dialog;
	private RenraToApplication application;
	private UwcClient client;
	private DBCaseInfo dbcaseinfo;

	private String resolution = "";

	/**
	 * Changed only when a camera size matches, so it keeps its previous value, 13 at first, when
	 * no size fits.
	 */
	private int resolutionInt = 13;

	private String fps = Constants.VIDEO_FPS;

	/**
	 * Message codes; beginHandler acts only on BEGIN_CALL_OUT.
	 */
	public static final int REGISTER_CALL = 32;
	public static final int UNREGISTER_CALL = 33;
	public static final int BEGIN_CALL_OUT = 34;

	private DBCallVideoLog dbCallVideoLog;

	private VideoCall(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's Context is kept; later callers get the same instance whatever context
	 * they pass.
	 */
	public static VideoCall getInstance(Context context) {
		if (instance == null) {
			synchronized (VideoCall.class) {
				if (instance == null) {
					instance = new VideoCall(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Needs caseDto to be set; an exception is only printed and can leave the fields partly filled
	 * from an earlier call.
	 */
	private void initData() {
		try {
			resolution = new SettingDataUtils(context).getVideopx();
			fps = Constants.VIDEO_FPS;
			phoneNo = new UserDataUtils(context).getUserCode();// 工号
			accesscode = new VideoParamUtils(context).getAccesscode();
			servicekey = new VideoParamUtils(context).getServicekey();
			priority = Constants.VIDEO_PRIORITY;
			skillqtimeout = Constants.SKILLQTIMEOUT;
			// 放入要发送的数据 .skillNo
			skillno = caseDto.getSkillID();
			System.out.println(skillno);
			if (skillno == null || "".equals(skillno)) {
				skillno = "3";
			}
			vcid = caseDto.getVcid();
			if (vcid == null || "".equals(vcid)) {
				vcid = Constants.VIDEO_VCID;
			}
			// With vcid "V", skillno "3", case "C1" and user "007" this gives "V^3^C1^" +
			// VIDEO_BUSSTYPE + "^007", and fixuserdata below becomes "JZ=3;FQ=V;PP=1;".
			userdata = vcid + "^" + skillno + "^" + caseDto.getCaseNo() + "^" + Constants.VIDEO_BUSSTYPE + "^" + phoneNo;
			fixuserdata = "JZ=" + skillno + ";FQ=" + vcid + ";PP=1;";

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Call on the UI thread: the dialog is shown synchronously here while the call itself runs on
	 * the executor.
	 */
	public void beginCall(String caseNo, ProgressDialogWithCancel newDialog) {
		dialog = newDialog;
		application = RenraToApplication.getInstance();
		client = application.getClient();
		videoBeginCall(caseNo);
	}

	/**
	 * 发往magw进行视频呼叫
	 */
	private void videoBeginCall(final String caseNo) {
		boolean isCall = false;
		System.out.println("视频在呼叫吗----" + isCall);
		if (!isCall) {
			try {
				dbcaseinfo = new DBCaseInfo(context);
				// A lookup failure is only printed, and caseDto stays null.
				caseDto = null;
				caseDto = dbcaseinfo.findByPK(caseNo);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// 设置参数
			String wasUrl = new VideoParamUtils(context).getUrlWas();
			String magwUrl = new VideoParamUtils(context).getUrlMagw();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("wasurl", wasUrl);
			map.put("magwurl", magwUrl);
			client.setServerURL(map);

			// The blocking client calls run on the application executor; every outcome returns
			// through beginHandler.
			application.getExec().execute(new Runnable() {

				@Override
				public void run() {
					SipPreference pre = SipPreference.getInstance(context);

					// A missing case is reported as qresult "-1", so the handler shows the failure
					// toast and the dialog is dismissed.
					if (caseDto == null) {
						HashMap<String, String> failed = new HashMap<String, String>();
						failed.put("qresult", "-1");
						beginHandler.sendMessage(beginHandler.obtainMessage(BEGIN_CALL_OUT, failed));
						return;
					}
					initData();
					setVideoResolution();
					pre.setResolutionType(resolutionInt);

					/** 设置参数 **/
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("resolution", resolution);
					map.put("fps", fps);
					client.setVideoParam(map);

					// 请求参数
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("accesscode", accesscode);// 接入号
					param.put("servicekey", servicekey);// 服务关键字
					param.put("skillno", skillno);// 技能组
					param.put("priority", priority);// 呼叫优先级
					param.put("userdata", userdata);// 通用数据
					param.put("fixuserdata", fixuserdata);// 固定业务数据
					param.put("skillqtimeout", skillqtimeout);// 最长排队时长
					
					//将caseNo放入到设置中
					try {
						new UserDataUtils(context).saveCallCaseNo(caseNo);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The handler expects the returned map to hold "qresult" as a numeric string.
					Map<String, String> result = client.beginCall(param);
					Message msg = beginHandler.obtainMessage();
					msg.what = BEGIN_CALL_OUT;
					msg.obj = result;
					beginHandler.sendMessage(msg);
				}
			});
			dialog.show();
		}
	}

	/**
	 * 用于处理beginCall执行后的结果
	 */
	public Handler beginHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case BEGIN_CALL_OUT:
				if (dialog != null) {
					dialog.dismiss();
				}
				// -1 and -2 are treated as failure to reach the gateway; every other code is
				// turned into text by getQresult.
				int qResult = Integer.valueOf((String) ((HashMap) msg.obj).get("qresult"));
				System.out.println("呼叫结果-----------" + qResult);
				System.out.println("-2----1");
				if (-2 == qResult || -1 == qResult) {
					Toast errMsg= Toast.makeText(context, "发起呼叫失败",
				            Toast.LENGTH_LONG);
					dealCallResult(0);
					errMsg.setGravity(Gravity.CENTER, 0, 0);
					errMsg.show();
					LogClass.getLogInstance().addLog("send magw to call failed");
				} else {
					Toast okMsg= Toast.makeText(context, getQresult(qResult), Toast.LENGTH_LONG);
					okMsg.setGravity(Gravity.CENTER, 0, 0);
					okMsg.show();
				}
				break;
			}
			return true;
		}
	});

	/**
	 * Maps each result code to its message; only 999 is passed to dealCallResult as success (1),
	 * and codes not listed return null.
	 */
	private String getQresult(int qResult) {
		String rs = null;
		switch (qResult) {
		case 999:
			rs = "排队成功接入座席";
			// 处理呼叫结果
			dealCallResult(1);
			break;
		case 1001:
			rs = "超过该虚中心会话限制";
			// 处理呼叫结果
			dealCallResult(0);
			break;
		case 1002:
			rs = "呼叫用户失败";
			// 处理呼叫结果
			dealCallResult(0);
			break;
		case 1003:
			rs = "排队前用户挂机";
			// 处理呼叫结果
			dealCallResult(0);
			break;
		case 1100:
			rs = "转接IVR/IVVR成功";
			// 处理呼叫结果
			dealCallResult(0);
			break;
		case 1101:
			rs = "转接IVR/IVVR失败";
			// 处理呼叫结果
			dealCallResult(0);
			break;
		case 1102:
			rs = "转接IVR/IVVR前用户挂机";
			// 处理呼叫结果
			dealCallResult(0);
			break;
		case 1000:
			rs = "其它异常";
			// 处理呼叫结果
			dealCallResult(0);
			break;
		case 1:
			rs = "排队成功，转接座席失败";
			// 处理呼叫结果
			dealCallResult(0);
			break;
		case 2:
			rs = "排队超时";
			// 处理呼叫结果
			dealCallResult(0);
			break;
		case 3:
			rs = "无座席在线";
			// 处理呼叫结果
			dealCallResult(0);
			break;
		case 10:
			rs = "排队失败";
			// 处理呼叫结果
			dealCallResult(0);
			break;
		default:
			// 处理呼叫结果
			dealCallResult(0);
			break;
		}
		return rs;
	}

	/**
	 * 处理呼叫结果
	 * @param rs 1呼叫成功 其它失败
	 */
	@SuppressWarnings("unused")
	private void dealCallResult(int rs) {
	}

	/**
	 * Steps down 720P, then VGA, then CIF, moving on only when the back camera lacks the current
	 * size; a "720P" setting on a camera with only the middle size ends as "VGA" with
	 * resolutionInt 12. Other setting values leave both fields unchanged.
	 */
	private void setVideoResolution() {
		if (resolution.equals("720P")) {
			if (isSupportCameraSize(CameraView.HIGHT_RESOLUTION_WIDTH, CameraView.HIGHT_RESOLUTION_HEIGHT)) {
				resolutionInt = 13;
			} else {
				resolution = "VGA";
			}
		}
		if (resolution.equals("VGA")) {
			if (isSupportCameraSize(CameraView.MIDDLE_RESOLUTION_WIDTH, CameraView.MIDDLE_RESOLUTION_HEIGHT)) {
				resolutionInt = 12;
			} else {
				resolution = "CIF";
			}
		}
		if (resolution.equals("CIF")) {
			if (isSupportCameraSize(CameraView.LOW_RESOLUTION_WIDTH, CameraView.LOW_RESOLUTION_HEIGHT)) {
				resolutionInt = 11;
			} else {
				// Posted to the handler because this runs on the executor thread, and the toast
				// has to be shown from a Looper thread.
				beginHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "视频组件不支持此分辨率，请联系管理员", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	private boolean isSupportCameraSize(int width, int height) {
		boolean res = false;
		// Only an exact width and height match among the back camera's preview sizes counts.
		List<Camera.Size> sizes = client.getCameraSupportPreviewSizes(Camera.CameraInfo.CAMERA_FACING_BACK);
		for (int i = 0; i < sizes.size(); i++) {
			if (width == sizes.get(i).width && height == sizes.get(i).height) {
				res = true;
				break;
			}
		}
		return res;
	}
}
