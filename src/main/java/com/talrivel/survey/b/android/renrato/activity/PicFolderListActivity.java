/*
 * Lists, for each case number, how many stored upload records have FileFlag "0", and opens
 * PictureActivity for the tapped case. onResume rebuilds the folder list from all database records
 * each time the screen comes up. It first collects the distinct case numbers in order of first
 * appearance, then counts the records for each. The adapter is created on the first resume and
 * only told to refresh after that, which relies on folderInfoList staying the same list object.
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

/**
 * 图片中心：按案件号列出图片文件夹及其图片数量
 */
public class PicFolderListActivity extends Activity implements AdapterView.OnItemClickListener ,View.OnClickListener{

	private Button backBtn;
	/**
	 * Cleared and refilled in place, never replaced, because the adapter made on the first resume
	 * holds this list.
	 */
	private List<FolderInfoDto> folderInfoList = new ArrayList<FolderInfoDto>();
	private PicFolderListAdapter adapter;
	private ListView listView;
	private DBMobileUploadImg dbMobileUploadImg;
	private List<MobileUploadImgDto> MobileUploadImgList = new ArrayList<MobileUploadImgDto>();
	/**
	 * Marks the first onResume, which creates the adapter; onCreate leaves the list view without
	 * one.
	 */
	private boolean isFirstIn = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pic_folder_list);
		RelativeLayout rl_title=findViewById(R.id.pic_folder_list_ll);
		rl_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, PicFolderListActivity.this));
		TextView titleTv = findViewById(R.id.pic_folder_list_titletext);
		titleTv.setText("图片中心");
		backBtn = this.findViewById(R.id.pic_folder_list_back);
		backBtn.setOnClickListener(this);
		dbMobileUploadImg = new DBMobileUploadImg(
				this);
		listView = findViewById(R.id.pic_folder_list);
		listView.setOnItemClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobileUploadImgList.clear();
		folderInfoList.clear();
		try {
			MobileUploadImgList = dbMobileUploadImg.findAll();
			for (int i = 0; i < MobileUploadImgList.size(); i++) {
				boolean isHave = false;
				// Only records with FileFlag "0" form folders, so a case whose records all have
				// other flags gets no entry.
				if (MobileUploadImgList.get(i).getFileFlag().equals("0")) {
					FolderInfoDto folderInfoDto = new FolderInfoDto();
					// The first record has no earlier folder to compare with, so it is added
					// directly. Later records are added only if their case number is not yet
					// listed. For records A(0), B(1), A(0), C(0), the folders are A and C.
					if(i!=0){
						for (int j = 0; j < folderInfoList.size(); j++) {
							if (MobileUploadImgList.get(i).getCaseNo()
									.equals(folderInfoList.get(j).getCaseNo())) {
								isHave = true;
								break;
							}
						}
						if (!isHave) {
							folderInfoDto.setCaseNo(MobileUploadImgList.get(i).getCaseNo());
							folderInfoList.add(folderInfoDto);
						}
					}else {
						folderInfoDto.setCaseNo(MobileUploadImgList.get(i).getCaseNo());
						folderInfoList.add(folderInfoDto);
					}
				}
			}
			// Counts again over all records, so the example above gives A 2 and C 1.
			for (int i = 0; i < folderInfoList.size(); i++) {
				int count  = 0;
				for (int j = 0; j < MobileUploadImgList.size(); j++) {
					if(folderInfoList.get(i).getCaseNo().equals(MobileUploadImgList.get(j).getCaseNo())){
						if (MobileUploadImgList.get(j).getFileFlag().equals("0")) {
							count++;
						}
					}
				}
				folderInfoList.get(i).setFileNum(count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(isFirstIn){
			isFirstIn = false;
			adapter = new PicFolderListAdapter(folderInfoList, this, 0);
			listView.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(this,PictureActivity.class);
		// Positions map straight onto folderInfoList, which is the adapter's data.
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
