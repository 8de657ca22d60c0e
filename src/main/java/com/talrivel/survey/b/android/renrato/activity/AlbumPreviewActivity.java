/*
 * Shows one image full screen under a titled bar, and pressing back closes it. The image's file
 * path arrives in the launching intent under the extra key "string". It is loaded through
 * ImagesUtils.getSmallBitmap instead of being decoded at full size. All setup, including the back
 * listener, happens in initViews, and initEvents is left empty.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.ImagesUtils;
import com.renrato.app.R;

/**
 * 相册预览
 * @ClassName AlbumPreviewActivity
 */
public class AlbumPreviewActivity extends BaseActivity implements
		View.OnClickListener 
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumpreview);
		
		initViews();
		initEvents();
	}

	@Override
	protected void initViews()
	{
		ImageView albumpreview_iv=(ImageView)findViewById(R.id.albumpreview_iv);
		Button albumpreview_back=(Button)findViewById (R.id.albumpreview_back);
		Button albumpreview_menu=(Button)findViewById (R.id.albumpreview_menu);
		TextView albumpreview_titletext=(TextView)findViewById (R.id.albumpreview_titletext);
		albumpreview_titletext.setText("预览");
		
		RelativeLayout albumpreview_rl=(RelativeLayout)findViewById (R.id.albumpreview_rl_title);   
		albumpreview_rl.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, this));
		 
		// Only the back button is given this listener, matching the single case handled in
		// onClick.
		albumpreview_back.setOnClickListener (this);
		
		Intent intent =getIntent ();
		 // getStringExtra returns null when the extra is missing, and that null goes to
		 // getSmallBitmap unchanged.
		 String imagePath =intent.getStringExtra("string");
		 ImagesUtils imagesUtils =new  ImagesUtils(this);
		 albumpreview_iv.setImageBitmap(imagesUtils.getSmallBitmap(imagePath));
	}

	/**
	 * Nothing to do here, since initViews already sets up the content and the listener.
	 */
	@Override
	protected void initEvents()
	{
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		 {
		case R.id.albumpreview_back:
			finish();
			break;

		default:
			break;
	    }

	}
}
