/*
 * Binds OrderQueryItem records to order_query_item rows for the OrderTab1 fragment, with the same
 * row fields, status badges and URL-driven screens as the activity adapter. Tapping a row opens
 * the order detail; the button starts a continue-insurance flow or a payment flow, depending on
 * the status code. It differs in three ways. For statuses "3" and "1" the button shows only when
 * getVaild() is not "N". Any other unmatched status labels the button "无效订单". The payment screen
 * is launched through the fragment with request code 8528, so OrderTab1 receives its result.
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
import com.renrato.app.ui.activity.BaseActivity;
import com.renrato.app.ui.activity.OrderDetailActivity;
import com.renrato.app.ui.activity.Pay1Activity;
import com.renrato.app.ui.activity.TakeInsuranceActivity;
import com.renrato.app.ui.fragment.OrderTab1;

import java.util.List;

public class OrderQueryListAdapter_frag extends BaseAdapter {

	private OrderTab1 mContext;
    private List<OrderQueryItem> mList;
    /**
     * Taken from getActivity() in the constructor, so the adapter must be built while the fragment
     * is attached; otherwise it is null and every server call, dialog and launch that goes through
     * it fails.
     */
    private BaseActivity mActivity;
    
    public OrderQueryListAdapter_frag(OrderTab1 context,
			List<OrderQueryItem> mList) {
		super();
		this.mContext = context;
		// Stored by reference, so a successful Remove also shrinks the fragment's list.
		this.mList = mList;
		mActivity = (BaseActivity) mContext.getActivity();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void displayItem(ViewHolder holder, final int position ) {
		holder.orderQuey_tv1.setText(mList.get(position).getOrderNo());
		holder.orderQuey_tv2.setText(mList.get(position).getInsurant());
		holder.orderQuey_tv3.setText(mList.get(position).getPlateNumber());
		holder.orderQuey_tv4.setText(mList.get(position).getPrem());
		if("3".equals(mList.get(position).getOrderStatus())||"1".equals(mList.get(position).getOrderStatus())){
			holder.type.setBackgroundResource(R.drawable.pay);
			// getVaild() must be non-null for statuses "3" and "1", because equals is called on
			// its result.
			if(mList.get(position).getVaild().equals("N")){
				holder.bt.setVisibility(View.INVISIBLE);	
			}else{
				holder.bt.setVisibility(View.VISIBLE);
			}
		}else if("0".equals(mList.get(position).getOrderStatus())){
			holder.type.setBackgroundResource(R.drawable.pay_2);
			holder.bt.setText("继续投保");
		}else if("6".equals(mList.get(position).getOrderStatus())){
			holder.type.setBackgroundResource(R.drawable.payed);
			holder.bt.setVisibility(View.INVISIBLE);
		}else if("9".equals(mList.get(position).getOrderStatus())){
			holder.type.setBackgroundResource(R.drawable.check);
			holder.bt.setVisibility(View.INVISIBLE);
		}else if("2".equals(mList.get(position).getOrderStatus())){
			holder.type.setBackgroundResource(R.drawable.back_01);
			holder.bt.setText("重新投保");
		}else{
			holder.bt.setText("无效订单");
			
		}
		// The status is read again on each tap. "0" and "2" go to openContinueInsurance, "3" and
		// "1" request a payment URL, and every other code is ignored.
		holder.bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if("0".equals(mList.get(position).getOrderStatus())||"2".equals(mList.get(position).getOrderStatus())){
					openContinueInsurance(position);
				}
				else if("3".equals(mList.get(position).getOrderStatus())||"1".equals(mList.get(position).getOrderStatus())){
					String orderId = mList.get(position).getOrderId();
					String orderNo = mList.get(position).getOrderNo();
					String orderAmount = mList.get(position).getPrem();
					IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
					mOrderMananer.getKQPayOrderUrl(new OnResponseListener() {
						
						@Override
						public void onResponse(boolean isSuccess, int what, Object obj) {
								Intent in = new Intent();
								in.putExtra("nextUrl", (String)obj);
								in.setClass(mActivity, Pay1Activity.class);
								// Launching through the fragment, not the activity, routes the
								// result to OrderTab1.onActivityResult with request code 8528.
								mContext.startActivityForResult(in, 8528);
						}
					}, orderId, orderNo, orderAmount, mList.get(position).getCityCode(), mList.get(position).getCompanyCode(), mList.get(position).getPayeeName());	
				}
			}
		});
		holder.re.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openOrderDetail(position);
			}
		});
	}
	
	class ViewHolder {
        TextView orderQuey_tv1;//订单号
        TextView orderQuey_tv2;//被保险人
        TextView orderQuey_tv3;//车牌
        TextView orderQuey_tv4;//金额
        RelativeLayout re;//点一下跳转
        TextView type;//支付状态
        Button bt;//按钮          
    }
	/**
	 * Same delete flow as the activity adapter, but the progress dialog, toast and user id come
	 * from the host activity, since the fragment does not provide them.
	 */
	protected void Remove(final int position) {
		mActivity.showLoadProgressDilog("", "正在删除。。。", true, true);
		// Holding the item, not the index, keeps the removal correct if the list changes before
		// the reply arrives.
		final OrderQueryItem mItem = mList.get(position);
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.reMoveOrder(new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				mActivity.dismissProgressDialog();
				if (isSuccess){
					mList.remove(mItem);
					notifyDataSetChanged();
				}else {
					mActivity.showToast((String) obj, 2000);
				}
			}
		}, mItem.getOrderId(), mActivity.getLocalUserId(), mItem.getOrderStatus());
	}
	/**
	 * Silently does nothing when the detail request fails.
	 */
	private void openOrderDetail(int position) {
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.queryOrderDetail(new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				if(isSuccess==true){
					String orderDetailUrl = (String) obj ;
					Intent in = new Intent();
					in.setClass(mActivity, OrderDetailActivity.class);
					in.putExtra("nextUrl", orderDetailUrl);
					mActivity.startActivity(in);
				}
			}
		}, mList.get(position).getOrderId());
	}
	/**
	 * Passes order id, user name and user id; the returned URL opens TakeInsuranceActivity only on
	 * success.
	 */
	private void openContinueInsurance(int position) {
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
		    mOrderMananer.getJXToubaoUrl(new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				if(isSuccess==true){
					String webUrl = (String) obj;
					Intent in = new Intent();
					in.setClass(mActivity, TakeInsuranceActivity.class);
					in.putExtra("nextUrl", webUrl);
					mActivity.startActivity(in);
				}
			}
		}, mList.get(position).getOrderId(), mActivity.getLocalUser().getUserName(),mActivity.getLocalUserId());
	}
	/**
	 * Uses the host activity as the inflater context because a Fragment is not a Context; a new
	 * row is inflated on every call and convertView is ignored.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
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
