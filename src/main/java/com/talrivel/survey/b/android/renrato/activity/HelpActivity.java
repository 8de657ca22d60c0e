/*
 * Shows a fixed help screen with a title bar, a static description text and a back button that
 * finishes the activity. Tapping the info image starts a background request through NetWorkUtils
 * with type "1" and an empty ID. Back on the UI thread, the returned status string decides between
 * opening InfomationTypeActivity and showing a toast.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.renrato.app.R;

public class HelpActivity extends BaseActivity implements View.OnClickListener{
	private Button help_back;
	private Button help_menu;
	private TextView help_titletext;
	private TextView help_instruction;
	private Context context;
	private ImageView help_xinxi;
	/**
	 * initViews must run before initEvents, because initEvents sets listeners and text on the
	 * views that initViews looks up; in the other order those calls would hit null fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initViews();
		initEvents();
	}
	@Override
	protected void initViews() {
		context = getContext();
		help_back = (Button) findViewById(R.id.help_back);
		help_menu = (Button) findViewById(R.id.help_menu);
		help_titletext = (TextView) findViewById(R.id.help_titletext);
		help_instruction = (TextView) findViewById(R.id.help_instruction);
		help_xinxi = (ImageView) findViewById(R.id.help_xinxi);
	}
	@Override
	protected void initEvents() {
		help_back.setOnClickListener(this);
		help_menu.setVisibility(View.GONE);
		help_titletext.setText("帮助中心");
		help_instruction.setText("　　本系统以实时视频、照片上传、语音对讲为基础对查勘进行辅助，对查勘效率、人员效能、业务结构、客户需求分析提供有效数据，使得保险公司具备专业化管控能力，提升客户服务满意度，增强客户忠诚度，从而提高公司的品牌价值。");
		help_xinxi.setOnClickListener(this);
		RelativeLayout rl_common_title=(RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, this));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_back:
			finish();
			break;
		case R.id.help_xinxi:
			getInfomation();
			break;
		default:
			break;
		}
	}
	private void getInfomation(){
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
					startActivity(new Intent(context,InfomationTypeActivity.class));
				} else if (result.equals("交互失败")) {
					Toast.makeText(context, "网络连接失败，请重新或联系管理员",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(new Void[0]);
	}
}
