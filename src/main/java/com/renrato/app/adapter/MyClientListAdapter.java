/*
 * Lists client records and opens a client's detail page when a row is tapped. getView recycles
 * rows through a ViewHolder, and displayItem copies six text fields from the item and attaches a
 * click listener. On a click, the hosting activity's business manager supplies the account
 * manager, which is asked for a detail URL before ClientDetailActivity is started with it. remove
 * drops an entry and refreshes the list.
 */
package com.renrato.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.MyClentListItem;
import com.renrato.app.ui.activity.BaseActivity;
import com.renrato.app.ui.activity.ClientDetailActivity;

import java.util.List;

public class MyClientListAdapter extends BaseAdapter {

	private Context mContext;
	private BaseActivity mActivity;
	private List<MyClentListItem> mList ;
	/**
	 * The context must be a BaseActivity, because the constructor casts it to reach
	 * mBusinessManager and to start activities; any other context throws ClassCastException here.
	 */
	public MyClientListAdapter(Context context,
			List<MyClentListItem> infos) {
		this.mContext = context;
		this.mList = infos;
		this.mActivity = (BaseActivity)mContext;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_my_client, null);
			holder.tv1 = convertView.findViewById(R.id.policyNo);
			holder.tv2 = convertView.findViewById(R.id.partyName);
			holder.tv3 = convertView.findViewById(R.id.mobile);
			holder.tv4 = convertView.findViewById(R.id.licenseNo);
			holder.tv5 = convertView.findViewById(R.id.frameNo);
			holder.tv6 = convertView.findViewById(R.id.engineNo);
			holder.propertyRe = convertView.findViewById(R.id.myclientRe);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		displayItem(holder, position);
		return convertView;
	}

	private void displayItem(ViewHolder holder,final int position) {
		MyClentListItem mitem = mList.get(position);
		holder.tv1.setText(mitem.getPolicyNo());
		holder.tv2.setText(mitem.getPartyName());
		holder.tv3.setText(mitem.getMobile());
		holder.tv4.setText(mitem.getLicenseNo());
		holder.tv5.setText(mitem.getFrameNo());
		holder.tv6.setText(mitem.getEngineNo());
		// A new listener is set on each bind, so a recycled row's click always uses the position
		// that row currently shows.
		holder.propertyRe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openClientDetail(position);
			}

			// The client id is read from mList at click time, not at bind time.
			private void openClientDetail(final int position) {
				IBusinessManager.IAccountManager mClientMananer = mActivity.mBusinessManager
						.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
				// The query answers through this callback. Only on success is obj cast to a String
				// and passed as the "nextUrl" extra; a failed query does nothing visible.
				mClientMananer.queryClientDetail(new OnResponseListener() {

					@Override
					public void onResponse(boolean isSuccess, int what,
							Object obj) {
						if (isSuccess) {
							String webUrl=(String)obj;
							Intent in=new Intent();
							in.setClass(mActivity, ClientDetailActivity.class);
							in.putExtra("nextUrl", webUrl);
							mActivity.startActivity(in);
						}
					}
					
				}, mList.get(position).getId());
			}
		});
	}
	
	/**
	 * This removes from the same list object passed to the constructor, so the caller's list
	 * shrinks too. notifyDataSetChanged then rebinds visible rows and their click listeners to the
	 * shifted positions.
	 */
	public void remove(int position){
		mList.remove(position);
		notifyDataSetChanged();
		
	}
	
	class ViewHolder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
		TextView tv6;
		LinearLayout propertyRe;
	}
}
