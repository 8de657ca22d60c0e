/*
 * Shows insurance products as rows with a picture, a name and two rate fields, reusing row views
 * through a ViewHolder stored as the view tag. Products of type "1" show their description instead
 * of rates, and tapping them shows a notice. Tapping any other product starts a chain:
 * checkedBefre asks for a pre-insure check, and on success toubao fetches a start URL and opens
 * TakeInsuranceActivity with it. Each bind loads its picture on a new thread and hands the result
 * to the host activity's mHandler. The constructor's context must be a BaseActivity.
 */
package com.renrato.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.RiskTypeItem;
import com.renrato.app.ui.activity.BaseActivity;
import com.renrato.app.ui.activity.TakeInsuranceActivity;

import java.util.ArrayList;
import java.util.List;

public class RiskTypeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<RiskTypeItem> mList;
	private BaseActivity mActivity;

	public RiskTypeListAdapter(Context context, List<RiskTypeItem> infos) {
		super();
		mContext = context;
		mList = infos;
		// This cast throws ClassCastException for any other context.
		mActivity = (BaseActivity) mContext;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a fresh row, so it is inflated and its views are cached in a
		// holder tag; otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the layout params of the row's root are not applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.risk_type, null);
			holder.riskTypr_tv_jqx = (TextView) convertView
					.findViewById(R.id.riskTypr_tv_jqx);
			holder.riskTypr_tv2 = (TextView) convertView
					.findViewById(R.id.riskTypr_tv2);
			holder.riskTypr_tv3 = (TextView) convertView
					.findViewById(R.id.riskTypr_tv3);
			holder.riskTypr_tv_syx = (TextView) convertView
					.findViewById(R.id.riskTypr_tv_syx);
			holder.riskTypr_tv1 = (TextView) convertView
					.findViewById(R.id.riskTypr_tv1);
			holder.bt = convertView.findViewById(R.id.bt);
			holder.riskTypr_im = (ImageView) convertView
					.findViewById(R.id.riskTypr_im);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		displayItem(holder, position);
		return convertView;
	}

	private void displayItem(ViewHolder holder, final int position) {
		// Both branches set visibility explicitly, so a recycled row from the other branch is
		// reset; riskTypr_tv2 holds a label in one branch and the description in the other.
		if (!"1".equals(mList.get(position).getProductType())) {
			holder.bt.setText("立即投保");
			holder.riskTypr_tv2.setText("交强险：");
			holder.riskTypr_tv3.setText("商业险：");
			holder.riskTypr_tv_jqx.setVisibility(View.VISIBLE);
			holder.riskTypr_tv_syx.setVisibility(View.VISIBLE);
			holder.riskTypr_tv3.setVisibility(View.VISIBLE);
			holder.riskTypr_tv_jqx.setText(mList.get(position).getJqxRate());
			holder.riskTypr_tv_syx.setText(mList.get(position).getSyxRate());
		} else {
			holder.bt.setText("敬请期待");
			holder.riskTypr_tv_jqx.setVisibility(View.GONE);
			holder.riskTypr_tv_syx.setVisibility(View.GONE);
			holder.riskTypr_tv2.setText(mList.get(position).getDescription());
			holder.riskTypr_tv3.setVisibility(View.GONE);
		}
		holder.riskTypr_tv1.setText(mList.get(position).getProductName());
		setImageBitmap(holder.riskTypr_im, mList.get(position)
				.getProductPicUrl());
		// The button and the picture share one handler, which reads the product type from mList at
		// click time.
		holder.bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!"1".equals(mList.get(position).getProductType())) {
					checkedBefre();
				} else {
					mActivity.showHtmlDialog("暂不支持非车险业务！");
				}

			}
		});
		holder.riskTypr_im.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!"1".equals(mList.get(position).getProductType())) {
					checkedBefre();
				} else {
					mActivity.showHtmlDialog("暂不支持非车险业务！");
				}

			}
		});
	}

	class ViewHolder {
		TextView riskTypr_tv1;
		public TextView riskTypr_tv2;
		public TextView riskTypr_tv3;

		public TextView riskTypr_tv_jqx;
		public TextView riskTypr_tv_syx;
		Button bt;
		ImageView riskTypr_im;
	}

	/**
	 * 投保逻辑
	 */
	protected void toubao() {
		IBusinessManager.IOrderMananer mManager = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);
		mManager.getToubaoUrl(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				// obj is taken as the page URL and passed on as the nextUrl extra.
				String webUrl = (String) obj;
				Intent in = new Intent();
				in.setClass(mActivity, TakeInsuranceActivity.class);
				in.putExtra("nextUrl", webUrl);
				mActivity.startActivity(in);
			}
		}, mActivity.getLocalUser().getUserName(), mActivity.getLocalUserId());
	}

	/**
	 * 投保验证
	 */
	protected void checkedBefre() {
		// The progress dialog stays up until the check replies; on a pass, toubao only sends its
		// request, so the dialog closes before the URL arrives.
		mActivity.showLoadProgressDilog("", "", true, true);
		IBusinessManager.IOrderMananer mManager = mActivity.mBusinessManager
				.getInterface(IBusinessManager.ID_ORDERMANANER);
		mManager.checkedBeforeInsure(new OnResponseListener() {

			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				if (isSuccess) {
					toubao();
				} else {// 错误提示
					// obj holds the message to show here, so it must be non-null.
					mActivity.showHtmlDialog(obj.toString());
				}
				mActivity.dismissProgressDialog();
			}
		}, mActivity.getLocalUserId());
	}

	/**
	 * 图片网络加载
	 */
	private void setImageBitmap(final ImageView imageView, final String url) {
		// Tags the view with the URL it should now show, keyed by a resource id so the tag stays
		// apart from the ViewHolder tag.
		imageView.setTag(R.id.riskTypr_im, url);
		new Thread() {
			@Override
			public void run() {

				Bitmap bitmap = ((BaseActivity) mContext).getBitmap(url);
				// Compares references: if the row was rebound during the download, the tag holds
				// another URL object and the result is dropped.
				if (imageView.getTag(R.id.riskTypr_im) != url) {
					return;
				}

				// Views may only be changed on the main thread, so the result goes to mHandler as
				// what 998 with a list holding the ImageView first and the bitmap second.
				Message msg = new Message();
				msg.what = 998;
				List<Object> l = new ArrayList<Object>();
				l.add(imageView);
				l.add(bitmap);
				msg.obj = l;
				((BaseActivity) mContext).mHandler.sendMessage(msg);
			}
		}.start();
	}
}
