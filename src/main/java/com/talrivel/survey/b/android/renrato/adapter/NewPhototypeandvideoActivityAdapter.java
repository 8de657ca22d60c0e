/*
 * Binds each photo-type entry of a list to a row wrapped in a SlideView. Each row shows the type
 * name, a horizontal strip of already uploaded images when there are any, and a button that opens
 * TakePhotoActivity for that type. getView creates or recycles the SlideView, records it on the
 * entry's POJOData, closes it and registers this adapter as its slide listener. onSlide then
 * closes the row that was open before whenever a different row reports a slide.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.activity.TakePhotoActivity;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.weight.POJOData;
import com.talrivel.survey.b.android.renrato.weight.SlideView;
import com.talrivel.survey.b.android.renrato.weight.TwoWayView;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

public class NewPhototypeandvideoActivityAdapter extends BaseAdapter implements SlideView.OnSlideListener {

	private Context context;
	private List<POJOData> mVerticalList;
	private LayoutInflater inflater;
	private List<String> photoTypeList;
	private String imageType;
	private SharedPreferences sp;
	/**
	 * Row most recently reported open through onSlide; it is compared by identity, so a slide on
	 * that same row does not close it.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private int mRightWidth = 0;

	public NewPhototypeandvideoActivityAdapter(Context context, List<POJOData> mverticalList, List<String> photoTypeList) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mVerticalList = mverticalList;
		this.photoTypeList = photoTypeList;
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row this adapter returns is a SlideView, so a recycled convertView can be cast
		// directly; on first use the inflated item layout becomes the SlideView's content.
		SlideView slideView = (SlideView) convertView;
		TakePicViewHolder takePicViewHolder;
		View view = null;
		if (slideView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_new_phototypeandvideo, null);
			slideView = new SlideView(context);
			slideView.setContentView(view);
			slideView.setOnSlideListener(this);
			// The holder looks its views up on the SlideView wrapper, so the search also covers
			// the inflated content set just above.
			takePicViewHolder = new TakePicViewHolder(slideView);
			slideView.setTag(takePicViewHolder);
		} else {
			takePicViewHolder = (TakePicViewHolder) slideView.getTag();
		}
		POJOData pojoData = mVerticalList.get(position);
		// Storing the row's SlideView on the entry and shrinking it shows a recycled row closed,
		// even if it was left slid open for its previous entry.
		pojoData.slideView = slideView;
		pojoData.slideView.shrink();
		imageType = mVerticalList.get(position).getImageType();
		takePicViewHolder.new_item_tv_phototype.setText(imageType);
		List<MobileUploadImgDto> mobileUploadImgDtoList = mVerticalList.get(position).getMobileUploadImgDtoList();
		// A null or empty image list hides the strip; otherwise a new TwoWayAdapter is built on
		// every bind for this entry's images.
		if (mobileUploadImgDtoList != null && mobileUploadImgDtoList.size() > 0) {
			takePicViewHolder.mTwoWayView.setVisibility(View.VISIBLE);
			takePicViewHolder.twoWayAdapter = new TwoWayAdapter(context, mobileUploadImgDtoList);
			takePicViewHolder.mTwoWayView.setAdapter(takePicViewHolder.twoWayAdapter);
		} else {
			takePicViewHolder.mTwoWayView.setVisibility(View.GONE);
		}
		takePicViewHolder.item_new_takephoto_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TakePhotoActivity.class);
				intent.putStringArrayListExtra("photoTypeList", (ArrayList<String>) photoTypeList);
				// Indexes photoTypeList with the row position of mVerticalList, so both lists must
				// be in the same order and photoTypeList must be at least as long;
				// TakePhotoActivity gets the whole list plus this row's own type.
				intent.putExtra("string", photoTypeList.get(position));
				context.startActivity(intent);
			}
		});
		takePicViewHolder.item_new_example_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		return slideView;
	}

	class TakePicViewHolder {
		TwoWayView mTwoWayView;
		TwoWayAdapter twoWayAdapter;
		TextView new_item_tv_phototype;
		Button item_new_takephoto_btn;
		Button item_new_example_btn;
		ViewGroup deleteHolder;

		TakePicViewHolder(View view) {
			mTwoWayView = view.findViewById(R.id.mTwoWayView);
			new_item_tv_phototype = view.findViewById(R.id.new_item_tv_phototype);
			item_new_takephoto_btn = view.findViewById(R.id.item_new_takephoto_btn);
			item_new_example_btn = view.findViewById(R.id.item_new_example_btn);

			deleteHolder = view.findViewById(R.id.holder);
		}
	}

	@Override
	public void onSlide(View view, int status) {

		// Closes the row that was open before when a different row slides; the field changes only
		// when a row reports status 2, so partial slides do not replace it.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: the slide view has been opened
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

}
