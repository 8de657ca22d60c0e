/*
 * Shows each loss repair entry as a row with its object name and loss amount. Row views are reused
 * through a ViewHolder kept in the view tag, and the adapter reads the caller's list directly.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.model.MobileLossRepairDto;
import com.renrato.app.R;

import java.util.ArrayList;

public class LossRepairAdapter extends BaseAdapter {

	private ArrayList<MobileLossRepairDto> prpmLossRepair;
	private LayoutInflater inflater;
	private Context context;

	public LossRepairAdapter(ArrayList<MobileLossRepairDto> prpmLossRepair,  Context context) {
		this.prpmLossRepair = prpmLossRepair;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return prpmLossRepair.size();
	}

	@Override
	public Object getItem(int position) {
		return prpmLossRepair.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_repairlist, null);
			viewHolder = new ViewHolder();
			viewHolder.objectName = convertView.findViewById(R.id.objectName);
			viewHolder.lossAmount = convertView.findViewById(R.id.lossAmount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.objectName.setText(prpmLossRepair.get(position).getObjectName());
		// getLossAmount must not be null. Its toString() output is shown as is, with no number
		// formatting here.
		viewHolder.lossAmount.setText(prpmLossRepair.get(position).getLossAmount().toString());
		return convertView;
	}

	class ViewHolder {
		public TextView objectName, lossAmount;
	}

}
