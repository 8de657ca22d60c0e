/*
 * Loads the users invited by the signed-in user in one queryInviteUser request, converts each
 * entry to a MyInvitationListItem, stores it through saveBindingId, and then fills the adapter's
 * list from the local table with setData. The search box filters the same table by userName
 * without a further request. addListsToData refreshes the adapter directly on the calling thread
 * and attaches an empty-page view when nothing is listed. There is no paging, and the stored rows
 * are deleted in onDestroy.
 */
package com.renrato.app.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.renrato.app.R;
import com.renrato.app.adapter.MyInvitationListAdapter;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager.IAccountManager;
import com.renrato.app.javabean.MyInvitationListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCompanyActivity extends BaseActivity {

	private PullToRefreshListView mList;
	private List<MyInvitationListItem> data;
	private MyInvitationListAdapter mAdapter;
	private EditText edt;

	/**
	 * Prefix for each row's icon address; the entry's userID, or an empty string, is appended to
	 * it.
	 */
	private static final String iconUrlPre = "http://203.0.113.10/appService/getHeadImage?userId=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invitation);
		initView();

		initData();
	}

	private void initView() {
		setTitle(null, "我的邀请");
		setTitleBack(null);

		edt = findViewById(R.id.edt);
		edt.addTextChangedListener(mTextWatcher);

		data = new ArrayList<MyInvitationListItem>();
		mList = findViewById(R.id.mList);
		// The adapter shares the data list, so changes made to data appear once
		// notifyDataSetChanged is called.
		mAdapter = new MyInvitationListAdapter(this, data, mImageLoader);
		mList.setAdapter(mAdapter);
	}

	@SuppressWarnings("unchecked")
	private void initData() {

		IAccountManager accountMgr = mBusinessManager.getInterface(IAccountManager.ID);
		showLoadProgressDilog("", "努力加载中。。。", true, true);
		accountMgr.queryInviteUser(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object response) {
				// The progress dialog is closed before the response is examined, so it goes away
				// on success and failure alike.
				dismissProgressDialog();
				if (isSuccess) {
					Map<String, Object> inviteInfoMap = (Map<String, Object>) response;

					List<Map<String, Object>> inviteInfoList = (List<Map<String, Object>>) inviteInfoMap.get("inviteFriendList");

					// A missing or empty inviteFriendList shows a toast and the empty-page view
					// without touching the table.
					if (inviteInfoList != null && inviteInfoList.size() != 0) {
						for (int i = 0; i < inviteInfoList.size(); i++) {
							MyInvitationListItem myInvitationListItem = new MyInvitationListItem();
							// Count, integral and userName are kept as strings; a null value
							// becomes an empty string.
							myInvitationListItem.setCount("" + (inviteInfoList.get(i).get("count") == null ? "" : inviteInfoList.get(i).get("count")));
							myInvitationListItem.setIntegral("" + (inviteInfoList.get(i).get("integral") == null ? "" : inviteInfoList.get(i).get("integral")));
							myInvitationListItem.setUserName("" + (inviteInfoList.get(i).get("userName") == null ? "" : inviteInfoList.get(i).get("userName")));
							myInvitationListItem.setIconUrl(iconUrlPre + (inviteInfoList.get(i).get("userID") == null ? "" : inviteInfoList.get(i).get("userID")));
							SaveToDatabase(myInvitationListItem);
						}
						// setData runs once after the loop and lists every row in the table,
						// including any rows stored before this request.
						setData();
					} else {
						showToast("没有邀请记录！", 2000);
						// 没有邀请记录！
						mList.setEmptyView(getListEmptView(R.drawable.empty_page_intvite));
					}

				} else {
					showToast((String) response, 2000);
				}
			}
		}, getLocalUserId());
	}

	protected void SaveToDatabase(MyInvitationListItem mItem) {
		try {
			mDbUtil.saveBindingId(mItem);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	protected void setData() {
		try {
			data.clear();
			List<MyInvitationListItem> items = mDbUtil.findAll(Selector.from(MyInvitationListItem.class));
			if (items == null) {
				items = new ArrayList<MyInvitationListItem>();
			}
			data.addAll(items);
			addListsToData();
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String key = "";
			if (edt.getText() == null) {
				key = "";
			} else {
				key = edt.getText().toString().trim();
			}
			// On an exception the adapter is still notified, so the list reflects whatever data
			// holds after it was cleared.
			try {
				searchOrder(key);
			} catch (Exception e) {
				e.printStackTrace();
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void searchOrder(String key) {
		// Clearing first means a blank key reloads every row and any other key shows only the
		// matches.
		data.clear();
		if (key == null || key.trim().equals("")) {
			setData();
		} else {
			searchFromDB(data, key);
			addListsToData();
		}
	}

	private void searchFromDB(List<MyInvitationListItem> inviteList, String key) {
		List<MyInvitationListItem> list = new ArrayList<MyInvitationListItem>();

		try {
			// Substring match on userName; a database error leaves the empty result in place.
			list = mDbUtil.findAll(Selector.from(MyInvitationListItem.class).where("userName", "like", "%" + key + "%"));

		} catch (DbException e) {
			e.printStackTrace();
		}

		if (list != null) {
			inviteList.addAll(list);
		}
	}

	private void addListsToData() {
		// The empty view is attached only when no row is listed.
		if (data.size() == 0) {
			mList.setEmptyView(getListEmptView(R.drawable.empty_page_intvite));
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			mDbUtil.deleteAll(MyInvitationListItem.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
