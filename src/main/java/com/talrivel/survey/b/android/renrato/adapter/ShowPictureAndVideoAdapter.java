/*
 * Renders a vertical list of groups, where each POJOData gives a type label and its list of
 * uploaded media. Each row shows the label and, when the group has items, a TwoWayView strip
 * driven by its own ShowAdapter. photoTypeList is handed through unchanged to every strip.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.weight.POJOData;
import com.talrivel.survey.b.android.renrato.weight.TwoWayView;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

public class ShowPictureAndVideoAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private List<POJOData> mVerticalList;
	private ArrayList<String> photoTypeList;
	public ShowPictureAndVideoAdapter(Context context, List<POJOData> mVerticalList,ArrayList<String> photoTypeList) {
		this.context = context;
		this.mVerticalList = mVerticalList;
		this.photoTypeList = photoTypeList;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// A fresh holder is built on each call, but it is replaced by the stored one when the row
		// is recycled, so only the first inflation fills it.
		ViewHolder viewHolder=new ViewHolder();
		
		if (convertView == null) {
			convertView=inflater.inflate(R.layout.item_showpictureandvideo, null);
			viewHolder.showpictureandvideor_phototype = convertView.findViewById(R.id.showpictureandvideo_phototype);
			viewHolder.showpictureandvideor_mTwoWayView = convertView.findViewById(R.id.showpictureandvideo_TwoWayView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		String imageType = mVerticalList.get(position).getImageType();
		viewHolder.showpictureandvideor_phototype.setText(imageType);
		
		
		
		List<MobileUploadImgDto> mobileUploadImgDtoList = mVerticalList.get(position).getMobileUploadImgDtoList();
		// ShowAdapter reads item 0, so it is built only for non-empty lists. Otherwise the
		// horizontal list is hidden.
		if (mobileUploadImgDtoList!=null && mobileUploadImgDtoList.size()>0) {
			viewHolder.showpictureandvideor_mTwoWayView.setVisibility(View.VISIBLE);
			// A new ShowAdapter is created on every bind, even for a recycled row, so each strip's
			// URIs are recomputed from the current group and no strip keeps another group's items.
			viewHolder.twoWayAdapter = new ShowAdapter(context, mobileUploadImgDtoList,photoTypeList);
			viewHolder.showpictureandvideor_mTwoWayView.setAdapter(viewHolder.twoWayAdapter);	
		} else {
			// GONE also removes the strip's space, leaving a row with just the type label.
			viewHolder.showpictureandvideor_mTwoWayView.setVisibility(View.GONE);
		}
		
		
		
		
		
		
		
		
		return convertView;
	}
	private static class ViewHolder{
		public TextView showpictureandvideor_phototype;
		public TwoWayView showpictureandvideor_mTwoWayView;
		public ShowAdapter twoWayAdapter;
	}
	
	
	

}
