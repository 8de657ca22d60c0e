/*
 * Lists loss items in a row layout whose content depends on the mode string passed to the
 * constructor. With Type "1" each row shows the item's case number and hides the center label.
 * With Type "2" it shows the object name and a fixed pending label in the center. Rows are
 * inflated only when none is offered for reuse, and their views are cached in a ViewHolder kept in
 * the row's tag.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.model.MobileLossItemDto;
import com.renrato.app.R;

import java.util.List;

public class BillsCenterListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MobileLossItemDto> MobileLossItemDtoList;
	/**
	 * Compared against "1" and "2" on every bind. Any other value skips both branches, so a row
	 * keeps whatever text and visibility it already had.
	 */
	private String Type;

	public BillsCenterListAdapter(List<MobileLossItemDto> MobileLossItemDtoList, Context context,String Type) {
		this.MobileLossItemDtoList = MobileLossItemDtoList;
		this.context = context;
		this.Type=Type;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return MobileLossItemDtoList.size();
	}

	@Override
	public Object getItem(int position) {
		return MobileLossItemDtoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// When no row can be reused, the layout is inflated and its three views are looked up
		// once. The holder is then stored as the tag so reused rows skip the lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_caselist, null);
			viewHolder.item_left = (TextView) convertView
					.findViewById(R.id.item_left);
			viewHolder.item_center = (TextView) convertView
					.findViewById(R.id.item_center);
			viewHolder.item_right = (ImageView) convertView
					.findViewById(R.id.item_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView
					.getTag();
		}
		if (Type.equals("1")){
		viewHolder.item_left.setText(MobileLossItemDtoList.get(position).getCaseNo());
		// INVISIBLE rather than GONE keeps the center label's space in the layout, so the rest of
		// the row stays in place.
		viewHolder.item_center.setVisibility(View.INVISIBLE);
		}
		else if (Type.equals("2")){
		viewHolder.item_center.setVisibility(View.VISIBLE);
		viewHolder.item_left.setText(MobileLossItemDtoList.get(position).getObjectName());
		viewHolder.item_center.setText("待确定");
		}
		return convertView;
	}

	class ViewHolder {
		public TextView item_left;
		public TextView item_center;
		public ImageView item_right;
	}

}
