/*
 * Lists pushed messages, each row showing the send time formatted by DateUtil and the message
 * text. getView reuses rows through a ViewHolder stored as the row's tag. When a message contains
 * a 【, getView passes the text to ToSpannableString, which turns the bracketed part into a
 * tappable tel: link. The adapter keeps a reference to the caller's list, so later changes to that
 * list show on the next redraw.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.model.MobileSendMessageDto;
import com.talrivel.survey.b.android.renrato.utils.DateUtil;
import com.renrato.app.R;

import java.util.List;

public class InfomationListAdapter extends BaseAdapter {

	private List<MobileSendMessageDto> MobileSendMessageDtoLsit;
	private LayoutInflater inflater;
	private Activity context;

	public InfomationListAdapter(List<MobileSendMessageDto> MobileSendMessageDtoLsit, Activity context) {
		this.MobileSendMessageDtoLsit = MobileSendMessageDtoLsit;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return MobileSendMessageDtoLsit.size();
	}

	@Override
	public Object getItem(int position) {
		return MobileSendMessageDtoLsit.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_infomationlist, null);
			viewHolder = new ViewHolder();
			viewHolder.push_msg = convertView.findViewById(R.id.push_msg);
			viewHolder.push_time = convertView.findViewById(R.id.push_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DateUtil du = new DateUtil();
		String SendTime = du.formatDateFull(MobileSendMessageDtoLsit.get(position).getSendTime());

		viewHolder.push_time.setText(SendTime);
		
		// The scan only records whether any 【 occurs at all. ToSpannableString finds its position
		// again by splitting the text.
		boolean hasNum = false;//消息中是否含有【
		char[] ch = MobileSendMessageDtoLsit.get(position).getNewsMessage().toCharArray();
		for(char c : ch){
			if (c=='【') {
				hasNum = true;
			}
		}
		// Both branches replace the whole text, so a recycled row never keeps the previous
		// message.
		if (hasNum) {
			ToSpannableString(MobileSendMessageDtoLsit.get(position).getNewsMessage(), viewHolder.push_msg);
		}else {
			viewHolder.push_msg.setText(MobileSendMessageDtoLsit.get(position).getNewsMessage());
		}
		
		return convertView;
	}

	class ViewHolder {
		public TextView push_msg, push_time;
	}

	/**
	 * 将【】中的电话号码转化成可拨打电话的string
	 */
	public void ToSpannableString(String s, TextView tv) {
		// Splits on the first 【 only, because the limit is 2. For example "ab【123】cd" gives left
		// "ab", tel "123" and right "cd", and both brackets are dropped from the shown text.
		String leftsString = s.split("【", 2)[0];
        String string1 = s.split("【", 2)[1];
        String telString = string1.split("】", 2)[0];
        // With no closing 】, telString is the whole remainder and rightString is empty, so
        // everything after the 【 becomes the link.
        String rightString = string1.contains("】") ? string1.split("】", 2)[1] : "";
		// Clearing first is needed because the appends below would otherwise add to the text a
		// recycled row still holds.
		tv.setText("");
		 //使用URLSpan  
	    SpannableString ss = new SpannableString(telString);  
	    ss.setSpan(new URLSpan("tel:" + telString), 0, telString.length(),  
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        tv.append(leftsString);
        tv.append(ss);
        tv.append(rightString);
	    //设置movementMethod使链接可点击  
	    tv.setMovementMethod(LinkMovementMethod.getInstance());  
	}

}
