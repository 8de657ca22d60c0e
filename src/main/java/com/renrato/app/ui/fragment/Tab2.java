package com.renrato.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class Tab2 extends MBaseFragment {

	private List<Fragment> fragmentsList;
	private ViewPager viewPager;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.scoce_fragment, container, false);
		mActivity.titleBar.setVisibility(View.GONE);
		mActivity.btTitleRight.setVisibility(View.INVISIBLE);
		mActivity.btTitleLeft.setVisibility(View.INVISIBLE);
		initField();
		return view;
	}

	private void initField() {
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new ScoreFragment_XNK());
		
		fragmentsList.add(new ScoreFragment_HF());

		initView(view);
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		viewPager = view.findViewById(R.id.vp_policy_info);
		viewPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentsList));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		initTabText();
	}

	/**
	 * 初始化头部文字
	 */
	private void initTabText() {
		((RelativeLayout) view.findViewById(R.id.vpTab_item1))
				.setOnClickListener(new OnViewPagerTabClickListener(viewPager,
						0));
		((RelativeLayout) view.findViewById(R.id.vpTab_item2))
				.setOnClickListener(new OnViewPagerTabClickListener(viewPager,
						1));
				
	}

	/**
	 * Change line color
	 * 
	 * @param position
	 */
	protected void ChangeLineColor(int position) {
		List<View> lineList = new ArrayList<View>();
		if (view.findViewById(R.id.vpTab_item1) != null)
			lineList.add(view.findViewById(R.id.vpTab_item1));
		if (view.findViewById(R.id.vpTab_item2) != null)
			lineList.add(view.findViewById(R.id.vpTab_item2));
		if (view.findViewById(R.id.vpTab_item3_line) != null)
			lineList.add(view.findViewById(R.id.vpTab_item3_line));
		if (view.findViewById(R.id.vpTab_item4_line) != null)
			lineList.add(view.findViewById(R.id.vpTab_item4_line));
		if (view.findViewById(R.id.vpTab_item5_line) != null)
			lineList.add(view.findViewById(R.id.vpTab_item5_line));

		switch (position) {
		case 0: {
			// 选项卡属性恢复
			
				resetTabTextColor();
				((TextView) view.findViewById(R.id.vpTab_item1_tv))
						.setTextColor(mActivity.getResources().getColor(
								R.color.titile_bg));
				view.findViewById(R.id.parent).setBackgroundResource(R.drawable.tab_2);
				viewPager.setCurrentItem(position);
			
		}
			break;
		case 1: {
			// 选项卡属性恢复
			
				resetTabTextColor();
				((TextView) view.findViewById(R.id.vpTab_item2_tv))
						.setTextColor(mActivity.getResources().getColor(
								R.color.titile_bg));
				view.findViewById(R.id.parent).setBackgroundResource(R.drawable.tab_1);
				viewPager.setCurrentItem(position);
			
		}
			break;
		case 2: {
			resetTabColor(lineList);
			resetTabTextColor();
			((TextView) view.findViewById(R.id.vpTab_item3_tv))
					.setTextColor(mActivity.getResources().getColor(
							R.color.white));
			viewPager.setCurrentItem(position);
		}

			break;

		default:
			break;
		}
	}

	/***
	 * 重置线颜色
	 */
	protected void resetTabColor(List<View> mlis) {
		for (int i = 0; i < mlis.size(); i++) {
			mlis.get(i).setBackgroundResource(R.color.white);
		}
	}

	/**
	 * 重置text颜色
	 */
	protected void resetTabTextColor() {
		if (view.findViewById(R.id.vpTab_item1_tv) != null
				&& view.findViewById(R.id.vpTab_item2_tv) != null
				&& view.findViewById(R.id.vpTab_item3_tv) != null) {
			((TextView) view.findViewById(R.id.vpTab_item1_tv))
					.setTextColor(mActivity.getResources().getColor(
							R.color.white));
			((TextView) view.findViewById(R.id.vpTab_item2_tv))
					.setTextColor(mActivity.getResources().getColor(
							R.color.white));
			((TextView) view.findViewById(R.id.vpTab_item3_tv))
					.setTextColor(mActivity.getResources().getColor(
							R.color.white));
		} else {
			if (view.findViewById(R.id.vpTab_item1_tv) != null)
				((TextView) view.findViewById(R.id.vpTab_item1_tv))
						.setTextColor(mActivity.getResources().getColor(
								R.color.white));
			if (view.findViewById(R.id.vpTab_item2_tv) != null)
				((TextView) view.findViewById(R.id.vpTab_item2_tv))
						.setTextColor(mActivity.getResources().getColor(
								R.color.white));
			if (view.findViewById(R.id.vpTab_item3_tv) != null)
				((TextView) view.findViewById(R.id.vpTab_item3_tv))
						.setTextColor(mActivity.getResources().getColor(
								R.color.white));
			;
		}
	}

	class OnViewPagerTabClickListener implements View.OnClickListener {

		private ViewPager viewPager;
		private int index = 0;

		public OnViewPagerTabClickListener(ViewPager viewPager, int index) {
			super();
			this.viewPager = viewPager;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);

		}
	}

	/**
	 * 页卡切换监听
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int position) {
			ChangeLineColor(position);
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}

	}
}
