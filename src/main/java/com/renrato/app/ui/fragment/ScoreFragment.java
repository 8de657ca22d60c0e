/*
 * Shows a pull-to-refresh ranking list inside ScoreRandActivity. onCreateView stores the host,
 * builds the list and its adapter, then starts the first queryRank call, and each pull-down calls
 * initData again. The callback ends the loading dialog and the refresh spinner. It then either
 * rebuilds the shared mDataList from the response's "totleIntegralRank" rows or shows the error
 * text as a toast.
 */
package com.renrato.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrato.app.R;
import com.renrato.app.adapter.RandlistAdpter;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.ui.activity.ScoreRandActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ScoreFragment extends MBaseFragment {

	public ScoreFragment() {
	}

	private PullToRefreshListView mListView;
	private View v;
	private RandlistAdpter mAdapter;
	/**
	 * RandlistAdpter receives this list once, in initview. PaserData clears and refills this same
	 * list, so the field must not be given a new list.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	private ScoreRandActivity host;

	/**
	 * host must be set before initview, which passes it to the adapter. initview must run before
	 * initData, because the callback uses mListView and mAdapter. The cast throws
	 * ClassCastException under any other activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.host = (ScoreRandActivity) getActivity();
		initview(inflater);
		initData();
		return v;
	}

	private void initData() {
		host.showLoadProgressDilog("", "", true, true);
		IBusinessManager.IAccountManager mSystemManager = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		mSystemManager.queryRank(new OnResponseListener() {
			@Override
			public void onResponse(boolean isSuccess, int what, Object response) {
				// This runs on both success and failure, so the dialog and the spinner are always
				// cleared before the result is handled.
				host.dismissProgressDialog();
				if (null != mListView) {
					mListView.onRefreshComplete();
				}
				if (isSuccess) {
					PaserData(response);
				} else {
					host.showToast(String.valueOf(response), 2000);
				}
			}
		});
	}

	/**
	 * 解析数据
	 * 
	 * @param response
	 */
	protected void PaserData(Object response) {
		// response must be a Map or null; any other type makes this cast throw ClassCastException.
		// On null, the early return leaves the old rows in place and skips notifyDataSetChanged.
		Map<String, Object> returnMap = (Map<String, Object>)response;
		if(returnMap == null){
			host.showToast("返回数据有误！");
			return;
		}
		List<Map<String, Object>> totleIntegralRankList = (List<Map<String, Object>>) returnMap.get("totleIntegralRank");
		// When the list is missing or empty, mDataList is cleared and the empty view is set.
		// Otherwise mDataList is cleared and rebuilt.
		if(totleIntegralRankList == null || totleIntegralRankList.size() == 0){
			mDataList.clear();
			mListView.setEmptyView(host.getListEmptView(R.drawable.empty));
		}else {
			mDataList.clear();
			for (int i = 0; i < totleIntegralRankList.size(); i++) {
				Map<String, Object> map = totleIntegralRankList.get(i) == null ? new HashMap<String, Object>() : totleIntegralRankList.get(i);
				// The row is the response's own "userInfo" map, with the entry's "count" written
				// into it. For example, {"count": 120, "userInfo": {...}} becomes that userInfo
				// map plus "count"→120, and a null entry becomes a map holding only "count"→"".
				Map<String, Object> userMap = (Map<String, Object>) (map.get("userInfo") == null ? new HashMap<String, Object>() : map.get("userInfo"));
				userMap.put("count", map.get("count") == null ? "" : map.get("count"));
				mDataList.add(userMap);
			}
		}
		mAdapter.notifyDataSetChanged();

	}

	private void initview(LayoutInflater inflater) {
		v = inflater.inflate(R.layout.score_fragment_item, null);
		mListView = v.findViewById(R.id.mList);
		mAdapter = new RandlistAdpter(host, mDataList);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		mListView.setAdapter(mAdapter);
	}
}
