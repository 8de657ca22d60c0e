/*
 * Lists the messages stored locally for one case and the logged-in user. On start it reads caseNo
 * from the launching intent and the user code from UserDataUtils, queries DBPrpMobileSendMessage
 * with both values and binds the rows to an InfomationListAdapter. MobileSendMessage first syncs
 * from the network. On the success status it queries the local table again, this time by news type
 * and user instead of by case, and replaces the adapter.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBPrpMobileSendMessage;
import com.talrivel.survey.b.android.renrato.adapter.InfomationListAdapter;
import com.talrivel.survey.b.android.renrato.model.MobileSendMessageDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.renrato.app.R;

import java.util.List;

public class InfomationListActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private Button infomationlist_back;
	private Button infomationlist_menu;
	private TextView infomationlist_titletext;
	private ListView listview;
	private String phoneNo;
	/**
	 * Used both by initEvents and by the async callback in MobileSendMessage; it is created in
	 * initEvents, so MobileSendMessage must not be called before that.
	 */
	private DBPrpMobileSendMessage dbPrpMobileSendMessage;
	private int pageNo = 1;
	private String caseNo;
	private Integer newstype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infomationlist);
		initViews();
		initEvents();
	}
	
	@Override
	protected void initViews() {
		context = getContext();
		caseNo = getIntent().getStringExtra("caseNo");
		infomationlist_back = (Button) findViewById(R.id.infomationlist_back);
		infomationlist_menu = (Button) findViewById(R.id.infomationlist_menu);
		infomationlist_titletext = (TextView) findViewById(R.id.infomationlist_titletext);
		listview = (ListView) findViewById(R.id.infomationlist_list);
	}

	@Override
	protected void initEvents() {
		infomationlist_titletext.setText("信息发布");
		infomationlist_menu.setVisibility(View.GONE);
		infomationlist_back.setOnClickListener(this);
		
		RelativeLayout rl_common_title=(RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, this));
		
		
		dbPrpMobileSendMessage = new DBPrpMobileSendMessage(getContext());
		UserDataUtils userDataUtils = new UserDataUtils(context);
		phoneNo = userDataUtils.getUserCode();
		try {
			// sqlEscapeString wraps each value in single quotes and doubles any quote inside, so a
			// caseNo of ab'c becomes 'ab''c'. When the intent has no caseNo extra, String.valueOf
			// turns null into the text null, and the filter then matches caseNo = 'null'.
			List<MobileSendMessageDto> MobileSendMessageDtoList = dbPrpMobileSendMessage.findByCondition("caseNo = "+DatabaseUtils.sqlEscapeString(String.valueOf(caseNo))+" and LoginMobile = "+ DatabaseUtils.sqlEscapeString(String.valueOf(phoneNo)));
			InfomationListAdapter adapter=new InfomationListAdapter(MobileSendMessageDtoList, InfomationListActivity.this);
			listview.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.infomationlist_back:
			finish();
			break;
		}
	}
	/**
	 * Inside the task, newstype is this String parameter, which shadows the Integer field of the
	 * same name; the parameter, not the field, feeds the NewsType filter.
	 */
	public void MobileSendMessage(String pageNo,String newstype){
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
					String newtypepars="1";
					String newIDpars="";
					return new NetWorkUtils(context).getInfomationFromNet(newtypepars,newIDpars);
				}

			@Override
			protected void onPostExecute(String result) {  
				if (result.equals("网络连接失败")) {
					Toast.makeText(context, "网络连接超时了", Toast.LENGTH_SHORT).show();
				} else if (result.equals("交互成功")) {
					List<MobileSendMessageDto> MobileSendMessageDtoList = null;
					try {
						// After a successful sync the rows are filtered by news type and user, not
						// by case. If this query throws, the adapter below receives a null list.
						MobileSendMessageDtoList = dbPrpMobileSendMessage.findByCondition("NewsType = "+DatabaseUtils.sqlEscapeString(String.valueOf(newstype)) + " and LoginMobile = "+DatabaseUtils.sqlEscapeString(String.valueOf(phoneNo)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					InfomationListAdapter adapter=new InfomationListAdapter(MobileSendMessageDtoList, InfomationListActivity.this);
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else if (result.equals("交互失败")) {
					Toast.makeText(context, "网络连接失败，请重新或联系管理员",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(new Void[0]);
	}

}
