/*
 * Binds notification items to rows showing type, content and date. getView recycles rows through a
 * ViewHolder kept in the view tag. displayItem copies the three texts from the item at that
 * position each time a row is shown.
 */
package com.renrato.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.javabean.NotificationItem;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference and read on every getCount and bind; it must not be null, since getCount
	 * calls size on it directly.
	 */
	private List<NotificationItem> mList ;
	
	public NotificationListAdapter(Context context,
			List<NotificationItem> infos) {
		this.mContext = context;
		this.mList = infos;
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
		// Only a new row looks up its child views; caching the three text views and the row layout
		// in the holder lets recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.notification_item, null);
			holder.type = convertView.findViewById(R.id.notification_tv1);
			holder.content = convertView.findViewById(R.id.notification_tv2);
			holder.date = convertView.findViewById(R.id.notification_tv3);
			holder.notificationRe = convertView.findViewById(R.id.notificationRe);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		displayItem(holder, position);
		return convertView;
	}

	private void displayItem(ViewHolder holder,final int position) {
		
		// The texts map to notification_tv1 as type, notification_tv2 as content and
		// notification_tv3 as date. The order the fields are set in has no effect on the result.
		holder.type.setText(mList.get(position).getNotifiCationType());
		holder.date.setText(mList.get(position).getDate());
		holder.content.setText(mList.get(position).getContent());
		holder.notificationRe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}
	
	class ViewHolder {
		TextView type;
		TextView date;
		TextView content;
		RelativeLayout notificationRe;
	}
}
