/*
 * Shows a paged list of orders requested with status "2", saving each fetched row to a local
 * database table tagged with `status` and rebuilding the visible list from that table. Resume and
 * pull-down clear this tab's saved rows and load page 1. Pull-up fetches the next page and appends
 * it. Text in the search box filters the saved rows by order number, plate number or insured name.
 * The `data` list is shared with the adapter and refilled in place, and every change reaches the
 * screen through `mHandler`.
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
import com.renrato.app.adapter.OrderListAdapter_YZF;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.OrderQueryItem;
import com.renrato.app.ui.activity.OrderQueryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class OrderTab_YZF extends MBaseFragment {

	// Backing list handed to the adapter. It is only cleared and refilled, never reassigned, so
	// the adapter always reads this same object.
	private List<OrderQueryItem> data = new ArrayList<OrderQueryItem>();

	private View v;

	private PullToRefreshListView mList;

	private OrderListAdapter_YZF mAdapter;
	// Total page count from the last response. -1 means no response yet, which turns off the "no
	// more records" check in initData.
	private Integer pageTotal = -1;

	// Written into each saved row's tab column and used in every query and delete, so this
	// fragment touches only its own rows of the shared table.
	private String status = "2";
	// Page to request next. Non-more loads reset it to 1, and each successful response advances it
	// by one.
	private int currentPage = 1;
	// Page number of the last successful load; a non-more load starts again from page 1.
	private int refreshCurrentPage = 1;
	private EditText et;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (data.size() == 0) {
				mList.setEmptyView(mActivity
						.getListEmptView(R.drawable.empty_page_order));
			}
			mAdapter.notifyDataSetChanged();
		}
	};
	private boolean queryall;

	// Keeps a search box owned by the host and a flag that is passed unchanged to getOrderList.
	@SuppressLint("ValidFragment")
	public OrderTab_YZF(EditText et, boolean queryall) {
		this.et = et;
		this.queryall = queryall;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initview(inflater);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume discards the loaded pages and reloads page 1 with the progress dialog.
		initData(false, false);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Starts each fragment instance with none of its rows in the order table, so search never
			// sees rows left from before.
			mActivity.mDbUtil.delete(OrderQueryItem.class, WhereBuilder.b("tab", "=", status));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		// Detaches the watcher because initview attaches it again on each new view; without this,
		// a recreated view would run searches twice per keystroke.
		et.removeTextChangedListener(mTextWatcher);
		super.onDestroyView();
	}

	private void initview(LayoutInflater inflater) {
		v = inflater.inflate(R.layout.order_tab, null);
		mList = v.findViewById(R.id.mlist);
		mList.setLayoutParams(new ViewGroup.LayoutParams(mActivity
				.getWindowManager().getDefaultDisplay().getWidth(), mActivity
				.getWindowManager().getDefaultDisplay().getHeight()));
		// BOTH lets pull-down and pull-up each reach mOnRefreshListener2.
		mList.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new OrderListAdapter_YZF((OrderQueryActivity) getActivity(),
				data);
		mList.setAdapter(mAdapter);
		et.addTextChangedListener(mTextWatcher);
		  mList.setOnRefreshListener(mOnRefreshListener2);

	}

	// getMore fetches currentPage and appends it, while false restarts at page 1. ifRefresh skips
	// the progress dialog because the pull gesture already shows a loading indicator.
	private void initData(boolean getMore, boolean ifRefresh) {
		if (!getMore) {
			currentPage = 1;
		}
		// Example: with pageTotal 3 after pages 1–3, currentPage is 4, so a pull-up only toasts
		// and ends the pull animation after one second. If pageParams was missing, pageTotal is 0,
		// so every pull-up stops here.
		if (getMore && currentPage > pageTotal && pageTotal != -1) {
			mActivity.showToast("没有更多记录", 2000);
			mList.postDelayed(new Runnable() {
				@Override
				public void run() {
					mList.onRefreshComplete();
				}
			}, 1000);
			return;
		}
		// A non-more request empties the list and this tab's rows first; load-more keeps them and
		// appends the newly fetched page.
		checkIfGetMore(getMore);

		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);

		if (!ifRefresh) {
			mActivity.showLoadProgressDilog("", "努力加载中。。。", true, true);
		}

		mOrderMananer.getOrderList(new OnResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				// Ends the pull indicator and the dialog before the result is checked, so both
				// success and failure stop them.
				mList.onRefreshComplete();
				mActivity.dismissProgressDialog();

				if (isSuccess) {
					
					Map<String, Object> returnMap = (Map<String, Object>) obj;
					if (returnMap != null) {
						Map<String, Object> pageParmsMap;
						if (returnMap.get("pageParams") != null) {
							pageParmsMap = (Map<String, Object>) returnMap
									.get("pageParams");
							// A missing pageTotal counts as 0 pages.
							pageTotal = (Integer) (pageParmsMap
									.get("pageTotal") == null ? 0
									: pageParmsMap.get("pageTotal"));
						} else {
							pageTotal = 0;
						}
						List<Map<String, Object>> orderList = (List<Map<String, Object>>) returnMap
								.get("orderList");

						// Builds one row per order, with missing fields stored as "". prem is
						// turned into text by concatenation, so numeric values are accepted too.
						for (int i = 0; i < orderList.size(); i++) {
							OrderQueryItem mItem = new OrderQueryItem();

							mItem.setOrderNo(orderList.get(i).get("orderNo") == null ? ""
									: (String) orderList.get(i).get("orderNo"));
							mItem.setOperateDate(orderList.get(i).get(
									"operateDate") == null ? "" : (String) orderList
									.get(i).get("operateDate"));
							mItem.setPrem(orderList.get(i).get("prem") == null ? ""
									: orderList.get(i).get("prem") + "");
							mItem.setOrderStatus(orderList.get(i).get(
									"orderStatus") == null ? ""
									: (String) orderList.get(i).get(
											"orderStatus"));
							mItem.setPlateNumber(orderList.get(i).get(
									"plateNumber") == null ? ""
									: (String) orderList.get(i).get(
											"plateNumber"));
							mItem.setInsurant(orderList.get(i).get("insurant") == null ? ""
									: (String) orderList.get(i).get("insurant"));
							mItem.setOrderId(orderList.get(i).get("orderId") == null ? ""
									: (String) orderList.get(i).get("orderId"));
							
							mItem.setVaild(orderList.get(i).get("vaild")==null?"":(String)orderList.get(i).get("vaild"));
							mItem.setCityCode(orderList.get(i).get("cityCode")==null?"":(String)orderList.get(i).get("cityCode"));
							mItem.setCompanyCode(orderList.get(i).get("companyCode")==null?"":(String)orderList.get(i).get("companyCode"));
							mItem.setPayeeName(orderList.get(i).get("payeeName")==null?"":(String)orderList.get(i).get("payeeName"));
							mItem.setTab(status);
							SaveToDatabase(mItem);
						}
						// Reads back this tab's rows of the table, which hold every page loaded
						// since the last non-more request.
						setData();

						// Records the page just loaded, then advances the page for the next
						// pull-up.
						refreshCurrentPage = currentPage;
                      currentPage ++;
					} else {

						mActivity.showToast(
								"oops！当前系统出现未知的错误，请稍后重新尝试操作！", 2000);
					}
				} else {

					mList.onRefreshComplete();
					// On failure the response object is shown as the message text.
					mActivity.showToast((String) obj, 2000);
				}
			}
		}, mActivity.getLocalUserId(), currentPage + "", queryall,"2");

	}

	protected void SaveToDatabase(OrderQueryItem mItem) {
		try {
			mActivity.mDbUtil.saveBindingId(mItem);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// Replaces `data` with every saved row for this tab, treating a null result as empty. If the
	// query throws, `data` is left as it was and no refresh is posted.
	protected void setData() {
		try {
			List<OrderQueryItem> list = mActivity.mDbUtil
					.findAll(Selector.from(OrderQueryItem.class).where("tab", "=", status));

			data.clear();
			data.addAll(list == null ? new ArrayList<OrderQueryItem>() : list);

			mHandler.sendEmptyMessage(0);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			// Pull-down: restart from page 1 without the dialog.
			initData(false,true);
			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			// Pull-up: request currentPage, which holds the next page after a successful load.
			initData(true,true);
		}
	};

	// Empties the list and notifies the adapter at once, so old rows disappear before the response
	// arrives. The tab's saved rows are then deleted.
	private void checkIfGetMore(boolean flag) {
		if (!flag) {
			try {
				data.clear();
				mAdapter.notifyDataSetChanged();
				mActivity.mDbUtil.delete(OrderQueryItem.class, WhereBuilder.b("tab", "=", status));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Reads the whole box text from `et`, trimmed, instead of using `s`.
			String text;

			if (et.getText() == null) {
				text = "";
			} else {
				text = et.getText().toString().trim();

			}

			// Any exception from searching is dropped, so typing can never end the fragment.
			try {
			searchOrder(text);
			} catch (Exception e) {
				
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	// Blank text restores the full saved list through setData. Other text fills `data` with
	// matching rows only.
	private void searchOrder(String text) {
		data.clear();

		if (text == null || text.trim().equals("")) {
			setData();
		} else {
			searchFromDB(data, text);
			mHandler.sendEmptyMessage(0);
			System.out.println();
		}
	}

	// Matches rows where tab equals `status` AND (orderNo, plateNumber or insurant contains the
	// text). Example: "A12" matches orderNo "XA123". If the query throws, nothing is added, so the
	// list shows empty.
	private void searchFromDB(List<OrderQueryItem> data2, String text) {
		List<OrderQueryItem> list = new ArrayList<OrderQueryItem>();
		try {
			list = mActivity.mDbUtil
					.findAll(Selector
							.from(OrderQueryItem.class)
							.where("tab", "=", status).and(WhereBuilder.b("orderNo", "like", "%" + text + "%")
							.or("plateNumber", "like", "%" + text + "%")
							.or("insurant", "like", "%" + text + "%")));

		} catch (DbException e) {
			e.printStackTrace();
		}

		data2.addAll(list == null ? new ArrayList<OrderQueryItem>() : list);

	}

}
