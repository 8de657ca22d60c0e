/*
 * Backs a swipeable order list whose rows show an order's number, insured person, plate and
 * premium, plus a pay button and a menu revealed by swiping. Tapping a row fetches a detail URL
 * and opens OrderDetailActivity. The menu opens a bottom dialog whose delete button calls Remove,
 * which deletes the order remotely and then drops it from the shared list. The pay button opens a
 * chooser. One choice opens a fetched URL in Pay1Activity for a result; the other trades a fetched
 * URL through getWXpayId for signed fields and sends a PayReq through the WeChat SDK. All requests
 * go through the activity's IOrderMananer, with callbacks.
 */
package com.renrato.app.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.OrderQueryItem;
import com.renrato.app.ui.activity.BaseActivity;
import com.renrato.app.ui.activity.OrderDetailActivity;
import com.renrato.app.ui.activity.OrderQueryActivity;
import com.renrato.app.ui.activity.Pay1Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderListAdapter_DZF extends BaseSwipeAdapter {
	/**
	 * The host screen. The progress dialog, toasts, local user id and startActivityForResult calls
	 * go through it.
	 */
	private OrderQueryActivity mContext;
	/**
	 * This is the same object as mContext, held as BaseActivity. The business manager, the
	 * pay-flow dialogs and their inflater are reached through it.
	 */
	private BaseActivity mActivity;
	/**
	 * This is the caller's list, not a copy, so removals made by Remove are visible to the caller
	 * too.
	 */
	private List<OrderQueryItem> mList;
	
	public OrderListAdapter_DZF(OrderQueryActivity context,List<OrderQueryItem> infos){
		this.mContext = context;
		mList = infos;
		this.mActivity = mContext;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the OrderQueryItem; code here always reads items from
		// mList directly.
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
		holder.type.setBackgroundResource(R.drawable.pay);
		// Only the exact value "N" hides the pay button, and any other value shows it. INVISIBLE
		// keeps the button's space, so the row layout does not shift.
		if(mList.get(position).getVaild().equals("N")){
			holder.bt.setVisibility(View.INVISIBLE);
		}else{
			holder.bt.setVisibility(View.VISIBLE);
		}
		// A new listener replaces the previous one on each bind, so the button pays for the order
		// at the position bound last.
		holder.bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String orderId = mList.get(position).getOrderId();
				String orderNo = mList.get(position).getOrderNo();
				String orderAmount = mList.get(position).getPrem();
				String cityCode = mList.get(position).getCityCode();
				String companyCode = mList.get(position).getCompanyCode();
				String payeeName = mList.get(position).getPayeeName();
				ShowPickDialogNum(orderId,orderNo,orderAmount,cityCode,companyCode,payeeName);
			}
		});
	}
	
	/**
	 * Shows a progress dialog, then asks the order manager to delete the order, sending its id,
	 * the local user id and its status. The dialog is dismissed in the callback whatever the
	 * outcome. On failure, obj is shown as the toast text and the list is left unchanged.
	 */
	protected void Remove(final int position) {
		mContext.showLoadProgressDilog("","正在删除。。。",true,true);
		final OrderQueryItem mItem = mList.get(position);
		IBusinessManager.IOrderMananer mOrderMananer = this.mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.reMoveOrder(new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				mContext.dismissProgressDialog();
				if(isSuccess){
					// Removes the item captured when the dialog opened, wherever it is now.
					mList.remove(mItem);
					OrderListAdapter_DZF.this.notifyDataSetChanged();
					// On success, a null obj falls back to a fixed success message; otherwise the
					// server's text is shown.
					mContext.showToast(obj==null?"删除成功":String.valueOf(obj), 2000);
				}else{
					mContext.showToast((String)obj, 2000);
				}
			}
		}, mItem.getOrderId(), mContext.getLocalUserId(), mList.get(position).getOrderStatus());
	}
	/**
	 * Failure is ignored silently. On success, obj is the detail page URL, which is handed to
	 * OrderDetailActivity as the "nextUrl" extra.
	 */
	private void openOrderDetail(final int position) {
		IBusinessManager.IOrderMananer mOrderMananer = this.mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.queryOrderDetail(new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				if(isSuccess){
					String orderDetailUrl = (String)obj;
					Intent in = new Intent();
					in.setClass(OrderListAdapter_DZF.this.mActivity, OrderDetailActivity.class);
					in.putExtra("nextUrl", orderDetailUrl);
					OrderListAdapter_DZF.this.mActivity.startActivity(in);
				}
			}
		}, mList.get(position).getOrderId());
	}
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same swipe layout id; position is not read.
		return R.id.swipe;
	}
	@Override
	public View generateView(final int position, ViewGroup parent) {
		// With attachToRoot false, the list attaches the row itself, while parent still supplies
		// the layout params.
		return LayoutInflater.from(this.mContext).inflate(R.layout.order_query_item, parent,false);
	}
	/**
	 * Binds every row, a recycled one too, to the order now at its position.
	 */
	@Override
	public void fillValues(final int position, View v) {
		final SwipeLayout swipeLayout = v.findViewById(getSwipeLayoutResourceId(position));
		// A tap on the swipe layout's surface opens the detail page of the order at this position.
		swipeLayout.setOnMyClickListener(new SwipeLayout.MyOnClickListener() {
			

			@Override
			public void onMyClick(SwipeLayout layout, boolean surface) {
				openOrderDetail(position);
			}
		});
		
		// The menu revealed by swiping opens the Cancel/Delete dialog and closes the swipe so the
		// row slides back.
		v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPickDialog("取消", "删除", position);
				swipeLayout.close();
			}
		});
		// holder is set to null just above, so the first branch runs on every call: views are
		// looked up afresh and the tag is overwritten each time.
		ViewHolder holder=null;
		if(null==holder){
			holder = new ViewHolder();
			holder.orderQuey_tv1 = v.findViewById(R.id.order_query_tv1);
			holder.orderQuey_tv2 = v.findViewById(R.id.order_query_tv2);
			holder.orderQuey_tv3 = v.findViewById(R.id.order_query_tv3);
			holder.orderQuey_tv4 = v.findViewById(R.id.order_query_tv4);
			holder.re = v.findViewById(R.id.re);
			holder.type = v.findViewById(R.id.type);
			holder.type.setBackgroundResource(R.drawable.pay);
			holder.bt = v.findViewById(R.id.bt);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		displayItem(holder, position);
	}
	
	/**
	 * Shows a full-width dialog with two buttons. text1 goes on the R.id.photo button, which only
	 * closes the dialog; text2 goes on R.id.takepic, which calls Remove(pos) before closing. A
	 * touch outside also closes it without deleting.
	 */
	public void ShowPickDialog(String text1,String text2,final int pos) {   
        final Dialog dialog = new Dialog(this.mContext, R.style.transparentFrameWindowStyle);
        View view = mContext.getLayoutInflater().inflate(R.layout.choose_dialog, null); 
        Button PositiveButton=view.findViewById(R.id.photo);
        PositiveButton.setText(text1);
        Button NegativeButton = view.findViewById(R.id.takepic);
        NegativeButton.setText(text2);
        View.OnClickListener click=new View.OnClickListener() {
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
        // y is set to the full display height; where the window then sits depends on the gravity
        // given by the dialog style.
        wl.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
	/**
	 * Offers two payment methods in a list dialog and passes all six order fields to the chosen
	 * one. The list order must match the switch below: position 0 calls PayByKQ and position 1
	 * calls PayByWX.
	 */
	public void ShowPickDialogNum(final String orderId,final String orderNo,final String orderAmount,final String cityCode,final String companyCode,final String payeeName) {   
        final List<String> ls = new ArrayList<String>();
        ls.add("快钱支付");
        ls.add("微信支付");
        final Dialog dialog = new Dialog(this.mActivity, R.style.transparentFrameWindowStyle);
        View view = mActivity.getLayoutInflater().inflate(R.layout.choose_listview, null); 
        TextView title = view.findViewById(R.id.dialog_title);
        title.setText("选择支付方式");
        ListView mLv = view.findViewById(R.id.lv);
        mLv.setAdapter(new ScoreDialogListAdapterNum(ls));
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
				// The list has only two entries, so only positions 0 and 1 reach here; the dialog
				// closes either way.
				switch(position){
				case 0:
					PayByKQ(orderId,orderNo,orderAmount,cityCode,companyCode,payeeName);
					break;
				case 1:
					PayByWX(orderId,orderNo,orderAmount,cityCode,companyCode,payeeName);
					break;
				}
				dialog.dismiss();
			}
		});
        
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
	/**
	 * Asks for a WeChat pay URL. isSuccess is not read: whatever obj is, its String.valueOf text
	 * is passed to getWXpayId as the short URL.
	 */
	protected void PayByWX(String orderId,String orderNo,String orderAmount,String cityCode,String companyCode,String payeeName) {
		IBusinessManager.IOrderMananer mOrderMananer = this.mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.getWXPayOrderUrl(new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				String url = String.valueOf(obj);
				getWXpayId(url);
			}
		}, orderId, orderNo, orderAmount, cityCode, companyCode, payeeName);
	}
	/**
	 * Asks for a payment page URL and opens it in Pay1Activity as "nextUrl". The activity is
	 * started through mContext with request code 8528, so its result returns to the order query
	 * screen's onActivityResult.
	 */
	protected void PayByKQ(String orderId,String orderNo,String orderAmount,String cityCode,String companyCode,String payeeName) {
		IBusinessManager.IOrderMananer mOrderMananer = this.mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.getKQPayOrderUrl(new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				Intent in = new Intent();
				in.putExtra("nextUrl", (String)obj);
				in.setClass(mActivity, Pay1Activity.class);
				mContext.startActivityForResult(in, 8528);
			}
		}, orderId, orderNo, orderAmount, cityCode, companyCode, payeeName);
	}
	
	/**
	 * Trades the short URL for signed payment fields, with a progress dialog shown until the
	 * callback. A failure or any non-Map result shows obj as a toast and stops. Each key that is
	 * missing or null in the map becomes an empty string. genPayReq takes orderNo as its last
	 * argument, after timeStamp.
	 */
	public void getWXpayId(String shortUrl) {
		mActivity.showLoadProgressDilog("", "", false, false);
		IBusinessManager.IOrderMananer mOrderMananer = this.mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.getWXpayId(new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				mActivity.dismissProgressDialog();
				if (!isSuccess || !(obj instanceof Map)) {
					mActivity.showToast(String.valueOf(obj));
					return;
				}
				@SuppressWarnings("unchecked")
				Map<String,Object> returnMap = (Map<String,Object>)obj;
				String prepayId = returnMap.get("prepayId")==null?"":String.valueOf(returnMap.get("prepayId"));
				String orderNo = returnMap.get("orderNo")==null?"":String.valueOf(returnMap.get("orderNo"));
				String nonceStr = returnMap.get("nonceStr")==null?"":String.valueOf(returnMap.get("nonceStr"));
				String sign = returnMap.get("sign")==null?"":String.valueOf(returnMap.get("sign"));
				String timeStamp = returnMap.get("timeStamp")==null?"":String.valueOf(returnMap.get("timeStamp"));
				genPayReq(prepayId, nonceStr, sign,timeStamp,orderNo);
			}
		}, shortUrl);
	}
	/**
	 * Builds a WeChat SDK PayReq from the prepay id, nonce, time stamp and sign returned by the
	 * server, using the fixed package value "Sign=WXPay". It registers the app id, then hands the
	 * request to the WeChat app with sendReq.
	 */
	private void genPayReq(String payId, String nonceStr, String sign,String timeStamp,String orderNo) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(mActivity, null);
		PayReq req = new PayReq();
		msgApi.registerApp("YOUR_WX_APP_ID");
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = payId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		msgApi.registerApp("YOUR_WX_APP_ID");
		msgApi.sendReq(req);
	}
	/**
	 * List adapter for the payment chooser. getView inflates a fresh spinner_item row on each call
	 * and ignores convertView, and every item id is 0.
	 */
	class ScoreDialogListAdapterNum extends BaseAdapter{
		List<String> lis;
		
		public ScoreDialogListAdapterNum(List<String> lis){
			this.lis = lis;
		}
		@Override
		public int getCount() {
			return lis.size();
		}

		@Override
		public Object getItem(int position) {
			return lis.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mActivity).inflate( R.layout.spinner_item, null);
			TextView tv = view.findViewById(R.id.spText);
			tv.setText(lis.get(position));
			return view;
		}
		
	}
	
}
