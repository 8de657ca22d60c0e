/*
 * Shows the signed-in user's client list page by page, using a local xUtils database table as the
 * accumulator. Each server response from queryClientList is parsed into MyClentListItem rows saved
 * with saveBindingId, and setData then reloads every stored row into the adapter's list. Pull-up
 * requests the next page, while pull-down clears the table and starts again from page 1;
 * currentPage and pageTotal carry the paging state between requests. Typing in the search field
 * re-filters the same table with LIKE queries instead of contacting the server. The table is
 * emptied when the activity is destroyed, so rows do not outlive one visit.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.renrato.app.R;
import com.renrato.app.adapter.MyClientListAdapter;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager.IAccountManager;
import com.renrato.app.javabean.MyClentListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyClientActivity extends BaseActivity {

	private PullToRefreshListView mList;
	private List<MyClentListItem> data;
	private MyClientListAdapter mAdapter;
	private EditText edt;

	private IAccountManager mAccountManager;

	/**
	 * Next page to request; it advances only after a successful response, so a failed request is
	 * retried with the same number.
	 */
	private int currentPage = 1;
	/**
	 * Page count reported by the server; -1 means no response has been parsed yet, which lets the
	 * first pull-up pass the end-of-list check.
	 */
	private int pageTotal = -1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (data.size() == 0) {
				mList.setEmptyView(getListEmptView(R.drawable.empty));
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_temp);
		initView();
		// The first load passes true so the table is not cleared; since pageTotal is still -1 it
		// requests page 1.
		initData(true);
	}

	private void initView() {
		setTitle(null, "我的客户");
		setTitleBack(null);

		edt = findViewById(R.id.edt);

		data = new ArrayList<MyClentListItem>();
		mList = findViewById(R.id.mList);
		// BOTH enables pull-down to reload and pull-up to load the next page, wired through
		// mOnRefreshListener2.
		mList.setMode(Mode.BOTH);
		mAdapter = new MyClientListAdapter(this, data);
		mList.setAdapter(mAdapter);

		edt.addTextChangedListener(mTextWatcher);
		mList.setOnRefreshListener(mOnRefreshListener2);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initData(boolean getMore) {
		// A pull-down starts again from the first page. With checkIfGetMore, it also clears the
		// cached rows before the request.
		if (!getMore) {
			currentPage = 1;
		}

		// Example: with pageTotal 3, three successful loads leave currentPage at 4, so the next
		// pull-up only shows a toast, and the refresh header is closed after a one-second delay
		// instead of at once.
		if (getMore && currentPage > pageTotal && pageTotal != -1) {
			showToast("没有更多记录", 2000);
			mList.postDelayed(new Runnable() {
				@Override
				public void run() {
					mList.onRefreshComplete();
				};
			}, 1000);
		} else {
			checkIfGetMore(getMore);
			mAccountManager = mBusinessManager.getInterface(IAccountManager.ID);
			showLoadProgressDilog("", "努力加载中。。。", true, true);
			mAccountManager.queryClientList(new OnResponseListener() {
				@Override
				public void onResponse(boolean isSuccess, int what, Object response) {
					// The refresh indicator is closed on both success and failure; on failure the
					// response is expected to be the error message String.
					mList.onRefreshComplete();
					if (isSuccess) {
						ParseData(response);
						currentPage++;
						setData();
					} else {
						showToast((String) response, 2000);
					}
					dismissProgressDialog();
				}
			}, getLocalUserId(), String.valueOf(currentPage));
		}
	}

	@SuppressWarnings("unchecked")
	protected void ParseData(Object response) {
		// A missing customerList becomes an empty list; a missing pageParms or pageTotal sets
		// pageTotal to 0, which ends paging after this page. pageTotal must arrive as an Integer
		// for the cast.
		Map<String, Object> returnMap = (Map<String, Object>) response;
		List<Map<String, Map<String, Object>>> customerList = (List<Map<String, Map<String, Object>>>) (returnMap.get("customerList") == null ? new ArrayList<Map<String, Map<String, Object>>>()
				: returnMap.get("customerList"));
		if (returnMap.get("pageParms") != null) {
			Map<String, Object> pageParmsMap = (Map<String, Object>) returnMap.get("pageParms");
			pageTotal = (Integer) (pageParmsMap.get("pageTotal") == null ? 0 : pageParmsMap.get("pageTotal"));
		} else {
			pageTotal = 0;
		}
		for (int i = 0; i < customerList.size(); i++) {
			MyClentListItem mMyClentListItem = new MyClentListItem();
			// A null entry stops the loop, so later entries in the same response are not saved.
			if (customerList.get(i) == null)
				break;
			// Each field is stored as a String; a null value becomes an empty string and any other
			// value is converted by string concatenation.
			mMyClentListItem.setId(customerList.get(i).get("id") == null ? "" : customerList.get(i).get("id") + "");
			mMyClentListItem.setClientSerialno(customerList.get(i).get("clientSerialno") == null ? "" : customerList.get(i).get("clientSerialno") + "");
			mMyClentListItem.setPartyName(customerList.get(i).get("partyName") == null ? "" : customerList.get(i).get("partyName") + "");
			mMyClentListItem.setPolicyNo(customerList.get(i).get("policyNo") == null ? "" : customerList.get(i).get("policyNo") + "");
			mMyClentListItem.setMobile(customerList.get(i).get("mobile") == null ? "" : customerList.get(i).get("mobile") + "");

			// Clients without customerCarInfo get empty licence, frame and engine numbers rather
			// than null.
			if (customerList.get(i).get("customerCarInfo") != null) {
				Map<String, Object> carInfo = (Map<String, Object>) customerList.get(i).get("customerCarInfo");
				mMyClentListItem.setLicenseNo("" + (carInfo.get("licenseNo") == null ? "" : carInfo.get("licenseNo")));
				mMyClentListItem.setFrameNo("" + (carInfo.get("frameNo") == null ? "" : carInfo.get("frameNo")));
				mMyClentListItem.setEngineNo("" + (carInfo.get("engineNo") == null ? "" : carInfo.get("engineNo")));
			} else {
				mMyClentListItem.setLicenseNo("");
				mMyClentListItem.setFrameNo("");
				mMyClentListItem.setEngineNo("");
			}

			SaveToDatabase(mMyClentListItem);

		}
	}

	protected void SaveToDatabase(MyClentListItem mItem) {
		try {
			mDbUtil.saveBindingId(mItem);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	protected void setData() {
		try {
			// The list is rebuilt from the whole table, so after page 2 it holds the rows of pages
			// 1 and 2 together.
			data.clear();
			List<MyClentListItem> list = mDbUtil.findAll(Selector.from(MyClentListItem.class));
			if (list == null) {
				list = new ArrayList<MyClentListItem>();
			}
			data.addAll(list);
			addListsToData();
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every keystroke triggers a new database query; exceptions from the search are
			// swallowed.
			String key = "";
			if (edt.getText() == null) {
				key = "";
			} else {
				key = edt.getText().toString().trim();
			}
			try {
				searchOrder(key);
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

	private OnRefreshListener2<ListView> mOnRefreshListener2 = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			initData(false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			initData(true);
		}
	};

	private void addListsToData() {
		mHandler.sendEmptyMessage(0);
	}

	private void searchOrder(String key) {
		// An empty or blank key restores the full table; otherwise only matching rows remain.
		data.clear();
		if (key == null || key.trim().equals("")) {
			setData();
		} else {
			searchFromDB(data, key);
			addListsToData();
		}
	}

	private void searchFromDB(List<MyClentListItem> resultList, String key) {
		List<MyClentListItem> list = new ArrayList<MyClentListItem>();

		try {
			// Matches the key as a substring of partyName, mobile or policyNo; on a database error
			// list keeps its empty value, and a null result adds nothing.
			list = mDbUtil.findAll(Selector.from(MyClentListItem.class).where("partyName", "like", "%" + key + "%").or("mobile", "like", "%" + key + "%").or("policyNo", "like", "%" + key + "%"));
		} catch (DbException e) {
			e.printStackTrace();
		}

		if (list != null) {
			resultList.addAll(list);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			mDbUtil.deleteAll(MyClentListItem.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void checkIfGetMore(boolean getMore) {
		// Only a pull-down reload passes false here, clearing the stored pages so the reloaded
		// first page replaces them.
		if (!getMore) {
			try {
				mDbUtil.deleteAll(MyClentListItem.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

}
