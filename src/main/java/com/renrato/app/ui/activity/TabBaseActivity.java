/*
 * Abstract base that passes tab-title setup to the shared mUtil helper from BaseActivity, with
 * itself as the activity.
 */
package com.renrato.app.ui.activity;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import java.util.List;

public abstract class TabBaseActivity extends BaseActivity {
	
	public void ShowTabTile(List<String> mtabTitileList,LinearLayout mTabContainer,ViewPager mPager,int page){
		mUtil.ShowTabTile(mtabTitileList, mTabContainer, mPager, this, page);
	}
	
}
