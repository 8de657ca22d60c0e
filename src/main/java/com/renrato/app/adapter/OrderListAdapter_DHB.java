/*
 * Backs an order list in which every row gets the check badge and a hidden action button, so
 * tapping the row is its only interaction. getView inflates and binds a fresh row per position.
 * The row tap asks IOrderMananer for the order's detail URL and, on success, opens
 * OrderDetailActivity with it as "nextUrl". Remove calls the server to delete an order and drops
 * that item from the shared list once the call succeeds.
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

public class OrderListAdapter_DHB extends BaseAdapter {

	/**
	 * Holds the caller's list itself, so removals here are seen by the caller as well.
	 */
	private List<OrderQueryItem> mList;
	private OrderQueryActivity mActivity;
	/**
	 * Read by Remove as the status argument to reMoveOrder; the constructor does not set it.
	 */
	private String orderStatus;

	public OrderListAdapter_DHB(OrderQueryActivity context,
			List<OrderQueryItem> infos) {
		mList = infos;
		mActivity = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the OrderQueryItem at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only the four text fields vary per item; badge and button state are the same for every row.
	 */
	private void displayItem(ViewHolder holder, final int position) {
		holder.orderQuey_tv1.setText(mList.get(position).getOrderNo());
		holder.orderQuey_tv2.setText(mList.get(position).getInsurant());
		holder.orderQuey_tv3.setText(mList.get(position).getPlateNumber());
		holder.orderQuey_tv4.setText(mList.get(position).getPrem());

		holder.type.setBackgroundResource(R.drawable.check);
		holder.bt.setVisibility(View.INVISIBLE);
		holder.re.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openOrderDetail(position);

			}
		});

	}

	protected void Remove(final int position) {
		// The progress dialog shown here is dismissed in the callback, whether the call succeeds
		// or fails.
		mActivity.showLoadProgressDilog("", "正在删除。。。", true, true);
		final OrderQueryItem mItem = mList.get(position);

		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.reMoveOrder(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				mActivity.dismissProgressDialog();
				if (isSuccess) {
					// Removes the item captured when Remove was called, wherever it is now.
					mList.remove(mItem);
					notifyDataSetChanged();
				} else {
					mActivity.showToast((String) obj, 2000);
				}
			}
		}, mItem.getOrderId(), mActivity.getLocalUserId(), orderStatus);
	}

	/**
	 * On failure nothing is shown; on success the response is cast to String and opened in
	 * OrderDetailActivity.
	 */
	private void openOrderDetail(int position) {
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.queryOrderDetail(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				if (isSuccess) {
					String orderDetailUrl = (String) obj;
					Intent in = new Intent();
					in.setClass(mActivity, OrderDetailActivity.class);
					in.putExtra("nextUrl", orderDetailUrl);
					mActivity.startActivity(in);
				}
			}
		}, mList.get(position).getOrderId());
	}

	/**
	 * Sends the order id, the local user's name and the local user id; a successful response opens
	 * TakeInsuranceActivity with that URL.
	 */
	private void openContinueInsurance(int position) {
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.getJXToubaoUrl(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				if (isSuccess) {
					String webUrl = (String) obj;
					Intent in = new Intent();
					in.setClass(mActivity, TakeInsuranceActivity.class);
					in.putExtra("nextUrl", webUrl);
					mActivity.startActivity(in);
				}
			}
		}, mList.get(position).getOrderId(), mActivity.getLocalUser()
				.getUserName(), mActivity.getLocalUserId());
	}

	/**
	 * A fresh row is inflated for each call and convertView is never reused.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.order_query_item, null);
		holder.orderQuey_tv1 = (TextView) view
				.findViewById(R.id.order_query_tv1);
		holder.orderQuey_tv2 = (TextView) view
				.findViewById(R.id.order_query_tv2);
		holder.orderQuey_tv3 = (TextView) view
				.findViewById(R.id.order_query_tv3);
		holder.orderQuey_tv4 = (TextView) view
				.findViewById(R.id.order_query_tv4);
		holder.re = view.findViewById(R.id.re);
		holder.type = view.findViewById(R.id.type);
		holder.bt = view.findViewById(R.id.bt);
		view.setTag(holder);

		displayItem(holder, position);

		return view;
	}

	class ViewHolder {
		TextView orderQuey_tv1;
		TextView orderQuey_tv2;
		TextView orderQuey_tv3;
		TextView orderQuey_tv4;
		RelativeLayout re;
		TextView type;
		Button bt;
	}
}
