/*
 * Builds one ListView page per notification category for a ViewPager, each backed by a
 * NotificationListAdapter over that category's NotificationItem list. The key order is copied once
 * in the constructor, so categories added to the map later get no page. The lists themselves are
 * looked up in the map each time a page is created.
 */
package com.renrato.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renrato.app.javabean.NotificationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通知分类分页：每个key一页列表，页序与data.keySet()的顺序一致（和标题栏取标题的顺序相同）
 */
public class MyPagerAdapterNotification extends PagerAdapter {
	private Context mContext;
	private HashMap<String, List<NotificationItem>> data;
	private List<String> keys;

	public MyPagerAdapterNotification(HashMap<String, List<NotificationItem>> data, Context context) {
		this.mContext = context;
		this.data = data;
		// Position-to-key lookups depend on this snapshot; a HashMap keeps no insertion order, so
		// page order is whatever keySet yields at construction.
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
		// A fresh ListView and adapter are built every time a page is instantiated; nothing is
		// cached once destroyItem has removed the page.
		ListView lv = new ListView(mContext);
		lv.setAdapter(new NotificationListAdapter(mContext, data.get(keys.get(position))));
		container.addView(lv);
		return lv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
