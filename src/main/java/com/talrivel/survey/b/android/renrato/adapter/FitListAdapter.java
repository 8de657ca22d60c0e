/*
 * Fills a list view with one row per loss fit part, showing its object name, loss number and loss
 * price. getView inflates the row layout only when no view is offered for reuse and caches the
 * three text views in a ViewHolder set as the row's tag. It then rebinds them for each position
 * from the list, which the adapter holds by reference.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.model.MobileLossFitDto;
import com.renrato.app.R;

import java.util.ArrayList;

public class FitListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MobileLossFitDto> prpmLossFitList;

	public FitListAdapter(ArrayList<MobileLossFitDto> prpmLossFitList, Context context) {
		this.prpmLossFitList = prpmLossFitList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return prpmLossFitList.size();
	}

	@Override
	public Object getItem(int position) {
		return prpmLossFitList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means a new row must be inflated and its views looked up once;
		// otherwise the cached holder is taken back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_fitlist, null);
			viewHolder = new ViewHolder();
			viewHolder.objectName = convertView.findViewById(R.id.objectName);
			viewHolder.lossNumber = convertView.findViewById(R.id.lossNumber);
			viewHolder.lossPrice = convertView.findViewById(R.id.lossPrice);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.objectName.setText(prpmLossFitList.get(position).getObjectName());
		// toString is called directly on the values the number and price getters return, so
		// binding a row throws if either of them is null.
		viewHolder.lossNumber.setText(prpmLossFitList.get(position).getLossNumber().toString());
		viewHolder.lossPrice.setText(prpmLossFitList.get(position).getLossPrice().toString());
		return convertView;
	}

	class ViewHolder {
		public TextView objectName;
		public TextView lossNumber;
		public TextView lossPrice;
	}

}
