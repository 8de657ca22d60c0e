/*
 * Shows the orders of tab "1" in a pull-to-refresh list, backed by a local table that caches the
 * pages fetched from the order service. A reload, on resume or pull-down, requests page 1. Once
 * the response arrives, the reload deletes this tab's cached rows, stores the new ones and rereads
 * the whole tab into data. A pull-up requests the next page and adds it to the same cache. Text
 * typed into the EditText passed to the constructor filters the cached rows locally, with no
 * server call, and mHandler redraws the adapter after data is refilled.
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
import com.renrato.app.adapter.OrderListAdapter_DZF;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.OrderQueryItem;
import com.renrato.app.ui.activity.OrderQueryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The only constructor takes arguments, which Lint's ValidFragment check flags because fragments
 * are expected to have a public no-argument constructor.
 */
@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class OrderTab_DZF extends MBaseFragment
{
	private View v;
	private PullToRefreshListView mList;
	// Only passed through unchanged to getOrderList.
	private boolean queryall;
	private OrderListAdapter_DZF mAdapter;
	// The one list the adapter renders; it is only changed in place, never reassigned, so the list
	// given to the adapter in initview stays the one being filled.
	private List<OrderQueryItem> data = new ArrayList<OrderQueryItem>();

	// -1 means no response yet, so the first pull-up is never blocked; after a response it holds
	// the server's page count, or 0 when none is sent.
	private Integer pageTotal = -1;
	// currentPage is the next page to request. refreshCurrentPage is the last page loaded
	// successfully; a reload starts again from page 1.
	private int currentPage = 1;
	private int refreshCurrentPage = 1;
	private EditText et;
	// Value written to each cached row's tab column; every query and delete in this class filters
	// on it, so rows tagged for other tabs in the same table are left alone.
	private String status = "1";

	@SuppressLint("ValidFragment")
	public OrderTab_DZF(EditText et, boolean queryall)
	{
		this.et = et;
		this.queryall = queryall;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		initview(inflater);
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs a full reload each time the fragment resumes, so returning to it drops any extra
		// pages and starts again at page 1.
		initData(false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 每次查询删除上一次查询记录
		try
		{
			// Removes rows an earlier instance left for this tab, so the list starts empty until
			// the first response.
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
		// Pairs with addTextChangedListener in initview, so creating the view again does not stack
		// a second watcher on the same EditText.
		et.removeTextChangedListener(mTextWatcher);
		super.onDestroyView();
	}

	private void initview(LayoutInflater inflater)
	{
		v = inflater.inflate(R.layout.order_tab, null);

		mList = v.findViewById(R.id.mlist);
		// Sizes the list to the default display's full width and height.
		mList.setLayoutParams(new ViewGroup.LayoutParams(mActivity.getWindowManager()
				.getDefaultDisplay().getWidth(), mActivity.getWindowManager()
				.getDefaultDisplay().getHeight()));

		// BOTH enables pull-down (reload) and pull-up (next page), which mOnRefreshListener2
		// routes to initData.
		mList.setMode(PullToRefreshBase.Mode.BOTH);

		mAdapter = new OrderListAdapter_DZF((OrderQueryActivity) getActivity(),
				data);
		mList.setAdapter(mAdapter);

		et.addTextChangedListener(mTextWatcher);
		mList.setOnRefreshListener(mOnRefreshListener2);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Attaches the empty-page view only when there is no row to show.
			if (data.size() == 0)
			{
				mList.setEmptyView(mActivity.getListEmptView(R.drawable.empty_page_order));
			}
			mAdapter.notifyDataSetChanged();
		};
	};

	// getMore=false starts again from page 1. After page 3 loads, refreshCurrentPage=3 and
	// currentPage=4, so a pull-down requests page 1 and a pull-up requests page 4.
	private void initData(final boolean getMore, boolean ifRefresh)
	{
		if (!getMore)
		{
			currentPage = 1;
		}
		// Blocks a pull-up past the last page: with pageTotal=3 and currentPage=4 it only shows a
		// toast and ends the spinner after 1000 ms, sending no request. If a response set
		// pageTotal to 0, every later pull-up stops here, because currentPage is at least 2 by
		// then.
		if (getMore && currentPage > pageTotal && pageTotal != -1)// 判断有没有翻到最后一页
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
			IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager
					.getInterface(IBusinessManager.ID_ORDERMANANER);
			if (!ifRefresh)
			{
				// Pull gestures already show the list's own spinner, so the dialog appears only
				// for the onResume load.
				mActivity.showLoadProgressDilog("", "努力加载中。。。", true, true);
			}

			// Sends currentPage as a string, queryall and the tab code "1"; currentPage moves on
			// only after a successful response, so a failed page is requested again next time.
			mOrderMananer.getOrderList(new OnResponseListener()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void onResponse(boolean isSuccess, int what, Object obj)
				{
					// 停止刷新
					mList.onRefreshComplete();
					mActivity.dismissProgressDialog();
					if (isSuccess)
					{
						Map<String, Object> returnMap = (Map<String, Object>) obj;
						if (returnMap != null)
						{
							// A reload empties the cache once the response arrives; load-more
							// keeps the earlier pages.
							checkIfGetMore(getMore);
							if (returnMap.get("pageParams") != null)
							{
								Map<String, Object> Params = (Map<String, Object>) returnMap
										.get("pageParams");
								// pageTotal is read from pageParams as an Integer; if either is
								// missing, 0 is used.
								pageTotal = (Integer) (Params.get("pageTotal") == null ? 0
										: Params.get("pageTotal"));
							}
							else
							{
								pageTotal = 0;
							}
							List<Map<String, Object>> Datalist = (List<Map<String, Object>>) returnMap
									.get("orderList");
							// Each server map becomes one OrderQueryItem. A null field becomes "",
							// prem is turned into text with + "" so any value type works, and the
							// other fields are cast to String.
							for (int i = 0; i < Datalist.size(); i++)
							{
								OrderQueryItem mItem = new OrderQueryItem();
								mItem.setOrderNo(Datalist.get(i).get("orderNo") == null ? ""
										: (String) Datalist.get(i)
												.get("orderNo"));
								mItem.setOperateDate(Datalist.get(i).get(
										"operateDate") == null ? "" : (String) Datalist
										.get(i).get("operateDate"));
								mItem.setPrem(Datalist.get(i).get("prem") == null ? "" : Datalist
										.get(i).get("prem")
										+ "");
								mItem.setOrderStatus((String) (Datalist.get(i).get("orderStatus") == null ? ""
										: Datalist.get(i).get("orderStatus")));
								mItem.setPlateNumber((String) (Datalist.get(i).get("plateNumber") == null ? ""
										: Datalist.get(i).get("plateNumber")));
								mItem.setInsurant((String) (Datalist.get(i).get("insurant") == null ? ""
										: Datalist.get(i).get("insurant")));

								mItem.setOrderId(Datalist.get(i).get("orderId") == null ? ""
										: (String) Datalist.get(i)
												.get("orderId"));
								mItem.setVaild(Datalist.get(i).get("vaild") == null ? ""
										: (String) Datalist.get(i).get("vaild"));
								mItem.setCityCode(Datalist.get(i).get(
										"cityCode") == null ? ""
										: (String) Datalist.get(i)
												.get("cityCode"));
								mItem.setCompanyCode(Datalist.get(i).get(
										"companyCode") == null ? ""
										: (String) Datalist.get(i).get(
												"companyCode"));
								mItem.setPayeeName(Datalist.get(i).get(
										"payeeName") == null ? ""
										: (String) Datalist.get(i).get(
												"payeeName"));

								mItem.setTab(status);
								// A failed save is only logged, so that row is missing from the
								// list rebuilt below.
								SaveToDatabase(mItem);
							}
							// Rebuilds data from the whole table instead of appending the page, so
							// after a load-more it holds every cached page, and any search text in
							// et is no longer applied.
							data.clear();
							setData();
							refreshCurrentPage = currentPage;
							currentPage++;
						}
						else
						{
							mActivity.showToast("oops！当前系统出现未知的错误，请稍后重新尝试操作！",
									2000);
						}
					}
					else
					{
						// 停止刷新
						mList.onRefreshComplete();
						// On failure obj is cast to String and shown as the message.
						mActivity.showToast((String) obj, 2000);
					}
				}
			}, mActivity.getLocalUserId(), String.valueOf(currentPage), queryall,
					"1");
		}
	}

	/**
	 * (保存查询到的订单数据)
	 * 
	 * @param mItem
	 */
	protected void SaveToDatabase(OrderQueryItem mItem)
	{
		try
		{
			// Errors are printed and swallowed, so one bad row does not stop the loop in
			// onResponse.
			mActivity.mDbUtil.saveBindingId(mItem);
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * (请求之后从数据库中查询数据)直接加载
	 */
	protected void setData()
	{
		try
		{
			// Appends this tab's rows of the table to data, so callers must clear data first or rows repeat.
			List<OrderQueryItem> mList = mActivity.mDbUtil
					.findAll(Selector.from(OrderQueryItem.class).where("tab", "=", status));
			data.addAll(mList == null ? new ArrayList<OrderQueryItem>() : mList);
			mHandler.sendEmptyMessage(0);
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * (检查是否需要刷新列表)
	 */
	private void checkIfGetMore(boolean ifget)
	{
		// Called only once a response map has arrived, so a failed reload keeps the old rows both
		// on screen and in the table.
		if (!ifget)
		{
			try
			{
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

	// Pull-down reloads from page 1 and pull-up asks for currentPage; neither shows the progress
	// dialog.
	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			initData(false, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			initData(true, true);
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Reads and trims et's text rather than using s, and ignores any exception from the
			// search so typing cannot crash the view.
			String str = "";
			if (et.getText() == null)
			{
				str = "";
			}
			else
			{
				str = et.getText().toString().trim();
			}
			try
			{
				searchOrder(str);
			}
			catch (Exception e)
			{

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * 模糊查询
	 */
	private void searchOrder(String str)
	{
		data.clear();

		// Blank text restores all of this tab's cached rows; any other text keeps only the rows
		// whose orderNo, plateNumber or insurant contains it.
		if (str == null || str.trim().equals(""))
		{
			// 加载数据库中所有数据
			setData();
		}
		else
		{
			// searchFromDB fills data without notifying the adapter, so the handler message
			// follows.
			searchFromDB(data, str);
			mHandler.sendEmptyMessage(0);
			System.out.println();
		}
	}

	/**
	 * 模糊查询本地数据库
	 * 
	 * @param data
	 * @param str
	 */
	private void searchFromDB(List<OrderQueryItem> data, String str)
	{
		List<OrderQueryItem> mList = new ArrayList<OrderQueryItem>();
		try
		{
			// Builds tab = status AND (orderNo LIKE %str% OR plateNumber LIKE %str% OR insurant
			// LIKE %str%); typing "A12" gives %A12% for each column.
			mList = mActivity.mDbUtil.findAll(Selector
					.from(OrderQueryItem.class)
					.where("tab", "=", status).and(WhereBuilder.b("orderNo", "like", "%" + str + "%")
					.or("plateNumber", "like", "%" + str + "%")
					.or("insurant", "like", "%" + str + "%")));
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		// mList starts as an empty list, so a failed query adds nothing, and a null result also
		// counts as empty.
		data.addAll(mList == null ? new ArrayList<OrderQueryItem>() : mList);

	}

}
