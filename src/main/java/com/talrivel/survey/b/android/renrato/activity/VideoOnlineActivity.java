/*
 * Screen for one survey case that starts an online video call to a remote agent queue and shows
 * the case's call status. The case number arrives as an intent extra; most handlers re-read that
 * case's row from the local case table to decide what the status label and the connect button
 * show. Pressing connect checks registration and a refreshed case status, then beginCall asks the
 * server for a queue forecast while videoBeginCall configures the video client and places the call
 * on the application's executor. Call and cancel results come back to the main thread through
 * magwHandler as BEGIN_CALL_OUT and END_CALL_OUT messages, which close the wait dialog or restore
 * its cancel button.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBCallVideoLog;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.model.CallVideoLog;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileCodeDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.SettingDataUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.utils.VideoParamUtils;
import com.renrato.app.R;
import com.renrato.app.application.RenraToApplication;
import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.log.LogClass;
import com.talletia.ngcc.uwc.util.DateTimeUtil;
import com.talletia.ngcc.uwc.view.CameraView;
import com.talletia.ngcc.uwc.view.SipPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call parameters are kept as fields so that videoBeginCall's worker thread can fill them through
 * initVideoData and read them right after in the same run.
 */
public class VideoOnlineActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView videoonline_status;
	private Button videoonline_applyConnection;
	private Button videoinfo_back;
	private TextView videoonline_photosurvey;
	private TextView videoinfo_titletext;
	private RelativeLayout videoonline_topic;

	private RenraToApplication application;
	private UwcClient client;
	ProgressDialog dialog;
	protected ArrayList<MobileCodeDto> mobileCodeDtoL;

	/**
	 * Case loaded once in initViews; its case number is the key for every later query on the case
	 * table and the call-video log.
	 */
	private CaseInfoDto caseInfoDto;
	private String caseNo;
	private DBCaseInfo dbcaseinfo;
	/**
	 * Case row reloaded by videoBeginCall just before dialing; initVideoData reads the skill ID,
	 * vcid and case number from it.
	 */
	private CaseInfoDto caseDto;
	private String phoneNo;
	private String accesscode;
	private String servicekey;
	private String priority;
	private String skillqtimeout;
	private String vcid;
	private String skillno;
	private String userdata;
	private String fixuserdata;
	/**
	 * Resolution name from settings, narrowed by setVideoResolution to one camera 0 supports;
	 * resolutionInt is the matching type code handed to SipPreference and keeps its last value (13
	 * at start) when no size matches.
	 */
	private String resolution = "";
	private int resolutionInt = 13;
	private String fps = Constants.VIDEO_FPS;
	private String caseStatus;
	private DBCallVideoLog dbCallVideoLog;

	private Dialog waitDialog;
	/**
	 * Message codes for magwHandler: BEGIN_CALL_OUT carries the map returned by client.beginCall
	 * and END_CALL_OUT carries the integer returned by client.cancelCall.
	 */
	public static final int UNREGISTER_CALL = 0x31;
	public static final int BEGIN_CALL_OUT = 0x32;
	public static final int END_CALL_OUT = 0x33;

	private TextView waitDialogTxt;
	private Button waitDialogBtn;
	/**
	 * Queue forecast in seconds and queue length from the server, kept as text; "-1" is restored
	 * whenever the forecast query fails.
	 */
	private String forecast = "-1";
	private String queuecnt = "-1";
	/**
	 * Only message 1 is handled: it re-enables the wait dialog's cancel button, which onClick
	 * schedules 4000 ms after a call starts so cancelling is not possible right away.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				waitDialogBtn.setEnabled(true);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Application context, assigned only after initViews and initEvents return; background tasks
	 * and toasts use it afterwards.
	 */
	private Context context;
	/**
	 * Set to 1 while a cancel request is running; a BEGIN_CALL_OUT result of -1 or -2 then shows
	 * no failure toast, and closing the dialogs resets it to 0.
	 */
	private int cancelFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoonline);
		initViews();
		initEvents();
		context = getApplicationContext();
	}

	@Override
	protected void initViews() {

		// Status text passed by the caller is shown until onResume replaces it.
		caseStatus = getIntent().getStringExtra("code2Status");
		caseNo = getIntent().getStringExtra("caseNo");
		dbcaseinfo = new DBCaseInfo(getContext());
		try {
			caseInfoDto = dbcaseinfo.findByPK(caseNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(
				R.drawable.main_title_bg, this));
		videoonline_status = (TextView) findViewById(R.id.videoonline_status);
		videoonline_applyConnection = (Button) findViewById(R.id.videoonline_applyConnection);
		videoinfo_back = (Button) findViewById(R.id.videoinfo_back);
		videoonline_photosurvey = (TextView) findViewById(R.id.videoonline_photosurvey);
		videoinfo_titletext = (TextView) findViewById(R.id.videoinfo_titletext);
		videoonline_topic = (RelativeLayout) findViewById(R.id.videoonline_topic);
		dialog = new ProgressDialog(this, 3);

		application = RenraToApplication.getInstance();
		client = application.getClient();

		View contentView = LayoutInflater.from(VideoOnlineActivity.this).inflate(
				R.layout.dialog_wait_operation_layout, null);
		
		// One wait dialog is reused for every call: its text shows the calling or queue hint, its
		// single button cancels, and touching outside does not close it.
		waitDialog = new Dialog(VideoOnlineActivity.this, android.R.style.Theme_Holo_Light_Dialog);
		waitDialog.setContentView(contentView);
		waitDialog.setTitle("视频连线中");
		waitDialog.setCanceledOnTouchOutside(false);

		waitDialogTxt = contentView.findViewById(R.id.id_dialog_wait_txt);
		waitDialogBtn = contentView.findViewById(R.id.id_dialog_wait_btn);

		waitDialogTxt.setText("正在呼叫,请等待...");
		waitDialogBtn.setText("取消");
	}

	@Override
	protected void initEvents() {
		videoonline_applyConnection.setOnClickListener(this);
		videoonline_photosurvey.setOnClickListener(this);
		videoinfo_back.setOnClickListener(this);
		videoonline_topic.setOnClickListener(this);
		videoonline_photosurvey.setOnClickListener(this);
		videoonline_status.setText(caseStatus);
		videoinfo_titletext.setText("在线视频");
	}

	/**
	 * Redraws the labels each time the screen returns; a stored call-video log for the case takes
	 * precedence over the case status.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onResume() {
		String code2Status = null;
		DBCaseInfo dbcaseinfo = new DBCaseInfo(getContext());
		CaseInfoDto caseInfo1 = null;
		try {
			caseInfo1 = dbcaseinfo.findNameByCondition("CaseNo='"
					+ caseInfoDto.getCaseNo() + "'");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception from here to the end of the block is ignored and the labels keep whatever
		// text they had.
		try {
			dbCallVideoLog = new DBCallVideoLog(getApplicationContext());
			List<CallVideoLog> callVideoLog = dbCallVideoLog
					.findByCondition(" CaseNo = '" + caseInfoDto.getCaseNo()
							+ "'");
			// When at least one call log exists for the case, the first entry's status is shown in
			// large red text and the connect button is greyed out and made unclickable.
			if (callVideoLog != null && callVideoLog.size() > 0) {
				String status = DataUtils.videoStatuToName(callVideoLog.get(0)
						.getCallStatus());
				videoonline_status.setText(status);
				videoonline_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				videoonline_status.setTextColor(Color.RED);
				videoonline_applyConnection.setText("连线中");
				videoonline_applyConnection.setClickable(false);
				videoonline_applyConnection.setBackgroundColor(getResources().getColor(R.color.gray));
			} else {
				CaseInfoDto caseInfoTemp = dbcaseinfo
						.findNameByCondition("CaseNo='"
								+ caseInfoDto.getCaseNo() + "'");
				if (caseInfo1.getCaseStatus() != null) {
					DataUtils dataUtils = new DataUtils();
					code2Status = dataUtils.code2Status(caseInfoTemp
							.getCaseStatus());
					videoonline_status.setText(code2Status);
					videoonline_applyConnection.setText(code2Status);
				} else {
					videoonline_status.setText("");
				}
				videoonline_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				videoonline_status.setTextColor(Color.BLACK);
				videoonline_applyConnection.setClickable(true);
				// A status of 连线成功 (connected) keeps the button unclickable; any other status
				// offers 请求连线 (request connection) again.
				if (code2Status.equals("连线成功")) {
					videoonline_applyConnection.setText(code2Status);
					videoonline_applyConnection.setClickable(false);
				} else {
					videoonline_applyConnection.setText("请求连线");
				}
				videoonline_applyConnection.setBackgroundDrawable(BitmapUtils
						.newSelector(this, R.drawable.bigbtn_normal,
								R.drawable.bigbtn_select));
			}
		} catch (Exception e) {
		}
		super.onResume();
	}

	/**
	 * Re-reads the case row and redraws the label and button from its status, the same way as
	 * onResume's branch with no call log; getCaseStatus is called first only to start a server
	 * refresh and print the current value. Used after failed calls and after a successful cancel.
	 */
	public void setStatus() {
		int caseStatusTemp = getCaseStatus();
		System.out.println("案件状态..." + caseStatusTemp);
		try {
			CaseInfoDto caseInfoTemp = dbcaseinfo
					.findNameByCondition("CaseNo='" + caseInfoDto.getCaseNo()
							+ "'");
			if (caseInfoTemp.getCaseStatus() != null) {
				DataUtils dataUtils = new DataUtils();
				String status = dataUtils.code2Status(caseInfoTemp
						.getCaseStatus());
				videoonline_status.setText(status);
				videoonline_status
						.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				videoonline_status.setTextColor(Color.BLACK);
				videoonline_applyConnection.setClickable(true);
				if (status.equals("连线成功")) {
					videoonline_applyConnection.setText(status);
					videoonline_applyConnection.setClickable(false);
				} else {
					videoonline_applyConnection.setText("请求连线");
				}
				videoonline_applyConnection.setBackgroundDrawable(BitmapUtils
						.newSelector(getApplicationContext(),
								R.drawable.bigbtn_normal,
								R.drawable.bigbtn_select));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videoinfo_back: // 返回
			finish();
			break;
		case R.id.videoonline_applyConnection: // 请求连线
			
			// The call is refused unless the stored video registration flag is exactly "1"; a
			// missing flag counts as not registered.
			String registFlag =  new UserDataUtils(getApplicationContext()).getVideoRegist();
			
			if(!"1".equals(registFlag)){
				Toast toast = Toast.makeText(getApplicationContext(),
						"网络不给力，请检查网络", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			
			// checkCase refreshes case statuses from the server and is true only when this case's
			// status is 0.
			if (checkCase()) {
				try {
					CaseInfoDto caseInfoTemp = dbcaseinfo
							.findNameByCondition("CaseNo='"
									+ caseInfoDto.getCaseNo() + "'");
					if(caseInfoTemp != null){
						// Status 1 leaves the switch without starting a call; a lookup error is
						// only printed and the call goes ahead.
						if(caseInfoTemp.getCaseStatus()==1){
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String callStatus = "连线中";
				videoonline_status.setText(callStatus);
				videoonline_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				videoonline_status.setTextColor(Color.RED);
				videoonline_applyConnection.setText(callStatus);
				videoonline_applyConnection.setClickable(false);
				videoonline_applyConnection.setBackgroundColor(Color.GRAY);
				waitDialogTxt.setText("正在呼叫,请等待...");
				waitDialogBtn.setText("取消");
				// A new cancel handler is set for each call. It refuses while the stored status is
				// 1; otherwise it sets cancelFlag, disables the button and runs client.cancelCall
				// on the executor, off the main thread, posting its result as END_CALL_OUT.
				waitDialogBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						System.out.println("开始取消了...");
						int caseStautsTemp = getCaseStatus();
						System.out.println("取消前校验...不能取消了--状态--"
								+ caseStautsTemp);
						if (caseStautsTemp == 1) {
							System.out.println("取消前校验...不能取消了...");
							Toast toast = Toast.makeText(getApplicationContext(),
									"网络不给力，请检查网络", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							cancelFlag = 1;
							waitDialogTxt.setText("正在取消,请等待...");
							waitDialogBtn.setText("取消中");
							waitDialogBtn.setEnabled(false);
							application.getExec().execute(new Runnable() {
								public void run() {
									int res = client.cancelCall();
									android.os.Message message = magwHandler
											.obtainMessage();
									message.what = END_CALL_OUT;
									message.obj = res;
									magwHandler.sendMessage(message);
								}
							});
						}
					}
				});
				// The button stays disabled and the dialog non-cancelable until mHandler
				// re-enables the button 4000 ms later.
				beginCall(caseNo);
				waitDialogBtn.setEnabled(false);
				waitDialog.setCancelable(false);
				waitDialog.show();

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}, 4000);
			} else {
				// Status is no longer 0: report that the case changed and lock the button showing
				// the current status text.
				Toast toast = Toast.makeText(getApplicationContext(), "案件状态已改变",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				try {
					CaseInfoDto findNameByCondition = dbcaseinfo
							.findNameByCondition("CaseNo='"
									+ caseInfoDto.getCaseNo() + "'");
					Integer caseStatus2 = findNameByCondition.getCaseStatus();
					DataUtils dataUtils = new DataUtils();
					String code2Status = dataUtils.code2Status(caseStatus2);
					videoonline_status.setText(code2Status);
					videoonline_applyConnection.setText(code2Status);
					videoonline_applyConnection.setClickable(false);
					videoonline_applyConnection.setBackgroundColor(getResources().getColor(R.color.gray));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// The topic area and the photo survey link both open photo-type selection and close this
		// screen, but only while checkCase finds status 0.
		case R.id.videoonline_topic:
			if (checkCase()) {
				Intent intent = new Intent(VideoOnlineActivity.this,
						ChoosePhotoTypeActivity.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(VideoOnlineActivity.this,
						"案件状态已改变，无法拍照查勘", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.videoonline_photosurvey:
			if (checkCase()) {
				Intent intent = new Intent(VideoOnlineActivity.this,
						ChoosePhotoTypeActivity.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(VideoOnlineActivity.this,
						"案件状态已改变，无法拍照查勘", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Created in a field initializer on the thread that builds the activity, so worker results
	 * posted here are handled where views may be touched.
	 */
	public Handler magwHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case BEGIN_CALL_OUT: {
				Map<String, String> data = (Map<String, String>) msg.obj;
				// qresult must be present and numeric. -1 and -2 mean the call could not be
				// started, 1004 is the user's own cancel and gets no toast, and every other code
				// is turned into text by getQresult, which also refreshes the screen.
				int qResult = Integer.valueOf(data.get("qresult"));
				System.out.println("-2----1&&&"+qResult);
				if 	(-2 == qResult || -1 == qResult) {
					if (cancelFlag != 1) {
						Toast toast = Toast.makeText(context, "发起呼叫失败",
								Toast.LENGTH_LONG);
						dealCallResult(0);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						LogClass.getLogInstance().addLog(
								"send magw to call failed");
					}
				} else if (qResult != 1004) {
					Toast toast = Toast.makeText(context,
							getQresult(qResult), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				// Whatever the code, both dialogs close and cancelFlag returns to 0, so a finished
				// cancel no longer suppresses later failure toasts.
				if (dialog != null) {
					dialog.dismiss();
					cancelFlag = 0;
				}
				if (waitDialog != null) {
					waitDialog.dismiss();
					cancelFlag = 0;
				}
				break;
			}
			case END_CALL_OUT: {
				int res = (Integer) msg.obj;
				// 0 means cancelled: close the dialog and redraw from the case row. -5 means
				// cancel requests came too fast: the queue hint or the default calling text
				// returns and the button works again. Any other value offers a retry.
				if (res == 0) {
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
					setStatus();
				} else if(-5 == res) {
					if(hintMessage != null && !"".equals(hintMessage)){
						waitDialogTxt.setText(hintMessage);
					}else{
						waitDialogTxt.setText("正在呼叫,请等待");
					}
					waitDialogBtn.setText("取消");
					waitDialogBtn.setEnabled(true);
					Toast.makeText(VideoOnlineActivity.this, "取消操作太过频繁", 0).show();;
				} else {
					waitDialogTxt.setText("取消失败,请再试");
					waitDialogBtn.setText("再试一次");
					waitDialogBtn.setEnabled(true);
				}
				break;
			}
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Starts a background status update for this case but reads the local row without waiting for
	 * it, so the value is whatever the table holds at that moment; -1 is returned if the row
	 * cannot be read.
	 */
	private int getCaseStatus() {
		int caseStatusTemp = -1;
		updateCaseStuats();
		try {
			CaseInfoDto caseInfoTemp = dbcaseinfo
					.findNameByCondition("CaseNo='" + caseInfoDto.getCaseNo()
							+ "'");
			caseStatusTemp = caseInfoTemp.getCaseStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return caseStatusTemp;
	}

	private void updateCaseStuats() {

		// Only reports network trouble: an empty result or 交互失败 (exchange failed) shows a toast,
		// while 交互成功 or any other text is silent.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {

				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				return netWorkUtils.updateCaseStatus(caseNo);
			}

			@Override
			protected void onPostExecute(String result) {
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!result.equals("交互成功")) {
						if (result.equals("交互失败")) {
							Toast.makeText(context, "网络连接异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * Unlike getCaseStatus, this runs the status refresh on the calling thread before reading the
	 * row, so the answer reflects the server's reply; any exception yields false, which callers
	 * treat as a changed case.
	 */
	private boolean checkCase() {

		boolean isDeal = false;
		try {

			NetWorkUtils netWorkUtils = new NetWorkUtils(getApplicationContext());
			netWorkUtils.updateCaseStustas();
			CaseInfoDto infoDto = dbcaseinfo.findNameByCondition("CaseNo='"
					+ caseInfoDto.getCaseNo() + "'");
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
	 * Fills the call parameter fields from settings, stored user data, video parameters, constants
	 * and caseDto; it runs on the executor inside videoBeginCall, after caseDto was reloaded
	 * there.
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
			
			// A missing or empty skill ID falls back to skill "3", and a missing or empty vcid to
			// the configured default.
			if (skillno == null || "".equals(skillno)) {
				skillno = "3";
			}

			vcid = caseDto.getVcid();
			if (vcid == null || "".equals(vcid)) {
				vcid = Constants.VIDEO_VCID;
			}

			// For vcid V1, skill 3, case C9 and user u1 this gives userdata V1^3^C9^<business
			// type>^u1 and fixuserdata JZ=3;FQ=V1;PP=1;.
			userdata = vcid + "^" + skillno + "^" + caseDto.getCaseNo() + "^"
					+ Constants.VIDEO_BUSSTYPE + "^" + phoneNo;
			fixuserdata = "JZ=" + skillno + ";FQ=" + vcid + ";PP=1" + ";";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the queue forecast query in an AsyncTask while the call starts in parallel through
	 * videoBeginCall; the forecast only changes the wait dialog text and never delays or stops the
	 * call.
	 */
	public void beginCall(String caseNo) {

		application = RenraToApplication.getInstance();
		client = application.getClient();

		accesscode = new VideoParamUtils(context).getAccesscode();
		
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean isSuccess = false;
				NetWorkUtils netWorkUtils = new NetWorkUtils(getApplicationContext());
				String result = netWorkUtils.queryForecast();
				// A null reply or the network-failure text counts as no forecast.
				if(result == null || "网络连接失败".equals(result)){
					return isSuccess;
				}else{
					try {
						// The reply must hold jsonstr with ReturnMsgDto.resultCode, forecast and
						// queuecnt; only resultCode "1" counts as success, and empty or "null"
						// values keep the earlier numbers.
						JSONObject jsonstr = new JSONObject(result)
								.getJSONObject("jsonstr");
						JSONObject retunObj = jsonstr.getJSONObject("ReturnMsgDto");
						String resultCode = retunObj.getString("resultCode");
						if("1".equals(resultCode)){
							String tforecast = jsonstr.getString("forecast");
							String tqueuecnt = jsonstr.getString("queuecnt");
							if(tforecast!=null && !"null".equals(tforecast) && !"".equals(tforecast)){
								forecast = tforecast;
							}
							if(tqueuecnt!=null && !"null".equals(tqueuecnt) && !"".equals(tqueuecnt)){
								queuecnt = tqueuecnt;
							}
							
							isSuccess = true;
						}else{
							return isSuccess;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return isSuccess;
					}
				}
				
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				String fores="";
				// On failure no hint is shown and both values go back to "-1".
				if(!result){
					forecast = "-1";
					queuecnt = "-1";
				}else{
					if(forecast!=null && !"".equals(forecast)){
						// Forecasts above 60 seconds are shown in whole minutes by integer
						// division, so 150 gives 2分钟 while 60 gives 60秒.
						int fore = Integer.parseInt(forecast);
						if(fore > 60){
							int mins = fore/60;
							fores = mins+"分钟";
						}else{
							fores = fore+"秒";
						}
					}
					if(queuecnt!=null && !"".equals(queuecnt)){
						int que = Integer.parseInt(queuecnt);
					}
					// Kept in hintMessage so the END_CALL_OUT -5 branch can restore it after a
					// rejected cancel.
					hintMessage = "当前有"+queuecnt+"人在排队，预计等待"+fores+".";
					waitDialogTxt.setText(hintMessage);
				}
				
			}
			
		}.execute();
		
			videoBeginCall(caseNo);
		}

	/**
	 * Empty until a forecast succeeds; afterwards holds the last queue hint shown.
	 */
	String hintMessage = "";

	/**
	 * Reloads caseDto, points the client at the stored wasurl and magwurl, then on the
	 * application's executor prepares the video settings and calls client.beginCall, posting its
	 * result map to magwHandler as BEGIN_CALL_OUT.
	 */
	@SuppressLint("ShowToast")
	private void videoBeginCall(String caseNo) {
		
			boolean isCall = false;
			System.out.println("视频在呼叫吗----"+isCall);
			if (!isCall) {
				try {
					dbcaseinfo = new DBCaseInfo(context);
					caseDto = dbcaseinfo.findByPK(caseNo);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String wasUrl = new VideoParamUtils(context).getUrlWas();
				String magwUrl = new VideoParamUtils(context).getUrlMagw();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("wasurl", wasUrl);
				map.put("magwurl", magwUrl);
				client.setServerURL(map);
				
				// 呼叫

				application.getExec().execute(new Runnable() {

					@Override
					public void run() {
						SipPreference pre = SipPreference.getInstance(context);
						// Order matters: initVideoData loads the resolution name from settings
						// before setVideoResolution narrows it, and resolutionInt must be settled
						// before it goes to SipPreference.
						initVideoData();
						setVideoResolution();
						pre.setResolutionType(resolutionInt);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("resolution", resolution);
						map.put("fps", fps);
						client.setVideoParam(map);
						
						
						String saveVideoFlag = new SettingDataUtils(getApplicationContext()).getSavevideoFlag();
						// With saving enabled, the client gets a record file name built from the
						// current time to the millisecond, so each call gets its own name unless
						// two start in the same millisecond.
						if("1".equals(saveVideoFlag)){
							HashMap<String, String> mapRecode = new HashMap<String, String>();
							mapRecode.put("recordfilename",
									DateTimeUtil.getCurrentTime("yyyyMMddHHmmssSSS")+".mp4");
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
						
						try {
							// The case number is stored before dialing; a storage error is printed
							// and the call still proceeds.
							new UserDataUtils(context).saveCallCaseNo(caseNo);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Map<String, String> map1 = client.beginCall(inmap);
						android.os.Message message = magwHandler.obtainMessage();
						message.what = BEGIN_CALL_OUT;
						message.obj = map1;
						magwHandler.sendMessage(message);
					}
				});
				
				waitDialog.show();
			}
			
	}

	/**
	 * Turns a queue result code into toast text and refreshes the screen: only 999 (agent reached)
	 * passes 1 to dealCallResult, while every other code, including unknown ones that return null
	 * text, passes 0 and triggers setStatus.
	 */
	private String getQresult(int result) {
		String str = null;
		switch (result) {
		case 3:
			str = "无座席在线";
			dealCallResult(0);
			break;
		case 1:
			str = "坐席繁忙，请稍后";
			dealCallResult(0);
			break;
		case 2:
			str = "排队超时";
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
			str = "呼叫用户失败";
			dealCallResult(0);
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

	// 呼叫未成功时刷新案件状态
	private void dealCallResult(int resultFlag) {
		// Any flag other than 0 leaves the screen unchanged.
		if (resultFlag == 0) {
			setStatus();
		}
	}

	/**
	 * 
	 * @Title: setVideoResolution
	 * @Description: 设置清晰度
	 */
	private void setVideoResolution() {

		// 判断是否支持设置的分辨率
		if (resolution.equals("720P")) {
			// Tries 720P, then VGA, then CIF, falling through when the camera lacks the size: a
			// 720P setting on a camera with only VGA ends as VGA with type 12. Names other than
			// these three stay unchanged.
			if (!isSupportCameraSize(CameraView.HIGHT_RESOLUTION_WIDTH,
					CameraView.HIGHT_RESOLUTION_HEIGHT)) {
				// 设置为参数为640*480 VGA
				resolution = "VGA";
			} else {
				resolutionInt = 13;
			}
		}

		if (resolution.equals("VGA")) {
			if (!isSupportCameraSize(CameraView.MIDDLE_RESOLUTION_WIDTH,
					CameraView.MIDDLE_RESOLUTION_HEIGHT)) {
				// 设置为参数为352*288 CIF
				resolution = "CIF";
			} else {
				resolutionInt = 12;
			}

		}
		if (resolution.equals("CIF")) {
			if (!isSupportCameraSize(CameraView.LOW_RESOLUTION_WIDTH,
					CameraView.LOW_RESOLUTION_HEIGHT)) {
				// This runs on the executor thread, so the toast is posted to the UI thread;
				// resolutionInt keeps its earlier value and the call still goes ahead.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								context,
								"视频组件不支持此分辨率，请联系管理员",
								Toast.LENGTH_LONG).show();
					}
				});

			} else {
				resolutionInt = 11;
			}
		}

	}

	private boolean isSupportCameraSize(int width, int height) {

		boolean res = false;
		// Searches camera 0's preview sizes for an exact width and height match; the first match
		// ends the search.
		List<Camera.Size> sizes = client.getCameraSupportPreviewSizes(0);
		for (int i = 0; i < sizes.size(); i++) {
			if (width == sizes.get(i).width && height == sizes.get(i).height) {
				res = true;
				break;
			}
		}
		return res;
	}
}
