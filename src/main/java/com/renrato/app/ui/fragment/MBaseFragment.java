/*
 * Base fragment that, on creation, casts its host activity to TabBaseActivity and keeps it in
 * mActivity for subclasses; ShowTabTile forwards its arguments to that activity unchanged.
 */
package com.renrato.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.renrato.app.ui.activity.TabBaseActivity;

import java.util.List;

@SuppressLint("NewApi")
public class MBaseFragment extends Fragment {
	public TabBaseActivity mActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
 
	private void initView() {
		// The cast throws ClassCastException if the host is not a TabBaseActivity.
		mActivity = (TabBaseActivity) getActivity();
	}
	protected void ShowTabTile(List<String> mtabTitileList ,LinearLayout mTabContainer ,ViewPager mPager,int page) {
		mActivity.ShowTabTile(mtabTitileList, mTabContainer, mPager, page);
	}
	
}
