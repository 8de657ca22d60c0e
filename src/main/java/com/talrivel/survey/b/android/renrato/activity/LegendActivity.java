/*
 * Shows one full-screen reference picture of a car part for a photo position, on a black
 * background. The intent's "position" string is turned into a numeric code by
 * DataUtils.ImageType2code. setCarPic maps codes 1 to 15 to fixed drawables, and the back button
 * finishes the activity.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.renrato.app.R;

public class LegendActivity extends BaseActivity {
	private RelativeLayout legend_previewfromitem_title;
	private Button legend_back;
	private String position;
	private ImageView legend_iv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legend);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// Read here and consumed in initEvents through getImageType, so initViews has to run
		// first.
		position = getIntent().getStringExtra("position");
		legend_back = (Button) findViewById(R.id.legend_back);
		legend_previewfromitem_title = (RelativeLayout) findViewById(R.id.legend_previewfromitem_title);
		legend_iv = (ImageView) findViewById(R.id.legend_iv);
		// Painting the view black makes any area the drawable does not cover match the black title
		// bar set in initEvents.
		legend_iv.setBackgroundColor(Color.BLACK);
	}

	@Override
	protected void initEvents() {
		legend_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LegendActivity.this.finish();
			}
		});
		legend_previewfromitem_title.setBackgroundResource(R.color.black);
		setCarPic(getImageType(position));
	}
	/**
	 * Converts a position title into the code that setCarPic expects. ImageType2code must return a
	 * decimal integer string, because Integer.parseInt throws NumberFormatException otherwise, and
	 * that exception would escape initEvents and abort onCreate.
	 */
	public int getImageType(String title) {
		Log.i("title", title);
		DataUtils dataUtils = new DataUtils();
		return Integer.parseInt(dataUtils.ImageType2code(title));
	}
	/**
	 * Each code from 1 to 15 selects exactly one drawable; for example, code 4 shows front_bumper
	 * and code 11 shows rear_bumper. A code outside that range matches no case, so the image view
	 * is left unchanged.
	 */
	public void setCarPic(int type) {
		Log.i("imageType", type + "");
		switch (type) {
		case 1:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.the_hood, this));
			break;
		case 2:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.left_front_door, this));
			break;
		case 3:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.left_back_door, this));
			break;
		case 4:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.front_bumper, this));
			break;
		case 5:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.left_front_fender, this));
			break;
		case 6:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.left_back_wing, this));
			break;
		case 7:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.car_top, this));
			break;
		case 8:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.trunk, this));
			break;
		case 9:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.right_back_wing, this));
			break;
		case 10:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.right_front_fender, this));
			break;
		case 11:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.rear_bumper, this));
			break;
		case 12:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.right_back_door, this));
			break;
		case 13:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.right_front_door, this));
			break;
		case 14:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.left_front_photo, this));
			break;
		case 15:
			legend_iv.setImageDrawable(BitmapUtils.getBitmapDrawable(R.drawable.right_post_photo_two, this));
			break;
		}
	}
}
