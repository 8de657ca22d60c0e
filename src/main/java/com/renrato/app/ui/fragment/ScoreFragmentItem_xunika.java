/*
 * Lists one group of integral-mall products in a pull-to-refresh list under HomeActivity.
 * onCreateView saves the host and ties a ScoreListAdapter_xunika to mDataList. It then calls
 * getIntegralMall, and a pull-down calls it again. On success the callback empties mDataList, and
 * parseData adds every group whose scoreType is "1" as a list of ScoreItem_02 built by addData,
 * then notifies the adapter. On failure the reply is shown as a toast and the rows already shown
 * remain.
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
import com.renrato.app.adapter.ScoreListAdapter_xunika;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.ScoreItem_02;
import com.renrato.app.ui.activity.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ScoreFragmentItem_xunika extends MBaseFragment {
	public ScoreFragmentItem_xunika() {
	}

	private PullToRefreshListView mListView;
	private View v;
	private ScoreListAdapter_xunika mAdapter;
	private HomeActivity host;

	/**
	 * Holds one inner list for each group with scoreType "1", in response order. The adapter gets
	 * this same list in initview, so updates must clear and refill it rather than assign a new
	 * one.
	 */
	List<List<ScoreItem_02>> mDataList = new ArrayList<List<ScoreItem_02>>();

	/**
	 * The fragment must sit in a HomeActivity, or the cast throws ClassCastException. host is set
	 * before initview so the adapter receives it, and initview precedes initData because the
	 * callback needs mListView and mAdapter.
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
				// Runs before the success test, so the spinner stops whatever the outcome.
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
		// response must be a Map or null; any other type throws ClassCastException here. A missing
		// group list, a null group and missing "integralProducts" all fall back to empty lists, so
		// they add nothing.
		Map<String, Object> returnMap = (Map<String, Object>) response;
		if (returnMap != null) {
			List<Map<String, Object>> groupIntegralProductList = (List<Map<String, Object>>) (returnMap.get("groupIntegralProductList") == null ? new ArrayList<Map<String, Object>>() : returnMap.get("groupIntegralProductList"));
			for (int i = 0; i < groupIntegralProductList.size(); i++) {
				Map<String, Object> map = groupIntegralProductList.get(i) == null ? new HashMap<String, Object>() : groupIntegralProductList.get(i);
				String scoreType1 = String.valueOf(map.get("scoreType") == null ? "" : map.get("scoreType"));
				List<Map<String, Object>> integralProducts = (List<Map<String, Object>>) (map.get("integralProducts") == null ? new ArrayList<Map<String, Object>>() : map.get("integralProducts"));
				// Only scoreType "1" leads to addData. "3", "4", other values and the "" used for
				// a missing key add nothing. Each matching group appends one inner list.
				if (scoreType1.equals("1")) {
					addData(integralProducts , scoreType1);
				} else if (scoreType1.equals("3")) {
				} else if (scoreType1.equals("4")) {
				}
			}
			mAdapter.notifyDataSetChanged();
		} else {
			mActivity.showToast("数据解析失败！", 2000);
		}

	}

	private void addData(List<Map<String, Object>> integralProducts ,String scoreType) {
		List<ScoreItem_02> mItemList = new ArrayList<ScoreItem_02>();
		// Every field is converted with String.valueOf. A missing key becomes "", except
		// scoreType, which defaults to "0". For example, {"scoreCode": 7, "scoreName": "B"} gives
		// code "7", name "B", type "0" and "" for the others. An empty product list still adds an
		// empty inner list.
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
		mAdapter = new ScoreListAdapter_xunika(host, mDataList);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		mListView.setAdapter(mAdapter);
	}
}
