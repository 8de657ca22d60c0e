/*
 * Multi-select grid of image paths from one album folder. Selection lives in mSelectMap, keyed by
 * position rather than held in views, and getView restores each recycled cell's checkbox from the
 * map. The constructor installs an item-click listener on the given GridView that toggles the
 * tapped cell's checkbox. That toggle fires the checkbox listener, which updates the map.
 * getSelectItems walks the list in order and returns every path whose position maps to true.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 相册里一个文件夹的图片九宫格，可多选：点图片或勾选框都切换选中状态，
 * getSelectItems按列表顺序返回选中的图片路径
 */
public class SelectPictureActivityAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private GridView gridView;
	private LayoutInflater inflater;
	/**
	 * Keys are list indices. A position that has never been bound or toggled has no entry and
	 * counts as unselected. If the list contents change, existing entries apply to whatever paths
	 * then sit at those indices.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public SelectPictureActivityAdapter(Context context, List<String> list, GridView gridView) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// 点格子等同于点勾选框
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the ViewHolder that getView sets on every inflated cell. toggle fires
				// onCheckedChanged, so mSelectMap is updated the same way as by a direct tap on
				// the checkbox.
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.child_checkbox.toggle();
			}
		});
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_selectpicturegridviewadpter, parent, false);
			holder = new ViewHolder();
			holder.child_image = convertView.findViewById(R.id.child_image);
			holder.child_checkbox = convertView.findViewById(R.id.child_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 先换监听再设状态，复用的格子不会把状态记到上一个位置
		holder.child_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSelectMap.put(position, isChecked);
			}
		});
		// The containsKey check avoids unboxing a null Boolean. When setChecked changes the box
		// state, it fires the new listener, which writes back the value just read: false for a
		// position that has no entry.
		holder.child_checkbox.setChecked(mSelectMap.containsKey(position) ? mSelectMap.get(position) : false);
		// The options cache these images in memory only, not on disk.
		imageLoader.displayImage("file://" + list.get(position), holder.child_image, options);
		return convertView;
	}

	/**
	 * 选中的图片路径
	 */
	public List<String> getSelectItems() {
		List<String> selectItems = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			// The same containsKey guard applies here. Example: the map {0:true, 2:false, 5:true}
			// over six paths returns the paths at 0 and 5, in that order.
			if (mSelectMap.containsKey(i) && mSelectMap.get(i)) {
				selectItems.add(list.get(i));
			}
		}
		return selectItems;
	}

	class ViewHolder {
		ImageView child_image;
		CheckBox child_checkbox;
	}

}
