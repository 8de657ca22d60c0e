/*
 * Shows the current case's photos and videos in a grid and, on confirm, queues any files still to
 * upload and starts the upload service. The case number and user code are combined into query
 * conditions in initEvents. onClick and upload() reuse those conditions from fields. The list
 * built for the grid is kept in a field so that onItemClick can map a tapped position back to an
 * image path. initViews must run before initEvents, because initEvents reads photoTypeList and the
 * buttons that initViews sets.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.AppManager;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.DB.DBUploadFile;
import com.talrivel.survey.b.android.renrato.adapter.ScanPhotoAndVideoActivityGridAdapter;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.talrivel.survey.b.android.renrato.utils.UploadPicAndVideoService;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 显示本次取证的照片与视频（类型14、15在前，其余照片排序在后，视频在最后）
 * 点击确认时，若有待上传的文件，则将其加入UploadFile表并开启后台service上传
 * 点击图片会进入ScanPhotoAndVideoActivity
 */
public class ScanPhotoAndVideoActivityGrid extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button scanphotoandvideogrid_back;
	private Button scanphotoandvideogrid_menu;
	private Button scanphotoandvideogrid_correct;
	private TextView scanphotoandvideogrid_titletext;
	private GridView scanphotoandvideogrid_gv;
	private RelativeLayout scanphotoandvideogrid_title;
	private String condition;
	private String caseNo;
	private ArrayList<String> photoTypeList;
	private List<MobileUploadImgDto> mobileUploadImgDtoLsit;
	private DBMobileUploadImg dbMobileUploadImg;
	private DBUploadFile dbUploadFile;
	private String conditionGetMobileUpLoadFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanphotoandvideogrid);
		AppManager.getAppManager().addActivity(this);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// initEvents loops over this list outside any try block, so the intent must carry a
		// non-empty "photoTypeList".
		photoTypeList = getIntent().getStringArrayListExtra("photoTypeList");
		SharedPreferences sp = getSharedPreferences("config", 0);
		// The default is an empty case number, which still yields valid quoted conditions through
		// sqlLiteral.
		caseNo = sp.getString("caseNumber", "");
		
		scanphotoandvideogrid_back = (Button) findViewById(R.id.scanphotoandvideogrid_back);
		scanphotoandvideogrid_gv = (GridView) findViewById(R.id.scanphotoandvideogrid_gv);
		
		scanphotoandvideogrid_menu = (Button) findViewById(R.id.scanphotoandvideogrid_menu);
		scanphotoandvideogrid_titletext = (TextView) findViewById(R.id.scanphotoandvideogrid_titletext);
		scanphotoandvideogrid_correct = (Button) findViewById(R.id.scanphotoandvideogrid_correct);
	}

	@Override
	protected void initEvents() {
		dbMobileUploadImg = new DBMobileUploadImg(ScanPhotoAndVideoActivityGrid.this);
		dbUploadFile = new DBUploadFile(ScanPhotoAndVideoActivityGrid.this);
		RelativeLayout scanphotoandvideogrid_title = (RelativeLayout) findViewById(R.id.scanphotoandvideogrid_title);
		scanphotoandvideogrid_title.setBackgroundDrawable(com.talrivel.survey.b.android.renrato.utils.BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, this));
		scanphotoandvideogrid_correct.setBackgroundDrawable(BitmapUtils.newSelector(this, R.drawable.bigbtn_normal, R.drawable.bigbtn_select));
		scanphotoandvideogrid_back.setOnClickListener(this);
		scanphotoandvideogrid_menu.setOnClickListener(this);
		scanphotoandvideogrid_correct.setOnClickListener(this);
		scanphotoandvideogrid_titletext.setText("取证确认");
		DataUtils dataUtils = new DataUtils();
		SharedPreferences sp = getSharedPreferences("config", 0);
		// This local copy shadows the caseNo field but reads the same preference, so both hold the
		// same value.
		String caseNo = sp.getString("caseNumber", "");
		String codecodition = "";
		String phoneNo = new UserDataUtils(this).getUserCode();
		for (String photoTypecode : photoTypeList) {
			codecodition = codecodition + dataUtils.ImageType2code(photoTypecode) + ",";
		}
		// Drops the trailing comma. For example, two types that map to codes 3 and 5 give "3,5,"
		// and then "3,5". An empty photoTypeList makes this substring(0, -1) throw.
		codecodition = codecodition.substring(0, codecodition.length() - 1);
		// Matches every photo of the listed types for this case and user, newest type code first.
		// The UploadFlag variant below narrows this to rows flagged '1', which onClick treats as
		// not yet uploaded.
		condition = "CaseNo = " + sqlLiteral(caseNo) + "and " + "Mobile = " + sqlLiteral(phoneNo) + "and " + "ImgType in (" + codecodition
				+ ")  ORDER BY " + "ImgType" + " desc ";
		conditionGetMobileUpLoadFile = "CaseNo = " + sqlLiteral(caseNo) + "and " + "Mobile = " + sqlLiteral(phoneNo) + "and " + "UploadFlag = '1'" + "and "
				+ "ImgType in (" + codecodition + ")  ORDER BY " + "ImgType" + " desc ";
		SharedPreferences.Editor editor = sp.edit();
		// The condition is stored in the config preferences so it can be read back outside this
		// activity.
		editor.putString("uploadCondition", condition);
		editor.commit();
		try {
			mobileUploadImgDtoLsit = dbMobileUploadImg.queryImageByCondition(condition);
			
			ArrayList<com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto> tempMobileUploadImgDto = new ArrayList<MobileUploadImgDto>();
			ArrayList<com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto> mobileUploadImgDto14 = new ArrayList<MobileUploadImgDto>();
			ArrayList<com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto> mobileUploadImgDto15 = new ArrayList<MobileUploadImgDto>();
			// Each row's flag is set to its parsed ImgType. A non-numeric type throws here before
			// the clear below, so the catch leaves the grid showing the query's original order.
			for (int i = 0; i < mobileUploadImgDtoLsit.size(); i++) {//将照片分为类型14、类型15和其余照片三部分
				mobileUploadImgDtoLsit.get(i).setFlag(Integer.parseInt(mobileUploadImgDtoLsit.get(i).getImgType()));
				if (mobileUploadImgDtoLsit.get(i).getFlag() == 14) {
					mobileUploadImgDto14.add(mobileUploadImgDtoLsit.get(i));
				}
				else if(mobileUploadImgDtoLsit.get(i).getFlag() == 15){
					mobileUploadImgDto15.add(mobileUploadImgDtoLsit.get(i));
				}
				else {
					tempMobileUploadImgDto.add(mobileUploadImgDtoLsit.get(i));
				}
			}
			Collections.sort(tempMobileUploadImgDto, new PreviewFromTakePhotoActivity.MobileUploadImgDtoComparator());//将其余照片排序
			// Rebuilds the same list object in three parts: all type 14 rows, then type 15, then
			// the remaining rows sorted. For example, types 16, 15, 14, 3 come out as 14, 15, then
			// 16 and 3 in comparator order.
			mobileUploadImgDtoLsit.clear();
			for (int i = 0; i < mobileUploadImgDto14.size(); i++) {
				mobileUploadImgDtoLsit.add(mobileUploadImgDto14.get(i));
			}
			for (int i = 0; i < mobileUploadImgDto15.size(); i++) {
				mobileUploadImgDtoLsit.add(mobileUploadImgDto15.get(i));
			}
			for (int i = 0; i < tempMobileUploadImgDto.size(); i++) {
				mobileUploadImgDtoLsit.add(tempMobileUploadImgDto.get(i));
			}
			// Video rows are selected only by FileFlag '1' and are not limited by ImgType, so they
			// are always appended after every photo.
			List<MobileUploadImgDto> videoList = dbMobileUploadImg.queryImageByCondition("caseNo = " + sqlLiteral(caseNo) + " and FileFlag = '" + 1 + "' and Mobile = " + sqlLiteral(phoneNo));//查询所有视频文件
			if (videoList != null && videoList.size() > 0) mobileUploadImgDtoLsit.addAll(videoList);//将视频放进去
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter and onItemClick share this list, so grid positions index it directly.
		ScanPhotoAndVideoActivityGridAdapter adapter = new ScanPhotoAndVideoActivityGridAdapter(this, mobileUploadImgDtoLsit);//在gridview上显示拍的照片和视频
		scanphotoandvideogrid_gv.setAdapter(adapter);
		scanphotoandvideogrid_gv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scanphotoandvideogrid_back:
			finish();
			break;
		case R.id.scanphotoandvideogrid_correct://点击确认，若有待上传的文件则开启service上传文件
			List<MobileUploadImgDto> mobileUploadImgDtoListUnupload;
			try {
				mobileUploadImgDtoListUnupload = dbMobileUploadImg.queryImageByCondition(conditionGetMobileUpLoadFile);
				List<MobileUploadImgDto> videoListUnupload = dbMobileUploadImg.queryImageByCondition("caseNo = " + sqlLiteral(caseNo) + " and FileFlag = '" + 1 + "' and UploadFlag = '1' and Mobile = "
						+ sqlLiteral(new UserDataUtils(this).getUserCode()));
				// Either pending photos or pending videos start the upload. Otherwise the progress
				// handler is told there is one task of total size 0 for this case, and the user is
				// sent to the case center.
				if (mobileUploadImgDtoListUnupload.size() > 0 || (videoListUnupload != null && videoListUnupload.size() > 0)) {
				Log.d("ScanPhotoAndVideoActivityGrid", "ScanPhotoAndVideoActivityGrid");
				upload();
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("taskCount", 1);
					bundle.putInt("TotalSize", 0);
					bundle.putString("caseNo", caseNo);
					message.setData(bundle);
					Constants.UploadProgressHandler.sendMessage(message);
					Intent intent = new Intent(ScanPhotoAndVideoActivityGrid.this, CaseCenterActivity.class);
					startActivity(intent);
					// finishAllActivity runs after startActivity, so the case center is already
					// requested when this screen and the others tracked by AppManager close.
					AppManager.getAppManager().finishAllActivity();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies every file for the case that is not marked uploaded into the UploadFile table, then
	 * starts the upload service. Navigation follows even if the database work throws, because both
	 * start calls sit outside the try.
	 */
	private void upload() {
		try {
			List<MobileUploadImgDto> mobileUploadImgDtoListTemp = dbMobileUploadImg.queryImageByCondition(condition);
			// A second query result is used only as a list to fill: it is cleared at once and then
			// refilled with rows whose UploadFlag is anything but "2".
			List<MobileUploadImgDto> mobileUploadImgDtoList = dbMobileUploadImg.queryImageByCondition(condition);// 将所有没上传的数据放进去进行上传
			mobileUploadImgDtoList.clear();
			for (int i = 0; i < mobileUploadImgDtoListTemp.size(); i++) {
				if (!(mobileUploadImgDtoListTemp.get(i).getUploadFlag().equals("2"))) {
					mobileUploadImgDtoList.add(mobileUploadImgDtoListTemp.get(i));
				}
			}
			List<MobileUploadImgDto> videoList = dbMobileUploadImg.queryImageByCondition("caseNo = " + sqlLiteral(caseNo) + " and FileFlag = '" + 1 + "' and Mobile = "
					+ sqlLiteral(new UserDataUtils(this).getUserCode()));
			// All video rows are added whatever their upload flag, so videos that were already
			// uploaded are passed to the duplicate check below.
			if (videoList != null && videoList.size() > 0) mobileUploadImgDtoList.addAll(videoList);// 将视频放进去
			for (MobileUploadImgDto mobileUploadImgDto : mobileUploadImgDtoList) {
				MobileUploadImgDto uploadImgDto = dbUploadFile.findNameByCondition("ImgPath" + " = " + sqlLiteral(mobileUploadImgDto.getImgPath()));
				// Rows are matched by ImgPath, so a path already present in UploadFile is never
				// inserted twice, even when confirm is pressed again.
				if (uploadImgDto == null) {
					dbUploadFile.insert(mobileUploadImgDto);// 将没上传的数据插入UploadFile表
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		Intent intent2 = new Intent(this, UploadPicAndVideoService.class);// 上传文件服务
		startService(intent2);

		Intent intent = new Intent(ScanPhotoAndVideoActivityGrid.this, CaseCenterActivity.class);
		startActivity(intent);
		AppManager.getAppManager().finishAllActivity();
	}

	/**
	 * Quotes a value for the hand-built WHERE clauses and doubles any embedded single quote, so
	 * O'Hara becomes 'O''Hara'. String.valueOf turns null into the text null, which is then quoted
	 * like any other value.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(ScanPhotoAndVideoActivityGrid.this, ScanPhotoAndVideoActivity.class);
		// The tapped position indexes the ordered list built in initEvents. The type list is
		// passed on together with the path.
		String imgPath = mobileUploadImgDtoLsit.get(position).getImgPath();
		intent.putStringArrayListExtra("photoTypeList", photoTypeList);
		intent.putExtra("imgPath", imgPath);
		startActivity(intent);
	}
}
