/*
 * Builds a top tab bar for a ViewPager and keeps its look in step with the selected page.
 * ShowTabTile stores the pager, container and context, registers a page-change listener, then
 * inflates a layout chosen by the number of titles and adds it to the cleared container. A tap on
 * a tab calls setCurrentItem with that tab's index, and the pager reports the selection to
 * onPageSelected, which calls ChangeLineColor to recolor the titles and swap the bar background.
 * All later work reads the one inflated bar held in tabview, so ShowTabTile must run before any
 * tap or page change.
 */
package com.renrato.app.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.ui.activity.TabBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *         类描述: 顶部tabTitile
 */
public class CreateTabTitileUtil {
    public Context mActivity;
    protected LayoutInflater mInflater;
    private List<String> mtabTitileList;
    private ViewPager mPager;
    private LinearLayout mTabContainer;
    /**
     * Rebuilt on each ChangeLineColor call with the underline views that exist in the current bar,
     * in tab order; resetTabColor hides whatever list it is given.
     */
    private List<View> lineList = new ArrayList<View>();
    private TabBaseActivity mTabBaseActivity;
    /**
     * Holds the bar inflated by the latest ShowTabTile call. Every lookup in ChangeLineColor and
     * resetTabTextColor searches this view, so it must be set before either runs.
     */
    private View tabview;

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Maps each tab item id to a zero-based page, so item1 opens page 0 and item5 opens
            // page 4. Items absent from the inflated layout never get this listener.
            switch (arg0.getId()) {
                case R.id.vpTab_item1:
                    mPager.setCurrentItem(0);
                    break;
                case R.id.vpTab_item2:
                    mPager.setCurrentItem(1);
                    break;
                case R.id.vpTab_item3:
                    mPager.setCurrentItem(2);
                    break;
                case R.id.vpTab_item4:
                    mPager.setCurrentItem(3);
                    break;
                case R.id.vpTab_item5:
                    mPager.setCurrentItem(4);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener mChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            // Only a finished selection recolors the bar. Scroll and state callbacks do nothing,
            // so the titles change once the new page is chosen, not during the drag.
            ChangeLineColor(arg0);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

    };

    public void ShowTabTile(List<String> mtabTitileList, LinearLayout mTabContainer, ViewPager mPager, Context mcon, int page) {
        // Clearing first keeps repeated calls from stacking one bar on top of another inside the
        // container.
        mTabContainer.removeAllViews();
        this.mtabTitileList = mtabTitileList;
        this.mTabContainer = mTabContainer;
        this.mPager = mPager;
        this.mActivity = mcon;
        // The context must be a TabBaseActivity, or this cast throws ClassCastException before
        // anything is built.
        this.mTabBaseActivity = (TabBaseActivity) mcon;
        this.mInflater = LayoutInflater.from(mActivity);
        // setOnPageChangeListener keeps a single listener, so this replaces any listener set
        // earlier on the same pager in the same way.
        mPager.setOnPageChangeListener(mChangeListener);
        mTabContainer.addView(CreatTabTile(page));
    }

