/*
 * Shows a fixed about screen: it inflates the layout, paints the title bar, sets the title and
 * description text, and closes when the back button is pressed.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.renrato.app.R;

/**
 * 关于APP
 * @ClassName AboutAppActivity
 */
public class AboutAppActivity extends BaseActivity implements View.OnClickListener {
	
	private Button aboutapp_back;
	private TextView aboutapp_titletext;
	private TextView aboutapp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because findViewById finds nothing until the
		// content view exists.
		setContentView(R.layout.activity_aboutapp);
		
		initViews();
		initEvents();
	}

	@Override
	protected void initViews()
	{
		aboutapp = (TextView) findViewById(R.id.aboutapp);
		aboutapp_titletext = (TextView) findViewById(R.id.aboutapp_titletext);
		aboutapp_back = (Button) findViewById(R.id.aboutapp_back);
		
		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
		// The title bar background is built from the main_title_bg drawable through BitmapUtils,
		// the same way as on the other screens.
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, this));
	}

	@Override
	protected void initEvents()
	{
		aboutapp_titletext.setText("关于移动查勘APP");
		aboutapp.setText("本系统以实时视频、照片上传、语音对讲为基础对查勘进行辅助，对查勘效率、人员效能、业务结构、客户需求分析提供有效数据，使得保险公司具备专业化管控能力，提升客户服务满意度，增强客户忠诚度，从而提高公司的品牌价值。");

		aboutapp_back.setOnClickListener(this);
	}

	/**
	 * Only the back button gets this listener, so only that id reaches a branch that does
	 * anything.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutapp_back:
			finish();
			break;

		default:
			break;
		}
	}

}
