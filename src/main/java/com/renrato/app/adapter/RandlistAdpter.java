/*
 * Renders a ranking list where each row is a map of user fields plus a "count" value. The rank is
 * derived from the row's position, and the name falls back from nickName to userName. The icon
 * beside the number depends on both the type and whether the row is in the top three. The
 * two-argument constructor fixes type at 0.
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

import java.util.List;
import java.util.Map;

/**
 * 排名列表。每行是一个userInfo的map，外加"count"（积分或经验值）。
 * type 0为积分排名（默认），1为经验排名，决定数值旁的图标；前三名用亮色图标
 */
public class RandlistAdpter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	/**
	 * Only the value 1 selects the jy icons; 0 and every other value select the jf icons.
	 */
	private int type;

	public RandlistAdpter(Context context, List<Map<String, Object>> list) {
		this(context, list, 0);
	}

	public RandlistAdpter(Context context, List<Map<String, Object>> list, int type) {
		this.mContext = context;
		this.mList = list;
		this.type = type;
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
					R.layout.score_rand_item, null);
			holder.rank = convertView.findViewById(R.id.position);
			holder.name = convertView.findViewById(R.id.name);
			holder.count = convertView.findViewById(R.id.number);
			holder.icon = convertView.findViewById(R.id.jfpm_im);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = mList.get(position);
		// The rank is position plus one, so the list must already be in rank order; position 0
		// shows "1".
		holder.rank.setText(String.valueOf(position + 1));
		// 昵称为空时显示用户名
		Object name = map.get("nickName");
		// Whitespace counts as empty: a nickName of "  " falls back to userName. If both are
		// missing the name shows as empty text.
		if (name == null || "".equals(String.valueOf(name).trim())) {
			name = map.get("userName");
		}
		holder.name.setText(name == null ? "" : String.valueOf(name));
		// The count may be any object and is shown via String.valueOf, e.g. an Integer 120 shows
		// "120"; a missing count shows nothing.
		holder.count.setText(map.get("count") == null ? "" : String.valueOf(map.get("count")));
		// Positions 0, 1 and 2 (ranks 1 to 3) get the highlighted icon, position 3 onward the
		// other. The icon is set on every bind, so a recycled top-three row does not keep its
		// highlight.
		boolean top = position < 3;
		if (type == 1) {
			holder.icon.setImageResource(top ? R.drawable.jy_y : R.drawable.jy_g);
		} else {
			holder.icon.setImageResource(top ? R.drawable.jf_y : R.drawable.jf_g);
		}
		return convertView;
	}

	class ViewHolder {
		TextView rank;
		TextView name;
		TextView count;
		ImageView icon;
	}
}
