/*
 * Shows two lists of daily tasks, each with a count above it, and reloads them from the account
 * manager on every onResume and on every pull-to-refresh. initView runs once from onCreate and
 * creates the two backing lists and their adapters, so it must run before the first initData
 * callback. getData refills the lists from taskOneList and taskTwoList in the response map. The
 * callback then notifies both adapters so the views redraw.
 */
package com.renrato.app.ui.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renrato.app.R;
import com.renrato.app.adapter.TaskCenterAdapter;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.TastCenterBean;
import com.renrato.app.view.CustomListView;

import java.util.ArrayList;
import java.util.Map;

public class TaskCenterActivity extends BaseActivity {

	private PullToRefreshScrollView pullSrcroll;
	private CustomListView mlist_changgui;
	private CustomListView mlist_rumen;
	/**
	 * Backs adapter1 and the mlist_rumen view, and is filled from taskOneList.
	 */
	private ArrayList<TastCenterBean> mlist1;
	/**
	 * Backs adapter2 and the mlist_changgui view, and is filled from taskTwoList.
	 */
	private ArrayList<TastCenterBean> mlist2;
	private TaskCenterAdapter adapter1;
	private TaskCenterAdapter adapter2;
	private TextView mTitle1;
	private TextView mTitle2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taskcenter);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so task state changed elsewhere shows up without
		// a manual refresh.
		initData();
	}

	private void initData() {
		IBusinessManager.IAccountManager mAccountManager = mBusinessManager
				.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		mAccountManager.getDailyTasks(new OnResponseListener() {
			@Override
			public void onResponse(boolean ishave, int tag, Object obj) {
				// Stops the pull-to-refresh spinner before either outcome is handled; on failure,
				// obj is cast to String for the toast.
				pullSrcroll.onRefreshComplete();
				if (ishave) {
					getData(obj);
					adapter1.notifyDataSetChanged();
					adapter2.notifyDataSetChanged();
				} else {
					showToast((String) obj, 2000);
				}
			}
		}, this.getLocalUserId());
	}

	@SuppressWarnings("unchecked")
	protected void getData(Object obj) {
		Map<String, Object> returnMap = (Map<String, Object>) obj;
		// A null map means the request reported success but sent no data, so only a toast is shown
		// and the lists keep their old entries.
		if (returnMap == null) {
			showToast("oops！当前系统出现未知的错误，请稍后重新尝试操作！",
					2000);
		} else {
			// The counts are turned into text by string concatenation, so numbers and strings from
			// the map both display as is.
			mTitle1.setText("" + returnMap.get("countOne"));
			mTitle2.setText("" + returnMap.get("countTwo"));
			JSONArray taskTwoList = (JSONArray) returnMap.get("taskTwoList");
			JSONArray taskOneList = (JSONArray) returnMap.get("taskOneList");
			// Both lists are cleared and rebuilt only when both arrays are present; if either one
			// is missing, the old entries stay and a toast is shown.
			if (taskOneList != null && taskTwoList != null) {
				mlist1.clear();
				mlist2.clear();
				int i;
				Map<String, String> mm;
				for (i = 0; i < taskOneList.size(); i++) {
					TastCenterBean mBean = new TastCenterBean();
					mm = (Map<String, String>) taskOneList.get(i);
					mBean.setTaskId(mm.get("taskId") == null ? ""
							: (String) mm.get("taskId"));
					mBean.setTaskName(mm.get("taskName") == null ? ""
							: (String) mm.get("taskName"));
					// A missing experience value becomes -1, so the bean holds "-1"; otherwise the
					// value is converted to text unchanged.
					mBean.setExperience(String.valueOf(mm.get("experience") == null ? -1
							: (Comparable<String>) mm.get("experience")));
					// A missing flag defaults to "-1". Any flag goes through Integer.parseInt and
					// back to a string, for example "2" stays "2", so the flag must be an integer
					// string.
					int flag = Integer.parseInt(mm.get("flag") == null ? "-1"
							: (String) mm.get("flag"));

					mBean.setFlag(String.valueOf(flag));
					mlist1.add(mBean);
				}
				// The second list is built with the same defaults as the first, one bean per array
				// entry, in array order.
				for (i = 0; i < taskTwoList.size(); i++) {
					TastCenterBean mBean = new TastCenterBean();
					mm = (Map<String, String>) taskTwoList.get(i);
					mBean.setTaskId(mm.get("taskId") == null ? "": (String)mm.get("taskId"));
					mBean.setTaskName(mm.get("taskName") == null ? "" : (String) mm.get("taskName"));
					mBean.setExperience(String.valueOf(mm.get("experience") == null ? -1
							: (Comparable<String>) mm.get("experience")));
					int flag = Integer.parseInt(mm.get("flag") == null ? "-1"
							: (String)mm.get("flag"));

					mBean.setFlag(String.valueOf(flag));
					mlist2.add(mBean);
				}
			} else {
				showToast("oops！当前系统出现未知的错误，请稍后重新尝试操作！",
						2000);
			}
		}
	}

	private void initView() {
		this.setTitle(null, "任务中心");
		this.setTitleBack(null);
		initScroll();
		mTitle1 = findViewById(R.id.task);
		mTitle2 = findViewById(R.id.task2);
		mlist_rumen = findViewById(R.id.rumen);
		mlist_changgui = findViewById(R.id.changguirenwu);
		
		mlist1 = new ArrayList<TastCenterBean>();
		mlist2 = new ArrayList<TastCenterBean>();
		adapter1 = new TaskCenterAdapter(this, mlist1);
		adapter2 = new TaskCenterAdapter(this, mlist2);
		mlist_rumen.setAdapter(adapter1);
		mlist_changgui.setAdapter(adapter2);
	}

	private void initScroll() {
		pullSrcroll = findViewById(R.id.pullSrcroll);
		// BOTH lets a pull from the top or the bottom trigger the same full reload; there is no
		// paging.
		pullSrcroll.setMode(PullToRefreshBase.Mode.BOTH);
		pullSrcroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				initData();
			}
		});
		pullSrcroll.setLoadingDrawable(getResources().getDrawable(
				R.color.renrato_bg));
		ILoadingLayout startLabels = pullSrcroll.getLoadingLayoutProxy();
		// Empty labels leave only the loading drawable visible during a pull.
		startLabels.setPullLabel("");
		startLabels.setRefreshingLabel("");
		startLabels.setReleaseLabel("");
	}
}
