/*
 * Shows exactly one row for the single PolicyDto it was built with: the case number on the left
 * and the licence plate number in the centre, both read from the DTO's case info.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.model.PolicyDto;
import com.renrato.app.R;

/**
 * 单证上传查询结果：按案件号查到的一个案件，显示案件号和车牌号
 */
public class DocumentUploadActivityAdapter extends BaseAdapter {

	private PolicyDto policyDto;
	private Context context;
	private LayoutInflater inflater;

	public DocumentUploadActivityAdapter(PolicyDto policyDto, Context context) {
		this.policyDto = policyDto;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Always one row; getItem and getView ignore the position.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return policyDto;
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
			convertView = inflater.inflate(R.layout.item_caselist, null);
			viewHolder.item_left = convertView.findViewById(R.id.item_left);
			viewHolder.item_center = convertView.findViewById(R.id.item_center);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both texts are read through getCaseInfo on every bind, so the DTO needs its case info
		// set before the list is shown.
		viewHolder.item_left.setText(policyDto.getCaseInfo().getCaseNo());
		viewHolder.item_center.setText(policyDto.getCaseInfo().getLicenseNo());
		return convertView;
	}

	class ViewHolder {
		public TextView item_left;
		public TextView item_center;
	}

}
