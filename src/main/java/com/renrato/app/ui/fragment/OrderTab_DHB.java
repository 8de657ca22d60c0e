/*
 * Shows the order-list tab whose status is fixed at "3", keeping its rows in a local table shared
 * with other tabs. initData asks the server for a page, its callback saves each order as a row
 * tagged with status, and setData rebuilds the visible list from those rows. onResume and
 * pull-down start again at page 1 after deleting the tab's rows, and pull-up fetches the next page
 * until pageTotal is passed. Text typed in the shared EditText filters the stored rows with a LIKE
 * query, and mHandler pushes each change to the adapter.
 */
package com.renrato.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.renrato.app.R;
import com.renrato.app.adapter.OrderListAdapter_DHB;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.OrderQueryItem;
import com.renrato.app.ui.activity.OrderQueryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint({"ValidFragment", "HandlerLeak"})
public class OrderTab_DHB extends MBaseFragment
{
	private View v;
	private PullToRefreshListView mList;
	private OrderListAdapter_DHB mAdapter;
	// Shared with the adapter by reference, so every change is made in place and followed by
	// notifyDataSetChanged.
	private List<OrderQueryItem> data = new ArrayList<OrderQueryItem>();
	private EditText et;
	private boolean queryall;
	// Starts at -1, meaning no count is known and load-more is allowed; each response sets it to
	// the server value, or 0 when pageParams or pageTotal is absent.
	private Integer pageTotal = -1;
	// Page sent in the next request: 1 after a reload, then one past the last page that loaded.
	private int currentPage = 1;
	private int refreshCurrentPage = 1;
    // Tags every row this tab saves and filters every read, keeping its rows separate in the
    // shared table.
    private String status = "3";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The empty view is set only when the list ends up with no rows.
			if (data.size() == 0)
			{
				mList.setEmptyView(mActivity.getListEmptView(R.drawable.empty_page_order));
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	@SuppressLint("ValidFragment")
	public OrderTab_DHB(EditText et, boolean queryall)
	{
		this.et = et;
		this.queryall = queryall;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		initview(inflater);
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		initData(false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must come before the delete, because MBaseFragment's onCreate is where mActivity is set.
		super.onCreate(savedInstanceState);
		try
		{
			// Starts with none of this tab's rows in the table so stale rows from an earlier load do
			// not appear.
			mActivity.mDbUtil.delete(OrderQueryItem.class, WhereBuilder.b("tab", "=", status));
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}
	
	private void initview(LayoutInflater inflater)
	{
		v = inflater.inflate(R.layout.order_tab, null);
		mList = ((PullToRefreshListView) v.findViewById(R.id.mlist));
		// Stretches the list to the full display width and height.
		mList.setLayoutParams(new ViewGroup.LayoutParams(mActivity.getWindowManager().getDefaultDisplay().getWidth(), mActivity.getWindowManager().getDefaultDisplay().getHeight()));
		// BOTH lets the user pull down to reload and pull up for the next page.
		mList.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new OrderListAdapter_DHB((OrderQueryActivity) getActivity(), data);
		mList.setAdapter(mAdapter);
		// Removing before adding means a rebuilt view still leaves exactly one watcher on the
		// EditText.
		et.removeTextChangedListener(mTextWatcher);
		et.addTextChangedListener(mTextWatcher);
		mList.setOnRefreshListener(mOnRefreshListener2);
	}

	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// Page 1 again, with no progress dialog; the callback ends the pull indicator.
			initData(false, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// Next page, with no progress dialog.
			initData(true, true);
		}
		
	};
	
	/**
	 * 初始化数据
	 * @param getMore
	 * @param ifRefresh
	 */
	private void initData(boolean getMore, boolean ifRefresh)
	{
		// Only load-more keeps the page counter; every other call goes back to page 1.
		if (!getMore)
		{
			currentPage = 1;
		}
		
		// Example: with pageTotal 2, after pages 1 and 2 currentPage is 3, so a pull-up shows the
		// no-more-records toast and closes the indicator after one second without a request; while
		// pageTotal is still -1 this branch is never taken.
		if (getMore && currentPage > pageTotal && pageTotal != -1)
		{
			 mActivity.showToast("没有更多记录", 2000);
			 mList.postDelayed(new Runnable()
			 {
				 @Override
				 public void run()
				 {
					 mList.onRefreshComplete();
				 }
			 }, 1000);
		}
		else
		{
			//判断是否是新的查询结果
			checkIfGetMore(getMore);
	
			IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
			
			// The dialog appears only for onResume's load, not for pull gestures.
			if (!ifRefresh)
			{
				mActivity.showLoadProgressDilog("", "努力加载中。。。", true, true);
			}
			
			mOrderMananer.getOrderList(new OnResponseListener()
			{
	
				@Override
				public void onResponse(boolean isSuccess, int what, Object response)
				{
					// Both indicators close first, whatever the outcome.
					mList.onRefreshComplete();
					mActivity.dismissProgressDialog();
					if (isSuccess)
					{
						Map<String, Object> returnMap = (Map<String, Object>)response;
						if (returnMap != null)
						{
	
							if (returnMap.get("pageParams") != null)
							{
								Map<String, Object> pageParmsMap = (Map<String, Object>) returnMap.get("pageParams");
								
								// A null pageTotal becomes 0, so the next pull-up stops at once.
								pageTotal = (Integer)(pageParmsMap.get("pageTotal") == null ? 0 : pageParmsMap.get("pageTotal"));
							}
							else
							{
								pageTotal = 0;
							}
							
							List<Map<String, Object>> orderList = (List<Map<String,Object>>) returnMap.get("orderList");
							  
							for (int i = 0; i < orderList.size(); i++)
							{
								OrderQueryItem mItem = new OrderQueryItem();
								mItem.setOrderNo(orderList.get(i).get("orderNo") == null ? "" : (String)orderList.get(i).get("orderNo"));
								mItem.setOperateDate(orderList.get(i).get("operateDate") == null ? "" : (String)orderList.get(i).get("operateDate"));
								// prem is converted with string concatenation, so numbers are
								// accepted; the other fields are cast to String.
								mItem.setPrem(orderList.get(i).get("prem") == null ? "" : orderList.get(i).get("prem")+"");
								mItem.setOrderStatus(orderList.get(i).get("orderStatus") == null ? "" : (String)orderList.get(i).get("orderStatus"));
								mItem.setPlateNumber(orderList.get(i).get("plateNumber") == null ? "" : (String)orderList.get(i).get("plateNumber"));
								mItem.setInsurant(orderList.get(i).get("insurant") == null ? "" : (String)orderList.get(i).get("insurant"));
								mItem.setOrderId(orderList.get(i).get("orderId") == null ? "" : (String)orderList.get(i).get("orderId"));
								mItem.setVaild(orderList.get(i).get("vaild") == null ? "" : (String)orderList.get(i).get("vaild"));
								mItem.setCityCode(orderList.get(i).get("cityCode") == null ? "" : (String)orderList.get(i).get("cityCode"));
								mItem.setCompanyCode(orderList.get(i).get("companyCode") == null ? "" : (String)orderList.get(i).get("companyCode"));
								mItem.setPayeeName(orderList.get(i).get("payeeName") == null ? "" : (String)orderList.get(i).get("payeeName"));
								// Each row is stamped with the tab's status so setData and
								// searchFromDB find it.
								mItem.setTab(status);
								SaveToDatabase(mItem);
							}
							// A reload emptied this tab's rows before the request; load-more keeps the
							// earlier pages.
							data.clear();
							// The list is rebuilt from all stored rows of this tab, so pages
							// loaded earlier stay visible.
							setData();
							
							// Loading page n leaves currentPage at n + 1 for the next pull-up.
							refreshCurrentPage = currentPage;
							currentPage ++;
						}
						else
						{
							 mActivity.showToast("oops！当前系统出现未知的错误，请稍后重新尝试操作！", 2000);
						}
					}
					else
					{
						mList.onRefreshComplete();
						 // The failure response is shown directly as the toast text.
						 mActivity.showToast((String)response, 2000);
					}
				}
			}, mActivity.getLocalUserId(), String.valueOf(currentPage), queryall, "3");
		
	   }
    } 
	
	/**
	 * 保存一组数据到数据库中
	 * @param mItem
	 */
	protected void SaveToDatabase(OrderQueryItem mItem)
	{
		try
		{
			// Errors are printed and ignored, so one failed save does not stop the remaining
			// items.
			mActivity.mDbUtil.saveBindingId(mItem);
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 从数据库中读取所有数据并展示
	 */
	protected void setData()
	{
		try
		{
			// Appends every stored row of this tab, so data must be cleared first to avoid
			// duplicates; null counts as no rows.
			List<OrderQueryItem> list = mActivity.mDbUtil.findAll(Selector.from(OrderQueryItem.class).where("tab", "=", status));
			data.addAll(list == null ? new ArrayList<OrderQueryItem>() : list);
			// Message 0 refreshes the adapter and sets the empty view when nothing was found.
			mHandler.sendEmptyMessage(0);
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		
	}
	
	// Clears only on false: a reload resets data and this tab's rows of the table; load-more
	// keeps them.
	private void checkIfGetMore(boolean flag)
	{
		if (!flag)
 	   {
		try
		{	   
 		   // The adapter is notified right away so it never shows rows deleted just below.
 		   data.clear();
 		   mAdapter.notifyDataSetChanged();
 		   mActivity.mDbUtil.delete(OrderQueryItem.class, WhereBuilder.b("tab", "=", status));
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
 	   }
	}
	
	private TextWatcher mTextWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String keyword;
			// Every edit reruns the search on the trimmed text, and exceptions are swallowed.
			if (et.getText() == null)
			{
				keyword = "";
			}
			else
			{
				keyword = et.getText().toString().trim();
			}
			
			try
			{
				searchOrder(keyword);
			}
			catch (Exception e)
			{
				
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			
		}
	};
	
	private void searchOrder(String tag)
	{
		data.clear();
    	// Empty or blank text restores the full list of this tab's rows; setData sends its own
    	// refresh.
    	if (tag == null || tag.trim().equals(""))
    	{
    		setData();
    	}
    	else
    	{
			searchFromDB(data, tag);
    		
    	    mHandler.sendEmptyMessage(0);
    	    System.out.println();
    	}
	}
		
	private void searchFromDB(List<OrderQueryItem> result, String tag)
	{
		List<OrderQueryItem> list = new ArrayList<OrderQueryItem>();

		try
		{
			// The tab condition is ANDed with an OR group, so a row matches when orderNo,
			// plateNumber or insurant contains the keyword; for example "88" matches order
			// "A1880".
			list = mActivity.mDbUtil.findAll(Selector.from(OrderQueryItem.class)
					.where("tab", "=", status).and(WhereBuilder.b("orderNo", "like", "%" + tag + "%")
					.or("plateNumber", "like", "%" + tag + "%")
					.or("insurant", "like", "%" + tag + "%")));
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		// If the query failed, list stays the empty list created above; a null from findAll is
		// skipped.
		if (list != null)
		{
			result.addAll(list);
		}
	}
}
