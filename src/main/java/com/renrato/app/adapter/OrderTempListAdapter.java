/*
 * Feeds a swipeable list of temporary orders held in the host activity's OrderQueryItem list.
 * generateView inflates a row and fillValues rebinds reused rows, both through displayItem.
 * Tapping a row fetches a detail URL and opens OrderDetailActivity. The row's menu opens a
 * two-button dialog whose second button deletes the order on the server and, on success, drops it
 * from the list. The row button fetches a continue-insurance URL for statuses "0" and "2" and
 * opens TakeInsuranceActivity, with every server call going through the order manager from the
 * activity's business manager.
 */
package com.renrato.app.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class OrderTempListAdapter extends BaseSwipeAdapter {

	/**
	 * Host activity; supplies progress dialogs, toasts, the local user id and the inflater for
	 * rows and the dialog.
	 */
	private TemporaryOrderActivity mContext;
	/**
	 * Backing list is the caller's own object, not a copy, so removals made by Remove are visible
	 * to the caller too.
	 */
	private List<OrderQueryItem> mList;
	/**
	 * Same object as mContext, typed as BaseActivity to reach mBusinessManager, getLocalUser and
	 * startActivity.
	 */
	private BaseActivity mActivity;

	public OrderTempListAdapter(TemporaryOrderActivity context, List<OrderQueryItem> infos) {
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Writes order number, insured person, plate and premium into the holder, then styles the
	 * badge and button by status. Views are reused, so both branches must set badge and button or
	 * a previous row's styling would carry over.
	 */
	private void displayItem(ViewHolder holder, final int position) {
		holder.orderQuey_tv1.setText(mList.get(position).getOrderNo());
		holder.orderQuey_tv2.setText(mList.get(position).getInsurant());
		holder.orderQuey_tv3.setText(mList.get(position).getPlateNumber());
		holder.orderQuey_tv4.setText(mList.get(position).getPrem());
		// Rows with other statuses get back the layout's default badge and button text, kept in
		// the holder when the view was inflated.
		if ("0".equals(mList.get(position).getOrderStatus())) {
			holder.type.setBackgroundResource(R.drawable.pay_2);
			holder.bt.setText("继续投保");
		} else {
			holder.type.setBackgroundDrawable(holder.defaultTypeBg);
			holder.bt.setText(holder.defaultBtText);
		}
		// The listener is replaced on each bind and reads the status from mList at click time;
		// statuses other than "0" and "2" make the click do nothing, while "2" keeps the default
		// look yet still opens the continue flow.
		holder.bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("0".equals(mList.get(position).getOrderStatus()) || "2".equals(mList.get(position).getOrderStatus())) {
					openContinueInsurance(position);
				}
			}
		});
	}
	
	/**
	 * Shows a progress dialog, then asks the server to delete the order, sending its id, the local
	 * user id and its status. The item is captured before the call and removed by identity, so
	 * rows shifting while the request runs still remove the right order.
	 */
	protected void Remove(final int position) {
		mContext.showLoadProgressDilog("", "正在删除。。。", true, true);
		final OrderQueryItem mItem = mList.get(position);
		final IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.reMoveOrder(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				// The progress dialog closes on both outcomes; on failure obj is shown as the
				// toast text.
				mContext.dismissProgressDialog();
				if (isSuccess) {
					mList.remove(mItem);
					notifyDataSetChanged();
				} else {
					mContext.showToast((String) obj, 2000);
				}
			}
		}, mItem.getOrderId(), mContext.getLocalUserId(), mItem.getOrderStatus());

	}

	/**
	 * Asks the server for the order's detail URL and opens OrderDetailActivity with it as the
	 * nextUrl extra; a failed lookup shows nothing.
	 */
	private void openOrderDetail(int position) {
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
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
	 * Same pattern via getJXToubaoUrl, which also sends the user name and id; the returned URL
	 * opens TakeInsuranceActivity under the nextUrl extra.
	 */
	private void openContinueInsurance(int position) {
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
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
		}, mList.get(position).getOrderId(), mActivity.getLocalUser().getUserName(), mActivity.getLocalUserId());
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Id of the SwipeLayout inside each row; generateView and fillValues both look it up
		// through this method.
		return R.id.swipe;
	}

	/**
	 * Builds the row view and its holder; fillValues binds the row again each time the view is reused.
	 */
	@Override
	public View generateView(final int position, ViewGroup parent) {
		// Inflated against parent without attaching, so the list view adds the row itself.
		View v = LayoutInflater.from(mContext).inflate(R.layout.order_query_item, parent, false);
		final SwipeLayout swipeLayout = v.findViewById(getSwipeLayoutResourceId(position));
		// These listeners capture this position; fillValues installs fresh ones on reuse so taps
		// act on the row's current position.
		swipeLayout.setOnMyClickListener(new SwipeLayout.MyOnClickListener() {
			@Override
			public void onMyClick(SwipeLayout layout, boolean IsOpen) {
				openOrderDetail(position);
			}
		});
		v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPickDialog("取消", "删除", position);
				swipeLayout.close();
			}
		});
		ViewHolder holder = null;
		if (holder == null) {
			holder = new ViewHolder();
			holder.orderQuey_tv1 = v.findViewById(R.id.order_query_tv1);
			holder.orderQuey_tv2 = v.findViewById(R.id.order_query_tv2);
			holder.orderQuey_tv3 = v.findViewById(R.id.order_query_tv3);
			holder.orderQuey_tv4 = v.findViewById(R.id.order_query_tv4);
			holder.re = v.findViewById(R.id.re);
			holder.type = v.findViewById(R.id.type);
			holder.bt = v.findViewById(R.id.bt);
			// The layout's original badge background and button text are saved here so displayItem
			// can restore them for rows whose status is not "0".
			holder.defaultTypeBg = holder.type.getBackground();
			holder.defaultBtText = holder.bt.getText();
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		displayItem(holder, position);
		return v;
	}

	/**
	 * Repeats generateView's listener setup for a reused view and rebinds it through the holder
	 * tagged there.
	 */
	@Override
	public void fillValues(final int position, View convertView) {
		final SwipeLayout swipeLayout = convertView.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.setOnMyClickListener(new SwipeLayout.MyOnClickListener() {
			@Override
			public void onMyClick(SwipeLayout layout, boolean IsOpen) {
				openOrderDetail(position);
			}
		});
		convertView.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPickDialog("取消", "删除", position);
				swipeLayout.close();
			}
		});
		displayItem((ViewHolder) convertView.getTag(), position);
	}

	/**
	 * Caches the row's child views plus the layout defaults captured at inflation.
	 */
	class ViewHolder {
		TextView orderQuey_tv1, orderQuey_tv2, orderQuey_tv3, orderQuey_tv4, type;
		Button bt;
		Drawable defaultTypeBg;
		CharSequence defaultBtText;
		RelativeLayout re;
	}

	/**
	 * Shows a full-width dialog with two buttons labelled text1 and text2. Both share one
	 * listener: only the second button (takepic) calls Remove for pos, either button dismisses the
	 * dialog, and touching outside cancels it.
	 */
	public void ShowPickDialog(String text1, String text2, final int pos) {
		final Dialog dialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
		View view = mContext.getLayoutInflater().inflate(R.layout.choose_dialog, null);
		Button PositiveButton = view.findViewById(R.id.photo);
		PositiveButton.setText(text1);
		Button NegativeButton = view.findViewById(R.id.takepic);
		NegativeButton.setText(text2);
		android.view.View.OnClickListener click = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.takepic:
						Remove(pos);
						break;
					default:
						break;
				}
				dialog.dismiss();
			}
		};
		PositiveButton.setOnClickListener(click);
		NegativeButton.setOnClickListener(click);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Offsets the window vertically by the display height; width is forced to full screen and
		// height wraps the content.
		wl.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the edited attributes to the window before it is shown.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

}
