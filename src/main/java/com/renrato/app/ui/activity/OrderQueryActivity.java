package com.renrato.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lidroid.xutils.exception.DbException;
import com.renrato.app.R;
import com.renrato.app.adapter.MyFragmentPagerAdapter;
import com.renrato.app.javabean.OrderQueryItem;
import com.renrato.app.ui.fragment.OrderTab_ALL;
import com.renrato.app.ui.fragment.OrderTab_DHB;
import com.renrato.app.ui.fragment.OrderTab_DZF;
import com.renrato.app.ui.fragment.OrderTab_SPTH;
import com.renrato.app.ui.fragment.OrderTab_YZF;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单：全部、待支付、已支付、待核保、审批退回五个分页，共用顶部的搜索框。
 * 各分页在 onResume 时重新加载，所以从支付页（请求码8528）返回后列表自动刷新
 */
public class OrderQueryActivity extends TabBaseActivity {
	private ViewPager mPager;
	private LinearLayout mTabContainer;
	private EditText edt;
	private List<Fragment> fragmentsList;
	/** 只查自己的订单 */
	private boolean queryall = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs take the search box through their constructors, so initView builds them anew
		// and the fragment manager gets no saved tabs to re-create.
		super.onCreate(null);
		setContentView(R.layout.activity_order_query);
		setTitle(null, "我的订单");
		setTitleBack(null);
		initView();
	}

	private void initView() {
		edt = findViewById(R.id.edt);
		mTabContainer = findViewById(R.id.container);
		mPager = findViewById(R.id.mSpanvPager);

		// The order of the list is the order of the tab titles below.
		fragmentsList = new ArrayList<Fragment>();
		// An empty status asks the server for orders of every status.
		fragmentsList.add(new OrderTab_ALL(edt, queryall, ""));
		fragmentsList.add(new OrderTab_DZF(edt, queryall));
		fragmentsList.add(new OrderTab_YZF(edt, queryall));
		fragmentsList.add(new OrderTab_DHB(edt, queryall));
		fragmentsList.add(new OrderTab_SPTH(edt, queryall));
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		ShowTabTile(getTabTitileText(), mTabContainer, mPager, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// 各分页缓存的订单只在本界面存在期间使用，离开时清空，暂存单界面不会读到
			mDbUtil.deleteAll(OrderQueryItem.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private List<String> getTabTitileText() {
		List<String> list = new ArrayList<String>();
		list.add("全部");
		list.add("待支付");
		list.add("已支付");
		list.add("待核保");
		list.add("审批退回");
		return list;
	}
}
