/*
 * Adapter for a row of five fixed tab labels, where the selected tab shows in the title colour
 * with its underline visible and the others are black. The flags array holds which tab is
 * selected, starting with the first. setBgColor moves the selection and asks the grid to redraw.
 */
package com.renrato.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrato.app.R;

public class TabGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private String[] texts;
	private boolean[] flags;

	public TabGridAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		texts = new String[] { "全部", "待支付", 
				"已支付", "待核保","审批退回" };
		// Parallel to texts; only index 0 starts selected.
		flags = new boolean[texts.length];

		for (int i = 0; i < flags.length; i++) {
			if (i == 0) {
				flags[i] = true;
			} else {
				flags[i] = false;
			}
		}
	}

	@Override
	public int getCount() {
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		// Labels are read from texts by position, so no item object is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHelper helper;
		if(convertView==null) {
			convertView = mInflater.inflate(R.layout.tab_gridview_ite, null);
			helper = new ViewHelper();
			helper.mImage = convertView.findViewById(R.id.vpTab_item1_line);
			helper.mText = convertView.findViewById(R.id.vpTab_item1_tv);
			convertView.setTag(helper);
		}else {
			helper = (ViewHelper) convertView.getTag();

		}
		
		
		// Both branches set the colour and the underline, because a recycled view may still carry
		// the other state.
		if (flags[pos]) {
			helper.mText.setTextColor(context.getResources().getColor(R.color.titile_bg));
			helper.mImage.setVisibility(View.VISIBLE);
		} else {
			helper.mText.setTextColor(context.getResources().getColor(R.color.black));
			// INVISIBLE keeps the underline's space in the layout.
			helper.mImage.setVisibility(View.INVISIBLE);
		}
		helper.mText.setText(texts[pos]);

		return convertView;
	}
	/**
	 * 设置点击TAB 不同的效果
	 * @param position
	 */
	public void setBgColor(int position){
		// A position outside 0 to 4 clears every flag, leaving no tab highlighted.
		for(int i = 0; i<flags.length;i++){			
			if(i==position){
				flags[i] = true;			
			}else{
				flags[i] = false;			
			}
		}
		this.notifyDataSetChanged();;
	}
	
	
	public class ViewHelper {
		ImageView mImage;
		TextView mText;
	}
}
