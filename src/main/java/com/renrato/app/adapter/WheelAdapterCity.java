/*
 * Supplies a wheel widget with the names of the cities in the given list, one wheel item per
 * cityItem, in list order.
 */
package com.renrato.app.adapter;

import android.content.Context;

import com.renrato.app.javabean.cityItem;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 城市滚轮的数据适配，显示城市名
 */
public class WheelAdapterCity extends AbstractWheelTextAdapter {
	private List<cityItem> mList;

	public WheelAdapterCity(Context context, List<cityItem> list) {
		super(context);
		this.mList = list;
	}

	@Override
	public int getItemsCount() {
		return mList.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		// Index comes from the wheel and must be within 0 to getItemsCount() minus 1.
		return mList.get(index).getCityName();
	}
}
