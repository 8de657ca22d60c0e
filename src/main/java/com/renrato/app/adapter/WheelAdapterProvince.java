/*
 * Supplies a wheel widget with province names taken from provinceItem.getWallName, one item per
 * entry in list order. The count and every label are read from the list on each call, so changing
 * the list changes what the wheel shows on its next redraw.
 */
package com.renrato.app.adapter;

import android.content.Context;

import com.renrato.app.javabean.provinceItem;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 省份滚轮的数据适配，显示省名
 */
public class WheelAdapterProvince extends AbstractWheelTextAdapter {
	private List<provinceItem> mList;

	// 城市滚轮由调用方在省份滚轮的OnWheelChangedListener里刷新，这里不用
	public WheelAdapterProvince(Context context, List<provinceItem> list, WheelView cityWheel) {
		super(context);
		this.mList = list;
	}

	@Override
	public int getItemsCount() {
		return mList.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		// The label is the province's wallName, the same name each of its cities records as
		// wallName.
		return mList.get(index).getWallName();
	}
}
