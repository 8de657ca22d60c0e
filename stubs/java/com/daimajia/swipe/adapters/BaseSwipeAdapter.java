// Stand-in for daimajia AndroidSwipeLayout (not served by any registry): list adapter whose rows hold a SwipeLayout; a row view is made once by generateView and filled by fillValues on every bind.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

public abstract class BaseSwipeAdapter extends BaseAdapter {

	/** 行布局中 SwipeLayout 的 id */
	public abstract int getSwipeLayoutResourceId(int position);

	/** 新建一行的视图（只在没有可复用的视图时调用） */
	public abstract View generateView(int position, ViewGroup parent);

	/** 把第 position 项的数据填进（可能是复用的）行视图 */
	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		} else {
			// 复用的行换了数据，收起上一项拉开的菜单
			((SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position))).close();
		}
		fillValues(position, v);
		return v;
	}
}
