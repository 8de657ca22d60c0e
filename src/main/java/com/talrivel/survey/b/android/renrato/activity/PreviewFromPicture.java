/*
 * Shows a swipeable gallery of the current user's photos whose FileFlag is 0, filtered by an
 * optional imageType extra and opening at the index given by the position extra. initViews reads
 * the extras and the user code and binds the views. initEvents must follow because it queries
 * DBMobileUploadImg with those values, turns each row into a file URI PathDto, and sets the
 * adapter and starting page. A page-change listener then moves the shown flag to whichever page is
 * selected.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.adapter.PreviewFromItemActivityViewPagerAdapter;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.model.PathDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewFromPicture extends BaseActivity implements View.OnClickListener {

	
	private Button previewfrompicture_back;
	private ImageView itemPreviewFromItemActivity_iv;
	private TextView previewfrompicture_titletext;
	private List<MobileUploadImgDto> mobileUploadImgDtoList;
	private String phoneNo;
	
	private ViewPager previewfrompicture_viewpager;
	private LayoutInflater inflater;
	private PreviewFromItemActivityViewPagerAdapter activityViewPagerAdapter;
	private String imagePath;
	private DisplayImageOptions options;
	private View bodyview;
	private ImageLoader imageLoader;
	private String newimgPath;
	private int position;
	
	private String imageType;
	private ArrayList<PathDto> pathDtoList = new ArrayList<PathDto>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previewfrompicture);

		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		
		imageType = getIntent().getStringExtra("imageType");
		// Defaults to 0 when the caller passes no position; it picks both the entry flagged as
		// shown and the pager's starting item.
		position = getIntent().getIntExtra("position", 0);
		
		Log.i("syso", "imageType:"+imageType);
		
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imagePath = getIntent().getStringExtra("imgPath");

		phoneNo = new UserDataUtils(this.getApplicationContext()).getUserCode();

		previewfrompicture_back = (Button) findViewById(R.id.previewfrompicture_back);
		previewfrompicture_titletext = (TextView) findViewById(R.id.previewfrompicture_titletext);
		previewfrompicture_viewpager = (ViewPager) findViewById(R.id.previewfrompicture_viewpager);

		imageLoader = ImageLoader.getInstance();
		// 设置显示选择
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void initEvents() {
		
		DBMobileUploadImg db = new DBMobileUploadImg(this.getApplicationContext());
		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
        rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg,this));
        
		try {
			
		// imageType picks the filter: null or empty shows all of the user's FileFlag 0 photos, "2"
		// only UploadFlag 2, and any other value UploadFlag 1 or 3; e.g. imageType "1" gives
		// UploadFlag in('1','3') and Mobile = '<code>'and FileFlag = '0'.
		if(TextUtils.isEmpty(imageType)){
		 mobileUploadImgDtoList = db.queryImageByCondition(
				"Mobile = '"+ phoneNo+ "'and FileFlag = '0'");
		}else if(imageType.equals("2")){
		 mobileUploadImgDtoList = db.queryImageByCondition(
					"UploadFlag = '2'"+"and Mobile = '"+ phoneNo+ "'and FileFlag = '0'");
		}else{
		   mobileUploadImgDtoList = db.queryImageByCondition(
				"UploadFlag in('1','3') "+"and Mobile = '"+ phoneNo+ "'and FileFlag = '0'");
		}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		previewfrompicture_back.setOnClickListener(this);
		previewfrompicture_titletext.setText("图片中心");
		
		List<MobileUploadImgDto> dataList = new ArrayList<MobileUploadImgDto>();
		for (int i = 0; i < mobileUploadImgDtoList.size(); i++) {
			PathDto pathDto=new PathDto();
			String filepath = "file://" + mobileUploadImgDtoList.get(i).getImgPath();
			pathDto.setFilepath(filepath);
			// The entry the pager opens at is flagged as shown.
			if(i==position){
			pathDto.setIsshow(true);
			}else{
				pathDto.setIsshow(false);
			}
			pathDtoList.add(pathDto);
		}
		activityViewPagerAdapter = new PreviewFromItemActivityViewPagerAdapter(pathDtoList, PreviewFromPicture.this);
		previewfrompicture_viewpager.setAdapter(activityViewPagerAdapter);
		// 显示第几张图片
		previewfrompicture_viewpager.setCurrentItem(position);
        
		previewfrompicture_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Every flag is cleared and only the selected page is set, then the adapter is
				// told to redraw.
				for (int i = 0; i < pathDtoList.size(); i++) {
					pathDtoList.get(i).setIsshow(false);
				}
				pathDtoList.get(position).setIsshow(true);
				activityViewPagerAdapter.notifyDataSetChanged();
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previewfrompicture_back:// 返回按钮
			this.finish();
			break;
		}
	}

}
