/*
 * Shows invited partners with name, score, order count and an avatar loaded through a Volley
 * ImageLoader. getView recycles rows through a ViewHolder. displayItem binds the three texts and
 * starts an image load for the row's icon URL, keeping that request in the holder.
 */
package com.renrato.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.renrato.app.R;
import com.renrato.app.javabean.MyInvitationListItem;

import java.util.List;

public class MyInvitationListAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyInvitationListItem> mList ;
	private ImageLoader mLoader;
	
    public MyInvitationListAdapter(Context context,
			List<MyInvitationListItem> infos,ImageLoader mImageLoader) {
		this.mContext = context;
		this.mList = infos;
		this.mLoader = mImageLoader;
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
					R.layout.my_invitation_item, null);
			holder.tv1 = convertView.findViewById(R.id.name);
			holder.tv2 = convertView.findViewById(R.id.scoreValue);
			holder.tv3 = convertView.findViewById(R.id.orderCount);
			holder.icon = convertView.findViewById(R.id.userIcon);
			holder.propertyRe = convertView.findViewById(R.id.MyInvitationRe);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		displayItem(holder, position);
		return convertView;
	}

	private void displayItem(ViewHolder holder,final int position) {
		
		// The default and error images are the same drawable, so the icon shows it both while
		// loading and when the load fails.
		ImageLoader.ImageListener mImageListener = ImageLoader.getImageListener(holder.icon,
				R.drawable.icon_index, R.drawable.icon_index);
		// A recycled row may still have a load running for the item it showed before; cancelling
		// it stops that older image from landing in this row after the new one is requested.
		if (holder.iconRequest != null) {
			holder.iconRequest.cancelRequest();
		}
		holder.iconRequest = mLoader.get(mList.get(position).getIconUrl(), mImageListener);
		holder.tv1.setText(mList.get(position).getUserName());
		holder.tv2.setText(mList.get(position).getIntegral());
		holder.tv3.setText(mList.get(position).getCount());
		holder.propertyRe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
			}
		});
	}
	
	class ViewHolder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		ImageView icon;
		RelativeLayout propertyRe;
		/**
		 * The last image request started for this row, or null before its first bind; displayItem
		 * uses it to cancel stale loads.
		 */
		ImageLoader.ImageContainer iconRequest;
	}
}
