/*
 * Shows four guide images in a ViewPager through GuidePageAdapter, in the order they are added.
 * GoToNextPage opens the login screen and finishes this page.
 */
package com.renrato.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.renrato.app.R;
import com.renrato.app.adapter.GuidePageAdapter;

import java.util.ArrayList;
import java.util.List;

public class WelcomPageActivity extends SuperBaseActivity {
	private ViewPager viewpager;
	private List<Integer> data1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcom);
		data1 = new ArrayList<Integer>();
		data1.add(R.drawable.guidance1);
		data1.add(R.drawable.guidance2);
		data1.add(R.drawable.guidance3);
		data1.add(R.drawable.guidance4);

		viewpager = findViewById(R.id.viewpager);

		viewpager.setAdapter(new GuidePageAdapter(WelcomPageActivity.this,
				data1));
	}

	// ---点击-跳转-----
	public void GoToNextPage() {

		// Finishing after the start removes the guide from the back stack, so Back won't return to
		// it.
		Intent in=new Intent(this,LoginActivity.class);
		startActivity(in);
		this.finish();
	}

}
