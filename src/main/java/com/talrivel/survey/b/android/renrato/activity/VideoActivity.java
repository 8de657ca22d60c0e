/*
 * Shows a video list screen. It hides the menu button and the case-type column, labels the header
 * columns, and fills a ListView through VideoListAdapter. Tapping a row opens VideoPlayActivity
 * with that row's item as the "mediapath" extra. onCreate sets the layout before initViews looks
 * up the views, and initEvents needs those views bound.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.adapter.VideoListAdapter;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
			private Button video_back;
			private Button video_menu;
			private TextView video_titletext;
			private TextView video_orderNo;
			private TextView video_registNo;
			private TextView video_caseType;
			private ListView video_list;
	/**
	 * 初始化
	 */
	@Override
	protected void initViews(){
		video_back = (Button) this.findViewById(R.id.video_back);
		video_menu = (Button) this.findViewById(R.id.video_menu);

		video_orderNo = (TextView) this.findViewById(R.id.video_orderNo);
		video_registNo = (TextView) this.findViewById(R.id.video_registNo);
		video_titletext = (TextView) this.findViewById(R.id.video_titletext);
		video_caseType = (TextView) this.findViewById(R.id.video_caseType);
		video_list = (ListView) this.findViewById(R.id.video_list);
	};
	
	/**
	 * 对事件进行初始化
	 */
	@Override
	protected void initEvents(){
		// 添加头部
		RelativeLayout rl_common_title = (RelativeLayout) this
				.findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(
				R.drawable.main_title_bg, this));
		
		video_back.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the button's space, so the title stays where the layout
		// puts it.
		video_menu.setVisibility(View.INVISIBLE);
		
		video_titletext.setText("录像中心");
		video_registNo.setText("文件名");
		video_orderNo.setText("序号");
		video_caseType.setVisibility(View.INVISIBLE);
		
		//构建数据
		List<String> list = new ArrayList<String>();
		// The loop runs once, so the list holds a single empty string and the screen shows one
		// row.
		for(int i = 0 ; i < 1 ; i ++){
			list.add("");
		}
		
		VideoListAdapter adapater = new VideoListAdapter(list,this.getContext());
		video_list.setAdapter(adapater);
		video_list.setOnItemClickListener(this);
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		
		//初始化
		initViews();
		initEvents();
	};
	
	
	@Override
			public void onClick(View v) {
			switch (v.getId()) {
			// 返回上一级
			case R.id.video_back:
				this.finish();
				break;
				default:
					break;
			}
	
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The clicked row's file is passed to the player as its path.
		Intent intent = new Intent(this, VideoPlayActivity.class);
		// The cast requires the adapter to return a String for the tapped position.
		intent.putExtra("mediapath", (String) arg0.getItemAtPosition(arg2));
		startActivity(intent);
	};
	
}
