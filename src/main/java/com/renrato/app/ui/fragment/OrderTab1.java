/*
 * Lists the user's orders page by page in a pull-to-refresh list and filters them from an EditText
 * owned by the caller. Each request clears the in-memory list and the local OrderQueryItem table,
 * fetches one page through getOrderList with the queryall and status filters, stores every order
 * in the table, then reloads the table into data. Searching runs LIKE queries against that table,
 * so it only sees the page last loaded. Adapter notifications go through mHandler.
 */
package com.renrato.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.lidroid.xutils.exception.DbException;
import com.renrato.app.R;
import com.renrato.app.adapter.OrderQueryListAdapter_frag;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.OrderQueryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class OrderTab1 extends MBaseFragment {

	private View v;
	private PullToRefreshListView mList;
	private OrderQueryListAdapter_frag mAdapter;
	private List<OrderQueryItem> data = new ArrayList<OrderQueryItem>();
	/**
	 * -1 means the page count is unknown; after any successful response it holds the server's
	 * pageTotal or 0.
	 */
	private Integer pageTotal = -1;
	/**
	 * Next page to request; starts at 1 and advances after each successful load.
	 */
	private int currentPage = 1;
	/**
	 * Page number of the last successful load; a pull-down fetches this page again.
	 */
	private int refreshCurrentPage = 1;
	private EditText et;
	private boolean queryall;
	private String status;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (data.size() == 0) {
				mList.setEmptyView((mActivity.getListEmptView(R.drawable.empty_page_order)));
			}
			mAdapter.notifyDataSetChanged();
		};
	};
	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			initData(false, true);
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//获取更多数据
			initData(true, true);
		}
	};
	/**
	 * Every edit reruns searchOrder with the trimmed text; exceptions from the search are
	 * swallowed.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String keyword = et.getText()==null ? "" : et.getText().toString().trim();
			try {
				searchOrder(keyword);
			} catch (Exception e) {
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@SuppressLint("ValidFragment")
	public OrderTab1(EditText et, boolean queryall, String status) {
		this.et = et;
		this.queryall = queryall;
		this.status = status;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initview(inflater);
		initData(true, false);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empties the order table as the fragment is created, so only orders loaded by this
		// fragment are shown and searched.
		try {
			mActivity.mDbUtil.deleteAll(OrderQueryItem.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void initview(LayoutInflater inflater) {
		v = inflater.inflate(R.layout.order_tab, null);
		mList = v.findViewById(R.id.mlist);
		// Sizes the list to the full display width and height; Mode.BOTH below enables pull-down
		// reload and pull-up next page.
		mList.setLayoutParams(new ViewGroup.LayoutParams(mActivity.getWindowManager().getDefaultDisplay().getWidth(), mActivity.getWindowManager().getDefaultDisplay().getHeight()));
		mList.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new OrderQueryListAdapter_frag(this, data);
		mList.setAdapter(mAdapter);
		et.addTextChangedListener(mTextWatcher);
		mList.setOnRefreshListener(mOnRefreshListener2);
	}

	/**
	 * getMore requests the next page, otherwise the last loaded page is fetched again; ifRefresh
	 * suppresses the progress dialog for pull gestures.
	 */
	private void initData(boolean getMore, boolean ifRefresh) {
		if (!getMore) {
			currentPage = refreshCurrentPage;
		}
		// Trace: with pageTotal 3, after pages 1 to 3 currentPage is 4, so a pull-up toasts and
		// ends the indicator after a second without a request. While pageTotal is -1 nothing is
		// blocked; after a response reporting 0 pages every pull-up is blocked.
		if (getMore && currentPage > pageTotal && pageTotal!=-1) {
			mActivity.showToast("没有更多记录",2000);
			mList.postDelayed(new Runnable() {
				@Override
				public void run() {
					mList.onRefreshComplete();
				}
			}, 1000);
		} else {
			// Passing false empties data and the table before the request, so the list ends up
			// with just the fetched page.
			checkIfGetMore(false);
			IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);

			if (!ifRefresh) {
				mActivity.showLoadProgressDilog("", "努力加载中。。。", true, true);
			}

			mOrderMananer.getOrderList(new OnResponseListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onResponse(boolean isSuccess, int what, Object obj) {
					mList.onRefreshComplete();
					mActivity.dismissProgressDialog();
					if (isSuccess) {
						Map<String, Object> returnMap = (Map<String, Object>) obj;
						if (returnMap != null) {
							if (returnMap.get("pageParams") != null) {
								Map<String, Object> pageParmsMap = (Map<String, Object>) returnMap.get("pageParams");
								// A missing pageParams block or pageTotal counts as 0 pages.
								pageTotal = pageParmsMap.get("pageTotal") == null ? 0 : (Integer) pageParmsMap.get("pageTotal");
							} else {
								pageTotal = 0;
							}
							List<Map<String, Object>> orderList = (List<Map<String, Object>>) returnMap.get("orderList");
							OrderQueryItem mItem = null;
							for (int i = 0; i < orderList.size(); i++) {
								mItem = new OrderQueryItem();
								mItem.setOrderNo(orderList.get(i).get("orderNo") == null ? "" : (String) orderList.get(i).get("orderNo"));
								mItem.setOperateDate(orderList.get(i).get("operateDate") == null ? "" : (String) orderList.get(i).get("operateDate"));
								// prem is stringified by concatenation, so numeric values are
								// accepted; the other fields are cast to String.
								mItem.setPrem(orderList.get(i).get("prem") == null ? "" : orderList.get(i).get("prem") + "");
								mItem.setOrderStatus(orderList.get(i).get("orderStatus") == null ? "" : (String) orderList.get(i).get("orderStatus"));
								mItem.setPlateNumber(orderList.get(i).get("plateNumber") == null ? "" : (String) orderList.get(i).get("plateNumber"));
								mItem.setInsurant(orderList.get(i).get("insurant") == null ? "" : (String) orderList.get(i).get("insurant"));
								mItem.setOrderId(orderList.get(i).get("orderId") == null ? "" : (String) orderList.get(i).get("orderId"));
								mItem.setVaild(orderList.get(i).get("vaild") == null ? "" : (String) orderList.get(i).get("vaild"));
								SaveToDatabase(mItem);
							}
							setData();
							// Records the loaded page and advances, e.g. loading page 2 sets
							// refreshCurrentPage to 2 and currentPage to 3.
							refreshCurrentPage = currentPage;
							currentPage++;
						} else {
							mActivity.showToast("数据解析异常",2000);
						}
					} else {
						mList.onRefreshComplete();
						mActivity.showToast((String) obj,2000);
					}
				}
			}, mActivity.getLocalUserId(), String.valueOf(currentPage), queryall, status);
		}
	}
	
	/**
	 * Write errors are printed and that item is left out of the table.
	 */
	protected void SaveToDatabase(OrderQueryItem mItem) {
		try {
			mActivity.mDbUtil.saveBindingId(mItem);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends every stored order to data, then posts a message so mHandler refreshes the adapter;
	 * a null result adds nothing.
	 */
	protected void setData() {
		try {
			List<OrderQueryItem> list = mActivity.mDbUtil.findAll(OrderQueryItem.class);
			data.addAll(list==null ? new ArrayList<OrderQueryItem>() : list);
			mHandler.sendEmptyMessage(0);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void checkIfGetMore(boolean flag) {
		if (!flag) {
			try {
				data.clear();
				mActivity.mDbUtil.deleteAll(OrderQueryItem.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * An empty or blank keyword shows the whole table again; otherwise data holds only matching
	 * orders.
	 */
	private void searchOrder(String keyword) {
		data.clear();
		if (keyword == null || keyword.trim().equals("")) {
			setData();
		} else {
			searchFromDB(data, keyword);
			mHandler.sendEmptyMessage(0);
			System.out.println();
		}
	}

	private void searchFromDB(List<OrderQueryItem> dataList, String keyword) {

		List<OrderQueryItem> list = new ArrayList<OrderQueryItem>();

		try {
			// Matches the keyword anywhere in order number, plate number or insured name, with
			// LIKE wildcards in the keyword applied as such; if the query throws, list stays empty
			// and no rows are added.
			list = mActivity.mDbUtil.findAll(Selector.from(OrderQueryItem.class).where("orderNo", "like", "%" + keyword + "%")
					.or("plateNumber", "like", "%" + keyword + "%").or("insurant", "like", "%" + keyword + "%"));
		} catch (DbException e) {
			e.printStackTrace();
		}

		dataList.addAll(list);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A result for request code 8528 reloads the last loaded page without the progress dialog.
		case 8528:
			initData(false, true);
			break;
		default:
			break;
		}
	}
}
