/*
 * Backs the order-query list, showing one row per OrderQueryItem and driving the actions each row
 * offers from its order status string. getView inflates a row, and displayItem fills it, picks the
 * badge and the action button's state, and wires two click paths. A row tap fetches a detail URL
 * and opens OrderDetailActivity. A button tap either fetches a continue-insurance URL for status
 * "0" or "2", or, for status "1" or "3", opens a payment chooser. The chooser then goes down the
 * KQ URL path or the multi-call WeChat path that ends in genPayReq. All server calls go through
 * the activity's IOrderMananer with callbacks.
 */
package com.renrato.app.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.OrderQueryItem;
import com.renrato.app.ui.activity.OrderDetailActivity;
import com.renrato.app.ui.activity.OrderQueryActivity;
import com.renrato.app.ui.activity.Pay1Activity;
import com.renrato.app.ui.activity.TakeInsuranceActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderListAdapter_All extends BaseAdapter {

	/**
	 * The constructor stores the caller's list reference itself, so when Remove drops an item, the
	 * caller's list loses it too.
	 */
	private List<OrderQueryItem> mList;
	private OrderQueryActivity mActivity;
	/**
	 * Only used as the last argument to reMoveOrder; display and click logic read each item's own
	 * status instead.
	 */
	private String orderStatus;

	public OrderListAdapter_All(OrderQueryActivity context,
			List<OrderQueryItem> infos, String orderStatus) {
		mList = infos;
		mActivity = context;
		this.orderStatus = orderStatus;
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
		return position;
	}

	/**
	 * Reads the item fresh from mList for each field rather than caching it, so the row reflects
	 * the list as it is at bind time.
	 */
	private void displayItem(final ViewHolder holder, final int position) {
		holder.orderQuey_tv1.setText(mList.get(position).getOrderNo());
		holder.orderQuey_tv2.setText(mList.get(position).getInsurant());
		holder.orderQuey_tv3.setText(mList.get(position).getPlateNumber());
		holder.orderQuey_tv4.setText(mList.get(position).getPrem());
		
		
		// Status "1" and "3" share the pay badge and are the only statuses whose button leads to
		// payment.
		if("3".equals(mList.get(position).getOrderStatus())||"1".equals(mList.get(position).getOrderStatus())){
			holder.type.setBackgroundResource(R.drawable.pay);
			// Only the exact value "N" hides the button; any other non-null value leaves it
			// visible.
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
			holder.type.setBackgroundResource(R.drawable.spth);
			holder.bt.setText("重新投保");
		}else{
			holder.bt.setText("无效订单");
		}
		
		// The status is read again at click time through the captured position, so the action
		// follows whatever item sits at that index when tapped.
		holder.bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("0".equals(mList.get(position).getOrderStatus())
						|| "2".equals(mList.get(position).getOrderStatus())) {
					openContinueInsurance(position);
				}else if("3".equals(mList.get(position).getOrderStatus())
						|| "1".equals(mList.get(position).getOrderStatus())){
					// These six values are captured now and carried unchanged through the dialog
					// into whichever pay method is picked.
					String orderId = mList.get(position).getOrderId();
					String orderNo = mList.get(position).getOrderNo();
					String orderAmount = mList.get(position).getPrem();
					String cityCode = mList.get(position).getCityCode();
					String companyCode = mList.get(position).getCompanyCode();
					String payeeName = mList.get(position).getPayeeName();
					
					ShowPickDialogNum(orderId, orderNo, orderAmount,
							cityCode, companyCode, payeeName);
				}
			}
		});
		holder.re.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openOrderDetail(position);
			}
		});
	}

	/**
	 * The item at position when Remove is called is the one dropped once the response arrives,
	 * wherever it has moved in the list by then.
	 */
	protected void Remove(final int position) {
		// The progress dialog is dismissed in the callback on both success and failure.
		mActivity.showLoadProgressDilog("", "正在删除。。。", true, true);
		final OrderQueryItem mItem = mList.get(position);

		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.reMoveOrder(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				mActivity.dismissProgressDialog();
				if (isSuccess) {
					mList.remove(mItem);
					notifyDataSetChanged();
				} else {
					mActivity.showToast((String) obj, 2000);
				}
			}
		}, mItem.getOrderId(), mActivity.getLocalUserId(), orderStatus);
	}

	/**
	 * On failure nothing is shown; on success the response object is cast to String and passed as
	 * the "nextUrl" extra.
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
	 * Sends the order id, the local user's name and the local user id; a successful response's URL
	 * opens TakeInsuranceActivity.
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
	 * convertView is ignored and a fresh row is inflated on every call, so displayItem always
	 * starts from layout defaults. For example, a button hidden for a status "6" row can never
	 * carry over into a status "0" row.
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

	/**
	 * Builds a bottom-anchored dialog listing two payment options, and routes the tapped index to
	 * PayByKQ or PayByWX with the order values passed in.
	 */
	public void ShowPickDialogNum(final String orderId, final String orderNo,
			final String orderAmount, final String cityCode,
			final String companyCode,final String payeeName) {
		List<String> ls = new ArrayList<String>();
		ls.add("快钱支付");
		ls.add("微信支付");

		final Dialog dialog = new Dialog(mActivity,
				R.style.transparentFrameWindowStyle);
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.choose_listview, null);
		TextView tv = view.findViewById(R.id.dialog_title);
		tv.setText("选择支付方式");
		ListView mLv = view.findViewById(R.id.lv);
		mLv.setAdapter(new ScoreDialogListAdapterNum(ls));
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Indices follow the order of the ls.add calls above: 0 is the first entry,
				// handled by PayByKQ, and 1 is the second, handled by PayByWX. Reordering ls
				// requires changing these cases.
				switch (position) {
				case 0:
					PayByKQ(orderId, orderNo, orderAmount, cityCode,
							companyCode,payeeName);
					break;
				case 1:
					PayByWX(orderId, orderNo, orderAmount, cityCode,
							companyCode,payeeName);
					break;
				default:
					break;
				}

				// Dismissed after any tap, including an index with no case.
				dialog.dismiss();
			}
		});
		dialog.setContentView(view, new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the full display height pushes the window down to the bottom edge of the
		// screen.
		wl.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * First step of the WeChat path: isSuccess is not checked, and String.valueOf turns the
	 * response into the URL handed to getWXpayId.
	 */
	protected void PayByWX(String orderId, String orderNo, String orderAmount,
			String cityCode, String companyCode,String payeeName) {
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.getWXPayOrderUrl(new OnResponseListener() {
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				String url = String.valueOf(obj);
				getWXpayId(url);
			}
		}, orderId, orderNo, orderAmount, cityCode, companyCode,payeeName);
	}

	/**
	 * Opens Pay1Activity with the response cast to String as "nextUrl", whether or not isSuccess
	 * is true.
	 */
	protected void PayByKQ(String orderId, String orderNo, String orderAmount,
			String cityCode, String companyCode,String payeeName) {
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.getKQPayOrderUrl(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				Intent in = new Intent();
				in.putExtra("nextUrl", (String) obj);
				in.setClass(mActivity, Pay1Activity.class);
				mActivity.startActivity(in);
			}
		}, orderId, orderNo, orderAmount, cityCode, companyCode,payeeName);
	}

	/**
	 * Item views are inflated fresh for each position, and getItemId returns 0 for every row, so
	 * the click listener relies on position alone.
	 */
	class ScoreDialogListAdapterNum extends BaseAdapter {
		List<String> lis;

		public ScoreDialogListAdapterNum(List<String> lis) {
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

			View view = LayoutInflater.from(mActivity).inflate(
					R.layout.spinner_item, null);
			TextView tv = view.findViewById(R.id.spText);
			tv.setText(lis.get(position));
			return view;

		}
	}

	/**
	 * Second step of the WeChat path: it exchanges the URL from PayByWX for the payment fields,
	 * showing a progress dialog that the callback always dismisses.
	 */
	public void getWXpayId(String shortUrl) {
		mActivity.showLoadProgressDilog("", "", false, false);
		IBusinessManager.IOrderMananer mOrderMananer = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);
		mOrderMananer.getWXpayId(new OnResponseListener() {
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				mActivity.dismissProgressDialog();
				// A failed call or any non-Map response is shown as a toast with its
				// String.valueOf text, and no payment request is built.
				if (!isSuccess || !(obj instanceof Map)) {
					mActivity.showToast(String.valueOf(obj));
					return;
				}
				// Each key that is missing or null stays an empty string, and any other value is
				// stringified. For example, a Long 123 under "timeStamp" becomes "123".
				Map<String, Object> returnMap = (Map<String, Object>) obj;
				String prepayId = "";
				if (returnMap.get("prepayId") != null) {
					prepayId = String.valueOf(returnMap.get("prepayId"));
				}

				String orderNo = "";
				if (returnMap.get("orderNo") != null) {
					orderNo = String.valueOf(returnMap.get("orderNo"));
				}

				String nonceStr = "";
				if (returnMap.get("nonceStr") != null) {
					nonceStr = String.valueOf(returnMap.get("nonceStr"));

				}

				String sign = "";
				if (returnMap.get("sign") != null) {
					sign = String.valueOf(returnMap.get("sign"));
				}

				String timeStamp = "";
				if (returnMap.get("timeStamp") != null) {
					timeStamp = String.valueOf(returnMap.get("timeStamp"));
				}

				genPayReq(prepayId, nonceStr, sign, timeStamp, orderNo);
			}
		}, shortUrl);
	}

	/**
	 * Final step: the three account values and packageValue are fixed, and only prepay id, nonce,
	 * timestamp and sign come from the server response. sendReq hands the request to the WeChat
	 * app.
	 */
	private void genPayReq(String payId, String nonceStr, String sign,
			String timeStamp, String orderNo) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(mActivity, null);

		PayReq req = new PayReq();

		msgApi.registerApp("YOUR_WX_APP_ID");
		req.appId = "YOUR_WX_APP_ID"; // 前面申请的appid
		req.partnerId = "YOUR_WX_PARTNER_ID"; // 前面申请的商户号
		req.prepayId = payId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		msgApi.registerApp("YOUR_WX_APP_ID");
		msgApi.sendReq(req);
	}
}
