/*
 * Binds MyAdressInfo records to address_item rows of a ListView, reusing recycled rows through a
 * ViewHolder kept in each row's tag. A row shows the receiver, the mobile number and one combined
 * address line. It also shows a default-address marker whose visibility is recomputed on every
 * bind from the record's type.
 */
package com.renrato.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.javabean.MyAdressInfo;

import java.util.List;

/**
 * 收货地址列表：收货人、手机、省市+地址，默认地址带标记。点击由列表的OnItemClickListener处理
 */
public class MyAdressListAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyAdressInfo> mList;

	public MyAdressListAdapter(Context context, List<MyAdressInfo> infos) {
		this.mContext = context;
		this.mList = infos;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID, so IDs move whenever the list is reordered or
		// shrunk.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The layout is inflated and its four TextViews looked up only for a new row; a recycled
		// row returns its holder from the tag and skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.address_item, null);
			holder.name = convertView.findViewById(R.id.tv_name);
			holder.mobile = convertView.findViewById(R.id.tv_mobile);
			holder.address = convertView.findViewById(R.id.address);
			holder.def = convertView.findViewById(R.id.def_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyAdressInfo mInfo = mList.get(position);
		// Every view is set on every bind, the marker's visibility included, so a recycled row
		// never keeps the previous address's values.
		holder.name.setText(mInfo.getTakeName());
		holder.mobile.setText(mInfo.getMobileNo());
		// The three parts are joined with no separator, e.g. "Zhejiang" + "Hangzhou" + "1 West Rd"
		// shows as "ZhejiangHangzhou1 West Rd".
		holder.address.setText(mInfo.getProvince() + mInfo.getCity() + mInfo.getAddress());
		// type为"1"是默认地址
		holder.def.setVisibility("1".equals(mInfo.getType()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Holds the row's views so that getView can rebind a recycled row without searching the layout
	 * again.
	 */
	class ViewHolder {
		TextView name;
		TextView mobile;
		TextView address;
		TextView def;
	}
}
