/*
 * Builds a tabbed notification screen. onResume fills a map from tab title to notification list
 * with generated sample items, then posts to mHandler, which creates a new ViewPager adapter over
 * the map and draws the tab titles through ShowTabTile. The map is replaced on every resume, so
 * returning to the screen rebuilds the pager and the tabs.
 */
package com.renrato.app.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.renrato.app.R;
import com.renrato.app.adapter.MyPagerAdapterNotification;
import com.renrato.app.javabean.NotificationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NotificationActivity extends TabBaseActivity {

	private HashMap<String, List<NotificationItem>> data;
	private ViewPager mPager;
	/**
	 * Index of the tab drawn as selected; nothing here changes it from 0.
	 */
	private int page = 0;
	private LinearLayout mTabContainer;
	private MyPagerAdapterNotification mPagerAdapter;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			InitViewPager();
			ShowTabTile(getTabTitileText(), mTabContainer, mPager, page);
		}
	};

	private void initData() {
		data = new HashMap<String, List<NotificationItem>>();
	}

	/**
	 * Titles come from the map's key set, so their order follows HashMap iteration order, not the
	 * order of the put calls.
	 */
	protected List<String> getTabTitileText() {
		List<String> list = new ArrayList<String>();
		Set<String> mSet = data.keySet();
		Iterator<String> iterator = mSet.iterator();
		String text;
		while (iterator.hasNext()) {
			text = iterator.next();
			list.add(text);
		}
		return list;
	}

	private void initview() {
		mTabContainer = findViewById(R.id.container);
		setTitle(null, "通知中心");
		setTitleBack(null);
		btTitleRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);

		initData();
		initview();
	}

	@Override
	public void onResume() {
		super.onResume();
		data = new HashMap<String, List<NotificationItem>>();

		List<NotificationItem> dataTotal = new ArrayList<NotificationItem>();
		List<NotificationItem> dataSystem = new ArrayList<NotificationItem>();
		List<NotificationItem> dataPolicy = new ArrayList<NotificationItem>();
		// Each of the three tabs gets 100 identical items from createItem.
		for (int i = 0; i < 100; i++) {
			dataTotal.add(createItem());
			dataSystem.add(createItem());
			dataPolicy.add(createItem());
		}

		data.put("全部", dataTotal);
		data.put("系统消息", dataSystem);
		data.put("交易提醒险", dataPolicy);
		// Drawing is deferred to the handler, so it runs on the main thread after onResume
		// returns.
		mHandler.sendEmptyMessage(0);
	}

	private NotificationItem createItem() {
		return new NotificationItem("系统通知", "2013-12-29", "通知：内容内容内容内容内容内容内容内容内容内容。");
	}

	private void InitViewPager() {
		mPager = findViewById(R.id.vPager);
		mPagerAdapter = new MyPagerAdapterNotification(data, this);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
	}
}
