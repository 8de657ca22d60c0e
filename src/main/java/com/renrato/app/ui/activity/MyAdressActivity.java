/*
 * Lists the user's shipping addresses from the account manager in a pull-to-refresh list, opening
 * a detail screen on tap and an edit screen from the add button. initView must run before initData
 * because it creates infos, the adapter and the list the callback fills. Data reloads on pull-down
 * and on each onRestart, so the list reflects changes made on the screens it opens.
 */
package com.renrato.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrato.app.R;
import com.renrato.app.adapter.MyAdressListAdapter;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.MyAdressInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyAdressActivity extends BaseActivity {
	private List<MyAdressInfo> infos;

	private PullToRefreshListView mList;
	private MyAdressListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_adress);
		initView();
		initData();
	}

	private void initData() {
		IBusinessManager.IAccountManager mAccountManager = mBusinessManager
				.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		showLoadProgressDilog("", "努力加载中。。。", true, true);
		mAccountManager.queryAddress(new OnResponseListener() {
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				// Every response, success or failure, empties infos first, so a failed reload
				// leaves the list empty rather than stale; the adapter is notified once at the
				// end.
				dismissProgressDialog();
				infos.clear();
				mList.onRefreshComplete();
				if (isSuccess) {
					parseData(obj);
				} else {
					showToast(String.valueOf(obj), 2000);
				}
				mAdapter.notifyDataSetChanged();
			}
		}, getLocalUserId());
	}

	/**
	 * Expects a map whose shippingAddress entry is a list of maps; each missing field becomes an
	 * empty string and every value goes through String.valueOf, with ifDefault stored as the type.
	 */
	protected void parseData(Object obj) {
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> returnMap = (Map<String, Object>) obj;
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> shippingAddressList = (List<Map<String, Object>>) returnMap
					.get("shippingAddress");
			for (int i = 0; i < shippingAddressList.size(); i++) {
				Map<String, Object> m = shippingAddressList.get(i);
				MyAdressInfo mInfo = new MyAdressInfo();
				mInfo.setAddress(String.valueOf(m.get("address") == null ? ""
						: m.get("address")));
				mInfo.setCity(String.valueOf(m.get("city") == null ? "" : m
						.get("city")));
				mInfo.setId(String.valueOf(m.get("id") == null ? "" : m
						.get("id")));
				mInfo.setType(String.valueOf(m.get("ifDefault") == null ? ""
						: m.get("ifDefault")));
				mInfo.setMobileNo(String.valueOf(m.get("mobileNo") == null ? ""
						: m.get("mobileNo")));
				mInfo.setPhoneNo(String.valueOf(m.get("phoneNo") == null ? ""
						: m.get("phoneNo")));
				mInfo.setPostalCode(String.valueOf(m.get("postalCode") == null ? ""
						: m.get("postalCode")));
				mInfo.setProvince(String.valueOf(m.get("province") == null ? ""
						: m.get("province")));
				mInfo.setTakeName(String.valueOf(m.get("takeName") == null ? ""
						: m.get("takeName")));
				mInfo.setDetailAddress(String.valueOf(m.get("detailAddress") == null ? ""
						: m.get("detailAddress")));
				mInfo.setCityCode(String.valueOf(m.get("cityCode") == null ? ""
						: m.get("cityCode")));
				infos.add(mInfo);
			}
		} catch (Exception e) {
			// Any parsing error, such as a missing list or a wrong type, shows a toast; entries
			// added before the error stay in infos.
			showToast("数据解析失败，服务端返回数据异常", 2000);
		}

	}

	private void initView() {
		setTitle(null, "管理收货地址");
		setTitleBack();
		infos = new ArrayList<MyAdressInfo>();
		mList = findViewById(R.id.mList);
		mAdapter = new MyAdressListAdapter(this, infos);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detailIn = new Intent(MyAdressActivity.this,
						MyAdressDetailActivity.class);
				// Click positions run one ahead of infos, so position 1 opens infos.get(0).
				detailIn.putExtra("info", (Serializable) infos.get(position-1));
				startActivity(detailIn);
			}
		});
		
		((Button) findViewById(R.id.btn_add)).setText("新增收货地址");
		((Button) findViewById(R.id.btn_add))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent in = new Intent(MyAdressActivity.this,
								MyAdressEditActivity.class);
						startActivity(in);
					}
				});
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads through the same path as the first load.
				initData();
			}
		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads whenever the screen comes back from a stopped state, such as after the edit or
		// detail screen closes.
		initData();
	}
}
