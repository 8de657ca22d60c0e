/*
 * Grid adapter for a case's captured media. Each cell loads a local file through Universal Image
 * Loader: the video thumbnail path when FileFlag is "1", otherwise the file path. A play overlay
 * is shown or hidden to match. Cells are recycled through a ViewHolder kept in the view's tag.
 * getItem returns the MobileUploadImgDto at a position, and the position doubles as the item id.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrato.app.R;

import java.util.List;

/**
 * 取证确认九宫格：照片显示本身，视频（FileFlag为"1"）显示缩略图并盖上播放标志。
 * 点击由ScanPhotoAndVideoActivityGrid的OnItemClickListener处理。
 */
public class ScanPhotoAndVideoActivityGridAdapter extends BaseAdapter {

	private Context context;
	private List<MobileUploadImgDto> mobileUploadImgDtoList;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ScanPhotoAndVideoActivityGridAdapter(Context context, List<MobileUploadImgDto> mobileUploadImgDtoList) {
		this.context = context;
		this.mobileUploadImgDtoList = mobileUploadImgDtoList;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Caching in memory and on disk lets a cell that is rebound while scrolling reuse the
		// decoded thumbnail instead of decoding the file again.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return mobileUploadImgDtoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mobileUploadImgDtoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell already carries its holder, so findViewById runs once per inflated cell.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_scanphotoandvideogrid, parent, false);
			holder = new ViewHolder();
			holder.Itemscanphotoandvideogrid_iv = convertView.findViewById(R.id.Itemscanphotoandvideogrid_iv);
			holder.Itemscanphotoandvideogrid_playVideo = convertView.findViewById(R.id.Itemscanphotoandvideogrid_playVideo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MobileUploadImgDto mobileUploadImgDto = mobileUploadImgDtoList.get(position);
		String path;
		// Calling equals on the literal means a null fileFlag just counts as a photo, as does any
		// value other than "1".
		if ("1".equals(mobileUploadImgDto.getFileFlag())) {
			path = mobileUploadImgDto.getVideoThumbnailpath();
			// The overlay visibility is set in both branches because a recycled cell may still
			// show the overlay left from a video it displayed before.
			holder.Itemscanphotoandvideogrid_playVideo.setVisibility(View.VISIBLE);
		} else {
			path = mobileUploadImgDto.getImgPath();
			holder.Itemscanphotoandvideogrid_playVideo.setVisibility(View.GONE);
		}
		imageLoader.displayImage("file://" + path, holder.Itemscanphotoandvideogrid_iv, options);
		return convertView;
	}

	class ViewHolder {
		ImageView Itemscanphotoandvideogrid_iv;
		View Itemscanphotoandvideogrid_playVideo;
	}

}
