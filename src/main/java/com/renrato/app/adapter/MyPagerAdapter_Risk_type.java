/*
 * Turns a map of product lists into ViewPager pages, each a ListView whose rows come from a
 * RiskTypeListAdapter over that key's RiskTypeItem list. Keys are fixed in a list when the adapter
 * is built, so getCount and the position of each page never change afterwards. The map is
 * consulted on each page creation, so replacing a key's list takes effect the next time that page
 * is built.
 */
package com.renrato.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renrato.app.javabean.RiskTypeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 产品中心分页：全部/车险/非车险各一页产品列表，页序与data.keySet()的顺序一致（和标题栏取标题的顺序相同）
 */
public class MyPagerAdapter_Risk_type extends PagerAdapter {
	private Context mContext;
	private HashMap<String, List<RiskTypeItem>> data;
	private List<String> keys;

	public MyPagerAdapter_Risk_type(HashMap<String, List<RiskTypeItem>> data, Context context) {
		this.mContext = context;
		this.data = data;
		// Position 0 is the first key in this snapshot, not a particular category; a HashMap gives
		// no guaranteed order of its own.
		this.keys = new ArrayList<String>(data.keySet());
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each instantiation makes a new list and adapter; destroyItem only detaches the view, so
		// scrolling back rebuilds the page.
		ListView lv = new ListView(mContext);
		// RiskTypeListAdapter要求context是BaseActivity
		lv.setAdapter(new RiskTypeListAdapter(mContext, data.get(keys.get(position))));
		container.addView(lv);
		return lv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
