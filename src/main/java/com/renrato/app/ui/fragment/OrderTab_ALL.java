/*
 * Shows one tab of a user's order list, where status picks which orders are fetched and which rows
 * the tab owns in a local table shared by every tab. Server pages arrive in initData's callback,
 * each order is saved as a row tagged with status, and the visible list is then rebuilt by reading
 * those rows back through setData. onResume and pull-down reload from page 1 after deleting the
 * tab's rows, while pull-up asks for the next page. Typing in the shared EditText filters the same
 * rows with a LIKE query, and every list change reaches the adapter through mHandler.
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
import com.renrato.app.adapter.OrderListAdapter_All;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.OrderQueryItem;
import com.renrato.app.ui.activity.OrderQueryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint({"ValidFragment", "HandlerLeak"})
public class OrderTab_ALL extends MBaseFragment
{
	private View v;
	private PullToRefreshListView mList;
	private OrderListAdapter_All mAdapter;
	// The adapter is handed this list by reference, so it is edited in place and announced with
	// notifyDataSetChanged rather than replaced.
	private List<OrderQueryItem> data = new ArrayList<OrderQueryItem>();
	private EditText et;
	private boolean queryall;
	// -1 means no page count has arrived yet, which lets load-more proceed; after a response it
	// holds the server's pageTotal, or 0 when pageParams or pageTotal is missing.
	private Integer pageTotal = -1;
	// Next page to request; reset to 1 on reload and advanced only after a successful response.
	private int currentPage = 1;
	private int refreshCurrentPage = 1;
	private String status;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg)
		{
			// The empty view is attached only when a load or search leaves no rows.
			if (data.size() == 0)
			{
				mList.setEmptyView(mActivity.getListEmptView(R.drawable.empty_page_order));
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	@SuppressLint("ValidFragment")
	public OrderTab_ALL(EditText et, boolean queryall,String status)
	{
		this.et = et;
		this.queryall = queryall;
		this.status=status;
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
		// super.onCreate must run first because MBaseFragment assigns mActivity there, and the
		// delete below dereferences it.
		super.onCreate(savedInstanceState);
		try
		{
			// Empties this tab's rows of the table so rows left from an earlier load are not shown
			// before this fragment's first request.
			mActivity.mDbUtil.delete(OrderQueryItem.class, WhereBuilder.b("tab", "=", status));
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroyView()
	{
		// initview adds the watcher each time it builds a view, so it is removed here to keep one
		// listener per view and stop searches from touching a discarded list.
		et.removeTextChangedListener(mTextWatcher);
		super.onDestroyView();
	}

	private void initview(LayoutInflater inflater)
	{
		v = inflater.inflate(R.layout.order_tab, null);
		mList = ((PullToRefreshListView) v.findViewById(R.id.mlist));
		// Sizes the list to the whole display width and height.
		mList.setLayoutParams(new ViewGroup.LayoutParams(mActivity.getWindowManager().getDefaultDisplay().getWidth(), mActivity.getWindowManager().getDefaultDisplay().getHeight()));
		// BOTH enables pull-down and pull-up, which mOnRefreshListener2 turns into a reload and a
		// next-page request.
		mList.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new OrderListAdapter_All((OrderQueryActivity) getActivity(), data,status);
		mList.setAdapter(mAdapter);
		et.addTextChangedListener(mTextWatcher);
		mList.setOnRefreshListener(mOnRefreshListener2);
	}

	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// Reloads from page 1 without the progress dialog; the pull indicator is ended in the
			// response callback.
			initData(false, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// Requests the next page, also without the dialog.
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
		// A reload restarts at page 1; load-more keeps the counter that the last success advanced.
		if (!getMore)
		{
			currentPage = 1;
		}
		
		// Example: with pageTotal 3, loading pages 1, 2 and 3 leaves currentPage at 4, so the next
		// pull-up stops here with a toast and ends the pull indicator after one second instead of
		// sending a request. With pageTotal 0 the stop comes after the first load.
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
			
			// Only onResume passes false, so only it shows the blocking progress dialog.
			if (!ifRefresh)
			{
				mActivity.showLoadProgressDilog("", "努力加载中。。。", true, true);
			}
			
			mOrderMananer.getOrderList(new OnResponseListener()
			{
	
				@Override
				public void onResponse(boolean isSuccess, int what, Object response)
				{
					// The pull indicator and the dialog are closed before the result is examined,
					// so they end on success and failure alike.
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
								
								// A missing pageTotal counts as 0 pages, which blocks load-more
								// after this response.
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
								// prem is turned into text by concatenation, so a numeric value is
								// accepted; the other fields are cast and must already be strings.
								mItem.setPrem(orderList.get(i).get("prem") == null ? "" : orderList.get(i).get("prem")+"");
								mItem.setOrderStatus(orderList.get(i).get("orderStatus") == null ? "" : (String)orderList.get(i).get("orderStatus"));
								mItem.setPlateNumber(orderList.get(i).get("plateNumber") == null ? "" : (String)orderList.get(i).get("plateNumber"));
								mItem.setInsurant(orderList.get(i).get("insurant") == null ? "" : (String)orderList.get(i).get("insurant"));
								mItem.setOrderId(orderList.get(i).get("orderId") == null ? "" : (String)orderList.get(i).get("orderId"));
								mItem.setVaild(orderList.get(i).get("vaild") == null ? "" : (String)orderList.get(i).get("vaild"));
								mItem.setCityCode(orderList.get(i).get("cityCode") == null ? "" : (String)orderList.get(i).get("cityCode"));
								mItem.setCompanyCode(orderList.get(i).get("companyCode") == null ? "" : (String)orderList.get(i).get("companyCode"));
								mItem.setPayeeName(orderList.get(i).get("payeeName") == null ? "" : (String)orderList.get(i).get("payeeName"));
								// Tagging with status keeps this tab's rows apart from other tabs'
								// rows in the shared table.
								mItem.setTab(status);
								SaveToDatabase(mItem);
							}
							// A reload cleared this tab's rows before the request; load-more keeps the
							// earlier pages.
							data.clear();
							// setData reads every row tagged with status, so the list shows all
							// pages stored so far, not just this response.
							setData();
							
							// After page n loads, currentPage becomes n + 1, the page the next
							// pull-up requests.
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
						 // On failure the response object is used as the toast's message text.
						 mActivity.showToast((String)response, 2000);
					}
				}
			}, mActivity.getLocalUserId(), String.valueOf(currentPage), queryall,status);
		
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
			// A DbException is printed and swallowed, so the callback's loop goes on with the next
			// item.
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
			// All of the tab's rows are appended, so callers must clear data first or rows appear
			// twice; a null result adds nothing.
			List<OrderQueryItem> list = mActivity.mDbUtil.findAll(Selector.from(OrderQueryItem.class).where("tab", "=", status));
			data.addAll(list == null ? new ArrayList<OrderQueryItem>() : list);
			// Message 0 makes mHandler refresh the adapter and, if data is empty, attach the empty
			// view.
			mHandler.sendEmptyMessage(0);
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		
	}
	
	// Only false clears: a reload empties data and this tab's rows first; load-more keeps them.
	private void checkIfGetMore(boolean flag)
	{
		if (!flag)
 	   {
		try
		{	   
 		   // The adapter is told at once so it stops showing rows that are about to be deleted
 		   // while the request is in flight.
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
			// Each text change reruns the search with the trimmed text; any exception from it is
			// dropped.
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
    	// A blank keyword shows all of the tab's rows again; setData posts its own refresh
    	// message.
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
				// Matches this tab's rows where orderNo, plateNumber or insurant contains the
				// keyword anywhere; for example "A12" matches plate "XA123".
				list = mActivity.mDbUtil.findAll(Selector.from(OrderQueryItem.class)
						.where("tab", "=", status).and(WhereBuilder.b("orderNo", "like", "%" + tag + "%")
						.or("plateNumber", "like", "%" + tag + "%")
						.or("insurant", "like", "%" + tag + "%")));
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		// After a DbException list is still the empty starting list, and a null from findAll is
		// skipped, so result gains nothing in either case.
		if (list != null)
		{
			result.addAll(list);
		}
	}
}
