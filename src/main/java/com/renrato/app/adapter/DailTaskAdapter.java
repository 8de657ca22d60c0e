/*
 * Feeds a list of daily task beans into a list view, one row per task. getView reuses recycled
 * rows through a ViewHolder kept in the view tag. displayItem then fills that holder from the bean
 * at the given position, so each row shows whatever the list holds when it is bound.
 */
package com.renrato.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.javabean.DaliyTaskbean;

import java.util.List;

public class DailTaskAdapter extends BaseAdapter {

	private Context mcontext;
	/**
	 * Held by reference, not copied; getCount and displayItem read it on every call, so the
	 * caller's later changes appear once the list view redraws.
	 */
	private List<DaliyTaskbean> list;

	public DailTaskAdapter(Context context, List<DaliyTaskbean> mlist) {
		this.mcontext = context;
		this.list = mlist;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position,View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		System.out.println("");

		// A null convertView means there is no row to recycle, so a row is inflated and its child
		// views are looked up once; storing them in the tag lets later reuse skip findViewById.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.activity_dailytasks, null);

			holder.img_logo = convertView.findViewById(R.id.img_logo);
			holder.img_success = convertView.findViewById(R.id.img_tag);
			holder.title = convertView.findViewById(R.id.daily_title);
			holder.experience = convertView.findViewById(R.id.et_experience);
			holder.prompt = convertView.findViewById(R.id.prompt);
			holder.description = convertView.findViewById(R.id.txt_description);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		displayItem(holder, position);

		return convertView;
	}

	/**
	 * The logo and tag images are the same fixed drawables for every row; only the four texts vary
	 * with position.
	 */
	private void displayItem(ViewHolder holder, int position) {
		/** 显示logo */
		holder.img_logo.setImageResource(R.drawable.u24);
		/**显示标签*/
		holder.img_success.setImageResource(R.drawable.u40);
		/** 标题 */
		holder.title.setText(list.get(position).getTitle());
		/** 经验值 */
		holder.experience.setText(list.get(position).getEt_experience());
		/** 提示 */
		holder.prompt.setText(list.get(position).getPrompt());
		/** 描述 */
		holder.description.setText(list.get(position).getDescriotion());
		
	}

	class ViewHolder {
		
		ImageView img_logo;
		ImageView img_success;
		TextView title;
		TextView experience;
		TextView prompt;
		TextView description;
	
	}

}
