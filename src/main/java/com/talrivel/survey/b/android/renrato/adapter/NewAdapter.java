/*
 * Builds the photo-type list for a survey case. Each row is wrapped in a SlideView that slides
 * open to expose a delete area. A row shows the type name, a horizontal TwoWayView of its uploaded
 * images, and buttons that open TakePhotoActivity or LegendActivity. mVerticalList and
 * photoTypeList are read at the same position, so they must keep the same length and order.
 * Deleting removes the entry from both lists and from DBCarPart, keyed by the caseNumber in the
 * "config" preferences. onSlide closes the previously opened row when another one slides out.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.DB.DBCarPart;
import com.talrivel.survey.b.android.renrato.activity.LegendActivity;
import com.talrivel.survey.b.android.renrato.activity.TakePhotoActivity;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.weight.POJOData;
import com.talrivel.survey.b.android.renrato.weight.SlideView;
import com.talrivel.survey.b.android.renrato.weight.TwoWayView;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

//--------------------------------新拍照列表adapter--------------------------------//
public class NewAdapter extends BaseAdapter implements SlideView.OnSlideListener{
	
	private Context context;
	private List<POJOData> mVerticalList;
	private LayoutInflater inflater;
	private List<String> photoTypeList;
	private String positionString, imageType;
	/**
	 * Holds the last row reported as slid out. It is replaced when another row opens, not cleared
	 * when this one closes.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private int mRightWidth = 0;
	private SharedPreferences sp;
	private DBCarPart carPart;
	
	public NewAdapter(Context context, List<POJOData> mVerticalList, List<String> photoTypeList) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mVerticalList = mVerticalList;
		this.photoTypeList = photoTypeList;
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		carPart = new DBCarPart(context);
	}

	@Override
	public int getCount() {
		return mVerticalList.size();
	}

	@Override
	public Object getItem(int position) {
		return mVerticalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast relies on recycled views coming from this method, which always returns a
		// SlideView.
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder;
		
		if (slideView == null) {
			View itemView = inflater.inflate(R.layout.item_new_phototypeandvideo, null);
			slideView = new SlideView(context);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(this);
			slideView.setTag(holder);
		}else {
			holder = (ViewHolder) slideView.getTag();
		}
		POJOData pojoData = mVerticalList.get(position);
		// Each bind stores this row's SlideView on its data and closes it. This keeps a recycled
		// row from appearing still open for a different item.
		pojoData.slideView = slideView;
		pojoData.slideView.shrink();
		
	    imageType = mVerticalList.get(position).getImageType();
	   
	    // The 理赔资料 type hides its example text and button; every other type shows them.
	    if (imageType.equals("理赔资料")) {
			holder.item_new_example_txt.setVisibility(View.GONE);
			holder.item_new_example_btn.setVisibility(View.GONE);
		}else {
			holder.item_new_example_txt.setVisibility(View.VISIBLE);
			holder.item_new_example_btn.setVisibility(View.VISIBLE);
		}
		
		// Types other than these three get a trailing red "*". For example "Door" becomes "Door*",
		// with the span covering index 4 to 5.
		if (imageType.equals("理赔资料") || imageType.equals("45度全景图") || imageType.equals("车架号")) {
			holder.new_item_tv_phototype.setText(imageType);
		}else {
			String strat = imageType+"*";
			SpannableStringBuilder style=new SpannableStringBuilder(strat); 
			int length = style.length();
			style.setSpan(new ForegroundColorSpan(Color.RED),length-1,length,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.new_item_tv_phototype.setText(style);
		}
		// Read back from the TextView, so marked types include the "*".
		positionString = holder.new_item_tv_phototype.getText().toString().trim();
		
		final List<MobileUploadImgDto> mobileUploadImgDtoList = mVerticalList.get(position).getMobileUploadImgDtoList();
		if (mobileUploadImgDtoList != null && mobileUploadImgDtoList.size() > 0) {
			holder.mTwoWayView.setVisibility(View.VISIBLE);
			// A new TwoWayAdapter is built on every bind of a row that has images.
			holder.twoWayAdapter = new TwoWayAdapter(context, mobileUploadImgDtoList);
			holder.mTwoWayView.setAdapter(holder.twoWayAdapter);
		}else {
			holder.mTwoWayView.setVisibility(View.GONE);
		}
		holder.item_new_takephoto_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(context, TakePhotoActivity.class);
				// The cast requires photoTypeList to be an ArrayList; any other List type throws
				// ClassCastException here.
				intent.putStringArrayListExtra("photoTypeList", (ArrayList<String>) photoTypeList);
				// Takes the type from photoTypeList at this row's position, which relies on the
				// two lists staying aligned.
				intent.putExtra("string", photoTypeList.get(position));
				context.startActivity(intent);
			}
		});
		holder.item_new_takephoto_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(context, TakePhotoActivity.class);
				intent.putStringArrayListExtra("photoTypeList", (ArrayList<String>) photoTypeList);
				intent.putExtra("string", photoTypeList.get(position));
				context.startActivity(intent);
			}
		});

		holder.item_new_example_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent legendIntent = new Intent(context, LegendActivity.class);
				// Passes the type name from mVerticalList, which has no "*" mark.
				legendIntent.putExtra("position", mVerticalList.get(position).getImageType());
				context.startActivity(legendIntent);
			}
		});
		holder.item_new_example_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent legendIntent = new Intent(context, LegendActivity.class);
				legendIntent.putExtra("position", mVerticalList.get(position).getImageType());
				context.startActivity(legendIntent);
			}
		});
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first two rows can never be deleted.
				if (position == 0 || position == 1) {
					// A duration of 1 equals Toast.LENGTH_LONG.
					Toast.makeText(context, "查勘中必须含有左前全景图与车架号", 1).show();
				}else {
					// Uses the image list captured at bind time. A row must have no images before
					// it can be removed.
					if (mobileUploadImgDtoList != null && mobileUploadImgDtoList.size() > 0) {
						Toast.makeText(context, "请先删除该部位照片", 1).show();
					}else {
						// Refuses while photoTypeList holds four or fewer entries, so at least
						// four always remain. With five types, exactly one more row can go.
						if (photoTypeList.size() < 4 ||  photoTypeList.size() == 4) {
							Toast.makeText(context, "请至少保留一个受损部位", 1).show();
						}else {
							// 部位名中的单引号需转义
							carPart.deleteByCondition("CarPartName = '"+photoTypeList.get(position).replace("'", "''") + "' AND CaseNo = '" + sp.getString("caseNumber", "").replace("'", "''") + "'");
							Log.i("syso",photoTypeList.get(position) + "***************************");
							// Removal comes after the database delete and the log, which read
							// photoTypeList at this position; removing first would act on the next
							// type. The same index is removed from both lists so they stay
							// aligned. notifyDataSetChanged then rebinds the rows, so later rows
							// get listeners with their new positions.
							mVerticalList.remove(position);
							photoTypeList.remove(position);
							notifyDataSetChanged();
						}
					}
				}
			}
		});
        return slideView;
    }

	@Override
	public void onSlide(View view, int status) {
        // When a different row reports a slide, the previously opened row is shrunk, so opening
        // one row closes the other.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        
        // 2: 滑出状态
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
	}
	
	/**
	 * Built once per new SlideView. The lookups run on the SlideView after setContentView, so they
	 * find views inside the inflated item.
	 */
	private static class ViewHolder {
		public TextView new_item_tv_phototype, item_new_takephoto_tv, item_new_example_txt;
		public Button item_new_takephoto_btn, item_new_example_btn;
		public TwoWayView mTwoWayView;
		public TwoWayAdapter twoWayAdapter;
		ViewGroup deleteHolder;
		
		ViewHolder(View view) {
			mTwoWayView = view.findViewById(R.id.mTwoWayView);
			new_item_tv_phototype = view.findViewById(R.id.new_item_tv_phototype);
			item_new_takephoto_btn = view.findViewById(R.id.item_new_takephoto_btn);
			item_new_example_btn = view.findViewById(R.id.item_new_example_btn);
			deleteHolder = view.findViewById(R.id.holder);
			item_new_example_txt = view.findViewById(R.id.item_new_example_txt);
			item_new_takephoto_tv = view.findViewById(R.id.item_new_takephoto_tv);
		}
	}

}
