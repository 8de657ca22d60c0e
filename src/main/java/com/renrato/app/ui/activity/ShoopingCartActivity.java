/*
 * Loads the current user's cart and turns the reply into ShoppingCart beans. onCreate sets up the
 * title bar and binds views, then initData shows a progress dialog and sends a request keyed by
 * the local user id. The callback closes the dialog and either toasts the error or passes the
 * reply to parseData. parseData appends to the list that initData creates, so each initData call
 * starts from an empty list.
 */
package com.renrato.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.ShoppingCart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoopingCartActivity extends BaseActivity{
	private ListView listv;
	private Button bt_pay;
	private TextView tv_amount;
	private RelativeLayout selectAll;
	private ImageView Selected;
	/**
	 * Filled by parseData; initData replaces it with a new empty list before each request.
	 */
	private List<ShoppingCart> data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		setTitle(null,"购物车");
		setTitleBack();
		setTitleRightBtnParamsText("编辑");
		setTitleRightBtnParams(R.color.titile_bg, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		initView();
		initData();
	}
	private void initData(){
		// Created before the request is sent, so parseData never appends to null when the callback
		// arrives.
		data=new ArrayList<ShoppingCart>();
		showLoadProgressDilog("","",false,false);
		Map<String,Object> info=new HashMap<String,Object>();
		info.put("userId",getLocalUserId());
		// mBusinessManager comes from BaseActivity; the id selects the integral manager interface,
		// whose addToCart call carries the user id.
		IBusinessManager.IIntegralManager manager=mBusinessManager.getInterface(IBusinessManager.ID_INTEGRAL_MANAGER);
		manager.addToCart(new OnResponseListener() {
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				dismissProgressDialog();
				System.out.println("");
				if (!isSuccess) {
					// On failure obj is shown as text; a null obj is shown as "null".
					showToast(String.valueOf(obj));
				} else {
					parseData(obj);
				}
			}
		}, info);
	}
	//解析数据
	protected void parseData(Object obj) {
		try {
			// Expects a Map whose "shippingAddress" key holds a list of item maps; any other shape
			// throws, and the catch below turns that into a toast.
			Map<String, Object> returnMap=(Map<String, Object>) obj;
			List<Map<String,Object>> shippingAddressList=(List<Map<String, Object>>) returnMap.get("shippingAddress");
			for(int i=0;i<shippingAddressList.size();i++){
				Map<String, Object> m=shippingAddressList.get(i);
				ShoppingCart mInfo=new ShoppingCart();
				// Each field is null-safe: a missing key becomes "", otherwise String.valueOf is
				// used, so a numeric num of 2 becomes "2".
				mInfo.setNum(String.valueOf(m.get("num")==null?"":m.get("num")));
				mInfo.setPrice(String.valueOf(m.get("price")==null?"":m.get("price")));
				mInfo.setProductId(String.valueOf(m.get("productId")==null?"":m.get("productId")));
				mInfo.setProductName(String.valueOf(m.get("productName")==null?"":m.get("productName")));
				mInfo.setProductUrl(String.valueOf(m.get("productUrl")==null?"":m.get("productUrl")));
				mInfo.setShopCartId(String.valueOf(m.get("shopCartId")==null?"":m.get("shopCartId")));
				mInfo.setSubtotal(String.valueOf(m.get("subtotal")==null?"":m.get("subtotal")));
				data.add(mInfo);
			}
		} catch (Exception e) {
			// Items added before the failing entry stay in data.
			showToast("数据解析失败，服务端返回数据异常",2000);
		}
	}
	private void initView(){
		listv=findViewById(R.id.listv);
		bt_pay=findViewById(R.id.bt_pay);
		selectAll=findViewById(R.id.re1);
		Selected=findViewById(R.id.Selected);
		tv_amount=findViewById(R.id.tv_amount);
	}
}
