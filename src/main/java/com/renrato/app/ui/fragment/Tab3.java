/*
 * Shows the product catalogue as tabs in a ViewPager. onCreateView inflates the layout and sets up
 * the activity's title bar. initData then takes the product list cached on HomeActivity or, when
 * none is cached, requests it through the system manager and caches the reply. setData turns each
 * productList entry into a RiskTypeItem, sorts the items into three keyed lists and posts to
 * mHandler, which builds the pager adapter from those lists and draws one tab per key. returnMap
 * and data carry the state between these steps.
 */
package com.renrato.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.renrato.app.R;
import com.renrato.app.adapter.MyPagerAdapter_Risk_type;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.RiskTypeItem;
import com.renrato.app.ui.activity.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint({ "HandlerLeak", "Override" })
@SuppressWarnings("unused")
public class Tab3 extends MBaseFragment {

	// Tab index handed to ShowTabTile; nothing here assigns it, so it stays 0.
	private int page=0;
	
	private PullToRefreshBase<ListView> mListView;
	private LinearLayout mTabContainer;
	private ViewPager mPager;
	private MyPagerAdapter_Risk_type mPagerAdapter;
	
	private View v;
	// Keyed by tab title, each value being the list shown on that tab; replaced by a new map on
	// every setData call.
	private HashMap<String, List<RiskTypeItem>> data;
	private Map<String, Object> returnMap;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		initview(inflater);
		
		
		// Only the synchronous path is covered: with a cached list, setData runs inside this try,
		// but a network reply is handled later in the callback, outside it.
		try {
			initData();
		} catch (Exception e) {
			mActivity.showToast("oops！当前系统出现未知的错误，请稍后重新尝试操作！", 2000);
		}
		return v;
	}


	private void initData() {
		// The cache on HomeActivity lets a recreated view reuse the catalogue without a second
		// request.
		Object mOb=((HomeActivity) mActivity).getDataProductList();
		
		if(mOb!=null){
			returnMap=(Map<String, Object>) mOb;
			setData();
		}else{
			getProductListData();
		}
		
	}


	private void getProductListData() {
		
		IBusinessManager.ISystemManager mSystemManager = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_SYSTEM_MANAGER);
	    mActivity.showLoadProgressDilog("", "努力加载中。。。", true, true);
		mSystemManager.getProductList(new OnResponseListener() {
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				
				// The dialog opened above is closed first, whatever the outcome.
				mActivity.dismissProgressDialog();
				
				if (!isSuccess) {
					// On failure obj is used as the message text, so it is expected to be a
					// String.
					mActivity.showToast((String) obj, 2000);
				} else {
					returnMap = (Map<String, Object>) obj;
					if (returnMap == null) {
						mActivity.showToast("出现未知错误！", 2000);
					} else {
						((HomeActivity) mActivity).setDataProductList(obj);
						setData();
					}
				}
			}
		}, mActivity.getLocalUserId());

		
	}


	private void setData() {
		// Requires returnMap to hold a productList list; an empty list still yields three empty
		// tabs.
		List<Map<String, String>> productList=(List<Map<String, String>>) returnMap.get("productList");
		List<RiskTypeItem> productList_1=new ArrayList<RiskTypeItem>();
		List<RiskTypeItem> productList_2=new ArrayList<RiskTypeItem>();
		List<RiskTypeItem> productList_All=new ArrayList<RiskTypeItem>();
		RiskTypeItem mItem;
		for (int i = 0; i < productList.size(); i++) {
			
			mItem = new RiskTypeItem();
			
			// Missing string fields become "" so the adapter gets no nulls for them.
			mItem.setProductType(productList.get(i).get("productType")==null?"":productList.get(i).get("productType"));
			mItem.setProductPicUrl(productList.get(i).get("productPicUrl") == null ? "" : productList.get(i).get("productPicUrl"));
			mItem.setDescription(productList.get(i).get("description") == null ? "" : productList.get(i).get("description"));
			mItem.setProductCode(productList.get(i).get("productCode")==null?"":productList.get(i).get("productCode"));
			mItem.setProductName(productList.get(i).get("productName") == null ? "" : productList.get(i).get("productName"));
			mItem.setProductid(productList.get(i).get("productid") == null ? "" : productList.get(i).get("productid"));
			
			// A rate gets a percent sign only when present and non-blank: "12" becomes "12%",
			// while null or "  " becomes "".
			mItem.setJqxRate((productList.get(i).get("jqxRate")==null||"".equals(productList.get(i).get("jqxRate").trim()))?"":(productList.get(i).get("jqxRate")+"%"));
			mItem.setSyxRate((productList.get(i).get("syxRate")==null||"".equals(productList.get(i).get("syxRate").trim()))?"":(productList.get(i).get("syxRate")+"%"));
			productList_All.add(mItem);
			// Items whose productType is "1" go to the list under the third key, and every other
			// value, including a missing type, goes to the second; every item is also in the first
			// list.
			if(!"1".equals(productList.get(i).get("productType"))){
				productList_1.add(mItem);
			}else{
				productList_2.add(mItem);
			}
			
		}
		
		data=new HashMap<String, List<RiskTypeItem>>();
		data.put("全部", productList_All);
		data.put("车险", productList_1);
		data.put("非车险", productList_2);
		
		
		// View setup is left to mHandler, so it runs on the handler's Looper thread when the
		// message is processed.
		mHandler.sendEmptyMessage(0);
	}
    
    // Created with no Looper argument, so it is bound to the thread that constructs the fragment;
    // handleMessage ignores msg.what.
    @SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		if(mListView!=null){
    			mListView.onRefreshComplete();
    		}
    		InitViewPager();
    		ShowTabTile(getTabTitileText(),mTabContainer,mPager,page);
    	}
    };
    
	// Titles come from the HashMap key set, so tab order follows HashMap iteration, not the order
	// the keys were put in setData.
	protected List<String> getTabTitileText() {
		
		List<String> list=new ArrayList<String>();
		
		Set<String> keySet=data.keySet();
		Iterator<String> it=keySet.iterator();
		while(it.hasNext()){
			String key=it.next();
			list.add(key);
		}
		return list;
	}


	private void initview(LayoutInflater inflater) {
		// Inflated without a parent, so no layout params from the container are applied.
		v =  inflater.inflate(R.layout.fragmen_3rd, null);
		mTabContainer=v.findViewById(R.id.container);
		
		
		// The title bar belongs to the activity; this tab shows it with only the title, while the
		// profile tab hides it.
		mActivity.titleBar.setVisibility(View.VISIBLE);
		mActivity.setTitle(null, "产品中心");
		mActivity.btTitleRight.setVisibility(View.INVISIBLE);
		mActivity.btTitleLeft.setVisibility(View.INVISIBLE);
		mActivity.notification.setVisibility(View.INVISIBLE);
		mActivity.point.setVisibility(View.INVISIBLE);
		
	}




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	// Runs on every handler message, so each rebuild of data gets a new adapter and the pager
	// returns to page 0.
	private void InitViewPager() {
		mPager = v.findViewById(R.id.vPager);
		mPagerAdapter = new MyPagerAdapter_Risk_type(data, mActivity);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
	}
}
