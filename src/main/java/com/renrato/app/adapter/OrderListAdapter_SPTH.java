/*
 * Backs a plain order list whose rows show an order's number, insured person, plate and premium,
 * with a fixed type badge and a button labelled for re-insuring. getView inflates and binds every
 * row. The button asks the order manager for a continue-insurance URL, and the row area asks for a
 * detail URL; each URL is opened in its web screen as the "nextUrl" extra. Failed requests are
 * ignored.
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
import com.renrato.app.ui.activity.TakeInsuranceActivity;

import java.util.List;

/**
 * 我的订单列表适配器
 */
public class OrderListAdapter_SPTH extends BaseAdapter {
	
	/**
	 * The host screen, which supplies the business manager, the local user and startActivity.
	 */
	private OrderQueryActivity mActivity;
	/**
	 * The caller's list, read by position on each bind and each click.
	 */
	private List<OrderQueryItem> mList;
	
	public OrderListAdapter_SPTH(OrderQueryActivity context,List<OrderQueryItem> infos){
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
		holder.type.setBackgroundResource(R.drawable.spth);
		holder.bt.setText("重新投保");
		holder.bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openContinueInsurance(position);
			}
		});
		// Only the re area opens the detail page; the button has its own listener above.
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
	/**
	 * Sends the order id, the user's name and the user id, so getLocalUser() must return a user or
	 * this throws before the request. On success the URL opens in TakeInsuranceActivity as
	 * "nextUrl"; failure does nothing.
	 */
	private void openContinueInsurance(int position) {
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.getJXToubaoUrl(new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				if(isSuccess){
					String webUrl = (String)obj;
					Intent in = new Intent();
					in.setClass(mActivity, TakeInsuranceActivity.class);
					in.putExtra("nextUrl", webUrl);
					mActivity.startActivity(in);
				}
			}
		}, mList.get(position).getOrderId(),mActivity.getLocalUser().getUserName(),mActivity.getLocalUserId());
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the holder tag is
		// never read back. Because the parent passed to inflate is null, the layout_ attributes on
		// the root of order_query_item are not applied.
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
