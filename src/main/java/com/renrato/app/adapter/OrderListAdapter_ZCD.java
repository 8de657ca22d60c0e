/*
 * Binds a list of order records into swipeable rows for the temporary-order screen, using
 * BaseSwipeAdapter so each row's SwipeLayout can reveal a hidden menu. generateView inflates a
 * row, and fillValues fills its text fields from the item at that position and wires three
 * actions. Tapping the row surface fetches a detail URL and opens OrderDetailActivity. The row
 * button fetches a continue URL for status "0" or "2" and opens TakeInsuranceActivity. The
 * swiped-out menu raises a bottom dialog whose delete button calls Remove, which changes the
 * caller's list. All three requests go through the host activity's IOrderMananer and act only in
 * their asynchronous callbacks.
 */
package com.renrato.app.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.OrderQueryItem;
import com.renrato.app.ui.activity.BaseActivity;
import com.renrato.app.ui.activity.OrderDetailActivity;
import com.renrato.app.ui.activity.TakeInsuranceActivity;
import com.renrato.app.ui.activity.TemporaryOrderActivity;

import java.util.List;

public class OrderListAdapter_ZCD extends BaseSwipeAdapter{
	/**
	 * Host screen, used for the progress dialog, toasts, inflating rows and the local user id.
	 */
	private TemporaryOrderActivity mContext;
	private List<OrderQueryItem> mList;
	/**
	 * Same object as mContext, held as BaseActivity to reach mBusinessManager, startActivity and
	 * the local user.
	 */
	private BaseActivity mActivity;

	public OrderListAdapter_ZCD(TemporaryOrderActivity context, List<OrderQueryItem> infos) {
		super();
		mContext = context;
		mList = infos;
		mActivity = mContext;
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
		// The position doubles as the id, so an item's id changes when Remove shifts the list.
		return position;
	}