    private View CreatTabTile(int page) {

        // Title counts from 2 to 5 each pick a matching layout. Any other count inflates nothing
        // and leaves tabview as it was, so the list must hold 2 to 5 titles on the first call.
        switch (mtabTitileList.size()) {
            case 5:
                tabview = mInflater.inflate(R.layout.viewpager_tab_5, null);

                break;
            case 4:
                tabview = mInflater.inflate(R.layout.viewpager_tab_4, null);

                break;
            case 3:
                tabview = mInflater.inflate(R.layout.viewpager_tab_3, null);

                break;
            case 2:
                tabview = mInflater.inflate(R.layout.viewpager_tab_2, null);
                break;
        }
        // Each lookup is null when the chosen layout lacks that id. With 3 titles, for example,
        // items 4 and 5 and their text views come back null.
        TextView vpTab_item1_tv = tabview.findViewById(R.id.vpTab_item1_tv) == null ? null : (TextView) tabview.findViewById(R.id.vpTab_item1_tv);
        TextView vpTab_item2_tv = tabview.findViewById(R.id.vpTab_item2_tv) == null ? null : (TextView) tabview.findViewById(R.id.vpTab_item2_tv);
        TextView vpTab_item3_tv = tabview.findViewById(R.id.vpTab_item3_tv) == null ? null : (TextView) tabview.findViewById(R.id.vpTab_item3_tv);
        TextView vpTab_item4_tv = tabview.findViewById(R.id.vpTab_item4_tv) == null ? null : (TextView) tabview.findViewById(R.id.vpTab_item4_tv);
        TextView vpTab_item5_tv = tabview.findViewById(R.id.vpTab_item5_tv) == null ? null : (TextView) tabview.findViewById(R.id.vpTab_item5_tv);
        RelativeLayout vpTab_item1 = tabview.findViewById(R.id.vpTab_item1) == null ? null : (RelativeLayout) tabview.findViewById(R.id.vpTab_item1);
        RelativeLayout vpTab_item2 = tabview.findViewById(R.id.vpTab_item2) == null ? null : (RelativeLayout) tabview.findViewById(R.id.vpTab_item2);
        RelativeLayout vpTab_item3 = tabview.findViewById(R.id.vpTab_item3) == null ? null : (RelativeLayout) tabview.findViewById(R.id.vpTab_item3);
        RelativeLayout vpTab_item4 = tabview.findViewById(R.id.vpTab_item4) == null ? null : (RelativeLayout) tabview.findViewById(R.id.vpTab_item4);
        RelativeLayout vpTab_item5 = tabview.findViewById(R.id.vpTab_item5) == null ? null : (RelativeLayout) tabview.findViewById(R.id.vpTab_item5);

        // Coloring runs right after inflation because it searches tabview. It also moves the pager
        // to the starting page.
        ChangeLineColor(page);

        if (vpTab_item1 != null) {
            vpTab_item1.setOnClickListener(mListener);
        }
        if (vpTab_item2 != null) {
            vpTab_item2.setOnClickListener(mListener);
        }
        if (vpTab_item3 != null) {
            vpTab_item3.setOnClickListener(mListener);
        }
        if (vpTab_item4 != null) {
            vpTab_item4.setOnClickListener(mListener);
        }
        if (vpTab_item5 != null) {
            vpTab_item5.setOnClickListener(mListener);
        }
        // Title i goes to item i+1, guarded by the item container, which assumes each present item
        // also holds its text view. With 3 titles, items 1 to 3 take titles 0 to 2.
        if (vpTab_item1 != null) {
            vpTab_item1_tv.setText(mtabTitileList.get(0));
        }
        if (vpTab_item2 != null) {
            vpTab_item2_tv.setText(mtabTitileList.get(1));
        }
        if (vpTab_item3 != null) {
            vpTab_item3_tv.setText(mtabTitileList.get(2));
        }
        if (vpTab_item4 != null) {
            vpTab_item4_tv.setText(mtabTitileList.get(3));
        }
        if (vpTab_item5 != null) {
            vpTab_item5_tv.setText(mtabTitileList.get(4));
        }

        return tabview;
    }

