/*
 * Shows a pull-to-refresh list of score items by requesting the integral mall data from the
 * business manager and keeping only groups whose scoreType is "2". onCreateView inflates the
 * layout and binds the adapter to mDataList before the first request runs, so the fragment and the
 * adapter share one list. Each successful response clears that list, parseData walks the groups,
 * addData appends one inner list per matching group, and the adapter is then notified. A pull
 * gesture reruns the same request through the same callback.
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
public class ScoreFragment_SWK extends MBaseFragment {

    /**
     * Cast from getActivity() in onCreateView; the adapter and the failure toast both depend on
     * it, so it must be set before initview runs.
     */
    private HomeActivity host;
    private ScoreListAdapter_shiwuka mAdapter;
    private View v;
    private PullToRefreshListView mListView;
    /**
     * One inner list per accepted group; the adapter holds this same instance, so it is only
     * cleared and appended, never replaced.
     */
    List<List<ScoreItem_02>> mDataList = new ArrayList<List<ScoreItem_02>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        host = (HomeActivity) getActivity();
        // Must run before initData because the response callback uses mListView and mAdapter.
        initview(inflater);
        initData();
        return v;
    }

    private void initData() {
        IBusinessManager.IIntegralManager mSystemManager = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_INTEGRAL_MANAGER);
        mSystemManager.getIntegralMall(new OnResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(boolean isSuccess, int what, Object obj) {
                // Ends the refresh indicator on both success and failure, so a pull never stays
                // spinning.
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                if (isSuccess) {
                    // Clearing before parsing makes a refresh replace the old groups instead of
                    // adding duplicates.
                    mDataList.clear();
                    parseData(obj);
                } else {
                    // The failure payload is shown as text; a null obj becomes the string "null".
                    host.showToast(String.valueOf(obj), 2000);
                }
            }
        }, "");
    }

    @SuppressWarnings("unchecked")
    protected void parseData(Object obj) {
        Map<String, Object> returnMap = (Map<String, Object>) obj;
        // A null response skips parsing and shows the generic error toast instead.
        if (returnMap != null) {
            // A missing group list counts as empty, so the loop adds nothing and the adapter is
            // still notified.
            List<Map<String, Object>> groupIntegralProductList = (List<Map<String, Object>>) (returnMap
                    .get("groupIntegralProductList") == null ? new ArrayList<Map<String, Object>>() : returnMap
                    .get("groupIntegralProductList"));

            for (int i = 0; i < groupIntegralProductList.size(); i++) {
                Map<String, Object> map;
                // A null group becomes an empty map, so its scoreType is "" and it falls through
                // to the ignored branch.
                if (groupIntegralProductList.get(i) == null) {
                    map = new HashMap<String, Object>();
                } else {
                    map = groupIntegralProductList.get(i);
                }

                // The value is compared as text: an Integer 2 gives "2" and matches, while a
                // Double 2.0 gives "2.0" and is skipped.
                String scoreType = String.valueOf((map.get("scoreType") == null ? "" : map.get("scoreType")));
                List<Map<String, Object>> integralProducts = (List<Map<String, Object>>) (map.get("integralProducts") == null ? new ArrayList<Map<String, Object>>() : map
                        .get("integralProducts"));

                // Only "2" groups reach addData; "1", "4" and any other value are dropped.
                if (scoreType.equals("1")) {

                } else if (scoreType.equals("2")) {
                    addData(integralProducts, scoreType);

                } else if (scoreType.equals("4")) {

                } else {

                }
            }
            // Notified once after every group is parsed, so the list redraws a single time.
            mAdapter.notifyDataSetChanged();
        } else {
            mActivity.showToast("oops！当前系统出现未知的错误，请稍后重新尝试操作！", 2000);
        }
    }

    /**
     * Turns each product map of one group into a ScoreItem_02 and appends the group as one inner
     * list of mDataList.
     */
    private void addData(List<Map<String, Object>> integralProducts, String scoreType) {
        List<ScoreItem_02> mItemList = new ArrayList<ScoreItem_02>();
        for (int j = 0; j < integralProducts.size(); j++) {
            ScoreItem_02 mScoreItem = new ScoreItem_02();
            Map<String, Object> mm;
            // A null product becomes an empty map, giving an item whose fields are all "".
            if (integralProducts.get(j) == null) {
                mm = new HashMap<String, Object>();
            } else {
                mm = integralProducts.get(j);
            }
            String scoreCode = String.valueOf((mm.get("scoreCode") == null ? "" : mm.get("scoreCode")));
            String scoreCount = String.valueOf((mm.get("scoreCount") == null ? "" : mm.get("scoreCount")));
            String scoreName = String.valueOf((mm.get("scoreName") == null ? "" : mm.get("scoreName")));
            String scorepicturetype = String.valueOf((mm.get("scorepicturetype") == null ? "" : mm.get("scorepicturetype")));
            String scorePicUrl = String.valueOf((mm.get("scorePicUrl") == null ? "" : mm.get("scorePicUrl")));
            // Unlike the other fields, a missing item scoreType defaults to "0" rather than "".
            String itemScoreType = String.valueOf((mm.get("scoreType") == null ? "0" : mm.get("scoreType")));
            String scoreRealNum = String.valueOf((mm.get("scoreRealNum") == null ? "" : mm.get("scoreRealNum")));
            mScoreItem.setScoreCode(scoreCode);
            mScoreItem.setScoreCount(scoreCount);
            mScoreItem.setScoreName(scoreName);
            mScoreItem.setScorepicturetype(scorepicturetype);
            mScoreItem.setScorePicUrl(scorePicUrl);
            mScoreItem.setScoreRealNum(scoreRealNum);
            mScoreItem.setScoreType(itemScoreType);
            mItemList.add(mScoreItem);
        }
        // Appended even when the group had no products, so an empty group still adds an entry.
        mDataList.add(mItemList);
    }

    private void initview(LayoutInflater inflater) {
        v = inflater.inflate(R.layout.score_fragment_item, null);
        mListView = v.findViewById(R.id.mList);

        mAdapter = new ScoreListAdapter_shiwuka(host, mDataList);
        // Pulling reruns the full request; its callback clears and rebuilds mDataList.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        mListView.setAdapter(mAdapter);
    }
}
