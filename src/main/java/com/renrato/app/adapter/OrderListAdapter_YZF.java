/*
 * Backs a plain order list whose rows show an order's number, insured person, plate and premium,
 * with the payed drawable as type badge and the action button hidden. getView inflates a new row
 * for every position and displayItem binds it. Tapping the row area fetches a detail URL from the
 * order manager and opens OrderDetailActivity with it.
 */
package com.renrato.app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.OrderQueryItem;
import com.renrato.app.ui.activity.OrderDetailActivity;
import com.renrato.app.ui.activity.OrderQueryActivity;

import java.util.List;

public class OrderListAdapter_YZF extends BaseAdapter {
	/**
	 * The host screen, which supplies the business manager and startActivity.
	 */
	private OrderQueryActivity mActivity;
	/**
	 * The caller's list, read by position on each bind and click.
	 */
	private List<OrderQueryItem> mList;
	
	public OrderListAdapter_YZF(OrderQueryActivity context,List<OrderQueryItem> infos){
		this.mList = infos;
		this.mActivity = context;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the OrderQueryItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder{
		TextView orderQuey_tv1,orderQuey_tv2,orderQuey_tv3,orderQuey_tv4,type;
		RelativeLayout re;
		Button bt;
	}
	
	private void displayItem(ViewHolder holder,final int position) {
		holder.orderQuey_tv1.setText(mList.get(position).getOrderNo());
		holder.orderQuey_tv2.setText(mList.get(position).getInsurant());
		holder.orderQuey_tv3.setText(mList.get(position).getPlateNumber());
		holder.orderQuey_tv4.setText(mList.get(position).getPrem());
		holder.type.setBackgroundResource(R.drawable.payed);
		// INVISIBLE keeps the button's space in the shared order_query_item row, so the row layout
		// does not shift.
		holder.bt.setVisibility(View.INVISIBLE);
		holder.re.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openOrderDetail(position);
			}
		});
	}
	/**
	 * Failure is ignored. On success, obj is the detail URL, passed to OrderDetailActivity as
	 * "nextUrl".
	 */
	private void openOrderDetail(int position) {
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.queryOrderDetail(new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				if(isSuccess){
					String orderDetailUrl = (String)obj;
					Intent in = new Intent();
					in.setClass(mActivity, OrderDetailActivity.class);
					in.putExtra("nextUrl", orderDetailUrl);
					mActivity.startActivity(in);
				}
			}
		}, mList.get(position).getOrderId());
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated with a null parent on every call and convertView is ignored, so
		// the stored holder is never reused.
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(mActivity).inflate(R.layout.order_query_item, null);
		holder.orderQuey_tv1 = view.findViewById(R.id.order_query_tv1);
		holder.orderQuey_tv2 = view.findViewById(R.id.order_query_tv2);
		holder.orderQuey_tv3 = view.findViewById(R.id.order_query_tv3);
		holder.orderQuey_tv4 = view.findViewById(R.id.order_query_tv4);
		holder.re = view.findViewById(R.id.re);
		holder.type = view.findViewById(R.id.type);
		holder.bt = view.findViewById(R.id.bt);
		view.setTag(holder);
		displayItem(holder, position);
		return view;
	}
}
