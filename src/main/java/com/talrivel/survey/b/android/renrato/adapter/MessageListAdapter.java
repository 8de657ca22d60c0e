/*
 * Shows remarks as a two-sided chat list. Each row layout holds a left and a right set of user,
 * content and time views, and getView shows one set and hides the other by the remark's creation
 * platform type. Rows are reused through a ViewHolder kept in the view tag, and the adapter reads
 * the caller's list directly.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.model.MobileImageRemarkDto;
import com.renrato.app.R;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	
	private List<MobileImageRemarkDto> MobileImageRemarkDtoLsit;
	private LayoutInflater inflater;
	private Context context;
	
	public MessageListAdapter(List<MobileImageRemarkDto> MobileImageRemarkDtoLsit, Context context){
		this.MobileImageRemarkDtoLsit = MobileImageRemarkDtoLsit;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return MobileImageRemarkDtoLsit.size();
	}

	@Override
	public Object getItem(int position) {
		return MobileImageRemarkDtoLsit.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message_list, null);
			viewHolder = new ViewHolder();	
			viewHolder.message_time_left = convertView.findViewById(R.id.message_time_left);
			viewHolder.message_time_right = convertView.findViewById(R.id.message_time_right);
			viewHolder.message_info_right = convertView.findViewById(R.id.message_info_right);
			viewHolder.message_user_right = convertView.findViewById(R.id.message_user_right);
			viewHolder.message_info_left = convertView.findViewById(R.id.message_info_left);
			viewHolder.message_user_left = convertView.findViewById(R.id.message_user_left);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Type 1 goes on the left. Every other value, such as 0 or any unknown code, goes on the
		// right.
		if (MobileImageRemarkDtoLsit.get(position).getCreatePlatType() == 1) {
			
			// Both branches set a visibility for all six views, because a recycled row may still
			// show the other side. Setting only one side would leave both sides visible.
			viewHolder.message_info_right.setVisibility(View.GONE);
			viewHolder.message_user_right.setVisibility(View.GONE);
			viewHolder.message_time_right.setVisibility(View.GONE);
			
			viewHolder.message_info_left.setVisibility(View.VISIBLE);
			viewHolder.message_user_left.setVisibility(View.VISIBLE);
			viewHolder.message_time_left.setVisibility(View.VISIBLE);
			
			viewHolder.message_user_left.setText(MobileImageRemarkDtoLsit.get(position).getUserName());
			viewHolder.message_info_left.setText(MobileImageRemarkDtoLsit.get(position).getContent());
			viewHolder.message_time_left.setText(MobileImageRemarkDtoLsit.get(position).getCreateTime());
		}else {
			viewHolder.message_info_right.setVisibility(View.VISIBLE);
			viewHolder.message_user_right.setVisibility(View.VISIBLE);
			viewHolder.message_time_right.setVisibility(View.VISIBLE);
			
			viewHolder.message_info_left.setVisibility(View.GONE);
			viewHolder.message_user_left.setVisibility(View.GONE);
			viewHolder.message_time_left.setVisibility(View.GONE);
			
			// The hidden side keeps text from earlier binds. It stays GONE, so only the visible
			// side needs new text.
			viewHolder.message_user_right.setText(MobileImageRemarkDtoLsit.get(position).getUserName());
			viewHolder.message_info_right.setText(MobileImageRemarkDtoLsit.get(position).getContent());
			viewHolder.message_time_right.setText(MobileImageRemarkDtoLsit.get(position).getCreateTime());
		}
		return convertView;
	}
	
	class ViewHolder {
		public TextView message_user_left, message_info_left, message_time_left,message_user_right,message_info_right,message_time_right;
	}
	
}
