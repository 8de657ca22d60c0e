/*
 * Shows the photos and videos taken for the current case, grouped by type, and lets the user
 * confirm them for upload. onCreate runs initViews, which reads the case number from the "config"
 * preferences, then initEvents. initEvents takes the type names from the intent, builds the shared
 * SQL condition, queries each type's files into POJOData rows for the adapter and adds a remark
 * footer. On confirm, upload() queues unsent files and starts UploadPicAndVideoService, or, when
 * nothing is pending, reports the survey finished on the serial AsyncTask executor; either way it
 * opens the case center and closes every activity.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.AppManager;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.DB.DBCaseUploadInfo;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.DB.DBUploadFile;
import com.talrivel.survey.b.android.renrato.adapter.ShowPictureAndVideoAdapter;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.CaseUploadInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.UploadPicAndVideoService;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.weight.POJOData;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

public class ShowPictureAndVideoActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView showpictureandvideo_list;
	private Button showpictureandvideo_docunmentConfirm;
	private ArrayList<String> photoTypeList;
	private RelativeLayout showpictureandvideo_rl_title;
	private TextView showpictureandvideo_titletext;
	private Button showpictureandvideo_back;
	private DataUtils dataUtils;
	private SharedPreferences.Editor editor;
	/**
	 * Read from preferences with an empty default, so with no saved case every query matches only
	 * rows whose CaseNo is ''.
	 */
	private String caseNo;
	private DBMobileUploadImg dbMobileUploadImg;
	/**
	 * Built in initEvents and read by upload(), so initEvents must run before the confirm button
	 * can be pressed.
	 */
	private String condition;

	/**
	 * initViews must come first, because initEvents uses dataUtils, dbMobileUploadImg and the
	 * views that initViews sets up.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_showpictureandvideo);
		AppManager.getAppManager().addActivity(this);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		dataUtils = new DataUtils();
		dbMobileUploadImg = new DBMobileUploadImg(this);
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		caseNo = sp.getString("caseNumber", "");
		editor = sp.edit();
		// 获取组件
		showpictureandvideo_list = (ListView) findViewById(R.id.showpictureandvideo_list);
		showpictureandvideo_docunmentConfirm = (Button) findViewById(R.id.showpictureandvideo_docunmentConfirm);
		showpictureandvideo_rl_title = (RelativeLayout) findViewById(R.id.showpictureandvideo_rl_title);
		showpictureandvideo_titletext = (TextView) findViewById(R.id.showpictureandvideo_titletext);
		showpictureandvideo_back = (Button) findViewById(R.id.showpictureandvideo_back);

	}

	@Override
	protected void initEvents() {
		String codecodition = "";
		// 标题栏
		showpictureandvideo_rl_title.setBackgroundDrawable(BitmapUtils
				.getBitmapDrawable(R.drawable.main_title_bg, this));
		showpictureandvideo_titletext.setText("取证确认");

		// 列表显示图片
		// 将拍摄的选择的图片的什么类型的照片进行放入
		photoTypeList = getIntent().getStringArrayListExtra("photoTypeList");
		// Builds a comma-separated code list: types whose codes are c1 and c2 give "c1,c2,". The
		// codes are joined unquoted, not passed through sqlLiteral.
		for (String photoTypecode : photoTypeList) {
			codecodition += dataUtils.ImageType2code(photoTypecode) + ",";
		}
		// Drops the trailing comma. An empty type list leaves "" here and substring(0, -1) throws,
		// and a missing extra makes the loop above throw a NullPointerException.
		codecodition = codecodition.substring(0, codecodition.length() - 1);
		// Limits upload candidates to this case, the logged-in user's mobile and the selected
		// types, newest type code first.
		condition = "CaseNo = " + sqlLiteral(caseNo) + " and Mobile = "
				+ sqlLiteral(new UserDataUtils(this).getUserCode()) + " and ImgType in ("
				+ codecodition + ") ORDER BY ImgType desc ";
		try {
			List<MobileUploadImgDto> queryImageByCondition = dbMobileUploadImg
					.queryImageByCondition("CaseNo = " + sqlLiteral(caseNo)
							+ " and FileFlag = '1'");
			// Any video row for the case adds a "视频" group to the same list the adapter receives;
			// getImageList treats that name as the video query instead of a photo type.
			if (queryImageByCondition != null && queryImageByCondition.size() > 0) {
				// 拍摄视频时添加了视频类型
				photoTypeList.add("视频");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		List<POJOData> mVerticalList = new ArrayList<POJOData>();
		List<MobileUploadImgDto> mImageList = new ArrayList<MobileUploadImgDto>();

		// 确认上传按钮设置背景
		showpictureandvideo_docunmentConfirm.setBackgroundDrawable(BitmapUtils
				.newSelector(this, R.drawable.bigbtn_normal,
						R.drawable.bigbtn_normal));

		// 遍历
		for (int i = 0; i < photoTypeList.size(); i++) {
			// 获取类型名称
			String photoType = photoTypeList.get(i);
			// 获取每种类型的所有图片
			List<MobileUploadImgDto> imageList = getImageList(photoType);
			POJOData data = new POJOData(0, 0, photoType, imageList);
			mVerticalList.add(data);
		}

		// The adapter gets both the rows and the type names, whose order matches because the rows
		// were built by walking photoTypeList.
		ShowPictureAndVideoAdapter adapter = new ShowPictureAndVideoAdapter(
				this, mVerticalList, photoTypeList);
		showpictureandvideo_list.setAdapter(adapter);

		// 返回按钮绑定单击事件
		showpictureandvideo_back.setOnClickListener(this);
		showpictureandvideo_docunmentConfirm.setOnClickListener(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 添加listview的备注项的底部
		View footview = inflater.inflate(R.layout.item_footview_remark, null);
		TextView footview_remark = (TextView) footview
				.findViewById(R.id.footview_remark);
		// A missing or empty remark extra shows a blank footer.
		if (TextUtils.isEmpty(getIntent().getStringExtra("remark"))) {
			footview_remark.setText("");
		} else {
			footview_remark.setText(getIntent().getStringExtra("remark"));
		}
		// Passing false keeps the remark footer from being selected as a list item.
		showpictureandvideo_list.addFooterView(footview, null, false);

	}

	/**
	 * 
	 * @Description: 得到某种类型的图片集合，视频类型时返回视频集合
	 * @param photoType
	 * @return
	 */
	private List<MobileUploadImgDto> getImageList(String photoType) {
		// Stays null if the query throws, so the POJOData row for that type then holds null rather
		// than an empty list.
		List<MobileUploadImgDto> queryImageByCondition = null;
		try {
			// Unlike the upload condition, neither branch filters by Mobile, so the screen shows
			// the case's files from every user.
			if (photoType.equals("视频")) {
				// 视频类型
				queryImageByCondition = dbMobileUploadImg
						.queryImageByCondition("caseNo = " + sqlLiteral(caseNo)
								+ " and FileFlag = '1'");
			} else {
				// 照片类型
				String imageType2code = dataUtils.ImageType2code(photoType);
				queryImageByCondition = dbMobileUploadImg
						.queryImageByCondition("caseNo = " + sqlLiteral(caseNo)
								+ " and ImgType = " + sqlLiteral(imageType2code));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queryImageByCondition;
	}

	/**
	 * 
	 * @Description: 上传图片
	 */
	private void upload() {
		DBUploadFile dbUploadFile = new DBUploadFile(this);
		Intent intent;
		try {
			// The query runs twice so the second result can be cleared and refilled from the first
			// with only the rows whose UploadFlag is not "2".
			List<MobileUploadImgDto> mobileUploadImgDtoListTemp = dbMobileUploadImg
					.queryImageByCondition(condition);
			List<MobileUploadImgDto> mobileUploadImgDtoList = dbMobileUploadImg
					.queryImageByCondition(condition);
			mobileUploadImgDtoList.clear();
			for (int i = 0; i < mobileUploadImgDtoListTemp.size(); i++) {
				// 排除UploadFlag为2的数据
				if (!mobileUploadImgDtoListTemp.get(i).getUploadFlag().equals("2")) {
					mobileUploadImgDtoList.add(mobileUploadImgDtoListTemp.get(i));
				}
			}
				
			// 加入视频类型
			List<MobileUploadImgDto> videoList = dbMobileUploadImg
					.queryImageByCondition("caseNo = "
							+ sqlLiteral(caseNo)
							+ " and FileFlag = '1' and UploadFlag in ('1','3') and Mobile = "
							+ sqlLiteral(new UserDataUtils(this).getUserCode()));
			// Appends this user's video rows for the case whose UploadFlag is '1' or '3'.
			if (videoList != null
					&& videoList.size() > 0) {
				mobileUploadImgDtoList.addAll(videoList);
			}
			if (mobileUploadImgDtoList != null
					&& mobileUploadImgDtoList.size() > 0) {
				// Each file is looked up by ImgPath in the upload-file table and inserted only
				// when absent, so pressing confirm again does not queue the same path twice.
				for (MobileUploadImgDto mobileUploadImgDto : mobileUploadImgDtoList) {
					// 先查询一下是否存在
					MobileUploadImgDto uploadImgDto = dbUploadFile
							.findNameByCondition("ImgPath = "
									+ sqlLiteral(mobileUploadImgDto.getImgPath()));
					// 如果没有存在存入数据库
					if (uploadImgDto == null) {
						dbUploadFile.insert(mobileUploadImgDto);
					}
				}
				// 文件上传服务
				Intent service = new Intent(this,
						UploadPicAndVideoService.class);
				// The service is started only after every new row has been inserted.
				startService(service);
			} else {
				// With nothing to send, the case is reported finished right away. It runs on the
				// executor of the case center's list loads, so it is done before they rewrite rows.
				AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						surveyFinish(caseNo);
					}
				});
			}

		} catch (Exception e) {
			// Errors are only printed; the screen still moves on to the case center below.
			e.printStackTrace();
		}
		// 跳转到案件中心页面
		intent = new Intent(this, CaseCenterActivity.class);
		// 对remark是否为空进行判断
		if (TextUtils.isEmpty(getIntent().getStringExtra("remark"))) {
			intent.putExtra("remark", "");
		} else {
			intent.putExtra("remark", getIntent().getStringExtra("remark"));
		}
		startActivity(intent);
		// 关闭所有的界面
		AppManager.getAppManager().finishAllActivity();
	}

	/**
	 * 
	 * @Description: 将照片数据插入caseuploadinfo中
	 */
	private void saveCaseUploadInfo() {
		try {
			DBCaseUploadInfo caseUploadInfo = new DBCaseUploadInfo(this);
			DBUploadFile dBUploadFile = new DBUploadFile(this);
			CaseUploadInfoDto UploadInfoDto = caseUploadInfo
					.findNameByCondition("caseNo =" + sqlLiteral(caseNo));
			// caseUploadinfo表中存在caseNo这条数据，就证明数据已经插入数据库
			if (UploadInfoDto == null) {
				List<MobileUploadImgDto> findNameByCondition = dBUploadFile
						.queryImageByCondition("caseNo =" + sqlLiteral(caseNo));
				if (findNameByCondition != null
						&& findNameByCondition.size() > 0) {
					MobileUploadImgDto mobileUploadImgDto = findNameByCondition
							.get(0);
					CaseUploadInfoDto caseUploadInfoDto = new CaseUploadInfoDto();
					caseUploadInfoDto.setCaseNo(mobileUploadImgDto.getCaseNo());
					caseUploadInfoDto.setFileFlag(mobileUploadImgDto
							.getFileFlag());
					caseUploadInfoDto
							.setLoginMobile(mobileUploadImgDto.getMobile());
					caseUploadInfoDto.setTotalCount(findNameByCondition.size());
					caseUploadInfoDto.setUploadStatus("1");
					caseUploadInfoDto.setUploadCount(0);
					caseUploadInfo.insert(caseUploadInfoDto);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 没有待上传的文件时，将该案件标记为调查完成
	private void surveyFinish(String caseNo) {
		// Runs on the serial executor thread, so the network call below does not block the UI
		// thread.
		NetWorkUtils netWorkUtils = new NetWorkUtils(this);
		DBCaseInfo dbcaseInfo = new DBCaseInfo(this);
		DBCaseInfo dbcaseinfo = new DBCaseInfo(this);
		try {
			CaseInfoDto caseInfoDto = dbcaseInfo
					.findNameByCondition("caseNo = " + sqlLiteral(caseNo));
			// If no case row matches, caseInfoDto is null, and the resulting exception is caught
			// and printed with nothing reported.
			String uuid = caseInfoDto.getUuid();
			String resultCode;
			if (TextUtils.isEmpty(getIntent().getStringExtra("remark"))) {
				resultCode = netWorkUtils.surveyFinish(uuid, "");
			} else {
				resultCode = netWorkUtils.surveyFinish(uuid, getIntent()
						.getStringExtra("remark"));
			}
			// Only the result code "1" counts as success; any other value leaves the local case
			// row as it is.
			if (resultCode.equals("1")) {// 标记为调查完成成功后将该案件状态改为本地调查完毕
				CaseInfoDto findNameByCondition = dbcaseinfo
						.findNameByCondition("caseNo =" + sqlLiteral(caseNo));
				// The status change is made by deleting the row and inserting the re-read copy
				// with status 8, not by an update.
				dbcaseinfo.deleteByCondition("caseNo =" + sqlLiteral(caseNo));
				findNameByCondition.setCaseStatus(8);
				dbcaseinfo.insert(findNameByCondition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * sqlEscapeString doubles single quotes and wraps the value in them, so a'b becomes 'a''b'.
	 * String.valueOf turns null into the text null, which is quoted as 'null'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Back closes only this screen, while confirm goes through upload(), which finishes every
	 * activity held by AppManager.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showpictureandvideo_back:
			// 返回上一个页面
			finish();
			break;
		case R.id.showpictureandvideo_docunmentConfirm:
			// 确定上传
			upload();
			break;

		default:
			break;
		}
	}
}
