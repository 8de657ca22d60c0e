/*
 * Shows the experience ranking. On view creation and on each pull-to-refresh, it calls queryRank
 * and reads the "totalExperienceRank" list from the response. Each entry's userInfo map, with the
 * entry's count added, becomes one row in `mDataList`, which the adapter displays.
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
public class RandFragment_Experience extends MBaseFragment {

	private View v;
	private PullToRefreshListView mListView;
	private RandlistAdpter mAdapter;
	/**
	 * Rows shared with the adapter. Each row is a userInfo map plus a "count" key.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	private ScoreRandActivity host;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		host = (ScoreRandActivity) getActivity();
		initview(inflater);
		initData();
		return v;
	}

	private void initData() {
		// The progress dialog is shown for every load, including pull-to-refresh.
		host.showLoadProgressDilog("", "", true, true);
		IBusinessManager.IAccountManager manager = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		manager.queryRank(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				host.dismissProgressDialog();
				if (mListView != null) {
					// Ends the pull animation whether the request succeeded or failed.
					mListView.onRefreshComplete();
				}
				if (isSuccess) {
					PaserData(obj);

				} else {
					host.showToast(String.valueOf(obj), 2000);
				}
			}
		});

	}

	@SuppressWarnings("unchecked")
	protected void PaserData(Object obj) {
		Map<String, Object> returnMap = (Map<String, Object>) obj;
		if (returnMap == null) {
			host.showToast("返回数据有误！");
			return;
		}

		List<Map<String, Object>> totleIntegralRankList = (List<Map<String, Object>>) returnMap
				.get("totalExperienceRank");
		Map<String, Object> map;
		if (totleIntegralRankList == null
				|| totleIntegralRankList.size() == 0) {
			// An empty or missing ranking clears rows from an earlier load in mDataList
			// and attaches the empty view.
			mDataList.clear();
			mListView.setEmptyView(host.getListEmptView(R.drawable.empty));
		} else {
			mDataList.clear();
			for (int i = 0; i < totleIntegralRankList.size(); i++) {
				if (totleIntegralRankList.get(i) == null) {
					map = new HashMap<String, Object>();
				} else {
					map = totleIntegralRankList.get(i);
				}
				// A null entry or missing userInfo gives a fresh map holding only count, and a
				// missing count is stored as "". Otherwise the response's own userInfo map gets
				// the count key.
				Map<String, Object> userMap = (Map<String, Object>) (map
						.get("userInfo") == null ? new HashMap<String, Object>()
						: map.get("userInfo"));
				userMap.put("count",
						map.get("count") == null ? ""
								: map.get("count"));
				mDataList.add(userMap);
			}
		}

		mAdapter.notifyDataSetChanged();

	}

	private void initview(LayoutInflater inflater) {
		v = inflater.inflate(R.layout.score_fragment_item2, null);
		mListView = v.findViewById(R.id.mList);
		// Uses the same adapter class as RandFragment_Score but passes 1 where that fragment
		// passes 0.
		mAdapter = new RandlistAdpter(host, mDataList, 1);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						initData();
					}
				});
		mListView.setAdapter(mAdapter);
	}
}
