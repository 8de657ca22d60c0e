/*
 * Binds a list of OrderQueryItem records to order_query_item rows in OrderQueryActivity, showing
 * order number, insured person, plate number and premium, and picking a status badge and button
 * label from the order status code. Tapping a row asks the order manager for a detail URL and
 * opens OrderDetailActivity. Tapping the button requests either a continue-insurance URL or a
 * payment URL, and opens TakeInsuranceActivity or Pay1Activity with that URL in the "nextUrl"
 * extra. Each server call goes through the IOrderMananer taken from the activity's
 * mBusinessManager and answers through an OnResponseListener callback.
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
import com.renrato.app.ui.activity.OrderQueryActivity;
import com.renrato.app.ui.activity.Pay1Activity;
import com.renrato.app.ui.activity.TakeInsuranceActivity;

import java.util.List;

public class OrderQueryListAdapter extends BaseAdapter {

	private OrderQueryActivity mContext;
    private List<OrderQueryItem> mList;
    /**
     * Same object as mContext, held as BaseActivity to reach mBusinessManager and the local-user
     * accessors.
     */
    private BaseActivity mActivity;
    
    public OrderQueryListAdapter(OrderQueryActivity context, List<OrderQueryItem> infos) {
        mContext = context;
        // The caller's list is kept by reference, not copied, so Remove changes the list the
        // activity holds as well.
        mList = infos;
        mActivity = mContext;
    }
	
	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the position itself, not the OrderQueryItem, so code that needs the record must
	 * index mList directly.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each row is freshly inflated by getView, so any view property that no branch sets keeps its
	 * layout default; a status code outside 0, 1, 2, 3, 6 and 9 leaves both the badge and the
	 * button as inflated.
	 */
	private void displayItem(ViewHolder holder, final int position ) {
		
		holder.orderQuey_tv1.setText(mList.get(position).getOrderNo());
		holder.orderQuey_tv2.setText(mList.get(position).getInsurant());
		holder.orderQuey_tv3.setText(mList.get(position).getPlateNumber());
		holder.orderQuey_tv4.setText(mList.get(position).getPrem());
		if("3".equals(mList.get(position).getOrderStatus())||"1".equals(mList.get(position).getOrderStatus())){
			holder.type.setBackgroundResource(R.drawable.pay);
		}else if("0".equals(mList.get(position).getOrderStatus())){
			holder.type.setBackgroundResource(R.drawable.pay_2);
			holder.bt.setText("继续投保");
		}else if("6".equals(mList.get(position).getOrderStatus())){
			holder.type.setBackgroundResource(R.drawable.payed);
			// Status "6" hides the button, and the click handler below has no branch for this
			// code.
			holder.bt.setVisibility(View.INVISIBLE);
		}else if("9".equals(mList.get(position).getOrderStatus())){
			holder.type.setBackgroundResource(R.drawable.check);
			holder.bt.setVisibility(View.INVISIBLE);
		}else if("2".equals(mList.get(position).getOrderStatus())){
			holder.type.setBackgroundResource(R.drawable.back_01);
			holder.bt.setText("重新投保");
		}
		// The status is read again at click time, so these branches must match the ones above. "0"
		// and "2" go to openContinueInsurance, "3" and "1" fetch a payment URL, and any other code does
		// nothing.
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
					// Sends order id, order number, premium as the amount, city code, company code
					// and payee name; the callback casts obj to String and passes it as "nextUrl"
					// to Pay1Activity.
					IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
					mOrderMananer.getKQPayOrderUrl(new OnResponseListener() {
						
						@Override
						public void onResponse(boolean isSuccess, int what, Object obj) {
								Intent in = new Intent();
								in.putExtra("nextUrl", (String)obj);
								in.setClass(mActivity, Pay1Activity.class);
								mActivity.startActivity(in);
						}
					}, orderId, orderNo, orderAmount, mList.get(position).getCityCode(), mList.get(position).getCompanyCode(), mList.get(position).getPayeeName());	
				}
			}
		});
		// The whole row opens the order detail screen, separate from the action button.
		holder.re.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openOrderDetail(position);
			}
		});
	}
	
	/**
	 * Built fresh for every row in getView and stored as the view tag; convertView is not reused,
	 * so the tag is not read back in this adapter.
	 */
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
	 * Shows a progress dialog, asks the server to delete the order, and on reply dismisses it; on
	 * success the item leaves the list, on failure obj is shown as a toast for 2000 ms.
	 */
	protected void Remove(final int position) {
		mContext.showLoadProgressDilog("", "正在删除。。。", true, true);
		// Capturing the item before the asynchronous call lets the callback remove that same
		// object even if positions have shifted in the meantime.
		final OrderQueryItem mItem = mList.get(position);
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.reMoveOrder(new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				mContext.dismissProgressDialog();
				if (isSuccess){
					mList.remove(mItem);
					// Redraws the list so the removed row disappears and the later rows move up.
					notifyDataSetChanged();
				}else {
					mContext.showToast((String) obj, 2000);
				}
			}
		}, mItem.getOrderId(), mContext.getLocalUserId(), mItem.getOrderStatus());
	}
	private void openOrderDetail(int position) {
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.queryOrderDetail(new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				// On failure nothing happens and no message is shown.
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
	 * Sends the order id, the local user's name and the local user id, then opens
	 * TakeInsuranceActivity with the returned URL on success.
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
	 * Inflates a new row on every call, ignoring convertView, and rebinds the listeners with this
	 * position, so clicks always act on the record currently at that index.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(mContext).inflate(R.layout.order_query_item, null);        	 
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
