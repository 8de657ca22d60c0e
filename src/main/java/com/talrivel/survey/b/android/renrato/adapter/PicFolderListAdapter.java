/*
 * Shows one row per FolderInfoDto in a list, with the folder's case number and a count of its
 * files. The count is labelled as pictures or videos according to the mode fixed at construction.
 * Rows are recycled through a ViewHolder kept in the view's tag, so each layout is inflated and
 * its two TextViews are looked up only once.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.model.FolderInfoDto;
import com.renrato.app.R;

import java.util.List;

// 文件夹列表适配器
public class PicFolderListAdapter extends BaseAdapter {

	private List<FolderInfoDto> folderInfoLsit;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Only 0 selects the picture label; any other value, not just 1, gives the video label.
	 */
	private int isPicOrVideo;// 是图片0还是视频1

	public PicFolderListAdapter(List<FolderInfoDto> folderInfoLsit,
			Context context, int isPicOrVideo) {
		this.folderInfoLsit = folderInfoLsit;
		this.context = context;
		this.isPicOrVideo = isPicOrVideo;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return folderInfoLsit.size();
	}

	@Override
	public Object getItem(int arg0) {
		return folderInfoLsit.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.folder_item, null);
			viewHolder = new ViewHolder();
			viewHolder.folder_caseno = (TextView) convertView
					.findViewById(R.id.folder_caseno);
			viewHolder.folder_file_num = (TextView) convertView
					.findViewById(R.id.folder_file_num);

			convertView.setTag(viewHolder);
		} else {
			// A recycled row reuses the holder stored when it was first inflated; both text fields
			// are rewritten below, so no stale text survives.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.folder_caseno.setText(folderInfoLsit.get(position)
				.getCaseNo());
		// For example, a folder whose getFileNum() gives 5 shows "5张图片" in mode 0 and "5个视频"
		// otherwise.
		if (isPicOrVideo == 0) {
			viewHolder.folder_file_num.setText(folderInfoLsit.get(position)
					.getFileNum()
					+ "张图片");
		} else {
			viewHolder.folder_file_num.setText(folderInfoLsit.get(position)
					.getFileNum()
					+ "个视频");
		}

		return convertView;
	}

	class ViewHolder {
		public TextView folder_caseno;
		public TextView folder_file_num;

	}
}
