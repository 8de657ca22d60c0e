/*
 * Lets the user page through the stored photos of one case and photo type and delete the one on
 * screen. initViews reads the case number and photo type from the config preferences and the user
 * code, queries matching rows from DBMobileUploadImg, turns each image path into a file URI
 * PathDto and hands the list to the pager adapter. initEvents shows the photo type with a
 * current/total counter in the title and keeps only the selected PathDto flagged as shown as pages
 * change. Deleting removes the current row by its path, then calls initViews and initEvents again
 * to rebuild the list, adapter and title from the database.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.adapter.PreviewFromItemActivityViewPagerAdapter;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.model.PathDto;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.weight.DeletePictureDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewFromItemActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView itemPreviewFromItemActivity_iv;
	private List<MobileUploadImgDto> mobileUploadImgDtoList;
	private ViewPager previewfromitem_viewpager;
	private TextView previewfromitem_titletext;
	private Button previewfromitem_back;
	private Button previewfromitem_menu;
	private LayoutInflater inflater;
	private ArrayList<View> viewlist;
	private String caseNo;
	private Context context;
	private View inflate;
	private Bitmap smallBitmap;
	/**
	 * Built in the same order as mobileUploadImgDtoList, so one pager index addresses the same
	 * photo in both lists.
	 */
	private ArrayList<PathDto> pathDtoList = new ArrayList<PathDto>();
	private PreviewFromItemActivityViewPagerAdapter activityViewPagerAdapter;
	/**
	 * 1-based page number for the title; it is set only when a page change arrives.
	 */
	private int position;// 滑动时的下标
	private RelativeLayout previewfromitem_title;
	private String photoType;
	private DataUtils dataUtils;
	private DBMobileUploadImg dbMobileUploadImg;
	private String phoneNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previewfromitem);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {

		this.context = getContext();

		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		SharedPreferences preferences = getSharedPreferences("config",
				MODE_PRIVATE);
		caseNo = preferences.getString("caseNumber", "");
		photoType = getSharedPreferences("config", MODE_PRIVATE).getString(
				"photoType", "");
		phoneNo = new UserDataUtils(context).getUserCode();

		previewfromitem_viewpager = (ViewPager) findViewById(R.id.previewfromitem_viewpager);
		previewfromitem_titletext = (TextView) findViewById(R.id.previewfromitem_titletext);
		previewfromitem_back = (Button) findViewById(R.id.previewfromitem_back);
		previewfromitem_menu = (Button) findViewById(R.id.previewfromitem_menu);
		previewfromitem_title = (RelativeLayout) findViewById(R.id.previewfromitem_title);
		dbMobileUploadImg = new DBMobileUploadImg(context);

		try {

			dataUtils = new DataUtils();
			// The stored photoType label is mapped through DataUtils.ImageType2code, and the
			// result is matched against the ImgType column.
			String imageType = dataUtils.ImageType2code(photoType);

			// initViews runs again after every deletion, so old rows and paths are cleared first;
			// without clearing pathDtoList the pager would show the previous entries as well as
			// the new ones.
			if (mobileUploadImgDtoList != null && mobileUploadImgDtoList.size() > 0)
				mobileUploadImgDtoList.clear();

			if (pathDtoList != null && pathDtoList.size() > 0)
				pathDtoList.clear();

			viewlist = new ArrayList<View>();
			// Rows must match the case, image type code and the user's code; e.g. case C1, type
			// code 5 and user U1 give caseNo = 'C1' and ImgType = '5' and Mobile = 'U1'.
			mobileUploadImgDtoList = dbMobileUploadImg
					.queryImageByCondition("caseNo = '" + caseNo
							+ "' and ImgType = '" + imageType
							+ "' and Mobile = '" + phoneNo + "'");

			inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			List<MobileUploadImgDto> dataList = new ArrayList<MobileUploadImgDto>();

			if (mobileUploadImgDtoList != null
					&& mobileUploadImgDtoList.size() > 0) {
				for (int i = 0; i < mobileUploadImgDtoList.size(); i++) {
					PathDto pathDto = new PathDto();
					String filepath = "file://"
							+ mobileUploadImgDtoList.get(i).getImgPath();
					pathDto.setFilepath(filepath);
					// Only the first entry starts flagged as shown, matching the pager's first
					// page.
					if (i == 0) {
						pathDto.setIsshow(true);
					} else {
						pathDto.setIsshow(false);
					}
					pathDtoList.add(pathDto);
				}
			} else {
				// With no matching photos the screen closes with a toast; finish only schedules
				// the close, so the adapter is still set and initEvents still runs on the empty
				// list.
				this.finish();
				Toast.makeText(this, "无相关照片", Toast.LENGTH_SHORT).show();
			}

			activityViewPagerAdapter = new PreviewFromItemActivityViewPagerAdapter(
					pathDtoList, PreviewFromItemActivity.this);

			previewfromitem_viewpager.setAdapter(activityViewPagerAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initEvents() {
		previewfromitem_back.setOnClickListener(this);

		previewfromitem_title.setBackgroundResource(R.color.black);// 设置预览界面的标题背景为黑色

		// The title starts at page 1; e.g. type X with three photos shows X   1/3.
		previewfromitem_titletext.setText(photoType + "   " + "1" + "/"
				+ mobileUploadImgDtoList.size());
		previewfromitem_menu.setOnClickListener(this);

		previewfromitem_viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int arg0) {
						// Every flag is cleared before the selected one is set, so one entry stays
						// shown; notifyDataSetChanged makes the adapter redraw with the new flags.
						for (int i = 0; i < pathDtoList.size(); i++) {
							pathDtoList.get(i).setIsshow(false);
						}
						pathDtoList.get(arg0).setIsshow(true);
						activityViewPagerAdapter.notifyDataSetChanged();
						// arg0 is 0-based, so selecting the third of three pages (arg0 2) shows X
						// 3/3.
						position = arg0 + 1;
						previewfromitem_titletext.setText(photoType + "   "
								+ position + "/" + mobileUploadImgDtoList.size());
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previewfromitem_back:// 返回按钮
			this.finish();
			break;
		case R.id.previewfromitem_menu:// 删除按钮
			showDeletePictureDialog();
			break;
		}
	}

	/**
	 * @Title: showDeletePictureDialog
	 * @Description: 删除照片对话框
	 */
	private void showDeletePictureDialog() {
		DeletePictureDialog.CheckCaseDialogBuilder builder = new DeletePictureDialog.CheckCaseDialogBuilder(
				PreviewFromItemActivity.this);
		// Button1 confirms the deletion; button2 only closes the dialog.
		builder.setButton1(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deletePicture();
			}
		});
		builder.setButton2(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 
	 * @Title: deletePicture
	 * @Description: 删除图片
	 */
	private void deletePicture() {
		// The pager index doubles as the index into mobileUploadImgDtoList, which works because
		// pathDtoList was built from it in the same order.
		int currentItem = previewfromitem_viewpager.getCurrentItem();
		MobileUploadImgDto mobileUploadImgDto = mobileUploadImgDtoList
				.get(currentItem);
		// The row is removed by its image path rather than by an ID.
		dbMobileUploadImg.deleteByPath(mobileUploadImgDto.getImgPath());
		
		// Running both setup methods again re-queries the database, installs a fresh adapter,
		// re-registers the listeners and resets the title counter to 1.
		this.initViews();
		this.initEvents();
	}

}
