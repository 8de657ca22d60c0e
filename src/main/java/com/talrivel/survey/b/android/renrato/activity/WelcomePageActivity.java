/*
 * Shows a swipeable welcome pager of three full-page images and then leads on to the login screen.
 * On creation it saves false under a key made of the first-in constant plus the current version
 * string, so whatever reads that key sees the pages as shown for this version. The page listener
 * tracks the selected page, and the enter button is visible only on the last page. The button
 * opens login and finishes this screen.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.utils.VersionUtil;
import com.renrato.app.R;

import java.util.ArrayList;

public class WelcomePageActivity extends Activity implements View.OnClickListener {

	private ViewPager viewPager;  
    /**
     * Drawable ids, one per page; its length sets the page count.
     */
    private int[] imageViewArray;  
    /**
     * Prebuilt page views, reused by the adapter each time a page is attached.
     */
    private ImageView[] imageViews;
    private int currentPage;
    private ArrayList<View> pageview = new ArrayList<View>();
    private Button welcome_btn;
    private boolean isLast = false;
    private UserDataUtils userDataUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		userDataUtils = new UserDataUtils(this);
		// Written before anything is displayed, so the flag is saved even if the user leaves
		// before reaching the last page.
		userDataUtils.saveIsfirstIn(Constants.IS_FIRST_IN + new VersionUtil(
				this).getVersion(), false);
		viewPager = findViewById(R.id.welcomepage);
		
		welcome_btn = findViewById(R.id.welcome_btn);
		welcome_btn.setOnClickListener(this);
        imageViewArray = new int[] {  
                R.drawable.welcome1,
                R.drawable.welcome2,
                R.drawable.welcome3
        };  
        imageViews = new ImageView[imageViewArray.length];
        for (int i = 0; i < imageViewArray.length; i++) {  
            ImageView imageView = new ImageView(this);  
            imageView.setBackgroundResource(imageViewArray[i]);
            imageViews[i] = imageView; 
        }
		
        viewPager.setAdapter(new welcomeAdapter());
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
 			@Override
 			public void onPageSelected(int arg0) {
 				Log.i("onPageSelected", "onPageSelected");  	    
 				// Keeps the selected index for onPageScrolled, which otherwise only gets the
 				// scroll position.
 				currentPage = arg0;//选中的页卡
 			}
 			
 			@Override
 			public void onPageScrolled(int arg0, float arg1, int arg2) {
 				Log.i("onPageScrolled", "onPageScrolled");  			      				 
 				
 				// With three images the last index is 2, so the button appears only while the
 				// selected page is index 2 and is hidden on any scroll from another page.
 				if (currentPage == (imageViews.length - 1)) { // 当前页是最后一页
				    Log.i("true", "true");
					isLast = true;
 				} else{
 					Log.i("false", "false");
 					isLast = false;
				}
 				if (currentPage == (imageViews.length - 1) && isLast) {
 					welcome_btn.setVisibility(View.VISIBLE);
 				} else {
					welcome_btn.setVisibility(View.GONE);
				}
 			}
 			
 			@Override
 			public void onPageScrollStateChanged(int arg0) {
 				Log.i("onPageScrollStateChanged", "onPageScrolled");  
 			}
 		});
	}
	
    /**
     * Pages are the ImageView objects themselves, so the view and the key object returned for each
     * position are the same instance.
     */
    class welcomeAdapter extends PagerAdapter{    
		  
    	@Override    
        public int getCount() {    
    		return imageViews.length;   
        }    

    	@Override    
        public boolean isViewFromObject(View arg0, Object arg1) {    
            // Identity comparison works because instantiateItem returns the view it added.
            return arg0==arg1;    
        }    

    	/**
    	 * Removing the view on destroy is what lets instantiateItem add the same ImageView again
    	 * later without it already having a parent.
    	 */
    	@Override    
    	public void destroyItem(ViewGroup container, int position, Object object) {      
            ((ViewPager)container).removeView(imageViews[position]);      
        }    

    	@Override    
        public Object instantiateItem(ViewGroup container, int position) {        
    		Log.i("================", position+"");

    	    ((ViewPager)container).addView(imageViews[position]);  
    	    return imageViews[position];  

        }     
    }    
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_btn:

			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// Finishing here keeps the welcome pages out of the back stack once login is open.
			finish();
			break;

		default:
			break;
		}
	}
}
