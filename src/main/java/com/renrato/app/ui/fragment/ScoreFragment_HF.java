/*
 * Loads the integral mall on view creation and on pull-to-refresh, without a progress dialog. Only
 * product groups whose scoreType is "4" are kept. Each kept group's products become a list of
 * ScoreItem_02 added as one entry in `mDataList`, which the adapter reads as a list of groups. The
 * list is cleared only after a successful response, so a failed load leaves the earlier groups
 * showing.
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
import com.renrato.app.adapter.ScoreListAdapter_huafei;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.ScoreItem_02;
import com.renrato.app.ui.activity.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ScoreFragment_HF extends MBaseFragment {

	private View v;
	private PullToRefreshListView mListView;
	private ScoreListAdapter_huafei mAdapter;
	/**
	 * One inner list per kept group. The adapter holds this same outer list.
	 */
	List<List<ScoreItem_02>> mDataList = new ArrayList<List<ScoreItem_02>>();
	private HomeActivity host;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		host = (HomeActivity) getActivity();
		initview(inflater);
		initData();
		return v;
	}

	private void initData() {

		IBusinessManager.IIntegralManager mSystemManager = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_INTEGRAL_MANAGER);

		
		// Passes "" as the second argument to getIntegralMall.
		mSystemManager.getIntegralMall(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				if (mListView != null) {
					mListView.onRefreshComplete();
				}
				if (isSuccess) {
					// Cleared before parsing so repeated refreshes do not stack duplicate groups.
					mDataList.clear();
					parseData(obj);
				} else {
					host.showToast(String.valueOf(obj), 2000);
				}

			}
		}, "");
	}

	@SuppressWarnings("unchecked")
	protected void parseData(Object obj) {
		Map<String, Object> returnMap = (Map<String, Object>) obj;
		if (returnMap == null) {
			mActivity.showToast("oops！当前系统出现未知的错误，请稍后重新尝试操作！", 2000);
		} else {
			// A missing group list is treated as empty, and a null group becomes an empty map
			// whose scoreType "" is then skipped.
			List<Map<String, Object>> groupIntegralProductList = (List<Map<String, Object>>) (returnMap
					.get("groupIntegralProductList") == null ? new ArrayList<Map<String, Object>>()
					: returnMap.get("groupIntegralProductList"));

			for (int i = 0; i < groupIntegralProductList.size(); i++) {// 取出group
				Map<String, Object> map;
				if (groupIntegralProductList.get(i) == null) {
					map = new HashMap<String, Object>();
				} else {
					map = groupIntegralProductList.get(i);
				}
				String scoreType = String.valueOf(map.get("scoreType") == null ? ""
						: map.get("scoreType"));
				List<Map<String, Object>> integralProducts = (List<Map<String, Object>>) (map
						.get("integralProducts") == null ? new ArrayList<Map<String, Object>>()
						: map.get("integralProducts"));

				// only groups of type "4" are shown in this list
				if (scoreType.equals("4")) {
					// Example: groups typed "4", "2" and "4" give mDataList two entries. A
					// matching group with no products still adds one empty entry.
					addData(integralProducts, scoreType);
				}

			}
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Converts one group's product maps to ScoreItem_02 items. String.valueOf turns numbers into
	 * text, and missing fields become "". The finished list is appended as a single group.
	 */
	private void addData(List<Map<String, Object>> integralProducts,
			String scoreType) {

		List<ScoreItem_02> mItemList = new ArrayList<ScoreItem_02>();
		for (int j = 0; j < integralProducts.size(); j++) {

			ScoreItem_02 mScoreItem = new ScoreItem_02();

			Map<String, Object> mm;
			if (integralProducts.get(j) == null) {
				mm = new HashMap<String, Object>();
			} else {
				mm = integralProducts.get(j);
			}
			String scoreCode = String.valueOf(mm.get("scoreCode") == null ? ""
					: mm.get("scoreCode"));
			String scoreCount = String.valueOf(mm.get("scoreCount") == null ? ""
					: mm.get("scoreCount"));
			String scoreName = String.valueOf(mm.get("scoreName") == null ? ""
					: mm.get("scoreName"));
			String scorepicturetype = String.valueOf(mm
					.get("scorepicturetype") == null ? "" : mm
					.get("scorepicturetype"));
			String scorePicUrl = String.valueOf(mm.get("scorePicUrl") == null ? ""
					: mm.get("scorePicUrl"));
			// Unlike the other fields, a missing item scoreType falls back to "0".
			String scoreType1 = String.valueOf(mm.get("scoreType") == null ? "0"
					: mm.get("scoreType"));
			String scoreRealNum = String.valueOf(mm.get("scoreRealNum") == null ? ""
					: mm.get("scoreRealNum"));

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
		v = inflater.inflate(R.layout.score_fragment_item2, null);
		mListView = v.findViewById(R.id.mList);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		// The adapter is given `host` and the shared group list, so notifyDataSetChanged in
		// parseData shows the new groups.
		mAdapter = new ScoreListAdapter_huafei(host, mDataList);
		mListView.setAdapter(mAdapter);
	}
}
