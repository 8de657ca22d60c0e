/*
 * Lists the point-history entries that PropertyActivity stored in the local PropertyListItem
 * table, filtered by their pointRecode column. The filter index in mFilter picks the value: 0
 * queries pointRecode "1" and 1 queries "2". onResume clears the list and reloads with the current
 * filter, and the bottom dialog from ShowPickDialog switches the filter, updates the label and
 * reloads. All reads are local, so the adapter is refreshed directly after each query.
 */
package com.renrato.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.renrato.app.R;
import com.renrato.app.adapter.PropertyListAdapter;
import com.renrato.app.javabean.PropertyListItem;
import com.renrato.app.util.AnimationUtil;

import java.util.ArrayList;
import java.util.List;

public class PropertyMoreActivity extends SuperBaseActivity implements View.OnClickListener {
    private PullToRefreshListView list_property;

    private List<PropertyListItem> data;
    private ImageView icon1;

    private ImageView btn_title_left;
    private PropertyListAdapter mAdapter;
    private TextView spText;
    /**
     * Index of the active filter, kept so onResume reloads the same choice when the user returns;
     * starts at 0.
     */
    private int mFilter = 0;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mAdapter.notifyDataSetChanged();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_more);
        init();
    }

    private void init() {
        initTitile();
        spText = findViewById(R.id.spText);
        list_property = findViewById(R.id.list_property);
        icon1 = findViewById(R.id.img);
        data = new ArrayList<PropertyListItem>();
        mAdapter = new PropertyListAdapter(this, data);
        // The empty view is set up front, since the list starts empty and may stay so for either
        // filter.
        list_property.setEmptyView(getListEmptView(R.drawable.empty_page_score));
        list_property.setAdapter(mAdapter);
        spText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ShowPickDialog();
            }
        });

    }

    private void initTitile() {
        btn_title_left = findViewById(R.id.btn_title_left);
        btn_title_left.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData only appends, so the list is cleared first; otherwise each entry would show
        // twice after returning to the screen.
        data.clear();
        initData(mFilter);
    }

    /**
     * Records num as the current filter, then appends matching rows to data. Any num other than 0
     * or 1 leaves list as the empty ArrayList, so nothing is added, and a null from findAll is
     * skipped. Callers must clear data beforehand.
     */
    private void initData(int num) {
        mFilter = num;
        try {
            List<PropertyListItem> list = new ArrayList<PropertyListItem>();
            switch (num) {
                case 0:
                    list = mDbUtil
                            .findAll(Selector.from(PropertyListItem.class).where("pointRecode", "=", "1"));
                break;

            case 1:
                list = mDbUtil
                        .findAll(Selector.from(PropertyListItem.class).where("pointRecode", "=", "2"));
                break;
            }

            if (list != null) {
                data.addAll(list);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        // Runs even after a DbException, so the list reflects whatever data now holds.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Builds a full-width dialog holding the two buttons of choose_dialog; R.id.photo selects
     * filter 0 and R.id.takepic filter 1, and the chosen button's text becomes the spText label.
     */
    public void ShowPickDialog() {
        final Dialog dialog = new Dialog(this,
                R.style.transparentFrameWindowStyle);
        View view = getLayoutInflater().inflate(R.layout.choose_dialog, null);
        final Button PositiveButton = view.findViewById(R.id.photo);
        final Button NegativeButton = view.findViewById(R.id.takepic);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cleared before the reload for the same reason as in onResume.
                data.clear();
                switch (arg0.getId()) {
                case R.id.photo:
                    initData(0);
                    AnimationUtil.waitingIn(icon1);
                    spText.setText(PositiveButton.getText().toString());
                    break;
                case R.id.takepic:
                    initData(1);
                    AnimationUtil.waitingIn(icon1);
                    spText.setText(NegativeButton.getText().toString());
                    break;
                default:
                    break;
                }
                mAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        };

        PositiveButton.setOnClickListener(click);
        NegativeButton.setOnClickListener(click);

        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The attributes are applied before show, so the dialog opens full width with this offset
        // and animation.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
