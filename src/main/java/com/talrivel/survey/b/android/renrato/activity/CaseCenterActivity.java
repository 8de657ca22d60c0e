/*
 * Lists the logged-in user's survey cases from a local case table and keeps that list in step with
 * the server and with a running upload. A two-entry spinner splits the cases into 未完成 (statuses 0,
 * 1, 8) and 已完成 (statuses 2 to 6). Selecting an entry or pulling to refresh first syncs with the
 * server on an AsyncTask, then setAdapter rebuilds the list from the table; pulling up fetches
 * later pages and appends rows whose uuid is not yet shown. While resumed, a handler published in
 * Constants.UploadProgressHandler receives upload progress, saves the count per case and reports a
 * finished case to the server in the background. A timer shows upload and download speed every two
 * seconds, and a broadcast receiver reloads the list when the redispatch action arrives.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.AppManager;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.DB.DBCaseUploadInfo;
import com.talrivel.survey.b.android.renrato.adapter.CaseCenterListAdapter;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.CaseUploadInfoDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.weight.ProgressDialog;
import com.talrivel.survey.b.android.renrato.weight.XListView;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own click, item-click, spinner and XListView listener, so every callback below
 * runs on the main thread.
 */
public class CaseCenterActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener, AdapterView.OnItemSelectedListener {

	private Button back,menu;
	private TextView titletext,casenumText;
	private XListView casecenter_list;
	private Spinner casecenter_casetype;
	private EditText casecenter_et;
	private String phoneNo;
	/**
	 * Rows currently on screen. onItemClick indexes it, setAdapter clears and refills it, and the
	 * upload handler and the search replace it with a new list.
	 */
	private List<CaseInfoDto> prpmCaseInfoList = new ArrayList<CaseInfoDto>();
	private DBCaseInfo dbcaseinfo;
	private DBCaseUploadInfo dbcaseUploadInfo;
	//案件列表进度条
	private static final int PROGRESS_ID = 1;
	private ProgressDialog progressDialog;
	private CaseCenterListAdapter adapter;
	private String isFinish,pageSize;
	/**
	 * Next server page onLoadMore asks for. It starts at 2 because page 1 comes from onResume or
	 * getCaseList, and it grows only after a "交互成功" reply, so a failed page is asked for again.
	 */
	private int LoadMorePageNo = 2;
	
	//案件数量
	private int caseNum = 0;
	
