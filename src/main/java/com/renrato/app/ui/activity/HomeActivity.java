/*
 * Hosts the main screen, whose four bottom tabs swap fragments in one container once the signed-in
 * user's profile has loaded. onCreate asks the account manager for the profile. getUserInfo copies
 * the reply maps into one shared User, replaces the stored user with it and then calls its
 * listener. Only when that call carries what 0 does onCreate create the tab fragments, find the
 * tab views and show the first tab. currentPage records the shown tab so that a repeat tap does
 * nothing, and onActivityResult lets child screens pick a tab by a zero-based index.
 */
package com.renrato.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.User;
import com.renrato.app.ui.fragment.Tab1;
import com.renrato.app.ui.fragment.Tab2;
import com.renrato.app.ui.fragment.Tab3;
import com.renrato.app.ui.fragment.Tab4;
import com.renrato.app.util.MD5;
import com.renrato.app.util.TestDES;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HomeActivity extends TabBaseActivity {

	private RelativeLayout tab1,tab2,tab3,tab4;
	private ImageView imtab1,imtab2,imtab3,imtab4;
	private TextView tvtab1,tvtab2,tvtab3,tvtab4;
	/**
	 * Number of the tab last tapped, 1 to 4; it is passed to showFragment as the page index.
	 */
	int mIndex = 0;
	
	public static final int TAB4_TYPE_VERTICAL = 0;
	public static final int TAB4_TYPE_OTHER = TAB4_TYPE_VERTICAL + 1;
	private  FragmentManager fragmentManager;
	/**
	 * Stays 0 until the first tab is shown, then holds 1 to 4; showFragment compares it with the
	 * requested index to skip a repeat switch.
	 */
	private int currentPage;
	/**
	 * The request codes are consecutive: 9527, 9528 and 9529. onActivityResult acts only on the
	 * property and task center codes.
	 */
	public static final int REQUEST_PROPERTY_CODE = 9527;
	public static final int REQUEST_SETTING_CODE = REQUEST_PROPERTY_CODE + 1;
	
	public static final int REQUEST_TASK_CENTER_CODE = REQUEST_SETTING_CODE + 1;
	
	public static final int mainPage=1;
	public static final int history=2;
	public static final int search=3;
	public static final int shoplist=4;
	public static final int mine=5;
	public Object DataCarouselPictures;
	public Object DataIntegralMall;
	private Object  DataProductList;
	private Tab1 mTab1;
	private Tab2 mTab2;
	private Tab3 mTab3;
	private Tab4 mTab4;
	
	/**
	 * One instance is created in onCreate and reused by every getUserInfo call, so a sub-map
	 * missing from a later reply leaves the earlier values in place.
	 */
	private User user;
	
	public IBusinessManager.IAccountManager mAccountManager;
	
	public Object getDataCarouselPictures() {
		return DataCarouselPictures;
	}

	public void setDataCarouselPictures(Object dataCarouselPictures) {
		DataCarouselPictures = dataCarouselPictures;
	}

	public Object getDataProductList() {
		return DataProductList;
	}

	public void setDataProductList(Object dataProductList) {
		DataProductList = dataProductList;
	}
	
	
	@SuppressLint("ResourceAsColor") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Must be assigned before getUserInfo runs, because getUserInfo calls mAccountManager
		// directly.
		mAccountManager = mBusinessManager.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		user = new User();
		getUserInfo(true,new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object result) {
				  // 一进来就初始化  fragment
				if (what == 0){
					getResources();
					initFragmet();
					InitRelativeLayout();
				}
				
			}
		});
	}
	
	
	/**
	 * flag only picks the what code reported after a save: true gives 0 and false gives 1.
	 */
	public void getUserInfo(boolean flag ,OnResponseListener listener) {
		mAccountManager.queryUserInfo(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what,
					Object result) {
				// A failed query still reports isSuccess true and what 0 to the listener, whatever
				// flag is, and then toasts result as a String message.
				if (listener != null && !isSuccess) {
					listener.onResponse(true,0, "");
				}
				if(!isSuccess){
					showToast((String) result, 2000);
				}else{
					// The stored User rows are cleared before saveBindingId, so only this user
					// stays saved. A DbException from either step goes to the catch, which still
					// calls the listener.
					try {
						Map<String, Object> returnltMap = (Map<String, Object>) result;
						// A null reply map only shows a toast; the listener is not called on this
						// path.
						if (returnltMap == null) {
							showToast("oops！当前系统出现未知的错误，请稍后重新尝试操作！", 2000);
						} else {
							
							// 清空用户的信息
							mDbUtil.deleteAll(User.class);
							// 个人主信息
							Map<String, String> userMap = (Map<String, String>) returnltMap
									.get("user");
							// 用户的信息
							Map<String, Object> userInfoMap = (Map<String, Object>) returnltMap
									.get("userInfo");

							// 用户的附加信息
							Map<String, Object> userExtInfoMap = (Map<String, Object>) returnltMap
									.get("userExtInfo");
							// A missing count becomes "0"; any other value becomes its string
							// form, for example Integer 7 becomes "7".
							if (userExtInfoMap != null) {
								user.setFeedBackNum(userExtInfoMap.get("feedBackNum") == null ? "0" : (""
										+ userExtInfoMap.get("feedBackNum")));
								user.setIntegralExchangeNum(userExtInfoMap.get("integralExchangeNum") == null ? "0"
										: (""+ userExtInfoMap.get("integralExchangeNum")));
								user.setRefereeCount(userExtInfoMap.get("refereeCount") == null ? "0" : (""
										+ userExtInfoMap.get("refereeCount")));
								user.setPayCountWait(userExtInfoMap.get("payCountWait") == null ? "0" : (""
										+ userExtInfoMap.get("payCountWait")));
								
								// 客户、任务记录和暂存条目的数字
								user.setCustomerNum(userExtInfoMap.get("customerNum") == null ? "0" : (""
										+ userExtInfoMap.get("customerNum")));
								user.setTaskRecordsNum(userExtInfoMap.get("taskRecordsNum") == null ? "0" : (""
										+ userExtInfoMap.get("taskRecordsNum")));
								user.setTemporaryNum(userExtInfoMap.get("temporaryNum") == null ? "0" : (""
										+ userExtInfoMap.get("temporaryNum")));
								
							}
					
							// These values are copied as given, so a missing key leaves the field
							// null.
							if (userMap != null) {
								user.setCityCode(userMap.get("cityCode"));
								user.setIsValid(userMap.get("isValid"));
								user.setMobile(userMap.get("mobile"));
								user.setProvinceCode(userMap.get("provinceCode"));
								user.setRefereeId(userMap.get("refereeId"));
								user.setRoles(userMap.get("roles"));
								user.setUserId(userMap.get("userId"));
								
								String requsetMessage="";
								try {
									requsetMessage=TestDES.encode("YOUR_APP_KEY", userMap.get("userId"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								MD5 md5=new MD5();
								String sign=md5.getMD5ofStr("YOUR_APP_KEY"+userMap.get("userId"));

								String url="";
								try {
									url = "http://203.0.113.10/appService/getHeadImage?userId="+URLEncoder.encode(requsetMessage,"UTF-8")+"&sign="+sign; ;
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								
								// 头像地址直接使用未加密的userId
								url="http://203.0.113.10/appService/getHeadImage?userId="+userMap.get("userId");
								user.setUrlPath(url);
								user.setUserName(userMap.get("userName"));
							}
							
							// Text fields are cast to String. Numeric ones go through
							// String.valueOf with "0" for a missing key, for example signDays 12
							// becomes "12".
							if (userInfoMap != null) {
								user.setAddress((String) userInfoMap.get("address"));
								user.setAgentNo((String) userInfoMap.get("agentNo"));
								user.setCardNo((String) userInfoMap.get("cardNo"));
								user.setChannel((String) userInfoMap.get("channel"));
								user.setEmail((String) userInfoMap.get("email"));
								user.setExperienceLevel((String) userInfoMap.get("experienceLevel"));
								user.setExperienceStatus((String) userInfoMap.get("experienceStatus"));
								user.setIntegralStatus((String) userInfoMap.get("integralStatus"));
								user.setNickName((String) userInfoMap.get("nickName"));
								user.setRealName((String) userInfoMap.get("realName"));
								user.setHonnourLevel((String)userInfoMap.get("honnourLevel"));
								user.setSignDays(String.valueOf(userInfoMap.get("signDays") == null ? "0" : userInfoMap.get("signDays")));
								user.setUserLevel(String.valueOf(userInfoMap.get("userLevel") == null ? "0" : userInfoMap.get("userLevel")));
								user.setValidExperience(String.valueOf(userInfoMap.get("validExperience") == null ? "0" : userInfoMap.get("validExperience")));
								user.setValidIntegral(String.valueOf(userInfoMap.get("validIntegral") == null ? "0" : userInfoMap.get("validIntegral")));
								user.setTotalIntegal(String.valueOf(userInfoMap.get("totalIntegal") == null ? "0" : userInfoMap.get("totalIntegal")));
								user.setTotalExperience(String.valueOf(userInfoMap.get("totalExperience") == null ? "0" : userInfoMap.get("totalExperience")));
								
							}
							// Saved only after all three maps have been applied to user.
							mDbUtil.saveBindingId(user);
						if (listener != null) {
							if (flag) {
								listener.onResponse(true,0, "");
							}else{
								listener.onResponse(true,1, "");
							}
						}
						}
					} catch (DbException e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onResponse(true, flag ? 0 : 1, "");
						}
					}
				}
			}
		},getLocalUserId());
	}
	
	
	
	
	/**
	 * Each tab is created once and reused by changeTab and the tab clicks, so a tab always shows
	 * the same fragment instance.
	 */
	private void initFragmet(){
		mTab1 = new Tab1();
		mTab2 = new Tab2();
		mTab3 = new Tab3();
		mTab4 = new Tab4();
	}	
	/**
	 * fragmentManager must be set before any showFragment call. The first display passes index 1
	 * while currentPage is still 0, so the transaction runs and tab 1 is highlighted.
	 */
	private void initView() {
	    fragmentManager = getSupportFragmentManager();
		showFragment(new Tab1(),tab1, 1, 0);
	}
	
	/**
	 * Switches only when the index differs from currentPage or what is nonzero; every caller shown
	 * passes 0. Example: with currentPage 2, tapping tab 2 does nothing, while tapping tab 3 greys
	 * all tabs, highlights tab 3, replaces the fragment and sets currentPage to 3.
	 */
	private void showFragment(Fragment mFragment,RelativeLayout mLayout,int mIndex,int what) {
		// 当不是重复点击当前页面的时候  先重置好tab的颜色  在现在需要现实当前fragment的地方设置好为当前tab 的颜色
		if (mIndex!=currentPage || what!=0) {
			ResetTabColor();
			setTabColor(mLayout);
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragmentContainer, mFragment);
			// Every switch is pushed onto the fragment back stack.
			fragmentTransaction.addToBackStack(null);
			// Allows the commit even after the activity state is saved, as can happen from
			// onActivityResult or an async callback, at the cost of losing this change on restore.
			fragmentTransaction.commitAllowingStateLoss();
			currentPage = mIndex;
		}
		
	}
	/**
	 * Leaves the tab colors and currentPage untouched, and relies on fragmentManager already being
	 * set by initView.
	 */
	public void showFragment(Fragment mFragment) {
		// 不切换tab，直接打开fragment
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragmentContainer, mFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * A layout whose id matches no tab changes nothing.
	 */
	private void setTabColor(RelativeLayout mLayout) {
		switch (mLayout.getId()) {
		case R.id.re_tab1:
			tvtab1.setTextColor(getResources().getColor(R.color.titile_bg));
			imtab1.setBackgroundResource(R.drawable.nav_acctive_1);
			break;
		case R.id.re_tab2:
			tvtab2.setTextColor(getResources().getColor(R.color.titile_bg));
			imtab2.setBackgroundResource(R.drawable.nav_acctive_2);
			break;
		case R.id.re_tab3:
			tvtab3.setTextColor(getResources().getColor(R.color.titile_bg));
			imtab3.setBackgroundResource(R.drawable.nav_acctive_3);
			break;
		case R.id.re_tab4:
			tvtab4.setTextColor(getResources().getColor(R.color.titile_bg));
			imtab4.setBackgroundResource(R.drawable.nav_acctive_4);
			break;
		default:
			break;
		}
	}
	/**
	 * 底部 四个tab 初始化
	 */
	private void InitRelativeLayout() {
		// These views must exist before ResetTabColor or setTabColor runs, which is why initView
		// is called only at the end of this method.
		tab1 = findViewById(R.id.re_tab1);
		tab2 = findViewById(R.id.re_tab2);
		tab3 = findViewById(R.id.re_tab3);
		tab4 = findViewById(R.id.re_tab4);
		imtab1 = findViewById(R.id.imtab1);
		imtab2 = findViewById(R.id.imtab2);
		imtab3 = findViewById(R.id.imtab3);
		imtab4 = findViewById(R.id.imtab4);
		tvtab1=findViewById(R.id.tvtab1);
		tvtab2=findViewById(R.id.tvtab2);
		tvtab3=findViewById(R.id.tvtab3);
		tvtab4=findViewById(R.id.tvtab4);
		tab1.setOnClickListener(new MyOnClickListener());
		tab2.setOnClickListener(new MyOnClickListener());
		tab3.setOnClickListener(new MyOnClickListener());
		tab4.setOnClickListener(new MyOnClickListener());

		initView();
		
		
	}
	
	/**
	 * pageCount is zero-based. For example, 2 maps to case 3, shows mTab3 and sets currentPage to
	 * 3; values outside 0 to 3 are ignored.
	 */
	public void changeTab(int pageCount){
		switch (pageCount+1) {
		case 1:
			showFragment(mTab1, tab1, pageCount+1, 0);
			break;
		case 2:
			showFragment(mTab2, tab2, pageCount+1, 0);
			break;
		case 3:
			showFragment(mTab3, tab3, pageCount+1, 0);
			break;
		case 4:
			showFragment(mTab4, tab4, pageCount+1, 0);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Greys all four tabs so that the following setTabColor leaves exactly one tab highlighted.
	 */
	public void ResetTabColor(){
		imtab1.setBackgroundResource(R.drawable.nav_gray_1);
		imtab2.setBackgroundResource(R.drawable.nav_gray_2);
		imtab3.setBackgroundResource(R.drawable.nav_gray_3);
		imtab4.setBackgroundResource(R.drawable.nav_gray_4);
		
		tvtab1.setTextColor(getResources().getColor(R.color.tab_tv_bg_gray));
		tvtab2.setTextColor(getResources().getColor(R.color.tab_tv_bg_gray));
		tvtab3.setTextColor(getResources().getColor(R.color.tab_tv_bg_gray));
		tvtab4.setTextColor(getResources().getColor(R.color.tab_tv_bg_gray));
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int pageTo;
		// A null data does nothing, and request codes other than the two cases below, including
		// REQUEST_SETTING_CODE, are ignored.
		if (data != null) {
			switch (requestCode) {
			case REQUEST_PROPERTY_CODE:
				// A missing pageTo defaults to 1, so changeTab(1) shows Tab2.
				pageTo = data.getIntExtra("pageTo", 1);
				 changeTab(pageTo);
				break;

			case REQUEST_TASK_CENTER_CODE:
				int taskpage=data.getIntExtra("taskpage", 0);
				 // pageTo wins when present; otherwise taskpage is used, and if that is also
				 // absent the value is 0, which shows Tab1.
				 pageTo = data.getIntExtra("pageTo", taskpage);
				 changeTab(pageTo);
				break;
			}
		}
		
	};
	
	/**
	 * 定义  home 页面底部四个tab 的点击事件
	 */
	public class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.re_tab1:
				// Tab 1 first refreshes the user info behind a progress dialog and switches only
				// once the listener runs; the other tabs switch at once.
				showLoadProgressDilog("", "正在加载。。。", true, true);
				getUserInfo(false, new OnResponseListener() {
					
					@Override
					public void onResponse(boolean isSuccess, int what, Object result) {
						dismissProgressDialog();
						// Set inside the callback, so the index changes only after the refresh has
						// answered.
						mIndex = 1;
						showFragment(mTab1,tab1, mIndex, 0);
					}
				});

				break;
			case R.id.re_tab2:
				 mIndex = 2;
				 showFragment(mTab2,tab2, mIndex, 0);
				break;
			case R.id.re_tab3:
				 mIndex = 3;
				 showFragment(mTab3,tab3, mIndex, 0);
				break;

			case R.id.re_tab4:
				 mIndex = 4;
				 showFragment(mTab4,tab4, mIndex, 0);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Starts at 0, so the first back press always shows the toast.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: a press at time t followed by one at t+1500 ms calls exitApp, while one at
			// t+2500 ms toasts again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {  
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();  
				exitTime = System.currentTimeMillis();   
				} else {  
					exitApp();   
				}  
		    // Returning true marks the back key as handled here without passing it to the
		    // superclass.
		    return true;  
			}  
		
		return super.onKeyDown(keyCode, event);
	}
}
