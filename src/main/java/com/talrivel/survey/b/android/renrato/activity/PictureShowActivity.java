/*
 * Shows photos one per page in a ViewPager, each a scaled bitmap inside an inflated item layout.
 * initViews loads rows from DBMobileUploadImg, all of them when the "uploadFlage" extra is empty
 * or missing, otherwise only rows whose UploadFlag equals it, and builds one page view per row.
 * initEvents then wires the back button and a scroll listener that writes the page counter into
 * the title, and hides the menu button.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.adapter.PictureShowAdapter;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.ImagesUtils;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片展示
 */
public class PictureShowActivity extends BaseActivity implements View.OnClickListener{
	
	//返回键
	private Button pictureshow_back;
	//显示标题
	private TextView pictureshow_titletext;
	//编辑键
	private Button pictureshow_menu;
	//图片展示
	private ViewPager pictureshow_vp;
	//上传图片集合
	private List<View> uploadImgList;
	//上传标志
	private String uploadflag;
	//布局文件
    private LayoutInflater inflater;
    //MobileUploadImg实体类
    private List<MobileUploadImgDto> mobileUploadImgList;
    //图片地址集合
    private List<String> pathList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pictureshow);
		getContext();
		// inflater must be set before initViews, which inflates one page per image.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
		initEvents();
	}
	@Override
	protected void initViews() {
		uploadflag = getIntent().getStringExtra("uploadFlage");
		new ImagesUtils(this);
		pictureshow_back = (Button) findViewById(R.id.pictureshow_back);
		pictureshow_menu = (Button) findViewById(R.id.pictureshow_menu);
		pictureshow_titletext = (TextView) findViewById(R.id.pictureshow_titletext);
		pictureshow_vp = (ViewPager) findViewById(R.id.pictureshow_vp);
		DBMobileUploadImg dbMobileUploadImg = new DBMobileUploadImg(getContext());
		//通过数据库操作类获得集合数据
        try {
        	if (TextUtils.isEmpty(uploadflag)) {
        		mobileUploadImgList = dbMobileUploadImg.findAll();
			} else {
				// The flag is escaped and quoted, e.g. 2 becomes '2'.
				mobileUploadImgList = dbMobileUploadImg.queryImageByCondition("UploadFlag = " + DatabaseUtils.sqlEscapeString(uploadflag));
    		}
        	// An exception before this line leaves uploadImgList null when the adapter is built;
        	// one during the loop keeps the pages made so far.
        	uploadImgList = new ArrayList<View>();
        	if (mobileUploadImgList != null && mobileUploadImgList.size() > 0) {
        		for (MobileUploadImgDto mobileUploadImgDto : mobileUploadImgList) {
        			String imgPath = mobileUploadImgDto.getImgPath();
            		//通过ImagesUtils工具类获得缩放后的图片
            		Bitmap smallBitmap = ImagesUtils.getSmallBitmap(imgPath);
            		//布局View
            		View convertView = inflater.inflate(R.layout.item_demo1, null);
            		//布局中ImageView
                	ImageView iv = convertView.findViewById(R.id.demo_iv1);
                	iv.setImageBitmap(smallBitmap);
                	uploadImgList.add(convertView);
				}
			}else {
				// No rows gives an empty pager and a long toast.
				showLongToast("暂无相关照片");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
        PictureShowAdapter adapter = new PictureShowAdapter(getContext(),uploadImgList);
		pictureshow_vp.setAdapter(adapter);
    }
	@Override
	protected void initEvents() {
		RelativeLayout rl_common_title = (RelativeLayout)findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg,PictureShowActivity.this));
		pictureshow_back.setOnClickListener(this);
		pictureshow_menu.setVisibility(View.GONE);
		pictureshow_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The counter is written only while scrolling, as 1-based position over page
				// count: position 2 of 5 pages gives "3/5".
				if (uploadImgList != null && uploadImgList.size() > 0) {
					pictureshow_titletext.setText((position + 1) + "/" + uploadImgList.size());
				}else {
					pictureshow_titletext.setText("暂无相关照片");
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the back button is handled; the menu button is hidden in initEvents.
		switch (v.getId()) {
		case R.id.pictureshow_back:
			finish();
			break;
		default:
			break;
	    }
	}
}
