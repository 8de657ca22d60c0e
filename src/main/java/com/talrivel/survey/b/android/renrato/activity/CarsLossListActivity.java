/*
 * Lists the local loss items for one case whose Flag is not "1" and reloads them on every resume,
 * so items confirmed in BillsDetailsActivity drop out. Tapping a row finds its loss type and ID by
 * the name shown in the row. It then asks the server for the loss details in the background while
 * a progress dialog is shown. On the reply "交互成功" it opens BillsDetailsActivity with the case
 * number and name; other known replies show a toast.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBMobileLossItem;
import com.talrivel.survey.b.android.renrato.adapter.BillsCenterListAdapter;
import com.talrivel.survey.b.android.renrato.model.MobileLossItemDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.weight.ProgressDialog;
import com.renrato.app.R;

import java.util.List;

public class CarsLossListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Button carslosslist_back;
	private Button carslosslist_menu;
	private Context context;
	private String caseNo;
	private TextView carslosslist_titletext;
	private ListView carslosslist_list;
	private ProgressDialog progressDialog;
	private TextView carslosslist_caseCount;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_carslosslist);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context = getContext();
		caseNo = getIntent().getStringExtra("caseNo");
		carslosslist_back = (Button) findViewById(R.id.carslosslist_back);
		carslosslist_menu = (Button) findViewById(R.id.carslosslist_menu);
		carslosslist_titletext = (TextView) findViewById(R.id.carslosslist_titletext);
		carslosslist_list = (ListView) findViewById(R.id.carslosslist_list);
		carslosslist_caseCount = (TextView) findViewById(R.id.carslosslist_caseCount);
		// The dialog is created once here and reused by every details request.
		progressDialog = ProgressDialog.createDialog(this);
		progressDialog.setMessage("正在加载中......");
	}

	@Override
	protected void initEvents() {
		carslosslist_back.setOnClickListener(this);
		carslosslist_menu.setVisibility(View.INVISIBLE);
		carslosslist_titletext.setText("定损单");
		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg,this));
		setListViewAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate already loads the list through initEvents, so on first start the query runs
		// twice.
		setListViewAdapter();
	}

	private void setListViewAdapter() {
		DBMobileLossItem dbMobileLossItem = new DBMobileLossItem(getContext());
		List<MobileLossItemDto> MobileLossItemDtoList = null;
		try {
			// Quotes are doubled for the SQL literal; confirmed items (Flag '1') are excluded.
			MobileLossItemDtoList = dbMobileLossItem.findByCondition("CaseNo = '"+String.valueOf(caseNo).replace("'", "''")+"' and Flag != '1'");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null list from a failed query counts as zero.
		carslosslist_caseCount.setText("共有"+(MobileLossItemDtoList == null ? 0 : MobileLossItemDtoList.size())+"件案件");
		if (MobileLossItemDtoList == null || MobileLossItemDtoList.size()==0) {
			// Clearing the adapter removes rows from an earlier load when a reload finds nothing.
			carslosslist_list.setAdapter(null);
			showShortToast("暂无相关项目");
		} else {
			BillsCenterListAdapter adapter = new BillsCenterListAdapter(MobileLossItemDtoList,getContext(),"2");
			carslosslist_list.setAdapter(adapter);
			// The click listener is attached only when there are rows.
			carslosslist_list.setOnItemClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carslosslist_back:
			finish();
			break;
		}
	}
	/**
	 * These three fields are written by onItemClick and read by the background task; when no
	 * record matches, they keep their earlier values, which are null on the first tap.
	 */
	private String objectName;
	private String losstype;
	private String lossid;
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
		// The lookup key is the trimmed text of the row's item_left view plus the case number.
		TextView tv = arg1.findViewById(R.id.item_left);
		objectName = tv.getText().toString().trim();
		DBMobileLossItem dbMobileLossItem = new DBMobileLossItem(context);
		try {
			MobileLossItemDto mobileLossItemDto = dbMobileLossItem.findNameByCondition("caseNo = '"+String.valueOf(caseNo).replace("'", "''")+"' and ObjectName = '"+objectName.replace("'", "''")+"'");
			if(mobileLossItemDto != null){
				// Concatenation turns the values into strings, so a null value becomes "null".
				losstype = mobileLossItemDto.getLossType()+"";
				lossid = mobileLossItemDto.getLossID()+"";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getLossDetails();
	}

	/**
	 * 获取定损信息
	 */
	private void getLossDetails() {
		
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				// Reads caseNo, lossid and losstype at the time the worker thread runs.
				return netWorkUtils.getLossDetailsInfomation(caseNo,lossid,losstype);
			}

			@Override
			protected void onPostExecute(String result) {
				// The dialog is dismissed before any branch, so it closes whatever the reply.
				progressDialog.dismiss();
				// Replies are matched exactly; a reply outside these four strings does nothing.
				if(result.equals("网络连接失败")){
					Toast.makeText(context, "网络连接超时了", Toast.LENGTH_SHORT).show();
					return ;
				}else if(result.equals("交互成功")){
					Intent intent = new Intent(context, BillsDetailsActivity.class);
					intent.putExtra("caseNo", caseNo);
					intent.putExtra("objectName", objectName);
					startActivity(intent);
				}else if(result.equals("暂无相关案件")){
					Toast.makeText(context, "亲，坐席正在为您生成定损单，请稍后", Toast.LENGTH_SHORT).show();
				}else if(result.equals("交互失败")){
					Toast.makeText(context, "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

}
