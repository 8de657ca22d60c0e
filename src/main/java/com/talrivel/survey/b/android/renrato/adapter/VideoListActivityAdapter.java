/*
 * Lists video file names from one directory, showing each name with a thumbnail and length that
 * the app's ImageLoader and VideoLoader load from filePath plus the name. setFlagBusy sets mBusy,
 * which getView passes through to both loaders. When IS_EDIT is true each row shows a checkbox and
 * tapping the thumbnail toggles it; otherwise the tap starts VideoPlayActivity with the full path.
 * Checked state lives in mSelectMap keyed by file name, so it survives view recycling, and
 * getSelectItems returns the names currently checked.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.activity.VideoPlayActivity;
import com.talrivel.survey.b.android.renrato.utils.MyVideoThumbLoader;
import com.talrivel.survey.b.android.renrato.video.ImageLoader;
import com.talrivel.survey.b.android.renrato.video.VideoLoader;
import com.talrivel.survey.b.android.renrato.weight.MyImageView;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoListActivityAdapter extends BaseAdapter {
	private List<String> videoList;
	/**
	 * Joined directly to each name with no separator, so it must end with one, e.g.
	 * "/sdcard/videos/" + "a.mp4".
	 */
	private String filePath;
	private String videoName;
	private Context context;
	private boolean IS_EDIT;
	private ImageLoader mImageLoader;
	private VideoLoader mVideoLoader;
	private MyVideoThumbLoader mVideoThumbLoader;
	private Point mPoint = new Point(0, 0);
	/**
	 * Unchecking stores false rather than removing the key, so readers must test the value, not
	 * just the key.
	 */
	private HashMap<String, Boolean> mSelectMap = new HashMap<String, Boolean>();
	private boolean mBusy = false;

	public VideoListActivityAdapter(List<String> videoList, String filePath,
			Context context, boolean IS_EDIT) {
		this.videoList = videoList;
		this.filePath = filePath;
		this.context = context;
		this.IS_EDIT = IS_EDIT;
		mImageLoader = new ImageLoader(this.context);
		mVideoLoader = new VideoLoader(this.context);
		mVideoThumbLoader = new MyVideoThumbLoader();
	}

	/**
	 * Only read in getView, so it affects rows bound after the call and leaves rows already on
	 * screen as they are.
	 */
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public VideoLoader getVideoLoader() {
		return mVideoLoader;
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A field rewritten by every bind; title copies it below so the click listener keeps this
		// row's name.
		videoName = videoList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_videolist, null);
			holder.item_videolist_iamge = (MyImageView) convertView
					.findViewById(R.id.item_videolist_iamge);
			holder.item_videolist_checkbox = (CheckBox) convertView
					.findViewById(R.id.item_videolist_checkbox);
			holder.item_videolist_videoName = (TextView) convertView
					.findViewById(R.id.item_videolist_videoName);
			holder.item_videolist_videolength = (TextView) convertView
					.findViewById(R.id.item_videolist_videolength);

			holder.item_videolist_delete = (ImageView) convertView
					.findViewById(R.id.video_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Replacing the listener before the setChecked call below matters: otherwise a recycled
		// row's old listener would fire and record the new state under the name of the row it
		// showed before.
		holder.item_videolist_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mSelectMap.put(videoList.get(position), isChecked);
					}
				});

		holder.item_videolist_delete.setVisibility(View.GONE);

		// A name with no entry in the map shows as unchecked.
		holder.item_videolist_checkbox
				.setChecked((mSelectMap.containsKey(videoList.get(position)) ? mSelectMap
						.get(videoList.get(position)) : false));

		final String title = videoName;
		holder.item_videolist_videoName.setText(title);

		holder.item_videolist_videolength.setTag(filePath + videoName);

		if (!mBusy) {
			mVideoLoader.DisplayText(filePath + videoName,
					holder.item_videolist_videolength, false);
		} else {
			mVideoLoader.DisplayText(filePath + videoName,
					holder.item_videolist_videolength, true);
		}

		if (!mBusy) {
			mImageLoader.DisplayImage(filePath + videoName,
					holder.item_videolist_iamge, false);
		} else {
			mImageLoader.DisplayImage(filePath + videoName,
					holder.item_videolist_iamge, true);
		}

		// In edit mode, setChecked fires the checkbox listener, so toggling here also updates
		// mSelectMap.
		holder.item_videolist_iamge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean checked = holder.item_videolist_checkbox.isChecked();

				if (IS_EDIT) {
					if (checked) {
						holder.item_videolist_checkbox.setChecked(false);
					} else {
						holder.item_videolist_checkbox.setChecked(true);
					}
				} else {
					String mediapath = filePath + title;
					Intent intent = new Intent(context, VideoPlayActivity.class);
					intent.putExtra("mediapath", mediapath);
					context.startActivity(intent);
				}
			}
		});

		if (IS_EDIT) {
			holder.item_videolist_checkbox.setVisibility(View.VISIBLE);
		} else {
			holder.item_videolist_checkbox.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Returns bare file names, not full paths, in HashMap iteration order rather than list order,
	 * and an empty list when nothing is checked.
	 */
	public List<String> getSelectItems() {
		List<String> list = new ArrayList<String>();
		Iterator<Map.Entry<String, Boolean>> iterator = mSelectMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Boolean> entry = iterator.next();
			if (entry.getValue()) {
				list.add(entry.getKey());
			}
		}
		return list;
	}

	class ViewHolder {
		ImageView item_videolist_iamge, item_videolist_delete;
		CheckBox item_videolist_checkbox;
		TextView item_videolist_videoName, item_videolist_videolength;
	}

}