    /**
     * 重置列表颜色
     */
    protected void resetTabColor(List<View> mlis) {
        // INVISIBLE hides each view but keeps its layout space, so the tab row does not shift.
        for (int i = 0; i < mlis.size(); i++) {
            mlis.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 重置页
     */
    protected void resetTabTextColor() {
        // Every title found in the bar goes back to titile_bg, and ids missing from the current
        // layout are skipped.
        if (tabview.findViewById(R.id.vpTab_item1_tv) != null)
            ((TextView) tabview.findViewById(R.id.vpTab_item1_tv)).setTextColor(mActivity.getResources().getColor(R.color.titile_bg));
        if (tabview.findViewById(R.id.vpTab_item2_tv) != null)
            ((TextView) tabview.findViewById(R.id.vpTab_item2_tv)).setTextColor(mActivity.getResources().getColor(R.color.titile_bg));
        if (tabview.findViewById(R.id.vpTab_item3_tv) != null)
            ((TextView) tabview.findViewById(R.id.vpTab_item3_tv)).setTextColor(mActivity.getResources().getColor(R.color.titile_bg));
        if (tabview.findViewById(R.id.vpTab_item4_tv) != null)
            ((TextView) tabview.findViewById(R.id.vpTab_item4_tv)).setTextColor(mActivity.getResources().getColor(R.color.titile_bg));
        if (tabview.findViewById(R.id.vpTab_item5_tv) != null)
            ((TextView) tabview.findViewById(R.id.vpTab_item5_tv)).setTextColor(mActivity.getResources().getColor(R.color.titile_bg));
    }

    protected void ChangeLineColor(int arg0) {
        // The list is cleared and refilled from tabview so that it matches the bar inflated last.
        lineList.clear();
        if (tabview.findViewById(R.id.vpTab_item1_line) != null) {
            lineList.add(tabview.findViewById(R.id.vpTab_item1_line));
        }
        if (tabview.findViewById(R.id.vpTab_item2_line) != null) {
            lineList.add(tabview.findViewById(R.id.vpTab_item2_line));
        }
        if (tabview.findViewById(R.id.vpTab_item3_line) != null) {
            lineList.add(tabview.findViewById(R.id.vpTab_item3_line));
        }
        if (tabview.findViewById(R.id.vpTab_item4_line) != null) {
            lineList.add(tabview.findViewById(R.id.vpTab_item4_line));
        }
        if (tabview.findViewById(R.id.vpTab_item5_line) != null) {
            lineList.add(tabview.findViewById(R.id.vpTab_item5_line));
        }
        // Pages 0 to 2 mark the selection with one of three background drawables on the parent
        // layout and a white title, while the other two titles take titile_bg; for example, page 1
        // sets product_bt2 and whitens item2. Any page index without a case changes nothing beyond
        // rebuilding lineList.
        switch (arg0) {
            case 0:
                ((LinearLayout)tabview.findViewById(R.id.parent)).setBackgroundResource(R.drawable.product_bt1);

                ((TextView) tabview.findViewById(R.id.vpTab_item1_tv)).setTextColor(mActivity.getResources().getColor(R.color.white));
                ((TextView) tabview.findViewById(R.id.vpTab_item2_tv)).setTextColor(mActivity.getResources().getColor(R.color.titile_bg));

                ((TextView) tabview.findViewById(R.id.vpTab_item3_tv)).setTextColor(mActivity.getResources().getColor(R.color.titile_bg));
                // When this runs from CreatTabTile, setCurrentItem applies the starting page. When
                // it runs from onPageSelected, the pager already shows that page.
                mPager.setCurrentItem(arg0);
                break;
            case 1:
                ((LinearLayout)tabview.findViewById(R.id.parent)).setBackgroundResource(R.drawable.product_bt2);

                ((TextView) tabview.findViewById(R.id.vpTab_item1_tv)).setTextColor(mActivity.getResources().getColor(R.color.titile_bg));
                ((TextView) tabview.findViewById(R.id.vpTab_item2_tv)).setTextColor(mActivity.getResources().getColor(R.color.white));
                ((TextView) tabview.findViewById(R.id.vpTab_item3_tv)).setTextColor(mActivity.getResources().getColor(R.color.titile_bg));
                mPager.setCurrentItem(arg0);
                break;
            case 2:
                ((LinearLayout)tabview.findViewById(R.id.parent)).setBackgroundResource(R.drawable.product_bt3);
                ((TextView) tabview.findViewById(R.id.vpTab_item1_tv)).setTextColor(mActivity.getResources().getColor(R.color.titile_bg));
                ((TextView) tabview.findViewById(R.id.vpTab_item2_tv)).setTextColor(mActivity.getResources().getColor(R.color.titile_bg));
                ((TextView) tabview.findViewById(R.id.vpTab_item3_tv)).setTextColor(mActivity.getResources().getColor(R.color.white));
                mPager.setCurrentItem(arg0);
                break;
            case 3:
                // Pages 3 and 4 use no drawable: resource 0 clears the background, and after the
                // reset every title, the selected one included, stays in titile_bg.
                resetTabTextColor();
                ((LinearLayout)tabview.findViewById(R.id.parent)).setBackgroundResource(0);
                ((TextView) tabview.findViewById(R.id.vpTab_item4_tv)).setTextColor(mActivity.getResources().getColor(R.color.titile_bg));
                mPager.setCurrentItem(arg0);
                break;
            case 4:
                resetTabTextColor();
                ((LinearLayout)tabview.findViewById(R.id.parent)).setBackgroundResource(0);
                ((TextView) tabview.findViewById(R.id.vpTab_item5_tv)).setTextColor(mActivity.getResources().getColor(R.color.titile_bg));
                mPager.setCurrentItem(arg0);
                break;
        }
    }

}
