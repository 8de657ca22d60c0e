/*
 * Shows the orders of tab "4" in a pull-to-refresh list, cached in a local table and rebuilt from
 * that table after each response. A reload, on resume or pull-down, clears the list and this tab's
 * cached rows before the request for page 1 is sent. A pull-up requests the next page and adds it
 * to the cache. After storing a response, the code rereads the tab's rows into data, and mHandler
 * redraws the adapter. Text in the EditText passed to the constructor filters the cached rows
 * locally.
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
import com.renrato.app.adapter.OrderListAdapter_SPTH;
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
public class OrderTab_SPTH extends MBaseFragment
{
	private View v;
	private PullToRefreshListView mList;
	// Only forwarded to getOrderList.
	private boolean queryall;
	private OrderListAdapter_SPTH mAdapter;
	// Shared with the adapter and only changed in place, never reassigned.
	private List<OrderQueryItem> data = new ArrayList<OrderQueryItem>();

	// -1 until the first response, so an early pull-up is not blocked; afterwards it is the
	// server's page count, or 0 if none came.
	private Integer pageTotal = -1;
	// currentPage is the page about to be requested. refreshCurrentPage is the last one that
	// loaded; a reload starts again from page 1.
	private int currentPage = 1;
	private int refreshCurrentPage = 1;
	private EditText et;
	// Tag for this tab's rows in the shared OrderQueryItem table; every delete and query here
	// filters on it.
	private String status = "4";

	@SuppressLint("ValidFragment")
	public OrderTab_SPTH(EditText et, boolean queryall)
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
		// A full reload with the progress dialog whenever the fragment resumes, so any extra pages
		// are dropped.
		initData(false, false);
	}

	@Override
	public void onDestroyView()
	{
		// Matches the watcher added in initview, so a rebuilt view does not register it twice.
		et.removeTextChangedListener(mTextWatcher);
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 每次查询删除上一次查询记录
		try
		{
			// Drops rows left for this tab by an earlier instance.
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

		mList = v.findViewById(R.id.mlist);
		// Sizes the list to the full default display.
		mList.setLayoutParams(new ViewGroup.LayoutParams(mActivity.getWindowManager()
				.getDefaultDisplay().getWidth(), mActivity.getWindowManager()
				.getDefaultDisplay().getHeight()));

		mList.setMode(PullToRefreshBase.Mode.BOTH);

		// data is handed over once here; every later update mutates it and then notifies.
		mAdapter = new OrderListAdapter_SPTH((OrderQueryActivity) getActivity(),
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
			if (data.size() == 0)
			{
				mList.setEmptyView(mActivity.getListEmptView(R.drawable.empty_page_order));
			}
			mAdapter.notifyDataSetChanged();
		};
	};

	// Example: after page 2 succeeds, refreshCurrentPage=2 and currentPage=3. Pull-down fetches 1,
	// and pull-up fetches 3.
	private void initData(final boolean getMore, boolean ifRefresh)
	{
		if (!getMore)
		{
			currentPage = 1;
		}
		// With pageTotal=2 and currentPage=3 a pull-up only shows a toast and closes the spinner
		// after 1000 ms; pageTotal=0 blocks all later pull-ups.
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
			// A reload clears the list and the cache; load-more keeps them and appends the new page.
			checkIfGetMore(getMore);
			// Redraws at once so the emptied list shows while the request is pending;
			// checkIfGetMore does not notify the adapter itself.
			mAdapter.notifyDataSetChanged();
			IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager
					.getInterface(IBusinessManager.ID_ORDERMANANER);
			if (!ifRefresh)
			{
				mActivity.showLoadProgressDilog("", "努力加载中。。。", true, true);
			}

			// The tab code "4" and currentPage go to the server; currentPage advances only on
			// success, so a failed page is retried next time.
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
							if (returnMap.get("pageParams") != null)
							{
								Map<String, Object> Params = (Map<String, Object>) returnMap
										.get("pageParams");
								// Missing pageParams or pageTotal counts as 0; otherwise the value
								// is read as an Integer.
								pageTotal = (Integer) (Params.get("pageTotal") == null ? 0
										: Params.get("pageTotal"));
							}
							else
							{
								pageTotal = 0;
							}
							List<Map<String, Object>> Datalist = (List<Map<String, Object>>) returnMap
									.get("orderList");
							// Each server map becomes one OrderQueryItem; null fields become "",
							// prem goes through + "" so any type is accepted, and the other fields
							// are cast to String.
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
								// Saves each row as it is mapped; a failed save is only logged and
								// leaves that row out of the reread.
								SaveToDatabase(mItem);
							}
							// The table is read back after the inserts, so data always equals the
							// cached pages.
							data.clear();
							setData();
							refreshCurrentPage = currentPage;
							// The next pull-up then asks for the page after the one just stored.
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
						// obj is cast to String and shown as the error text.
						mActivity.showToast((String) obj, 2000);
					}
				}
			}, mActivity.getLocalUserId(), String.valueOf(currentPage), queryall,
					"4");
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
			// Exceptions are printed and swallowed, so the mapping loop keeps going.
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
			// Appends, so callers clear data first to avoid doubled rows.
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
		// Runs before the request is sent, so a reload that then fails leaves this tab empty on
		// screen and in the table until a later load succeeds.
		if (!ifget)
		{
			try
			{
				data.clear();
				mActivity.mDbUtil.delete(OrderQueryItem.class, WhereBuilder.b("tab", "=", status));
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
	}

	// Pull-down reloads page 1 and pull-up fetches currentPage, both without the dialog.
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
			// Takes the trimmed text from et itself and swallows search exceptions.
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

		// Blank text restores all of this tab's cached rows; other text filters them.
		if (str == null || str.trim().equals(""))
		{
			// 加载数据库中所有数据
			setData();
		}
		else
		{
			// searchFromDB does not notify the adapter, hence the message.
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
			// Matches tab = status AND any of orderNo, plateNumber or insurant containing str,
			// e.g. %A12% for "A12".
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
		// A failed or null query adds nothing to data.
		data.addAll(mList == null ? new ArrayList<OrderQueryItem>() : mList);

	}

}
