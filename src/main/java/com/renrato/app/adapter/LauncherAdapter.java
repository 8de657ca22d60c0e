/*
 * Supplies the fixed seven-entry home grid, where each position pairs a label and icon set in the
 * constructor with a count string from the caller. getView recycles rows through a ViewHelper kept
 * in the view tag. Each row shows a count badge unless its count is "0".
 */
package com.renrato.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrato.app.R;

/**
 * 首页数据适配器
 */
public class LauncherAdapter extends BaseAdapter {

	private Context context;
	private String[] texts;
	private int[] icons;
	private String[] countArray;
	private LayoutInflater mInflater;

	public LauncherAdapter(Context c,String[] arr) {
		this.mInflater=LayoutInflater.from(c);
		context=c;
		// countArray is indexed by the same position as texts, so it needs at least seven entries;
		// a shorter array throws when that row is drawn.
		countArray=arr;
		texts=new String[]{"我的订单","暂存单","我的积分","日常任务","我的客户","邀请伙伴","使用指南"};
		icons=new int[]{
		R.drawable.icon_index_2,
		R.drawable.icon_index_7,
		R.drawable.icon_index_5,
		R.drawable.icon_index_1,
		R.drawable.icon_index_4,
		R.drawable.icon_index_3,
		R.drawable.syzn};
	}

	@Override
	public int getCount() {
		return texts.length;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View arg1, ViewGroup arg2) {
		final ViewHelper helper;
		if(arg1==null){
			arg1=mInflater.inflate(R.layout.personalcenter_item, null);
			helper=new ViewHelper();
			helper.mImage=arg1.findViewById(R.id.tab_launcher_item);
			helper.mText=arg1.findViewById(R.id.tab_launcher_itemtext);
			helper.newsNum=arg1.findViewById(R.id.newsNum);
			helper.icon_news=arg1.findViewById(R.id.icon_news);
			arg1.setTag(helper);
		}else{
			helper=(ViewHelper)arg1.getTag();
		}
		helper.mText.setText(texts[pos]);
		helper.mImage.setBackgroundResource(icons[pos]);
			// Both branches set the badge so a recycled row never keeps an earlier row's badge.
			// For example, "5" shows the badge reading 5, and "0" hides it while keeping its
			// space. A null entry fails the equals check and shows the badge.
			if("0".equals(countArray[pos])){
				if(helper.icon_news.getVisibility()==View.VISIBLE){
					helper.icon_news.setVisibility(View.INVISIBLE);
				}

			}else{
				helper.icon_news.setVisibility(View.VISIBLE);
				helper.newsNum.setText(countArray[pos]);
			}

		return arg1;
	}

	public class ViewHelper{
		ImageView mImage;
		TextView  mText;
		TextView  newsNum;
		RelativeLayout icon_news;

	}

}
