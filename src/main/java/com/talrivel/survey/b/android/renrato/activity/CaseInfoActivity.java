/*
 * Shows one survey case, read from the local case table by the case number saved in the "config"
 * preferences, and shows or hides its video-call, photo and reassignment buttons according to the
 * case status. Before any button action runs, checkCase asks the server to sync statuses and
 * compares the refreshed local row with the status on screen; the action runs only when the two
 * match. When the preferences flag an upload for this same case, a handler published through
 * Constants takes progress messages, copies them into the upload-info table and the progress bar,
 * and reports the finished survey once the count reaches the total. A timer also samples traffic
 * counters every two seconds to show upload and download speed.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.AppManager;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBCallVideoLog;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.DB.DBCaseUploadInfo;
import com.talrivel.survey.b.android.renrato.DB.DBUploadFile;
import com.talrivel.survey.b.android.renrato.model.CallVideoLog;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.CaseUploadInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.ButtonUtil;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.talrivel.survey.b.android.renrato.utils.DateUtil;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.video.CallTheVideo;
import com.talrivel.survey.b.android.renrato.weight.ProgressDialog;
import com.talrivel.survey.b.android.renrato.weight.ReassignmentDialog;
import com.renrato.app.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示案件详情
 */
public class CaseInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The case this screen shows. It is loaded in initViews, updated in memory when its status
	 * changes, and written back by delete-and-insert in surveyFinish and Reassignment. Later
	 * methods call it directly, so the lookup in initViews must find a row.
	 */
	private CaseInfoDto caseInfo;
	private Button caseinfo_back, caseinfo_message;
	private TextView caseinfo_titletext;
	private RelativeLayout caseinfo_rl_title;
	private TextView caseinfo_registNo, caseinfo_licenceNo;
	private TextView caseinfo_insurant, caseinfo_contacts, caseinfo_contactsNo,
			caseinfo_insureDate, caseinfo_insurePlace, caseinfo_surveyPlace;
	private TextView caseinfo_caseDeclarer, caseinfo_caseStatus,
			caseinfo_tv_progress;
	/**
	 * Case-table accessor built in initViews and reused by changeButton and checkCase for fresh
	 * lookups of the stored status.
	 */
	private DBCaseInfo dbcaseInfo;
	private Button caseinfo_requestConnection, caseinfo_requestReassignment,
			caseinfo_takePhoto;
	/**
	 * Reason chosen in the reassignment dialog; Reassignment sends it to the server together with
	 * the case.
	 */
	private String reassignment;
	/**
	 * Last status label computed by setDBValue or checkCase; it is passed to CallTheVideo when a
	 * call is started.
	 */
	private String code2Status;
	private ProgressDialog progressDialog;
	private LinearLayout caseinfo_button_ll;
	private RelativeLayout caseinfo_rl_progress;
	private ProgressBar caseinfo_pb;
	private DBCallVideoLog dbCallVideoLog;
	/**
	 * The "config" preferences hold caseNumber, which picks the case to show, and uploadCaseNo
	 * plus Uploading, which mark the case being uploaded.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Context context;
	/**
	 * Drives speed sampling. getNetSpeed replaces it on every onResume and onStop cancels it.
	 */
	private Timer timer;
	private DBCaseUploadInfo dbCaseUploadInfo;
	private CaseUploadInfoDto caseUploadInfoDto;
	/**
	 * Case number of the upload in progress, or empty. The progress handler clears it once
	 * progress reaches the total.
	 */
	private String uploadCaseNo;
	private TextView netSpeed;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	/**
	 * Kept so onDestroy can clear Constants.UploadProgressHandler only while it still points at
	 * this screen's handler, leaving a handler installed by another instance in place.
	 */
	private Handler uploadProgressHandler;

	/**
	 * Resets the screen to status 0 when a redispatch broadcast names the case being shown.
	 * Broadcasts for other case numbers are ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String caseNo = intent.getStringExtra("CaseNo");
			DataUtils dataUtils = new DataUtils();
			if (action.equals("com.sinosoft.amobilesurvey.newstype_redispatch")
					&& caseNo.equals(caseInfo.getCaseNo())) {
				// Only the label and the in-memory status change here. changeButton then reads the
				// status from the database row, not from caseInfo.
				caseinfo_caseStatus.setText(dataUtils.code2Status(0));
				caseInfo.setCaseStatus(0);
				changeButton();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_caseinfo);
		AppManager.getAppManager().addActivity(this);
		// initViews must run before initEvents, because initEvents uses caseInfo, context and the
		// views that initViews sets.
		initViews();
		initEvents();
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.sinosoft.amobilesurvey.newstype_redispatch");
		// Unregistered in onDestroy, so the receiver stays active for the whole life of the
		// activity.
		registerReceiver(mReceiver, mFilter);
		// 上传进度
			uploadCaseNo = preferences.getString("uploadCaseNo", "");
			Boolean uploading = preferences.getBoolean("Uploading", false);
			 
			// The progress handler is installed only when an upload is flagged and it belongs to
			// the case on screen. Otherwise no progress messages are handled here, and the bar
			// keeps what initEvents read from the table.
			if (uploading && !TextUtils.isEmpty(uploadCaseNo)&&uploadCaseNo.equals(caseInfo.getCaseNo())) {
				// Assigned to the shared Constants slot so the uploader can post to it. The field
				// copy lets onDestroy check that this handler still owns the slot.
				Constants.UploadProgressHandler = uploadProgressHandler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						Log.d("CaseInfoActivity", "CaseInfoActivityCaseInfoActivityCaseInfoActivity");
					    Bundle data=msg.getData();
					    // Each message carries the done count under taskCount and the total under
					    // TotalSize. Both are used directly as progress-bar units.
					    int progress=data.getInt("taskCount");
					    int TotalSize=data.getInt("TotalSize");
					    try {
							// The row is replaced rather than updated: it is read, deleted, given
							// the new count and inserted again.
							DBCaseUploadInfo dbcaseUploadInfo = new DBCaseUploadInfo(context);
							CaseUploadInfoDto caseUploadInfoDto = dbcaseUploadInfo
									.findNameByCondition("caseNo = "
											+ sqlLiteral(uploadCaseNo));
							dbcaseUploadInfo
									.deleteByPath("caseNo = "
											+ sqlLiteral(uploadCaseNo));
							caseUploadInfoDto.setUploadCount(progress);
							dbcaseUploadInfo.insert(caseUploadInfoDto);
							// Example: taskCount 3 and TotalSize 12 set the bar to 3 of 12 and the
							// text to 25%.
							caseinfo_pb.setMax(TotalSize);
							caseinfo_pb.setIndeterminate(false);
							caseinfo_pb.setProgress(progress);
							caseinfo_tv_progress.setText(getPercent(progress, TotalSize));
							// The button row stays hidden while an upload reports progress.
							caseinfo_button_ll.setVisibility(View.GONE);
							// Below the total, the count is written again through the field's
							// accessor. At exactly the total, the row is marked with upload status
							// "2" and the finish is reported. A count above the total gets only
							// the first write.
							if (progress < TotalSize) {
								caseUploadInfoDto.setUploadCount(progress);
								dbCaseUploadInfo.deleteByPath("caseNo = "+ sqlLiteral(uploadCaseNo));
								dbCaseUploadInfo.insert(caseUploadInfoDto);
							} else if (progress == TotalSize) {
								caseUploadInfoDto.setUploadCount(progress);
								caseUploadInfoDto.setUploadStatus("2");
								dbCaseUploadInfo.deleteByPath("caseNo = "+ sqlLiteral(uploadCaseNo));
								dbCaseUploadInfo.insert(caseUploadInfoDto);
								// surveyFinish is given uploadCaseNo before it is cleared, and
								// uses that case number to delete the case row before re-inserting it.
								surveyFinish(uploadCaseNo);
								// Clearing uploadCaseNo and the Uploading flag stops later visits
								// to this case from installing the handler again.
								uploadCaseNo = "";
								editor.putString("uploadCaseNo",uploadCaseNo);
								editor.putBoolean("Uploading", false);
								editor.commit();
							} 
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				};
			}
	}

	/**
	 * 根据案件状态设置按钮
	 */
	private void changeButton() {
		// Reads the status from the database, not from caseInfo, so it sees the latest stored
		// value. Status 0 shows the row and all three buttons. Status 2 hides the call and photo
		// buttons but leaves the row as it was, so reassignment can stay available. Any other
		// status hides the whole row.
		try {
			String caseNo = caseInfo.getCaseNo();
			CaseInfoDto findNameByCondition = dbcaseInfo
					.findNameByCondition("CaseNo = " + sqlLiteral(caseNo));
			Integer caseStatus = findNameByCondition
					.getCaseStatus();
			Boolean uploading = preferences.getBoolean("Uploading", false);
			if (caseStatus == 0) {
				caseinfo_button_ll.setVisibility(View.VISIBLE);
				caseinfo_requestConnection.setVisibility(View.VISIBLE);
				caseinfo_takePhoto.setVisibility(View.VISIBLE);
			} else if (caseStatus == 2) {
				caseinfo_requestConnection.setVisibility(View.INVISIBLE);
				caseinfo_takePhoto.setVisibility(View.INVISIBLE);
			} else {
				caseinfo_button_ll.setVisibility(View.GONE);
			}
			 
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 案件上传完成
	 * 
	 * @param caseNo
	 */
	private void surveyFinish(final String caseNo) {
		// Looks up the case uuid in the background and reports the finished survey. It passes the
		// optional "remark" extra from the launching intent, or an empty string when that extra is
		// missing or empty.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				DBCaseInfo dbcaseInfo = new DBCaseInfo(context);
				String resultCode = null;
				try {
					CaseInfoDto caseInfoDto = dbcaseInfo
							.findNameByCondition("caseNo = " + sqlLiteral(caseNo));
					String uuid = caseInfoDto.getUuid();
					if (TextUtils.isEmpty(getIntent().getStringExtra("remark"))) {
						resultCode = netWorkUtils.surveyFinish(uuid, "");
					} else {
						resultCode = netWorkUtils.surveyFinish(uuid, getIntent()
								.getStringExtra("remark"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return resultCode;
			}

			@Override
			protected void onPostExecute(String resultCode) {
				// Only a result of "1" moves the screen to the finished state and stores status 8.
				// Any other result, including null after an exception, changes nothing.
				if ("1".equals(resultCode)) {
					try {
						caseinfo_rl_progress.setVisibility(View.GONE);
						caseinfo_caseStatus.setVisibility(View.VISIBLE);
						caseinfo_caseStatus.setText("上传完成");
						caseInfo.setCaseStatus(8);
						DBCaseInfo dbcaseInfo = new DBCaseInfo(context);
						// Delete followed by insert acts as an update. The whole in-memory
						// caseInfo is written, so all its fields replace the stored row.
						dbcaseInfo.deleteByCondition("caseNo = " + sqlLiteral(caseNo));
						dbcaseInfo.insert(caseInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	 
	@Override
	protected void initViews() {
		Intent i = getIntent();
		context = getContext();
		dbcaseInfo = new DBCaseInfo(context);
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		uploadCaseNo = preferences.getString("uploadCaseNo", "");
		// caseNumber selects the case to show. With no saved value, the lookup runs with an empty
		// quoted case number.
		String caseNo = preferences.getString("caseNumber", "");
		try {
			caseInfo = dbcaseInfo.findNameByCondition("CaseNo = "
					+ sqlLiteral(caseNo));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The shared editor is used later by the progress handler to clear the upload flags.
		editor = preferences.edit();
		caseinfo_back = (Button) findViewById(R.id.caseinfo_back);
		caseinfo_titletext = (TextView) findViewById(R.id.caseinfo_titletext);
		caseinfo_rl_title = (RelativeLayout) findViewById(R.id.caseinfo_rl_title);
		caseinfo_rl_progress = (RelativeLayout) findViewById(R.id.caseinfo_rl_progress);
		caseinfo_message = (Button) findViewById(R.id.caseinfo_message);
		caseinfo_registNo = (TextView) findViewById(R.id.caseinfo_registNo);
		caseinfo_licenceNo = (TextView) findViewById(R.id.caseinfo_licenceNo);
		caseinfo_insurant = (TextView) findViewById(R.id.caseinfo_insurant);
		caseinfo_contacts = (TextView) findViewById(R.id.caseinfo_contacts);
		caseinfo_contactsNo = (TextView) findViewById(R.id.caseinfo_contactsNo);
		caseinfo_insureDate = (TextView) findViewById(R.id.caseinfo_insureDate);
		caseinfo_insurePlace = (TextView) findViewById(R.id.caseinfo_insurePlace);
		caseinfo_surveyPlace = (TextView) findViewById(R.id.caseinfo_surveyPlace);
		caseinfo_caseDeclarer = (TextView) findViewById(R.id.caseinfo_caseDeclarer);
		caseinfo_caseStatus = (TextView) findViewById(R.id.caseinfo_caseStatus);
		caseinfo_requestConnection = (Button) findViewById(R.id.caseinfo_requestConnection);
		caseinfo_requestReassignment = (Button) findViewById(R.id.caseinfo_requestReassignment);
		caseinfo_takePhoto = (Button) findViewById(R.id.caseinfo_takePhoto);
		caseinfo_button_ll = (LinearLayout) findViewById(R.id.caseinfo_button_ll);
		netSpeed = (TextView) findViewById(R.id.caseinfo_net_speed);
	}

	@Override
	protected void initEvents() {
		caseinfo_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaseInfoActivity.this,
						MessageInfoActivity.class);
				// The message screen receives both the uuid and the case number of the shown case.
				intent.putExtra("caseUuid", caseInfo.getUuid());
				intent.putExtra("caseNo", caseInfo.getCaseNo());
				startActivity(intent);
			}
		});
		caseinfo_back.setOnClickListener(this);
		caseinfo_titletext.setText("案件详情");
		caseinfo_requestConnection.setOnClickListener(this);
		caseinfo_requestReassignment.setOnClickListener(this);
		caseinfo_takePhoto.setOnClickListener(this);
		caseinfo_rl_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(
				R.drawable.main_title_bg, context));
		Integer caseStatus = caseInfo.getCaseStatus();
		dbCaseUploadInfo = new DBCaseUploadInfo(context);
		// changeButton runs here only for statuses above 1. For statuses 0 and 1 the buttons keep
		// their layout defaults until onResume or a status change.
		if (caseStatus > 1) {
			changeButton();
		}
		
		
		try {
			DBUploadFile dbUploadFile=new DBUploadFile(context);
			// If any image rows are stored for this case, the screen switches to the progress area
			// and hides the status text and the buttons.
			List<MobileUploadImgDto> queryImageByCondition = dbUploadFile.queryImageByCondition("CaseNo = "+ sqlLiteral(caseInfo.getCaseNo()));
			if(queryImageByCondition!=null&&queryImageByCondition.size()>0){
				caseinfo_rl_progress.setVisibility(View.VISIBLE);
				caseinfo_caseStatus.setVisibility(View.GONE);
				caseinfo_button_ll.setVisibility(View.GONE);
				// The progress text and bar are looked up only on this path. They stay null when
				// the case has no stored images.
				caseinfo_rl_progress = (RelativeLayout) findViewById(R.id.caseinfo_rl_progress);
				caseinfo_tv_progress = (TextView) findViewById(R.id.caseinfo_tv_progress);
				caseinfo_pb = (ProgressBar) findViewById(R.id.caseinfo_pb);
				// With no upload recorded, the bar starts at 0%. Otherwise it shows the stored
				// counts from the row for uploadCaseNo.
				if (TextUtils.isEmpty(uploadCaseNo)) {
					caseinfo_pb.setIndeterminate(false);
					caseinfo_pb.setProgress(0);
					caseinfo_tv_progress.setText("0%");
				} else {
					caseUploadInfoDto = dbCaseUploadInfo
							.findNameByCondition("caseNo = "
									+ sqlLiteral(uploadCaseNo));
					int totalCount = caseUploadInfoDto.getTotalCount();
					int uploadCount = caseUploadInfoDto.getUploadCount();
					
					caseinfo_pb.setMax(totalCount);
					// A stored count above the total is shown as 0%. Example: 5 of 20 sets the bar
					// to 5 and the text to 25%.
					if(uploadCount>totalCount){
						caseinfo_pb.setIndeterminate(false);
						caseinfo_pb.setProgress(0);
						caseinfo_tv_progress.setText("0%");
					}else{
						caseinfo_pb.setIndeterminate(false);
						caseinfo_pb.setProgress(uploadCount);
						caseinfo_tv_progress.setText(getPercent(uploadCount,
								totalCount));
					}
				}
			}else{
				caseinfo_rl_progress.setVisibility(View.GONE);
				caseinfo_caseStatus.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onResume() {
		// Restarts the speed timer and refills the detail fields each time the screen comes back
		// to the front.
		super.onResume();
		getNetSpeed();
		setDBValue();
		DBCaseInfo dbcaseinfo1 = new DBCaseInfo(getContext());

		CaseInfoDto caseInfo2 = null;
		try {
			// The status is read again from the database because the in-memory caseInfo may be
			// older than the stored row.
			caseInfo2 = dbcaseinfo1.findNameByCondition("CaseNo="
					+ sqlLiteral(caseInfo.getCaseNo()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Integer caseStatus = caseInfo2.getCaseStatus();
		// Any positive status goes through changeButton. Status 0 keeps whatever buttons are
		// currently shown.
		if (caseStatus > 0) {
			changeButton();
		}
		DataUtils dataUtils = new DataUtils();
		if (caseStatus == 2) {
			caseinfo_caseStatus.setText(dataUtils.code2Status(2));
		}
		try {
			dbCallVideoLog = new DBCallVideoLog(
					getApplicationContext());
			List<CallVideoLog> callVideoLog = dbCallVideoLog
					.findByCondition(" CaseNo = "
							+ sqlLiteral(caseInfo.getCaseNo()));
			// A call-log row for this case replaces the status label with the first entry's call
			// status, so the label shows call state instead of case status.
			if (callVideoLog != null && callVideoLog.size() > 0) {
				String status = DataUtils.videoStatuToName(callVideoLog.get(0)
						.getCallStatus());
				caseinfo_caseStatus.setText(status);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Copies caseInfo into the detail fields, leaving a field blank when its value is empty. The
	 * status label comes from the first call-log row if one exists. Otherwise it comes from the
	 * stored case status mapped by code2Status, and that label is also kept in the field for
	 * CallTheVideo.
	 */
	public void setDBValue() {

		if (caseInfo != null) {
			if (!TextUtils.isEmpty(caseInfo.getCaseNo())) {
				caseinfo_registNo.setText(caseInfo.getCaseNo());
			} else {
				caseinfo_registNo.setText("");
			}
			if (!TextUtils.isEmpty(caseInfo.getLicenseNo())) {
				caseinfo_licenceNo.setText(caseInfo.getLicenseNo());
			} else {
				caseinfo_licenceNo.setText("");
			}
			if (!TextUtils.isEmpty(caseInfo.getUserName())) {
				caseinfo_insurant.setText(caseInfo.getUserName());

			} else {
				caseinfo_insurant.setText("");
			}
			if (!TextUtils.isEmpty(caseInfo.getContact())) {
				caseinfo_contacts.setText(caseInfo.getContact());
			} else {
				caseinfo_contacts.setText("");
			}
			if (!TextUtils.isEmpty(caseInfo.getContactPhone())) {
				caseinfo_contactsNo.setText(caseInfo.getContactPhone());
			} else {
				caseinfo_contactsNo.setText("");
			}
			if (!TextUtils.isEmpty(caseInfo.getDamageDate() + "")) {
				DateUtil dateUtil = new DateUtil();
				String formatDateFull = DateUtil.formatDateFull(caseInfo
						.getDamageDate());
				caseinfo_insureDate.setText(formatDateFull);
			} else {
				caseinfo_insureDate.setText("");
			}
			if (!TextUtils.isEmpty(caseInfo.getDamagePlace())) {
				caseinfo_insurePlace.setText(caseInfo.getDamagePlace());
			} else {
				caseinfo_insurePlace.setText("");
			}
			if (!TextUtils.isEmpty(caseInfo.getSurveyPlace())) {
				caseinfo_surveyPlace.setText(caseInfo.getSurveyPlace());
			} else {
				caseinfo_surveyPlace.setText("");
			}
			if (!TextUtils.isEmpty(caseInfo.getDelegateReamrk())) {
				caseinfo_caseDeclarer.setText(caseInfo.getDelegateReamrk());
			} else {
				caseinfo_caseDeclarer.setText("");
			}
			DBCaseInfo dbcaseinfo = new DBCaseInfo(
					getContext());
			try {
				DBCallVideoLog dbCallVideoLog = new DBCallVideoLog(
						context);
				List<CallVideoLog> callVideoLog = dbCallVideoLog
						.findByCondition(" CaseNo = "
								+ sqlLiteral(caseInfo.getCaseNo()));
				if (callVideoLog != null && callVideoLog.size() > 0) {
					String status = DataUtils
							.videoStatuToName(callVideoLog.get(0)
									.getCallStatus());
					caseinfo_caseStatus.setText(status);
				} else {
					CaseInfoDto caseInfo1 = dbcaseinfo
							.findNameByCondition("CaseNo="
									+ sqlLiteral(caseInfo.getCaseNo()));
					// A null stored status leaves the label blank and leaves the code2Status field
					// as it was.
					if (caseInfo1.getCaseStatus() != null) {
						DataUtils dataUtils = new DataUtils();
						code2Status = dataUtils.code2Status(caseInfo1
								.getCaseStatus());
						caseinfo_caseStatus.setText(code2Status);
					} else {
						caseinfo_caseStatus.setText("");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Back closes the screen. The other three buttons are debounced by ButtonUtil and pass
		// their view id to checkCase, which runs the action only after the status check.
		switch (v.getId()) {
		case R.id.caseinfo_back:
			finish();
			break;
		case R.id.caseinfo_requestReassignment:
			if (!ButtonUtil.isFastDoubleClick()) {
				checkCase(R.id.caseinfo_requestReassignment);
			}

			break;
		case R.id.caseinfo_takePhoto:
			if (!ButtonUtil.isFastDoubleClick()) {
				checkCase(R.id.caseinfo_takePhoto);
			}
			break;
		case R.id.caseinfo_requestConnection:
			if (!ButtonUtil.isFastDoubleClick()) {
				checkCase(R.id.caseinfo_requestConnection);

			}
			break;

		default:
			break;
		}

	}

	/**
	 * 调用同步更新案件状态接口，校验当前案件状态是否发生改变。
	 */
	private void checkCase(final int viewid) {
		// Shows a progress dialog, then asks the server to sync case statuses. The result is "1"
		// when the sync returns nothing, "2" when the refreshed local status equals caseInfo's,
		// and "3" when it differs. It is null if the lookup throws, and then the only effect is
		// that the dialog is dismissed.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog
						.createDialog(CaseInfoActivity.this);
				progressDialog.setMessage("正在校验案件状态，请稍后");
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				String isDeal = null;
				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				// The comparison below reads the local row after this call, so it sees a change
				// only if this call writes one to the table.
				String updateCaseStustas = netWorkUtils.updateCaseStustas();
				if (TextUtils.isEmpty(updateCaseStustas)) {
					isDeal = "1";// 网络不给力
				} else {
					CaseInfoDto newCaseInfoDto;
					try {
						newCaseInfoDto = dbcaseInfo
								.findNameByCondition("caseNo = "
										+ sqlLiteral(caseInfo.getCaseNo()));
						String newCaseStatus = newCaseInfoDto.getCaseStatus()
								+ "";
						// Both statuses are turned into strings with +"", so two null statuses
						// compare equal as "null". Example: 0 on screen and 0 in the table gives
						// "2"; 0 on screen and 2 in the table gives "3".
						String s = caseInfo.getCaseStatus() + "";
						// Only a local status equal to the one on screen lets the requested action
						// proceed. Any other value is reported as changed and refreshes the screen.
						if (newCaseStatus.equals(s)) {
							isDeal = "2";// 案件状态未改变，正常处理
						} else {
							isDeal = "3";// 案件状态已改变，刷新界面

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				return isDeal;
			}

			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				if ("1".equals(result)) {
					Toast.makeText(context, "网络不给力，请检查网络设置",
							Toast.LENGTH_SHORT).show();
				} else if ("2".equals(result)) {
					switch (viewid) {
					case R.id.caseinfo_requestConnection:
						// Video registration runs for every confirmed call request, even when no
						// call is started.
						new UserDataUtils(
								getApplicationContext()).getVideoRegist();
						int caseStatus = caseInfo.getCaseStatus();
						// When the in-memory status is 1, no call is started.
						if(caseStatus!=1){
							
							// CallTheVideo gets the call button and status label, along with the
							// case number, agent id and last status label.
							CallTheVideo callTheVideo=new CallTheVideo(CaseInfoActivity.this, code2Status, caseInfo.getCaseNo(), caseinfo_requestConnection, caseinfo_caseStatus, caseInfo.getAgtID());
							callTheVideo.init();
						}
						
						break;
					case R.id.caseinfo_requestReassignment:
						showReassignmentDialog();
						break;
					// The photo flow receives only the case number of the shown case.
					case R.id.caseinfo_takePhoto:
						Intent intent = new Intent(context,
								ChoosePhotoTypeActivity.class);
						intent.putExtra("caseNo", caseInfo.getCaseNo());
						startActivity(intent);
						break;
					default:
						break;
					}

				} else if ("3".equals(result)) {
					DataUtils dataUtils = new DataUtils();
					CaseInfoDto newCaseInfoDto;
					try {
						newCaseInfoDto = dbcaseInfo
								.findNameByCondition("caseNo = "
										+ sqlLiteral(caseInfo.getCaseNo()));
						// The label and the in-memory status are both taken from the refreshed row
						// before changeButton reapplies the buttons.
						code2Status = dataUtils.code2Status(newCaseInfoDto
								.getCaseStatus());
						caseinfo_caseStatus.setText(code2Status);
						caseInfo.setCaseStatus(newCaseInfoDto.getCaseStatus());
						if (caseInfo.getCaseStatus() != 0
								|| caseInfo.getCaseStatus() != 1) {
							changeButton();
						}
						Toast.makeText(context, "案件状态已改变", Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.execute();
	}

	private void Reassignment() {
		// Sends the case and the chosen reason to the server. Only "1" counts as success; an empty
		// result, "0", the connection-failure text or any other code shows the network toast.
		new AsyncTask<Void, Void, Boolean>() {
			private ProgressDialog reassignmentDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				reassignmentDialog = ProgressDialog
						.createDialog(CaseInfoActivity.this);
				reassignmentDialog.setMessage("正在申请改派，请稍候。。。");
				reassignmentDialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean isSuccess = false;
				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				String resultCode = netWorkUtils.applicationChange(caseInfo,
						reassignment);
				if (TextUtils.isEmpty(resultCode)) {
					isSuccess = false;
				} else if (resultCode.equals("网络连接失败")) {
					isSuccess = false;
				} else if (resultCode.equals("0")) {
					isSuccess = false;
				} else if (resultCode.equals("1")) {
					isSuccess = true;
				}
				return isSuccess;
			}

			protected void onPostExecute(Boolean result) {
				reassignmentDialog.dismiss();
				if (result) {
					DBCaseInfo dbcaseInfo = new DBCaseInfo(context);
					// Status 3 is stored by delete and insert before changeButton reads it back
					// from the table. Reading the new row is what hides the button row.
					caseInfo.setCaseStatus(3);
					dbcaseInfo.deleteByCondition("caseNo = "
							+ sqlLiteral(caseInfo.getCaseNo()));
					try {
						dbcaseInfo.insert(caseInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
					changeButton();
					caseinfo_caseStatus.setText("申请改派");
					Toast.makeText(context, "您已申请改派，坐席将尽快处理",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "网络不给力，请检查网络", Toast.LENGTH_SHORT)
							.show();
				}
			};
		}.execute();

	}

	/**
	 * 显示改派对话框
	 */
	private void showReassignmentDialog() {
		// Confirm reads the reason from the builder before dismissing, then starts Reassignment.
		// Cancel only dismisses the dialog.
		ReassignmentDialog.ReassignmentDialogBuilder builder = new ReassignmentDialog.ReassignmentDialogBuilder(
				this);
		builder.setButton1(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				reassignment = builder.getReassignment();
				Log.i("syso", "reassignment:" + reassignment);
				dialog.dismiss();
				Reassignment();
			}
		});
		builder.setButton2(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		ReassignmentDialog reassignmentDialog = builder.create();
		reassignmentDialog.show();
	}

	/**
	 * 计算百分比
	 * 
	 * @param x
	 * @param total
	 * @return
	 */
	public String getPercent(int x, int total) {
		// Formats x divided by total as a percentage with at most two fraction digits, using the
		// default locale's separators. Example: 1 of 3 gives 33.33%. A total of 0 gives a float
		// infinity or NaN, which NumberFormat prints as a symbol instead of throwing.
		String result = "";
		NumberFormat numberFormat = java.text.NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		result = numberFormat.format((float) x / (float) total * 100);
		return result + "%";
	}

	/**
	 * Wraps the value in single quotes and doubles any quote inside it, so case numbers can be
	 * joined into the where clauses above. A null value becomes the quoted text null.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	protected void onStop() {
		// Stops the speed task started by getNetSpeed in onResume.
		timer.cancel();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// Clears the shared slot only when it still holds this screen's handler, so progress
		// messages stop reaching a destroyed screen.
		if (Constants.UploadProgressHandler == uploadProgressHandler) {
			Constants.UploadProgressHandler = null;
		}
	}

	/**
	 * Counters in KB and the time of the last sample. showNetSpeed turns the differences into
	 * rates and then moves these values forward.
	 */
	private long lastTotalRxBytes = 0;
	private long lastTotalTxBytes = 0;
	private long lastTimeStamp = 0;

	public void getNetSpeed() {
		// Cancelling the previous timer before replacing it keeps a single sampler running across
		// repeated onResume calls.
		if (timer != null) {
			timer.cancel();
		}
		final Timer newTimer = new Timer();
		timer = newTimer;
		// The baseline is read and the task is scheduled on a new thread. If onStop cancels the
		// timer first, schedule throws IllegalStateException, which is caught below.
		new Thread(new Runnable() {
			@Override
			public void run() {
				lastTotalRxBytes = getTotalRxBytes();
				lastTotalTxBytes = getTotalTxBytes();
				lastTimeStamp = System.currentTimeMillis();

				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						String name = "";
						// The task runs on the timer thread. It labels the network by its type
						// name: wifi stays as it is, any other active type becomes 3G/4G, and no
						// active network gets the no-network text.
						connectivityManager = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						info = connectivityManager.getActiveNetworkInfo();
						if (info != null && info.isAvailable()) {
							name = info.getTypeName();
							if (!name.equals("wifi") && !name.equals("WIFI")) {
								name = "3G/4G";
							}
						}else{
							name="无网络";
						}
						showNetSpeed(name);
					}
				};
				try {
					newTimer.schedule(task, 1000, 2000); // 1s后启动任务，每2s执行一次
				} catch (IllegalStateException e) {
					// The timer was already cancelled by onStop.
				}

			}
		}).start();

	}

	/**
	 * Returns 0 when per-app traffic counting is unsupported. Otherwise it returns the device-wide
	 * received total divided by 1024, using integer division.
	 */
	private long getTotalRxBytes() {
		return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalRxBytes() / 1024);// 转为KB
	}

	private long getTotalTxBytes() {
		return TrafficStats.getUidTxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalTxBytes() / 1024);
	}

	private void showNetSpeed(String name) {
		long nowTotalRxBytes = getTotalRxBytes();
		long nowTotalTxBytes = getTotalTxBytes();
		long nowTimeStamp = System.currentTimeMillis();
		// Example: 300 KB received over 2000 ms gives 300*1000/2000 = 150 KB/s. The first sample
		// compares against the baseline taken about one second earlier.
		long speedDown = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp)); // 毫秒转换
		long speedUp = ((nowTotalTxBytes - lastTotalTxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));
		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;
		lastTotalTxBytes = nowTotalTxBytes;
		// The text goes through handler2 because the timer thread must not touch the view.
		Message msg = handler2.obtainMessage();
		msg.what = 100;
		msg.obj = "上行 " + String.valueOf(speedUp) + " KB/秒   " + "下行 "
				+ String.valueOf(speedDown) + " KB/秒 " + name;
		handler2.sendMessage(msg);
	}

	/**
	 * Created on the main thread, so its messages run there. What 100 carries the speed text; any
	 * other code is ignored.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				netSpeed.setText(msg.obj.toString());
				netSpeed.setTextColor(Color.RED);
				break;
			}
		}
	};

}