	private Context context;
	
	
	/**
	 * Mirrors the "uploadCaseNo" preference, the case whose upload is running; it is empty when no
	 * upload is running. The methods that need it read the preference again.
	 */
	private String uploadCaseNo;
	/**
	 * "config" preferences shared with other screens, used here for the keys uploadCaseNo,
	 * Uploading and caseNumber.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	
	private ArrayAdapter<String> caseTypeAdapter;
	private CaseUploadInfoDto caseUploadInfoDto;
	
	private RelativeLayout casecenter_rl_title;
	
	private TextView netSpeed;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	
	/**
	 * Replaced by getNetSpeed on each resume and cancelled in onPause.
	 */
	private Timer timer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initEvents, because initEvents attaches listeners to the views
		// found there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_casecenter);
		AppManager.getAppManager().addActivity(this);
		//初始化组建，加载布局
		initViews();
		//加载点击事件
		initEvents();
	}
	
	
	@Override
	protected  void initViews(){
		
		// Context kept for the DB helpers, NetWorkUtils and the timer task, which runs off the
		// main thread.
		context = getContext();
		
		dbcaseinfo = new DBCaseInfo(getContext());
		dbcaseUploadInfo = new DBCaseUploadInfo(context);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		edit = sp.edit();
		// An upload may still be recorded from an earlier session, so its progress row is loaded
		// here. A failed lookup is only logged.
		uploadCaseNo = sp.getString("uploadCaseNo", "");
		
		if(!TextUtils.isEmpty(uploadCaseNo)){
			try {
				
				caseUploadInfoDto = dbcaseUploadInfo.findNameByCondition("caseNo = '"+uploadCaseNo+"'");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		back = (Button) findViewById(R.id.casecenter_back);
		titletext = (TextView) findViewById(R.id.casecenter_titletext);
		casenumText = (TextView) findViewById(R.id.casecenter_casenum);
		menu = (Button) findViewById(R.id.casecenter_menu); 
		
		casecenter_list = (XListView) findViewById(R.id.casecenter_list);
		casecenter_casetype = (Spinner) findViewById(R.id.casecenter_casetype);
		casecenter_et = (EditText) findViewById(R.id.casecenter_et);
		
		casecenter_rl_title = (RelativeLayout) findViewById(R.id.casecenter_rl_title);
		
		netSpeed = (TextView) findViewById(R.id.casecenter_net_speed);
	
		
		// Position 0, 未完成, is the default selection. The other methods compare the selected text
		// with these literals, so renaming an entry changes which branch runs.
		List<String> casetypeList = new ArrayList<String>();
		casetypeList.add("未完成");
		casetypeList.add("已完成");
		caseTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,casetypeList);
		caseTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		casecenter_casetype.setAdapter(caseTypeAdapter);
		
		// A Spinner reports its initial selection once it is laid out, so this listener also
		// starts the first getCaseList.
		casecenter_casetype.setOnItemSelectedListener(this);

            
	}

	/**
	 * Rebuilds the list from the local table. Type "1" selects 未完成, and any other value selects
	 * 已完成. After a query, only the first row of each run of equal caseNo is kept, so only adjacent
	 * duplicates drop out: caseNos A, A, B, A become A, B, A.
	 */
	private void setAdapter(String type){
		
	if(prpmCaseInfoList!=null){
		prpmCaseInfoList.clear();
	}
		
	try {
		
		if (type.equals("1")) {
			
			// Read again because the upload handler clears this preference when an upload
			// completes.
			uploadCaseNo = sp.getString("uploadCaseNo", "");
			
			if(!TextUtils.isEmpty(uploadCaseNo)) {
				
				DBCaseUploadInfo dbCaseUploadInfo = new DBCaseUploadInfo(context);
	    		CaseUploadInfoDto uploadInfoDto = dbCaseUploadInfo.findNameByCondition("caseNo = '"+uploadCaseNo+"'");
	    		
	    		// These counts go to the adapter so that the row of the case being uploaded can
	    		// show its progress.
	    		int totalCount = uploadInfoDto.getTotalCount();
	    		int uploadCount = uploadInfoDto.getUploadCount();
					
				List<CaseInfoDto> findByCondition = dbcaseinfo.findByCondition("CaseStatus in ('0','1','8') and LoginMobile = '"+phoneNo+"' order by DamageDate desc");
		    	
		    	for (int i = 0; i < findByCondition.size(); i++) {
		    		
		    		if(i==0) {
		    			prpmCaseInfoList.add(findByCondition.get(i));
		    		}else {
		    			String caseNo = findByCondition.get(i).getCaseNo();
		    			String caseNo2 = findByCondition.get(i-1).getCaseNo();
			    		
		    			if(!caseNo.equals(caseNo2)) {
		    				prpmCaseInfoList.add(findByCondition.get(i));
		    			}
		    		}
		    	}
		    	
		    	// A new adapter is built on every rebuild because the counts are fixed when the
		    	// adapter is constructed.
		    	adapter = new CaseCenterListAdapter(prpmCaseInfoList, this,uploadCount,totalCount);
			    casecenter_list.setAdapter(adapter);
			    adapter.notifyDataSetChanged();
			    caseNum = prpmCaseInfoList.size();

			    casenumText.setText("共"+String.valueOf(caseNum)+"件案件");
				
			}else {
				
				List<CaseInfoDto> findByCondition = dbcaseinfo.findByCondition("CaseStatus in ('0','1','8') and LoginMobile = '"+phoneNo+"' order by DamageDate desc");
		    		
			    for (int i = 0; i < findByCondition.size(); i++) {
				    	
				   if(i==0) {
				    	prpmCaseInfoList.add(findByCondition.get(i));
				    }else {
				    	String caseNo = findByCondition.get(i).getCaseNo();
				    	String caseNo2 = findByCondition.get(i-1).getCaseNo();
				    	
				    	if(!caseNo.equals(caseNo2)) {
				    		prpmCaseInfoList.add(findByCondition.get(i));
				    	}
				    }
			   }
					
					
				caseNum = prpmCaseInfoList.size();
				if(caseNum==0){
					adapter = new CaseCenterListAdapter(prpmCaseInfoList, getContext());
					casecenter_list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					//如果数量不为0，则刷新出来
					adapter = new CaseCenterListAdapter(prpmCaseInfoList, getContext());
					casecenter_list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				
				}
				
				casenumText.setText("共"+String.valueOf(caseNum)+"件案件");
				
			}
			
			 
		} else {
			
			// 已完成 covers statuses 2 to 6; status 8, set once an upload is reported finished, stays
			// in the 未完成 set.
			List<CaseInfoDto> findByCondition = dbcaseinfo.findByCondition("CaseStatus in ('2','3','4','5','6') and LoginMobile = '"+phoneNo+"'order by DamageDate desc");
			 for (int i = 0; i < findByCondition.size(); i++) {
			    	
					if(i==0) {
						prpmCaseInfoList.add(findByCondition.get(i));
					}else {
						String caseNo = findByCondition.get(i).getCaseNo();
						String caseNo2 = findByCondition.get(i-1).getCaseNo();
						
						if(!caseNo.equals(caseNo2)) {
							prpmCaseInfoList.add(findByCondition.get(i));
						}
					}
		        }
		        
		        
				caseNum = prpmCaseInfoList.size();
				if(caseNum==0){
					adapter = new CaseCenterListAdapter(prpmCaseInfoList, getContext());
					casecenter_list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					//如果数量不为0，则刷新出来
					adapter = new CaseCenterListAdapter(prpmCaseInfoList, getContext());
					casecenter_list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				
				}
				casenumText.setText("共"+String.valueOf(caseNum)+"件案件");
					
		}
		
	} catch (Exception e) {
		e.printStackTrace();
		
	 }
	
	  // Runs even when the query threw, using the last count reached. For example, 8 rows enable
	  // pull-up loading and 7 rows disable it.
	  if (caseNum>7){//如果案件数量大于七条
			//加载更多
			casecenter_list.setPullLoadEnable(true);
		}else{
			casecenter_list.setPullLoadEnable(false);
		}
	
	}
	
	
    
    
	
	@Override
	protected void initEvents(){
		//后退
		back.setOnClickListener(this);
		
		menu.setOnClickListener(this);
		
		// Every query filters on LoginMobile with this value, so it has to be set before the first
		// list load.
		phoneNo = new UserDataUtils(context).getUserCode();
		
		titletext.setText("案件中心");
		
		casecenter_list.setOnItemClickListener(this);
		//初始化XListView
		casecenter_list.setXListViewListener(this);
		
		//根据编辑框底下“搜索”按钮查询对应的案件
		casecenter_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Only the keyboard's search action starts a lookup. Returning false leaves the
				// event to the default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(CaseCenterActivity.this.getCurrentFocus()  
		                     .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					findCaseByLastTwo();
				}
				return false;
			}
		});
		
	}
	
	/**
	 * Reports the survey of a case as finished, passing the remark from the launching intent, or
	 * "" when there is none. The local status changes only when the reply is "1". It runs off the
	 * main thread, so it keeps to its own DBCaseInfo: the activity's is opened and closed there.
	 */
	private void surveyFinish(String caseNo){
		
		NetWorkUtils netWorkUtils = new NetWorkUtils(context);
		DBCaseInfo dbcaseInfo = new DBCaseInfo(context);

		String resultCode = "";
		CaseInfoDto caseInfoDto;
		
		try {
			// The server identifies the case by its uuid, which is read from the local row.
			caseInfoDto = dbcaseInfo.findNameByCondition("caseNo = '"+caseNo+"'");
			String uuid = caseInfoDto.getUuid();
			
			if(TextUtils.isEmpty(getIntent().getStringExtra("remark"))){
				
				resultCode = netWorkUtils.surveyFinish(uuid, "");
				
			}else {
				
				resultCode = netWorkUtils.surveyFinish(uuid, getIntent().getStringExtra("remark"));
				
			}
			
			
			Log.d("KKK", "上传完成后的返回值*******************："+resultCode);
			
			// On success the row is replaced by delete and insert with status 8. Status 8 is in
			// the 未完成 set, so the case remains in that list.
			if (resultCode.equals("1")) {
				Log.i("KKK", "*******************上传完成后更新本地表中数据*******************");
				//上传完成后更新本地表中数据
				CaseInfoDto findNameByCondition = dbcaseInfo.findNameByCondition("caseNo ='"+caseNo+"'");
				
				dbcaseInfo.deleteByCondition("caseNo ='"+caseNo+"'");
				
				findNameByCondition.setCaseStatus(8);
				
				dbcaseInfo.insert(findNameByCondition);
				
			} 

			Log.i("KKK", "*************调用上传完成接口***********");
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Runs surveyFinish on the executor of the list loads, after any load that is still writing
	 * the case table: both replace rows by delete and insert.
	 */
	private void surveyFinishInBackground(final String caseNo){
		// This is the executor that a plain AsyncTask.execute() uses, so the task queues behind
		// any list load already submitted.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				surveyFinish(caseNo);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		
		// The title background is set again on every resume.
		casecenter_rl_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, context));
		
		// Starts a new speed timer. The matching cancel is in onPause.
		getNetSpeed();
		
		// Created on the main thread, so progress messages are handled there. Each resume replaces
		// the static handler with one bound to this instance. Each message carries taskCount,
		// TotalSize and caseNo in its Bundle.
		Constants.UploadProgressHandler = new Handler() {
		
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				Bundle data = msg.getData();
				int taskCount = data.getInt("taskCount");
				int TotalSize = data.getInt("TotalSize");
				String caseNumber = data.getString("caseNo");
				
				Log.i("KKK", "taskCount**************："+taskCount);
				Log.i("KKK", "TotalSize**************："+TotalSize);
				
				try {
				
	    			uploadCaseNo = sp.getString("uploadCaseNo", "");
	    			
	    			DBCaseUploadInfo dbcaseUploadInfo = new DBCaseUploadInfo(context);

	    			Log.i("KKK", "正在上传的案件**************："+uploadCaseNo);
	    			
	    			CaseUploadInfoDto caseUploadInfoDto = dbcaseUploadInfo.findNameByCondition("caseNo = '"+uploadCaseNo+"'");
	    			
	    			// The upload count is stored by deleting the case's row and inserting it again
	    			// with the new value.
	    			if(caseUploadInfoDto!=null){
	    				//先将数据删掉
	    				dbcaseUploadInfo.deleteByPath("caseNo = '"+uploadCaseNo+"'");
	    				caseUploadInfoDto.setUploadCount(taskCount);
	    				//再存一个
	    				dbcaseUploadInfo.insert(caseUploadInfoDto);
	    				
	    			}
	    			
	    			
	    			// Three outcomes, for example with TotalSize 5. A taskCount of 3 saves
	    			// progress. A taskCount of 5 reports uploadCaseNo finished and clears the
	    			// upload preferences. A taskCount of 6 reports the caseNo from the message but
	    			// leaves the preferences untouched.
	    			if(taskCount>TotalSize){
	    			  
	    			  Log.d("taskCount > TotalSize", caseNumber);
	    			  
	    			  // The network call runs in the background. Its status change reaches the
	    			  // screen on a later message or reload.
	    			  surveyFinishInBackground(caseNumber);
    			  
	    			  prpmCaseInfoList = dbcaseinfo.findByCondition("CaseStatus in ('0','1','8') and LoginMobile = '"+phoneNo+"' order by DamageDate desc");
	    			  
	    			  uploadCaseNo = "";
	    			  
	    			  
	    			}else if (taskCount<TotalSize){//------进度条刷新
	    				
	    				prpmCaseInfoList = dbcaseinfo.findByCondition("CaseStatus in ('0','1','8') and LoginMobile = '"+phoneNo+"' order by DamageDate desc");
	    				
   						caseUploadInfoDto.setUploadCount(taskCount);

	    				//先将数据删掉
	    				dbcaseUploadInfo.deleteByPath("caseNo = '"+uploadCaseNo+"'");
	    				
	    				dbcaseUploadInfo.insert(caseUploadInfoDto);
	    				
	    			}else if(taskCount==TotalSize){//上传完成后清空上传案件号并将Uploading标志设置为false
	    				 
	    				 String item = (String) casecenter_casetype.getSelectedItem();
	    				 
	    				 surveyFinishInBackground(uploadCaseNo);
	    				 
	    				 prpmCaseInfoList = dbcaseinfo.findByCondition("CaseStatus in ('0','1','8') and LoginMobile = '"+phoneNo+"' order by DamageDate desc");
	    				 
	    				 uploadCaseNo = "";
	    				 
	    				 // The preferences are cleared so that setAdapter and later resumes stop
	    				 // treating this case as uploading.
	    				 edit.putString("uploadCaseNo", uploadCaseNo);
	    				 
	    				 edit.putBoolean("Uploading", false);
	    				 
	    				 edit.commit();
	    				 
	    				 // Read back only for the log lines that follow.
	    				 boolean upload = sp.getBoolean("Uploading", true);
	    				 
	    				 String no = sp.getString("uploadCaseNo", "");
	    				 
	    				 Log.i("KKK", "*************上传完成后的案件号***********:"+no);
	    				 Log.i("KKK", "*************上传完成后的标示***********:"+upload);
	    				 
	    			  }
	    			 
	    			 // While 已完成 is shown, that list is reloaded instead. Otherwise the list is
	    			 // rebuilt from the 未完成 query on every progress message.
	    			 if ("已完成".equals(casecenter_casetype.getSelectedItem())) {
	    				 setAdapter("2");
	    				 return;
	    			 }
	    			 // The rows come straight from the 未完成 query, without the adjacent caseNo
	    			 // filtering of setAdapter, and the adapter gets this message's counts.
	    			 adapter = new CaseCenterListAdapter(prpmCaseInfoList, CaseCenterActivity.this,taskCount,TotalSize);
		 			 casecenter_list.setAdapter(adapter);
		 			 adapter.notifyDataSetChanged();
		 			 casenumText.setText("共"+String.valueOf(prpmCaseInfoList.size())+"件案件");
		 			  
		 			 // Uses the same rule of more than seven rows as setAdapter.
		 			 if (prpmCaseInfoList.size()>7){//如果案件数量大于七条
		 				casecenter_list.setPullLoadEnable(true);
		 			 }else{
		 				casecenter_list.setPullLoadEnable(false);
		 			  }
		 			 					
				} catch (Exception e) {
					e.printStackTrace();
				}
	    			 
	    			

	    	  }
	    };
		
		
		// First load on each resume. It shows the dialog, syncs case statuses, and asks for page 1
		// with an empty finish flag. Its result only stops the refresh and shows a toast; the list
		// itself is built from the table just below, before this task finishes.
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				//开启进度条
				showDialog(PROGRESS_ID);
			}
			
			@Override
			protected String doInBackground(Void... params) {
				
				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				//每次访问10条
				pageSize = "10";
				//获取服务端案件状态并更新本地案件状态
				netWorkUtils.updateCaseStustas();
				//默认第一页加载
				return netWorkUtils.getCaseList(pageSize, "1","");
			}
			
			
			@Override
			protected void onPostExecute(String result) {
				//关闭进度条
				if (progressDialog.isShowing()){
					// progressDialog was created by the showDialog call in onPreExecute, so it is
					// set by now.
					dismissDialog(PROGRESS_ID);
				}
				
				if(TextUtils.isEmpty(result)){
					Toast.makeText(context, "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
					casecenter_list.stopRefresh();
				}else if(result.equals("交互成功")){
					
					//停止列表的刷新状态
					casecenter_list.stopRefresh();
					
				}else if (result.equals("交互失败")) {
					Toast.makeText(context, "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
					casecenter_list.stopRefresh();
				}
			}
		}.execute();
		
		// Shows the stored rows at once, while the server sync is still running.
		String item = (String) casecenter_casetype.getSelectedItem();
		
		if (item.equals("已完成")) {
			setAdapter("2");
		} else if(item.equals("未完成")){
			setAdapter("1");
		}
		
		// Registered on each resume and unregistered in onStop.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.sinosoft.amobilesurvey.newstype_redispatch");
		registerReceiver(mReceiver, mFilter);
		
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		
		Dialog temDialog;
		// Managed dialogs are created once per id and then reused by showDialog, so progressDialog
		// is assigned on the first showDialog.
		if (id == PROGRESS_ID) {
			progressDialog = ProgressDialog.createDialog(this);

			progressDialog.setMessage("正在加载中...");
			temDialog = progressDialog;
		} else {
			temDialog = super.onCreateDialog(id);
		}
		return temDialog;

	}
	
	@Override
	public void onClick(View arg0) {
		// Only the back button is handled. The menu button is registered but has no case here.
		switch(arg0.getId()){
			//返回按钮
			case R.id.casecenter_back:
				finish();
				break;
		}
	}

	private void findCaseByLastTwo(){
		
		// The LIKE '%x' condition matches case numbers that end with the input, whatever its
		// length.
		String lasttwo = casecenter_et.getText().toString().trim();
		
		//点击新的search，清空之前结果
		prpmCaseInfoList.clear();
		
		String condition = null;
		
	    if(TextUtils.isEmpty(lasttwo)){
	    	
	    	showShortToast("请输入案件号的后两位");
	    	
	    }else{
	    	
	    	//转义单引号，避免输入内容破坏查询语句
	    	lasttwo = lasttwo.replace("'", "''");
	    	
	    	String item = (String) casecenter_casetype.getSelectedItem();
	    	
	    	if (item.equals("已完成")) {
				
	    		 condition = "CaseNo like '%"+lasttwo+"' and CaseStatus in ('2','3','4','5','6') and LoginMobile = '"+phoneNo+"' order by DamageDate desc";
	    		 
	    	} else if(item.equals("未完成")){
	    		
	    		 condition = "CaseNo like '%"+lasttwo+"' and CaseStatus in ('0','1','8') and LoginMobile = '"+phoneNo+"' order by DamageDate desc";
	    	}
			
	        try {
				// The query result becomes the new list object, so a new adapter is built. Search
				// results skip the caseNo filtering and leave pull-up loading unchanged.
				prpmCaseInfoList = dbcaseinfo.findByCondition(condition);
		        caseNum = prpmCaseInfoList.size();
				if (caseNum==0) {
					adapter = new CaseCenterListAdapter(prpmCaseInfoList,getContext());
					casecenter_list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
				}else{
					//如果数量不为0，则刷新出来
					adapter = new CaseCenterListAdapter(prpmCaseInfoList,getContext());
					casecenter_list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
				}
				
				casenumText.setText("共"+String.valueOf(caseNum)+"件案件");
					
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	    }
		
	}
	
	@Override
	public void onRefresh() {
		
		// Maps 已完成 to finish flag "1" and 未完成 to "0". A pull refresh shows no dialog.
		String itemSelected = (String ) casecenter_casetype.getSelectedItem();
		
		if(itemSelected.equals("已完成")){
			
			getCaseList("1",1,false);
			
		}else if(itemSelected.equals("未完成")){
			
			getCaseList("0",1,false);
		}
		
		
	}
	
	/**
	 * isfinish "0" or "1" is sent to the server and picks the local list rebuilt afterwards.
	 * pageNo is the server page, and isshow controls the progress dialog.
	 */
	private void getCaseList(final String isfinish, final int pageNo,final boolean isshow){

		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				//开启进度条
				boolean showing = progressDialog.isShowing();
				
				if (isshow) {
					if(!showing){
						showDialog(PROGRESS_ID);
					}	
				}
				
			}
			
			@Override
			protected String doInBackground(Void... params) {
				
				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				//每次访问10条
				pageSize = "10";
				//获取服务端案件状态并更新本地案件状态
				netWorkUtils.updateCaseStustas();
				//访问数据方法
				return netWorkUtils.getCaseList(pageSize, pageNo+"",isfinish);
			}
			
			
			@Override
			protected void onPostExecute(String result) {
				//关闭进度条
				
				boolean showing = progressDialog.isShowing();
				
				if (isshow) {
					
					if (showing){
						dismissDialog(PROGRESS_ID);
					}
				}
					
		
				// A blank reply is treated like "交互失败". Each of these cases stops the pull-refresh
				// state.
				if(TextUtils.isEmpty(result)){
					Toast.makeText(context, "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
					casecenter_list.stopRefresh();
				}else if(result.equals("交互成功")){
					
					//停止列表的刷新状态
					casecenter_list.stopRefresh();
					
				}else if (result.equals("交互失败")) {
					Toast.makeText(context, "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
					casecenter_list.stopRefresh();
				}
				//显示出列表
				if(isfinish.equals("0")){
					setAdapter("1");
				}else{
					setAdapter("2");
				}
			}
		}.execute();
		
	}

	@Override
	public void onLoadMore() {
		
		// Read on the main thread before the task starts; doInBackground only uses this captured
		// value.
		final String selectedType = (String) casecenter_casetype.getSelectedItem();
		
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected String doInBackground(Void... params) {
				//给全局变量赋值
				pageSize = "10";
				//按选中的列表类型请求，已完成为1，未完成为0
				isFinish = "已完成".equals(selectedType) ? "1" : "0";
				//开启网络请求
				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				// pageSize and isFinish are fields written from the background thread.
				return netWorkUtils.getCaseList(pageSize, LoadMorePageNo+"",isFinish);
			}
			
			
			@Override
			protected void onPostExecute(String result) {
				if(TextUtils.isEmpty(result)){
					Toast.makeText(context, "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
					casecenter_list.stopLoadMore();
				}else if(result.equals("交互成功")){
					LoadMorePageNo++;
					//停止列表的加载更多状态
					casecenter_list.stopLoadMore();
					
					String item = (String) casecenter_casetype.getSelectedItem();
				
					try {
						
						if (item.equals("已完成")) {
							
							// Appends only rows whose uuid is not already shown, in query order.
							// With u1 and u2 shown and a query returning u3, u1, u4, the list
							// gains u3 and u4.
							List<CaseInfoDto> findByCondition = dbcaseinfo.findByCondition("CaseStatus in ('2','3','4','5','6') and LoginMobile = '"+phoneNo+"'order by DamageDate desc");
							//已显示案件的uuid集合
							List<String> olduuids = new ArrayList<String>();
							
							for (CaseInfoDto caseInfoDto : prpmCaseInfoList) {
								olduuids.add(caseInfoDto.getUuid());
							}
							for (CaseInfoDto caseInfoDto : findByCondition) {
								
								String uuid = caseInfoDto.getUuid();
								
								if(!olduuids.contains(uuid)){
									prpmCaseInfoList.add(caseInfoDto);
								}
							}
							
					        caseNum = prpmCaseInfoList.size();
							if (caseNum==0) {
								// No new adapter is built; the one already attached is notified of
								// the appended rows.
								adapter.notifyDataSetChanged();
								
							}else{
								//如果数量不为0，则刷新出来
								adapter.notifyDataSetChanged();
								
							}
							casenumText.setText("共"+String.valueOf(caseNum)+"件案件");
								
						} else if(item.equals("未完成")){
							
		        			uploadCaseNo = sp.getString("uploadCaseNo", "");
			    			
			    			if(!TextUtils.isEmpty(uploadCaseNo)) {
			    				
			    				DBCaseUploadInfo dbCaseUploadInfo = new DBCaseUploadInfo(context);
			            		CaseUploadInfoDto uploadInfoDto = dbCaseUploadInfo.findNameByCondition("caseNo = '"+uploadCaseNo+"'");
			            		
			            		uploadInfoDto.getTotalCount();
			            		uploadInfoDto.getUploadCount();
			    					
			    				List<CaseInfoDto> findByCondition = dbcaseinfo.findByCondition("CaseStatus in ('0','1','8') and LoginMobile = '"+phoneNo+"' order by DamageDate desc");
			    				//已显示案件的uuid集合
								List<String> olduuids = new ArrayList<String>();
								
								for (CaseInfoDto caseInfoDto : prpmCaseInfoList) {
									
									olduuids.add(caseInfoDto.getUuid());
								}
								for (CaseInfoDto caseInfoDto : findByCondition) {
									
									String uuid = caseInfoDto.getUuid();
									
									if(!olduuids.contains(uuid)){
										prpmCaseInfoList.add(caseInfoDto);
									}
								}

			    		    	adapter.notifyDataSetChanged();
			    		    	
			    				caseNum = prpmCaseInfoList.size();

			    				casenumText.setText("共"+String.valueOf(caseNum)+"件案件");
			    				
			    			}else {
			    				
			    				List<CaseInfoDto> findByCondition = dbcaseinfo.findByCondition("CaseStatus in ('0','1','8') and LoginMobile = '"+phoneNo+"' order by DamageDate desc");
			    				//已显示案件的uuid集合
								List<String> olduuids = new ArrayList<String>();
								
								for (CaseInfoDto caseInfoDto : prpmCaseInfoList) {
									
									olduuids.add(caseInfoDto.getUuid());
								}
								for (CaseInfoDto caseInfoDto : findByCondition) {
									
									String uuid = caseInfoDto.getUuid();
									
									if(!olduuids.contains(uuid)){
										prpmCaseInfoList.add(caseInfoDto);
									}
								}
			    					
			    			
			    				caseNum = prpmCaseInfoList.size();
			    				
			    				if(caseNum==0){
			    					adapter.notifyDataSetChanged();
			    				}else{
			    					//如果数量不为0，则刷新出来
			    					adapter.notifyDataSetChanged();
			    				}
			    				
			    				casenumText.setText("共"+String.valueOf(caseNum)+"件案件");
			    				
			    			}
			    			
			    			
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				
				}else if (result.equals("交互失败")) {
					Toast.makeText(context, "交互失败", Toast.LENGTH_SHORT).show();
					casecenter_list.stopLoadMore();
				}
				
				
			}
		}.execute();
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		//传案件信息给详情界面
		//因为头部局布
		CaseInfoDto prpmCaseInfo = prpmCaseInfoList.get(arg2-1);
		
		Log.i("syso", "arg2:"+arg2);
		Bundle bundle = new Bundle();
		bundle.putSerializable("prpmCaseInfo", prpmCaseInfo);
		//没有备注时传一个空字符串到详情界面
		if(TextUtils.isEmpty(getIntent().getStringExtra("remark"))){
			
			bundle.putString("remark","");
		}else {
			//传备注字段到详情界面
			bundle.putString("remark", getIntent().getStringExtra("remark"));
		}
		
		// 保存选中的案件号
		SharedPreferences.Editor edit = sp.edit();
		// The chosen case number is saved for other screens before the detail screen opens.
		edit.putString("caseNumber", prpmCaseInfo.getCaseNo());
		edit.commit();
		
		startActivity(CaseInfoActivity.class, bundle);
		
		
	}
	
	

	@Override
	protected void onStop() {

		super.onStop();
		
		// Pairs with the registration in onResume.
		unregisterReceiver(mReceiver);
		
	}

	/*收到改派广播时按当前选中的类型刷新列表
	 * 
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

				// The filter only admits this action; the check guards the receiver against other
				// intents.
				if(intent.getAction().equals("com.sinosoft.amobilesurvey.newstype_redispatch")){
					
					String item = (String) casecenter_casetype.getSelectedItem();
					
					if (item.equals("已完成")) {
						setAdapter("2");
					} else if(item.equals("未完成")){
						setAdapter("1");
					}
					
				}
		}
	};

	@Override
	protected void onPause() {
		
		// Stops the speed sampling before the screen leaves the foreground. getNetSpeed starts a
		// new timer on the next resume.
		timer.cancel();
		
		super.onPause();
	}


	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		// Unlike onRefresh, a change of selection shows the progress dialog while the server loads
		// page 1.
		String item = caseTypeAdapter.getItem(arg2);
		
		Log.i("syso", "item:"+item);
		
		if (item.equals("已完成")) {
			getCaseList("1",1,true);
		} else if(item.equals("未完成")){
			getCaseList("0",1,true);
		}
		
	}


	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * Baseline for the speed sample: traffic totals in KB and the time of the last sample.
	 */
	private long lastTotalRxBytes = 0;
	private long lastTotalTxBytes = 0;
	private long lastTimeStamp = 0;
	
	public void getNetSpeed() {
	       final Timer newTimer = new Timer();
	       // The timer is stored on the main thread before the worker starts, so onPause can
	       // cancel it even before anything is scheduled.
	       timer = newTimer;
	       new Thread(new Runnable() {
	           @Override
	           public void run() {
	                // The baseline is taken on the worker thread, one second before the first
	                // sample.
	                lastTotalRxBytes = getTotalRxBytes();
	                lastTotalTxBytes = getTotalTxBytes();
	                lastTimeStamp = System.currentTimeMillis();
	                TimerTask task = new TimerTask() {
						
	                    @Override
						public void run() {
	                    	
	                    	// Runs on the Timer thread, so the text is handed to handler2 instead
	                    	// of being set here.
	                    	connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	                    	
	                		 info = connectivityManager.getActiveNetworkInfo();
	                		 
	                		 String name = "";
	                		 
	            			 if (info!=null&&info.isAvailable()) {
	            				 name = info.getTypeName();
	            				 // Only the type name wifi or WIFI is shown as is; any other
	            				 // active network is shown as 3G/4G.
	            				 if(name.equals("wifi")||name.equals("WIFI")){
	            				
	            				}else{
	            					name = "3G/4G";
	            				}
	            			 }else{
	            				 name = "无网络";
	            			 }
							
	            			 showNetSpeed(name);

	                    }
	                };
	                // The first run comes 1000 ms after scheduling, then one run every 2000 ms.
	                // If onPause has already cancelled the timer, nothing is scheduled.
	                try {
	                    newTimer.schedule(task,1000,2000); // 1s后启动任务，2s执行一次
	                } catch (IllegalStateException e) {
	                }
	            }
	       }).start();
	}

	private long getTotalRxBytes() {
	       // Checks per-app counter support but returns the device-wide total, divided by 1024:
	       // for example, 2,048,000 bytes gives 2000 KB. When the counter is unsupported it
	       // returns 0.
	       return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 :(TrafficStats.getTotalRxBytes()/1024);//转为KB
	        
	}
	private long getTotalTxBytes() {
	      return TrafficStats.getUidTxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 :(TrafficStats.getTotalTxBytes()/1024);//转为KB
	        
	}
	private void showNetSpeed(String name) {
	      long nowTotalRxBytes = getTotalRxBytes();
	      long nowTotalTxBytes = getTotalTxBytes();
	      long nowTimeStamp = System.currentTimeMillis();
	      // KB per second, truncated by integer division. For example, 300 KB received over 2000
	      // ms gives 300 * 1000 / 2000 = 150.
	      long speedDown = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
	      long speedUp = ((nowTotalTxBytes - lastTotalTxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
	        
	      // The sample becomes the new baseline, so each figure covers only the last interval.
	      lastTimeStamp = nowTimeStamp;
	      lastTotalRxBytes = nowTotalRxBytes;
	      lastTotalTxBytes = nowTotalTxBytes;
	      Message msg = handler2.obtainMessage();
	    
	    //显示网络上传下载速度	 
	    msg.what = 100;
	    msg.obj = "上行 "+String.valueOf(speedUp)+" KB/秒   下行 "+String.valueOf(speedDown)+" KB/秒 "+name;
	    handler2.sendMessage(msg);
	    
	    }
	/**
	 * Created when the activity is constructed on the main thread, so setText runs on the UI
	 * thread. Only messages with what 100 are handled.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				netSpeed.setText(msg.obj.toString());
				netSpeed.setTextColor(Color.RED);
				break;
			}
		}
	};

	
	
}
