/*
 * Shows the image paths passed in the "data" extra as a selectable grid. On "完成" (done), each
 * selected path is saved to the database for the case, and the user returns to
 * UploadPictureActivity. The adapter holds the selection state, and saveSelectPictureToDB reads it
 * only at that moment.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.adapter.SelectPictureActivityAdapter;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.SaveUploadPictureToDB;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来选取图片，并将选中的图片保存到数据库
 */
public class SelectPictureActivity extends BaseActivity implements View.OnClickListener {

	private GridView selectpicture_gv;
	private Button selectpicture_back;
	private Button selectpicture_menu;
	private SelectPictureActivityAdapter adapter;
	private List<String> list;
	private TextView selectpicture_titletext; 
	private String caseNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectpicture);
		initViews();    
		initEvents();
	}

	@Override
	protected void initViews() {
		selectpicture_gv = (GridView) findViewById(R.id.selectpicture_gv);
		selectpicture_back = (Button) findViewById(R.id.selectpicture_back);
		selectpicture_menu = (Button) findViewById(R.id.selectpicture_menu);
		selectpicture_titletext = (TextView) findViewById(R.id.selectpicture_titletext);
	}

	@Override
	protected void initEvents() {
		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, this));
		list = getIntent().getStringArrayListExtra("data");
		caseNo = getIntent().getStringExtra("caseNo");
		// The adapter also receives the GridView, and saveSelectPictureToDB later reads the
		// selected paths back from it.
		adapter = new SelectPictureActivityAdapter(this, list, selectpicture_gv);
		selectpicture_gv.setAdapter(adapter);
		selectpicture_titletext.setText("选择图片");
		// The layout's back and menu buttons are relabelled as cancel ("取消") and done ("完成").
		// Cancel just finishes without saving.
		selectpicture_back.setText("取消");
		selectpicture_menu.setText("完成");
		selectpicture_back.setOnClickListener(this);
		selectpicture_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectpicture_back:
			finish();
			break;
		case R.id.selectpicture_menu:
			saveSelectPictureToDB();
			break;
		default:
			break;
		}
	}

	private void saveSelectPictureToDB() {
		ArrayList<String> selectItems = (ArrayList<String>) adapter.getSelectItems();
		// A single saver is bound to the case number from the intent and reused for every selected
		// path.
		SaveUploadPictureToDB savePictureToDB = new SaveUploadPictureToDB(getContext(), caseNo, null);
		for (int i = 0; i < selectItems.size(); i++) {
			String imagepath = selectItems.get(i);
			// doInBackground is called directly, so each save finishes in this loop, in selection
			// order, before the next one starts.
			savePictureToDB.doInBackground(imagepath);
		}
		Intent intent = new Intent(getContext(), UploadPictureActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP means that if UploadPictureActivity is already in the task, the
		// activities above it are closed and that instance is reused instead of stacking a new
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("caseNo", caseNo);
		startActivity(intent);
		finish();
	}
}
