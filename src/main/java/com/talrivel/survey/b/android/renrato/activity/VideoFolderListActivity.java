/*
 * Builds the video centre's folder list, with one row per case number, from the upload records in
 * the local database. The list is rebuilt on every resume, not once at creation, so it reflects
 * records added or removed while another screen was open. Records whose file flag is "1" are
 * grouped by case number, and each group gets a count. Tapping a row opens the video list for that
 * case number, passing it under the "caseNo" extra.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.adapter.PicFolderListAdapter;
import com.talrivel.survey.b.android.renrato.model.FolderInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

public class VideoFolderListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView listView;
	/**
	 * One entry per distinct case number among flag-"1" records; cleared and refilled in place, so
	 * the list object given to the adapter stays the same one.
	 */
	private List<FolderInfoDto> folderInfoList = new ArrayList<FolderInfoDto>();
	private PicFolderListAdapter adapter;
	private DBMobileUploadImg dbMobileUploadImg;
	private List<MobileUploadImgDto> MobileUploadImgList = new ArrayList<MobileUploadImgDto>();
	private Button backBtn;
	/**
	 * Decides whether onResume must create and attach the adapter or only notify it.
	 */
	private boolean isFirstIn = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pic_folder_list);
		RelativeLayout rl_title = findViewById(R.id.pic_folder_list_ll);
		rl_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(
				R.drawable.main_title_bg, this));
		TextView titleText = findViewById(R.id.pic_folder_list_titletext);
		titleText.setText("视频中心");
		backBtn = findViewById(R.id.pic_folder_list_back);
		backBtn.setOnClickListener(this);
		dbMobileUploadImg = new DBMobileUploadImg(this);
		listView = findViewById(R.id.pic_folder_list);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileUploadImgList.clear();
		folderInfoList.clear();
		try {
			// Replaces the list reference with the query result, so the clear above only empties
			// the previous list object.
			MobileUploadImgList = dbMobileUploadImg.findAll();
			for (int i = 0; i < MobileUploadImgList.size(); i++) {
				boolean isHave = false;
				if (MobileUploadImgList.get(i).getFileFlag()
						.equals("1")) {
					FolderInfoDto folderInfoDto = new FolderInfoDto();
					// The first record is added without a duplicate check, which only holds if it
					// is the first flag-"1" record seen; a later record scans the folders built so
					// far and is added only when its case number is new.
					if (i != 0) {
						for (int j = 0; j < folderInfoList.size(); j++) {
							if (MobileUploadImgList.get(i).getCaseNo()
									.equals(folderInfoList.get(j).getCaseNo())) {
								// 如果存在相同的CaseNO
								isHave = true;
								break;
							}
						}
						if (!isHave) {
							folderInfoDto.setCaseNo(MobileUploadImgList.get(i)
									.getCaseNo());
							folderInfoList.add(folderInfoDto);
						}
					} else {
						// 如果是第一次循环,初始化
						folderInfoDto.setCaseNo(MobileUploadImgList.get(i)
								.getCaseNo());
						folderInfoList.add(folderInfoDto);
					}
				}
			}
			
			// Second pass counts flag-"1" records per case number, e.g. records A/1, B/1, A/1, B/0
			// give folder A with 2 files and folder B with 1.
			for (int i = 0; i < folderInfoList.size(); i++) {
				int count = 0;
				for (int j = 0; j < MobileUploadImgList.size(); j++) {
					if (folderInfoList.get(i).getCaseNo()
							.equals(MobileUploadImgList.get(j).getCaseNo())&&MobileUploadImgList.get(j).getFileFlag().equals("1")) {
						count ++;
					}
				}
				folderInfoList.get(i).setFileNum(count);				
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(isFirstIn){
			isFirstIn = false;
			adapter = new PicFolderListAdapter(folderInfoList, this, 1);
			listView.setAdapter(adapter);	
		}else{
			// Relies on folderInfoList having been refilled rather than replaced, so the attached
			// adapter sees the new rows.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, VideoListActivity.class);
		// The row position indexes folderInfoList directly, the same list the adapter displays.
		intent.putExtra("caseNo", folderInfoList.get(position).getCaseNo());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_folder_list_back:
			finish();
			break;

		default:
			break;
		}
	}
}
