/*
 * Shows the user's temporary orders (暂存单) as a pull-to-refresh list that is backed by a local
 * OrderQueryItem table rather than held only in memory. Each page fetched from the order service
 * is written row by row into that table. setData then rebuilds the adapter's list from the table
 * and signals mHandler to redraw. Pulling down clears the table and fetches page 1, and pulling up
 * requests the next page so rows accumulate. Typing in the search box queries the same table, and
 * the table is emptied when the activity is destroyed.
 */
package com.renrato.app.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.renrato.app.R;
import com.renrato.app.adapter.OrderListAdapter_ZCD;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.OrderQueryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemporaryOrderActivity extends BaseActivity {

	/**
	 * Starts at -1, meaning not yet known, so the first load always skips the "no more records"
	 * check.
	 */
	private Integer pageTotal = -1;
	/**
	 * Page number sent with the next request; it is advanced only after a successful response.
	 */
	private int currentPage = 1;
	/**
	 * The last page that loaded successfully; a pull-down reloads from page 1.
	 */
	private int refreshCurrentPage = 1;
	/**
	 * The same list instance is handed to the adapter, so it is always cleared and refilled in
	 * place and never replaced.
	 */
	private List<OrderQueryItem> data;

	private EditText edt;

	private OrderListAdapter_ZCD mAdapter;
	private PullToRefreshListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_temp);
		initView();
		initData(true, false);
	}

	private void initView() {
		setTitle(null, "暂存单");
		setTitleBack(null);
		edt = findViewById(R.id.edt);
		data = new ArrayList<OrderQueryItem>();
		mList = findViewById(R.id.mList);
		// BOTH enables pull-down and pull-up; the two gestures are routed to mOnRefreshListener2.
		mList.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new OrderListAdapter_ZCD(this, data);
		mList.setAdapter(mAdapter);
		edt.addTextChangedListener(mTextWatcher);
		mList.setOnRefreshListener(mOnRefreshListener2);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * getMore appends the next page; otherwise the table is cleared and page 1 is fetched
	 * again. For example, after pages 1 and 2 have loaded, currentPage is 3 and a
	 * pull-down requests page 1.
	 */
	private void initData(boolean getMore, boolean ifRefresh) {
		if (!getMore) {
			currentPage = 1;
		}
		// For example, with pageTotal 2 and pages 1 and 2 loaded, currentPage is 3 and a pull-up
		// stops here. The refresh indicator is closed 1000 ms later instead of sending a request.
		if (getMore && currentPage > pageTotal && pageTotal != -1) {
			showToast("没有更多记录", 2000);
			mList.postDelayed(new Runnable() {

				@Override
				public void run() {
					mList.onRefreshComplete();
				}
			}, 1000);
		} else {
			// A pull-down empties the table before the request, so only rows from the new response
			// remain.
			checkIfGetMore(getMore);
			IBusinessManager.IOrderMananer mOrderMananer = mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
			// The blocking progress dialog is shown only for the first load; pull gestures rely on
			// the list's own refresh indicator.
			if(!ifRefresh){
				showLoadProgressDilog("", "努力加载中。。。", true, true);
			}
			mOrderMananer.getOrderList(new OnResponseListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onResponse(boolean isSuccess, int what, Object obj) {
					mList.onRefreshComplete();
					dismissProgressDialog();
					if (isSuccess) {
						Map<String, Object> returnMap = (Map<String, Object>) obj;
						if (returnMap != null) {
							if (returnMap.get("pageParams") != null) {
								Map<String, Object> pageParmsMap = (Map<String, Object>) (returnMap.get("pageParams"));
								// A missing pageParams or pageTotal gives 0. The next pull-up,
								// with currentPage 2 > 0, then reports no more records.
								pageTotal = (Integer) (pageParmsMap.get("pageTotal") == null ? 0 : pageParmsMap.get("pageTotal"));
							} else {
								pageTotal = 0;
							}
							List<Map<String, Object>> orderList = (List<Map<String, Object>>) (returnMap.get("orderList"));
							// Rows are stored in the database instead of being added to data. Null
							// fields become "", and prem is converted with string concatenation so
							// a numeric value is kept as text.
							for (int i = 0; i < orderList.size(); i++) {
								OrderQueryItem mItem = new OrderQueryItem();
								mItem.setOrderNo(orderList.get(i).get("orderNo") == null ? "" : (String) orderList.get(i).get("orderNo"));
								mItem.setOperateDate(orderList.get(i).get("operateDate") == null ? "" : (String) orderList.get(i).get("operateDate"));
								mItem.setPrem(orderList.get(i).get("prem") == null ? "" : "" + orderList.get(i).get("prem"));
								mItem.setOrderStatus(orderList.get(i).get("orderStatus") == null ? "" : (String) orderList.get(i).get("orderStatus"));
								mItem.setPlateNumber(orderList.get(i).get("plateNumber") == null ? "" : (String) orderList.get(i).get("plateNumber"));
								mItem.setInsurant(orderList.get(i).get("insurant") == null ? "" : (String) orderList.get(i).get("insurant"));
								mItem.setOrderId(orderList.get(i).get("orderId") == null ? "" : (String) orderList.get(i).get("orderId"));
								SaveToDatabase(mItem);
							}
							// Runs after the whole page is saved and rebuilds data from the entire
							// table, which is how appended pages accumulate.
							setData();
							refreshCurrentPage = currentPage;
							currentPage++;
						} else {
							showToast("oops！当前系统出现未知的错误，请稍后重新尝试操作！", 2000);
						}
					} else {
						// The adapter is still notified on failure, so the empty view can appear
						// when nothing is cached.
						mHandler.sendEmptyMessage(0);
						mList.onRefreshComplete();
						showToast((String) obj, 2000);
					}
				}
			}, getLocalUserId(), String.valueOf(currentPage), false, "0");
		}
	}
	/**
	 * A DbException is only logged; that item is skipped and the caller's loop continues with the
	 * next row.
	 */
	protected void SaveToDatabase(OrderQueryItem mItem) {
		try {
			mDbUtil.saveBindingId(mItem);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	protected void setData() {
		try {
			data.clear();
			// Only rows whose orderStatus equals 0 are listed; the text search below applies no
			// status filter.
			List<OrderQueryItem> list = mDbUtil.findAll(Selector.from(OrderQueryItem.class).where("orderStatus", "=", 0));
			if (list != null) {
				data.addAll(list);
			}
			addListsToData();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void addListsToData() {
		mHandler.sendEmptyMessage(0);
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (data.size() == 0) {
				// The empty-page view is attached only when the rebuilt list has no rows.
				mList.setEmptyView(getListEmptView(R.drawable.empty_page_order));
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	private void searchOrder(String str) {
		data.clear();
		// A blank query restores the status-filtered list instead of searching.
		if (str == null || str.trim().equals("")) {
			setData();
		} else {
			searchFromDB(data, str);
			addListsToData();
		}
	}

	private void searchFromDB(List<OrderQueryItem> lis, String str) {
		List<OrderQueryItem> list = new ArrayList<OrderQueryItem>();
		try {
			// Matches str anywhere in orderNo, plateNumber or insurant, with the three LIKE tests
			// joined by OR.
			list =
					mDbUtil.findAll(Selector.from(OrderQueryItem.class).where("orderNo", "like", "%" + str + "%").or("plateNumber", "like",
							"%" + str + "%").or("insurant", "like", "%" + str + "%"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list != null) {
			lis.addAll(list);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Clearing the table here keeps cached orders from appearing when the screen is opened
			// again.
			mDbUtil.deleteAll(OrderQueryItem.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str;
			if (edt.getText() == null) {
				str = "";
			} else {
				str = edt.getText().toString().trim();
			}
			try {
				searchOrder(str);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * flag false (pull-down) deletes every cached row; flag true keeps them so the next page is
	 * appended.
	 */
	private void checkIfGetMore(boolean flag){
		if(!flag){
			try {
				mDbUtil.deleteAll(OrderQueryItem.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			initData(false, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			initData(true, true);
		}
	};

}
