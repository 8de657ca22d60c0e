/*
 * Shows the experience ranking from the account manager's queryRank call in a pull-to-refresh
 * list. onCreateView builds the list and its RandlistAdpter over mDataList, then starts the query;
 * pulling to refresh runs it again. Each response closes the progress dialog and refresh
 * indicator, then PaserData rebuilds mDataList in place and notifies the adapter.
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
public class ExperienceFragment extends MBaseFragment {

	private ScoreRandActivity host;

	private View v;

	private RandlistAdpter mAdapter;

	private PullToRefreshListView mListView;
	/**
	 * Shared with the adapter, so it is only cleared and refilled, never replaced.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be a ScoreRandActivity; any other activity makes this cast throw.
		host = (ScoreRandActivity) getActivity();
		initview(inflater);
		initData();
		return v;
	}

	private void initData() {
		host.showLoadProgressDilog("", "", true, true);
		IBusinessManager.IAccountManager manager = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		manager.queryRank(new OnResponseListener() {
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
			    host.dismissProgressDialog();
				if(mListView != null) {
                    mListView.onRefreshComplete();
                }
                if (isSuccess) {
                    PaserData(obj);
                } else {
                    // String.valueOf turns a null obj into text instead of throwing.
                    host.showToast(String.valueOf(obj), 2000);
                }
			};
		});
	}

	@SuppressWarnings("unchecked")
	protected void PaserData(Object obj) {
		Map<String, Object> returnMap = (Map<String, Object>) obj;

		// A null payload shows an error toast and leaves the current list untouched.
		if (returnMap == null) {
			host.showToast("返回数据有误！");
			return;
		}

		List<Map<String, Object>> totleIntegralRankList = (List<Map<String, Object>>) returnMap.get("totalExperienceRank");
		// A missing or empty list clears mDataList and shows the empty view.
		if (totleIntegralRankList == null || totleIntegralRankList.size() == 0) {
			mDataList.clear();
			mListView.setEmptyView(host.getListEmptView(R.drawable.empty));
		} else {
			mDataList.clear();
			for (int i = 0; i < totleIntegralRankList.size(); i++) {
				// Flattens each entry into its userInfo map with the entry's count added, e.g.
				// {userInfo:{...}, count:12} becomes that userInfo map plus count 12. A null entry
				// or missing userInfo yields a fresh map, a missing count becomes an empty string,
				// and the response's own userInfo map is modified and stored rather than a copy.
				Map<String, Object> map = null == totleIntegralRankList.get(i) ? new HashMap<String, Object>() : totleIntegralRankList.get(i);
				Map<String, Object> userMap = map.get("userInfo") == null ? new HashMap<String, Object>() : (Map<String, Object>) map.get("userInfo");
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
		// Pull-to-refresh repeats the full query, which replaces the list contents.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
		mListView.setAdapter(mAdapter);
	}
}
