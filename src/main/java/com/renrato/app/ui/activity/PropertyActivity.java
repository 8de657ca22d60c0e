/*
 * Shows the signed-in user's point totals and a short list of recent point-history entries,
 * fetched from the integral service when the screen is created. onCreate binds the views and wires
 * the adapter to the data list, then initData sends the query. Its callback parses the reply, puts
 * at most three entries into data and posts to mHandler, which refreshes the list on the main
 * thread. The full history is also written to the local PropertyListItem table, replacing earlier
 * rows, and PropertyMoreActivity reads that table when the user taps the propertyOther row.
 */
package com.renrato.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.renrato.app.R;
import com.renrato.app.adapter.PropertyListAdapter;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.PropertyListItem;
import com.renrato.app.view.MagicTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyActivity extends BaseActivity implements View.OnClickListener {
    private MagicTextView property_mtv ;
    private MagicTextView property_curAccValue;
    private PullToRefreshListView list_property;
    /**
     * Backing list shared with mAdapter; it is changed in place and never replaced, so the adapter
     * keeps seeing the same instance.
     */
    private List<PropertyListItem> data;
    private PropertyListAdapter mAdapter;
    
    private RelativeLayout propertyMore;
    int[] location = new int[2];
    
	public static int mWinheight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property);
        init();
        initData();
    }

    /**
     * Created with the activity on the main thread, so each message is handled there; the query
     * callback posts here so the adapter refresh and the empty view happen on that thread. The
     * empty view is set only when no entries arrived.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (data.size() == 0) {
                list_property.setEmptyView(getListEmptView(R.drawable.empty_page_score));
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    private void init() {
        initTitile();
        property_mtv = findViewById(R.id.property_mtv);
        property_curAccValue = findViewById(R.id.property_curAccValue);
        list_property = findViewById(R.id.list_property);
        // Must exist before the adapter is built, since the adapter is handed this same list.
        data = new ArrayList<PropertyListItem>();
        mAdapter = new PropertyListAdapter(this, data);
        list_property.setAdapter(mAdapter);
        propertyMore = findViewById(R.id.propertyOther);
        propertyMore.setOnClickListener(this);
    }

    private void initTitile() {
        setTitle(null, "个人积分");
        setTitleBack(null);
        setTitleRightBtnParamsText("兑换");
        // The right title button returns to whatever started this screen for a result, passing
        // pageTo=1 with result code 9527 before finishing.
        setTitleRightBtnParams(R.color.titile_bg, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent mIn = new Intent();
                        mIn.putExtra("pageTo", 1);
                        setResult(9527, mIn);
                        finish();
                    }
                });
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void initData() {
        IBusinessManager.IIntegralManager mIntegralManager = mBusinessManager.getInterface(IBusinessManager.ID_INTEGRAL_MANAGER);
        showLoadProgressDilog("", "努力加载中。。。", true, true);
        // Query filter: the local user id, history type "1", and empty begin and end dates.
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("userId", getLocalUserId());
        info.put("pointHistoryType", "1");
        info.put("beginDate", "");
        info.put("endDate", "");

        mIntegralManager.queryIntegralDetail(new OnResponseListener() {
            @Override
            public void onResponse(boolean isSuccess, int arg1, Object obj) {
                System.out.println(String.valueOf(obj));
                dismissProgressDialog();
                // On failure obj is cast and shown as the error text, so the service must pass a
                // String there.
                if (!isSuccess) {
                    showToast((String) obj, 2000);
                } else {
                    if (obj == null) {
                        showToast("返回数据为空！", 2000);
                    } else {
                        Map<String, Object> reaulstMap = (Map<String, Object>) obj;

                        if (reaulstMap == null || reaulstMap.get("pointInfo") == null) {
                            showToast("返回数据为空！", 2000);
                        } else {
                            Map<String, Object> pointInfo = (Map<String, Object>) reaulstMap.get("pointInfo");
                            String allPoint;
                            String validIntegral;

                            // Missing totals fall back to "0" so the parseDouble calls below get a
                            // number; a reply with validIntegral 120 and no allPoint shows 120 and
                            // 0.
                            if (pointInfo.get("allPoint") == null) {
                                allPoint = "0";
                            } else {
                                allPoint = pointInfo.get("allPoint") + "";
                            }

                            if (pointInfo.get("validIntegral") == null) {
                                validIntegral = "0";
                            } else {
                                validIntegral = pointInfo.get("validIntegral") + "";
                            }

                            List<Map<String, Object>> pointHistoryList = (List<Map<String, Object>>) reaulstMap
                                    .get("pointHistoryList");
                            if (pointHistoryList != null) {
                                List<PropertyListItem> list = new ArrayList<PropertyListItem>();
                                // Each history map becomes one item; values are turned into text
                                // with + "", so a missing key yields the text "null".
                                for (int i = 0; i < pointHistoryList.size(); i++) {
                                    PropertyListItem mItem = new PropertyListItem();
                                    mItem.setHistoryDesc(pointHistoryList.get(i).get("historyDesc") + "");
                                    mItem.setAchievedDate(pointHistoryList.get(i).get("achievedDate") + "");
                                    mItem.setExchangeNum(pointHistoryList.get(i).get("exchangeNum") + "");
                                    mItem.setHistoryType(pointHistoryList.get(i).get("historyType") + "");
                                    mItem.setPointRecode(pointHistoryList.get(i).get("pointRecode") + "");
                                    mItem.setProductName(pointHistoryList.get(i).get("productName") + "");
                                    mItem.setIntegralNum(pointHistoryList.get(i).get("integralNum") + "");

                                    list.add(mItem);
                                }

                                // validIntegral drives property_mtv and allPoint drives
                                // property_curAccValue; the totals are updated only when a history
                                // list is present.
                                property_mtv.setValueAdd(Double.parseDouble(validIntegral));
                                property_curAccValue.setValueAdd(Double.parseDouble(allPoint));
                                data.clear();

                                // With 5 entries only indices 0 to 2 reach data; with 2 entries
                                // both do; with none data stays empty and the handler installs the
                                // empty view.
                                if (list.size() > 3) {
                                    //只显示三条数据
                                    for (int i = 0; i < 3; i++) {
                                        data.add(list.get(i));
                                    }
                                } else {
                                    for (int i = 0; i < list.size(); i++) {
                                        data.add(list.get(i));
                                    }

                                }
                                // The refresh is requested once data is final; the full list, not
                                // the trimmed three, is what gets stored.
                                mHandler.sendEmptyMessage(0);

                                saveDataToDB(list);
                            } else {
                                showToast("返回数据为空！", 2000);
                            }
                        }
                    }
                }
            }
        }, info);
    }

    /**
     * Replaces the whole PropertyListItem table: deleteAll runs first so repeated loads do not
     * pile up duplicate rows. A DbException is only printed, so the screen carries on either way.
     */
    protected void saveDataToDB(List<PropertyListItem> lis) {
        try {
            mDbUtil.deleteAll(PropertyListItem.class);
            mDbUtil.saveAll(lis);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the propertyOther row is handled; it opens PropertyMoreActivity, which lists the
        // entries saved by saveDataToDB.
        switch (v.getId()) {
            case R.id.propertyOther:
                Intent in = new Intent();
                in.setClass(this, PropertyMoreActivity.class);
                startActivity(in);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
