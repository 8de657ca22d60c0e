/*
 * Binds PropertyListItem records to property_list_item rows of a ListView. Each row shows the
 * record's description, achieved date and point count, passed unchanged to the TextViews. Rows are
 * recycled through a ViewHolder kept in the view's tag, so each layout is inflated and searched
 * once.
 */
package com.renrato.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.javabean.PropertyListItem;

import java.util.List;

/**
 * 积分记录列表：描述、日期、积分数
 */
public class PropertyListAdapter extends BaseAdapter {

	private Context mContext;
	private List<PropertyListItem> mList;

	public PropertyListAdapter(Context context, List<PropertyListItem> infos) {
		this.mContext = context;
		this.mList = infos;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// IDs are just positions; they are not tied to a record and change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// With no recycled view, inflate the row and cache its three TextViews; otherwise take the
		// cached holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.property_list_item, null);
			holder.desc = convertView.findViewById(R.id.property_tv1);
			holder.date = convertView.findViewById(R.id.time);
			holder.num = convertView.findViewById(R.id.property_tv3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are rewritten on each bind, so a reused row never shows the earlier
		// record's text.
		PropertyListItem mItem = mList.get(position);
		holder.desc.setText(mItem.getHistoryDesc());
		holder.date.setText(mItem.getAchievedDate());
		holder.num.setText(mItem.getIntegralNum());
		return convertView;
	}

	/**
	 * Caches the row's description, date and count views to avoid repeated findViewById calls when
	 * scrolling.
	 */
	class ViewHolder {
		TextView desc;
		TextView date;
		TextView num;
	}
}
