/*
 * Shows two ranking fragments, score first and experience second, in a ViewPager and keeps a
 * two-tab header in step with it. Tapping a tab only moves the pager; the page-change listener
 * then sets the title, tab text colours, header background and column label. Swipes and taps
 * therefore share one update path. initField must run before initView, because the adapter is
 * built from fragmentsList.
 */
package com.renrato.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.adapter.MyFragmentPagerAdapter;
import com.renrato.app.ui.fragment.RandFragment_Experience;
import com.renrato.app.ui.fragment.RandFragment_Score;

import java.util.ArrayList;
import java.util.List;

public class ScoreRandActivity extends TabBaseActivity{
	private ViewPager viewPager;
	private RelativeLayout re_jf,re_jy;
	private List<Fragment> fragmentsList;
	private LinearLayout jf_jy;
	private ImageView im_jy,im_jf;
	private TextView tv_jy,tv_jf,tv14;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_rand);
		setTitleBack();
		setTitle(null, "积分排名");
		initField();
		initView();
	}

	private void initField() {
		// The list order fixes the page indices: 0 is score and 1 is experience, matching the tab
		// listeners and the switch cases below.
		fragmentsList = new ArrayList<Fragment>() ; 
		fragmentsList.add(new RandFragment_Score()); 
		fragmentsList.add(new RandFragment_Experience()); 
	}

	private void initView() {
		viewPager = findViewById(R.id.vp_rand);
		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentsList));
		// ViewPager does not call onPageSelected for the page shown at setup, so the header starts
		// in the state defined by the layout until the page first changes.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		tv14 = findViewById(R.id.tv14);
		tv_jf = findViewById(R.id.tv_jf);
		tv_jy = findViewById(R.id.tv_jy);
		re_jf = findViewById(R.id.re_jf);
		re_jy = findViewById(R.id.re_jy);
		jf_jy = findViewById(R.id.jf_jy);
		// re_jf moves the pager to page 0 and re_jy to page 1; the header change happens in
		// onPageSelected, not here.
		re_jf.setOnClickListener(new OnViewPagerTabClickListener(viewPager,0));
		re_jy.setOnClickListener(new OnViewPagerTabClickListener(viewPager,1));
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Only indices 0 and 1 occur, because the adapter holds two fragments. The selected
			// tab's text turns white, the other tab takes the title colour, and tv14 names the
			// ranked value.
			switch (index) {
			case 0:
				  setTitle("", "积分排名");
				  tv_jy.setTextColor(ScoreRandActivity.this.getResources()
							.getColor(R.color.titile_bg));
				  tv_jf.setTextColor(ScoreRandActivity.this.getResources()
							.getColor(R.color.white));
				  jf_jy.setBackgroundResource(R.drawable.tab_4);
				  tv14.setText("积分");
				break;
			case 1:
				  setTitle("", "经验排名");
				  tv_jf.setTextColor(ScoreRandActivity.this.getResources()
							.getColor(R.color.titile_bg));
				  tv_jy.setTextColor(ScoreRandActivity.this.getResources()
							.getColor(R.color.white));
				  jf_jy.setBackgroundResource(R.drawable.tab_3);
				  tv14.setText("经验值");
				  
				break;
			}
		}


	}
	
	

	 /**
	  * Each instance keeps the pager and one target page. A click jumps to that page, which fires
	  * onPageSelected only when the page actually changes.
	  */
	 class OnViewPagerTabClickListener implements View.OnClickListener {
		private ViewPager viewPager;
		private int index = 0;

		public OnViewPagerTabClickListener(ViewPager viewPager, int index) {
			this.viewPager = viewPager;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}

	}
}