	  class ViewHolder {
		TextView orderQuey_tv1;
		TextView orderQuey_tv2;
		TextView orderQuey_tv3;
		TextView orderQuey_tv4;
		TextView orderQuey_tv5;
		RelativeLayout re;
		TextView type;
		Button bt;
	}
	/**
	 * Binds a ViewHolder the same way fillValues binds views it looks up directly; for statuses
	 * other than "0", the badge background and the button text are left unchanged.
	 */
	private void displayItem(ViewHolder holder, final int position) {
		holder.orderQuey_tv1.setText(mList.get(position).getInsurant());
		holder.orderQuey_tv2.setText(mList.get(position).getOrderNo());
		holder.orderQuey_tv3.setText(mList.get(position).getOperateDate());
		holder.orderQuey_tv4.setText(mList.get(position).getPlateNumber());
		holder.orderQuey_tv5.setText(mList.get(position).getPrem());
		if ("0".equals(mList.get(position).getOrderStatus())) {
			holder.type.setBackgroundResource(R.drawable.pay_2);
			holder.bt.setText("继续投保");
		} 
		holder.bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if("0".equals(mList.get(position).getOrderStatus())||
						"2".equals(mList.get(position).getOrderStatus()))
				openContinueInsurance(position);
			}
		});
	}
	protected void Remove(final int position) {
		mContext.showLoadProgressDilog("", "正在删除。。。", true, true);
		// The item is captured before the request, so the callback removes that object rather than
		// whatever sits at this position when the reply arrives.
		final OrderQueryItem mItem = mList.get(position);
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.reMoveOrder(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				// Dismissed before either branch, so the progress dialog closes whatever the
				// outcome.
				mContext.dismissProgressDialog();
				if (isSuccess) {
					mList.remove(mItem);
					notifyDataSetChanged();
					// A null message from the server falls back to the default success text.
					mContext.showToast(obj == null ? "删除成功"
							: String.valueOf(obj), 2000);
					return;
				} else {
					mContext.showToast(String.valueOf(obj), 2000);
				}
			}
		}, mItem.getOrderId(), mContext.getLocalUserId(), mList.get(position)
				.getOrderStatus());
	}
	/**
	 * 已投保订单
	 * @param position
	 */
	private void openOrderDetail(final int position) {
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.queryOrderDetail(new OnResponseListener() {
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				if (isSuccess) {
					// On success obj carries the detail page URL, which is passed on as the
					// nextUrl extra; nothing happens on failure.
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
	 * 未投保订单
	 * @param position
	 */
	private void openContinueInsurance(final int position) {
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);
		// The request needs the order id plus the local user's name and id, so getLocalUser must
		// return a user here.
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
		@Override
		public int getSwipeLayoutResourceId(int position) {
			// BaseSwipeAdapter looks up this id inside each generated row to find the SwipeLayout
			// it manages.
			return R.id.swipe;
		}

		@Override
		public View generateView(int position, ViewGroup parent) {
			// Passing parent with attachToRoot false keeps the row root's layout params and leaves
			// attaching to the list.
			return LayoutInflater.from(mContext).inflate(R.layout.order_query_item_zcd, parent,false);
		}

		/**
		 * Runs on every bind of a row, new or reused; every listener is recreated here and
		 * captures this position.
		 */
		@Override
		public void fillValues(final int position, View v) {
			final SwipeLayout swipeLayout = v.findViewById(R.id.swipe);
			TextView orderQuey_tv1 = v.findViewById(R.id.order_query_tv);
			TextView orderQuey_tv2 = v.findViewById(R.id.order_query_tv1);
			TextView orderQuey_tv3 = v.findViewById(R.id.order_query_tv2);
			TextView orderQuey_tv4 = v.findViewById(R.id.order_query_tv3);
			TextView orderQuey_tv5 = v.findViewById(R.id.order_query_tv4);
			RelativeLayout layout1 = v.findViewById(R.id.re);
			TextView type = v.findViewById(R.id.type);
			Button bt = v.findViewById(R.id.bt);
			orderQuey_tv1.setText(mList.get(position).getInsurant());
			orderQuey_tv2.setText(mList.get(position).getOrderNo());
			orderQuey_tv3.setText(mList.get(position).getOperateDate());
			orderQuey_tv4.setText(mList.get(position).getPlateNumber());
			orderQuey_tv5.setText(mList.get(position).getPrem());
			// Only status "0" changes the badge background and the button label; other statuses
			// leave them as they are.
			if ("0".equals(mList.get(position).getOrderStatus())) {
				type.setBackgroundResource(R.drawable.pay_2);
				bt.setText("继续投保");
			} 
			bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The button acts only for status "0" or "2"; for any other status the tap
					// does nothing.
					if("0".equals(mList.get(position).getOrderStatus())||
							"2".equals(mList.get(position).getOrderStatus()))
					openContinueInsurance(position);
				}
			});
			swipeLayout.setOnMyClickListener(new SwipeLayout.MyOnClickListener() {
				
				@Override
				public void onMyClick(SwipeLayout layout, boolean surface) {
					// The surface flag is not checked, so every reported click opens the detail
					// page.
					openOrderDetail(position);
				}
			});
			v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
				/**
				 * 删除订单
				 */
				@Override
				public void onClick(View arg0) {
					ShowPickDialog("取消", "删除", position);
					// The row slides closed while the dialog shows, so it is shut whichever button
					// is picked.
					swipeLayout.close();
				}
			});
		}
		/**
		 * 底部对话框
		 * 
		 * @param text1
		 * @param text2
		 */
		public void ShowPickDialog(String text1, String text2, final int pos) {
			final Dialog dialog = new Dialog(mContext,
					R.style.transparentFrameWindowStyle);
			View view = mContext.getLayoutInflater().inflate(
					R.layout.choose_dialog, null);
			Button PositiveButton = view.findViewById(R.id.photo);
			PositiveButton.setText(text1);
			Button NegativeButton = view.findViewById(R.id.takepic);
			NegativeButton.setText(text2);
			View.OnClickListener click = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					switch (arg0.getId()) {
					case R.id.takepic:// 删除操作
						Remove(pos);
						break;
					}
					// Reached for both buttons, so either button closes the dialog.
					dialog.dismiss();
				}
			};
			PositiveButton.setOnClickListener(click);
			NegativeButton.setOnClickListener(click);
			dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// 获得window窗口的属性
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			// 设置窗口的属性
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// Setting y to the display height pushes the window toward the bottom edge, where it
			// is kept on screen.
			wl.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
			// 设置窗口宽度为充满全屏
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// 设置窗口高度为包裹内容
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// 将属性设置给窗体
			dialog.onWindowAttributesChanged(wl);
			// Tapping outside closes the dialog without deleting.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}

}
