/*
 * Lists one group of integral-mall products in a pull-to-refresh list hosted by HomeActivity.
 * onCreateView keeps the host and wires a ScoreListAdapter_shiwuka to mDataList. It then requests
 * getIntegralMall, and each pull-down repeats that request. A successful reply clears mDataList,
 * and parseData turns every group whose scoreType is "2" into a list of ScoreItem_02 via addData,
 * then notifies the adapter. A failed reply shows its text in a toast and leaves the current rows
 * alone.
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
import com.renrato.app.adapter.ScoreListAdapter_shiwuka;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.ScoreItem_02;
import com.renrato.app.ui.activity.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ScoreFragmentItem_shiwuka extends MBaseFragment {
	public ScoreFragmentItem_shiwuka() {
	}

	private PullToRefreshListView mListView;
	private View v;
	private ScoreListAdapter_shiwuka mAdapter;
	private HomeActivity host;

	/**
	 * Holds one inner list per group that passes the type test, in response order. The adapter
	 * gets this list in initview, so it is only ever cleared and refilled, never replaced.
	 */
	List<List<ScoreItem_02>> mDataList = new ArrayList<List<ScoreItem_02>>();

	/**
	 * The cast fails with ClassCastException unless the activity is a HomeActivity. host must be
	 * assigned before initview builds the adapter, and initview must run before initData, since
	 * the callback touches mListView and mAdapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.host = (HomeActivity) getActivity();
		initview(inflater);
		initData();
		return v;
	}

	private void initData() {
		IBusinessManager.IIntegralManager mSystemManager = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_INTEGRAL_MANAGER);
		mSystemManager.getIntegralMall(new OnResponseListener() {
			@Override
			public void onResponse(boolean isSuccess, int what, Object response) {
				// The spinner is stopped before the branch, so it ends on failure as well as
				// success.
				if (null != mListView) {
					mListView.onRefreshComplete();
				}
				if (isSuccess) {
					mDataList.clear();
					parseData(response);
				} else {
					host.showToast(String.valueOf(response), 2000);
				}
			}
		}, "");
	}

	/**
	 * 解析数据
	 * 
	 * @param response
	 */
	protected void parseData(Object response) {
		// A non-Map response makes this cast throw ClassCastException. A missing group list, a
		// null group or a missing "integralProducts" is read as an empty list instead of null.
		Map<String, Object> returnMap = (Map<String, Object>) response;
		if (returnMap != null) {
			List<Map<String, Object>> groupIntegralProductList = (List<Map<String, Object>>) (returnMap.get("groupIntegralProductList") == null ? new ArrayList<Map<String, Object>>() : returnMap.get("groupIntegralProductList"));
			for (int i = 0; i < groupIntegralProductList.size(); i++) {
				Map<String, Object> map = groupIntegralProductList.get(i) == null ? new HashMap<String, Object>() : groupIntegralProductList.get(i);
				String scoreType1 = String.valueOf(map.get("scoreType") == null ? "" : map.get("scoreType"));
				List<Map<String, Object>> integralProducts = (List<Map<String, Object>>) (map.get("integralProducts") == null ? new ArrayList<Map<String, Object>>() : map.get("integralProducts"));
				// Only scoreType "2" reaches addData. "1", "4", any other value and the "" given
				// for a missing key add nothing. Each "2" group found adds its own inner list.
				if (!scoreType1.equals("1")) {
					if (scoreType1.equals("2")) {
						addData(integralProducts, scoreType1);
					} else if (scoreType1.equals("4")) {

					}
				}
			}
			mAdapter.notifyDataSetChanged();
		} else {
			mActivity.showToast("数据解析失败！", 2000);
		}
	}

	private void addData(List<Map<String, Object>> integralProducts,String scoreType) {
		List<ScoreItem_02> mItemList = new ArrayList<ScoreItem_02>();
		// All fields pass through String.valueOf. An absent key yields "", while an absent
		// scoreType yields "0". For example, {"scoreName": "A", "scoreCount": 30} gives name "A",
		// count "30", type "0" and "" elsewhere. With no products, an empty inner list is still
		// appended.
		for (int j = 0; j < integralProducts.size(); j++) {
			ScoreItem_02 mScoreItem = new ScoreItem_02();
			Map<String, Object> mm = integralProducts.get(j) == null?new HashMap<String, Object>() : integralProducts.get(j);
			String scoreCode = String.valueOf(mm.get("scoreCode") == null ? "" : mm.get("scoreCode"));
			String scoreCount = String.valueOf(mm.get("scoreCount") == null ? "" : mm.get("scoreCount"));
			String scoreName = String.valueOf(mm.get("scoreName") == null ? "" : mm.get("scoreName"));
			String scorepicturetype = String.valueOf(mm.get("scorepicturetype") == null ? "" : mm.get("scorepicturetype"));
			String scorePicUrl = String.valueOf(mm.get("scorePicUrl") == null ? "" : mm.get("scorePicUrl"));
			String scoreType1 = String.valueOf(mm.get("scoreType") == null ? "0" : mm.get("scoreType"));
			String scoreRealNum = String.valueOf(mm.get("scoreRealNum") == null ? "" : mm.get("scoreRealNum"));
			mScoreItem.setScoreCode(scoreCode);
			mScoreItem.setScoreCount(scoreCount);
			mScoreItem.setScoreName(scoreName);
			mScoreItem.setScorepicturetype(scorepicturetype);
			mScoreItem.setScorePicUrl(scorePicUrl);
			mScoreItem.setScoreRealNum(scoreRealNum);
			mScoreItem.setScoreType(scoreType1);
			mItemList.add(mScoreItem);
		}
		mDataList.add(mItemList);
	}

	private void initview(LayoutInflater inflater) {
		v = inflater.inflate(R.layout.score_fragment_item, null);
		mListView = v.findViewById(R.id.mList);
		mAdapter = new ScoreListAdapter_shiwuka(host, mDataList);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		mListView.setAdapter(mAdapter);
	}
}
