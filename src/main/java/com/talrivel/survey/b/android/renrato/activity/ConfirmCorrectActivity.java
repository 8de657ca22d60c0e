/*
 * Finishes an evidence-collection session. The confirm button copies the case's photo records,
 * plus the signed-in user's video records for the case, into the upload-file table, starts the
 * upload service and returns to the case centre. The case number and the SQL condition that
 * selects the photos come from the "config" preferences, which initViews reads once. The
 * photo-type list comes from the launching intent and is passed on unchanged when the user reviews
 * the media again.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.AppManager;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.DB.DBUploadFile;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.ButtonUtil;
import com.talrivel.survey.b.android.renrato.utils.UploadPicAndVideoService;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

public class ConfirmCorrectActivity extends BaseActivity implements View.OnClickListener {

	private Button confirmcorrect_back;
	private Button confirmcorrect_correct;
	private Button confirmcorrect_menu;
	private TextView confirmcorrect_seeagain;
	private TextView confirmcorrect_titletext;
	private Button confirmcorrect_stop;
	/**
	 * SQL condition read from preferences and passed unchanged to queryImageByCondition, both to
	 * find the review screen's first photo and to build the upload list.
	 */
	private String uploadCondition;
	private Intent service;
	private Context context;
	private SharedPreferences preferences;
	private String caseNo;
	private ArrayList<String> photoTypeList;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_confirmcorrect);
		AppManager.getAppManager().addActivity(this);
		// Preferences must be loaded before initViews, which reads the case number and upload
		// condition from them.
		preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		caseNo = preferences.getString("caseNumber", "");
		context = getContext();
		uploadCondition = preferences.getString("uploadCondition", "");
		photoTypeList = getIntent().getStringArrayListExtra("photoTypeList");
		confirmcorrect_back = (Button) findViewById(R.id.confirmcorrect_back);
		confirmcorrect_correct = (Button) findViewById(R.id.confirmcorrect_correct);
		confirmcorrect_menu = (Button) findViewById(R.id.confirmcorrect_menu);
		confirmcorrect_seeagain = (TextView) findViewById(R.id.confirmcorrect_seeagain);
		confirmcorrect_titletext = (TextView) findViewById(R.id.confirmcorrect_titletext);
		confirmcorrect_stop = (Button) findViewById(R.id.confirmcorrect_stop);
	}

	@Override
	protected void initEvents() {
		confirmcorrect_back.setOnClickListener(this);
		confirmcorrect_correct.setOnClickListener(this);
		confirmcorrect_seeagain.setOnClickListener(this);
		confirmcorrect_stop.setOnClickListener(this);
		confirmcorrect_titletext.setText("取证确认");
		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, this));
		confirmcorrect_correct.setBackgroundDrawable(BitmapUtils.newSelector(this, R.drawable.bigbtn_normal, R.drawable.bigbtn_select));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmcorrect_back:
			finish();
			break;
		case R.id.confirmcorrect_correct:
			// A tap that ButtonUtil reports as a quick repeat is ignored, so two fast taps do not
			// run the copy and the service start twice.
			if (!ButtonUtil.isFastDoubleClick()) {
				upload();
			}
			break;
		case R.id.confirmcorrect_seeagain:
			Intent intent2 = new Intent(ConfirmCorrectActivity.this, ScanPhotoAndVideoActivity.class);
			intent2.putStringArrayListExtra("photoTypeList", photoTypeList);
			// If the query fails or finds no photo, get(0) throws and the exception is printed.
			// The review screen still opens, only without an "imgPath" extra.
			try {
				// The review screen opens at the first photo of the case that this confirmation covers.
				intent2.putExtra("imgPath", new DBMobileUploadImg(this).queryImageByCondition(uploadCondition).get(0).getImgPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivity(intent2);
			finish();
			break;

		default:
			break;
		}
	}

	/** 提交数据和照片 **/
	private void upload() {

		DBMobileUploadImg dbMobileUploadImg = new DBMobileUploadImg(this);
		DBUploadFile dbUploadFile = new DBUploadFile(this);
		List<MobileUploadImgDto> mobileUploadImgDtoList;
		try {
			/**本地插数据*/
			mobileUploadImgDtoList = dbMobileUploadImg
					.queryImageByCondition(uploadCondition);
    		// Values pass through quote, so a case number such as O'12 becomes 'O''12' in the SQL
    		// text. The video rows found here are appended after the photo rows.
    		List<MobileUploadImgDto> videoList = dbMobileUploadImg.queryImageByCondition("caseNo = "+ quote(caseNo)+ " and FileFlag = '1' and Mobile = "+ quote(new UserDataUtils(this).getUserCode()));
    		if (videoList != null && videoList.size() >0) {
    			mobileUploadImgDtoList.addAll(videoList);
			}
    		for (MobileUploadImgDto mobileUploadImgDto : mobileUploadImgDtoList) {
				// A record whose ImgPath is already found in the upload-file table is skipped, so
				// confirming the same case again does not insert that path a second time.
				MobileUploadImgDto findNameByCondition = dbUploadFile.findNameByCondition("ImgPath = "+quote(mobileUploadImgDto.getImgPath()));
				if (findNameByCondition == null) {
					dbUploadFile.insert(mobileUploadImgDto);
				}
			}
			
		} catch (Exception e) {
			// A database error stops the copy partway and is only printed; the service start and
			// navigation below still run.
			e.printStackTrace();
		}
		service = new Intent(ConfirmCorrectActivity.this,UploadPicAndVideoService.class);
		startService(service);
		Intent intent = new Intent(this, CaseCenterActivity.class);
		startActivity(intent);
		// Runs after the case centre has been launched, closing the screens registered with
		// AppManager, this one included.
		AppManager.getAppManager().finishAllActivity();
	}

	/**
	 * Turns any value into a single-quoted SQL literal through String.valueOf, so null becomes the
	 * text 'null' rather than SQL NULL, and embedded quotes are doubled.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

}
