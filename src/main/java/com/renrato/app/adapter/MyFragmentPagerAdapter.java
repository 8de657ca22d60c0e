/*
 * Serves a fixed list of ready-made Fragments to a ViewPager, one page per entry in list order.
 * FragmentPagerAdapter keeps the fragments it has added in the given FragmentManager instead of
 * destroying them when they scroll away.
 */
package com.renrato.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 一页一个Fragment，页序即列表顺序
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentsList;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		// The page count follows the list's size when the pager asks, so the list should only
		// change before notifyDataSetChanged is called.
		return fragmentsList.size();
	}
}
