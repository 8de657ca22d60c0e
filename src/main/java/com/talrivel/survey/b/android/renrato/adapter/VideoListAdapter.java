/*
 * Lists video file names. Each row shows its number, counted from 1, in the left column and the
 * name in the centre. Rows reuse the item_caselist layout with a ViewHolder kept in the row's tag.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrato.app.R;

import java.util.List;

/**
 * 录像中心列表：每行左边是序号，中间是文件名
 */
public class VideoListAdapter extends BaseAdapter {

	private List<String> videoList;
	private Context context;
	private LayoutInflater inflater;

	public VideoListAdapter(List<String> videoList, Context context) {
		this.videoList = videoList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// With a null parent, the layout parameters on the row's XML root are not applied, and
			// the list gives the row its defaults.
			convertView = inflater.inflate(R.layout.item_caselist, null);
			viewHolder.item_left = convertView.findViewById(R.id.item_left);
			viewHolder.item_center = convertView.findViewById(R.id.item_center);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// position is zero-based, so the first row shows "1". String.valueOf keeps setText from
		// reading the int as a resource id.
		viewHolder.item_left.setText(String.valueOf(position + 1));
		viewHolder.item_center.setText(videoList.get(position));
		return convertView;
	}

	class ViewHolder {
		public TextView item_left;
		public TextView item_center;
	}

}
