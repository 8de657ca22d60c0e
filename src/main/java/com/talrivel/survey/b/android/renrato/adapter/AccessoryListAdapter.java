/*
 * Fills a list view with one row per loss accessory, showing its name, loss number, loss price and
 * loss amount as text. The adapter holds the list passed to the constructor by reference, so the
 * row count and contents follow that list. getView inflates a row only when no view is offered for
 * reuse, caches its four text views in a ViewHolder stored as the row's tag, then refills them for
 * the requested position.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.model.MobileLossAccessoryDto;
import com.renrato.app.R;

import java.util.ArrayList;

public class AccessoryListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MobileLossAccessoryDto> lossAccessoryList;

	/**
	 * Only the reference to the caller's list is stored, so changes made to that list appear once
	 * the view is told the data changed.
	 */
	public AccessoryListAdapter(ArrayList<MobileLossAccessoryDto> lossAccessoryList, Context context) {
		this.lossAccessoryList = lossAccessoryList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lossAccessoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return lossAccessoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// views are looked up once; reused rows get their holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_accessorylist, null);
			viewHolder = new ViewHolder();
			viewHolder.accessoryName = convertView.findViewById(R.id.accessoryName);
			viewHolder.lossNumber = convertView.findViewById(R.id.lossNumber);
			viewHolder.lossPrice = convertView.findViewById(R.id.lossPrice);
			viewHolder.lossAmount = convertView.findViewById(R.id.lossAmount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.accessoryName.setText(lossAccessoryList.get(position).getAccessoryName());
		// Appending "" turns each value into its text form by string concatenation, so a null
		// object shows as the word null instead of throwing.
		viewHolder.lossNumber.setText(lossAccessoryList.get(position).getLossNumber()+"");
		viewHolder.lossPrice.setText(lossAccessoryList.get(position).getLossPrice()+"");
		viewHolder.lossAmount.setText(lossAccessoryList.get(position).getLossAmount()+"");
		return convertView;
	}

	class ViewHolder {		
		public TextView accessoryName;
		public TextView lossNumber;
		public TextView lossPrice;
		public TextView lossAmount;
	}

}
